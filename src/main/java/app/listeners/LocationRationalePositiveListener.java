/*
 * Positive-button handler of Main's permission rationale dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Main;

/**
 * Asks for the missing permissions again; the answer arrives in Main.onRequestPermissionsResult.
 */
public class LocationRationalePositiveListener implements DialogInterface.OnClickListener {

    public final Main main;

    public LocationRationalePositiveListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When checkPermissions reports everything granted, the GPS check follows at once, the
        // same step the language dialog takes.
        if (main.checkPermissions()) {
            main.checkGps();
        }
    }
}
