/*
 * Positive-button handler of Home's exit dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Home;

/**
 * Yes on Home's exit question: closes the app's last screen.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener
{
    public final Home home;

    public ExitConfirmListener(Home home){
        this.home = home;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only finish is called; the dialog itself is neither dismissed nor cancelled here.
        home.finish();
    }
}
