/*
 * Dialog button listener that cancels its dialog; the Home argument is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Home;

public class HomeDialogCancel implements DialogInterface.OnClickListener
{
    public HomeDialogCancel(Home home){
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
