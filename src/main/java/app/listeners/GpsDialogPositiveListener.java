/*
 * Positive-button handler of Main's GPS dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lordedor.jakintat.Main;

/**
 * Opens the location settings and closes the start screen; the app starts again from there.
 */
public class GpsDialogPositiveListener implements DialogInterface.OnClickListener {

    public final Main main;

    public GpsDialogPositiveListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // Main finishes right after starting the settings screen, so leaving settings does not
        // land back on it; unlike the negative button, the dialog is not cancelled.
        main.finish();
    }
}
