/*
 * Confirm button of Home's update prompt. The dialog is dismissed, then the market: link is tried,
 * and when no activity handles it the web store page for the same package is opened.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lordedor.jakintat.Home;

/**
 * Opens the app's store page, in the store app when there is one, else in the browser.
 */
public class UpdateConfirmListener implements DialogInterface.OnClickListener
{
    public final Home home;

    public UpdateConfirmListener(Home home){
        this.home = home;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        try {
            // getPackageName makes both links point at the installed package's own id.
            home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + home.getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                // If this start fails too, the click ends with only the dialog closed.
                home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName())));
            } catch (Exception ignored) {}
        }
    }
}
