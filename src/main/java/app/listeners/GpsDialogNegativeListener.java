/*
 * Negative-button handler of Main's GPS dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Main;

/**
 * The app cannot go on without it: the dialog is cancelled and the start screen closes.
 */
public class GpsDialogNegativeListener implements DialogInterface.OnClickListener {

    public final Main main;

    public GpsDialogNegativeListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled first, so any cancel listener set on it runs, and then Main
        // finishes.
        dialog.cancel();
        main.finish();
    }
}
