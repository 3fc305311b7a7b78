/*
 * Positive-button handler of SignUp's location-off dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lordedor.jakintat.SignUp;

/**
 * Opens the location settings; the filled form stays for the user's return.
 */
public class EnableGpsPositiveListener implements DialogInterface.OnClickListener {

    public final SignUp signUp;

    public EnableGpsPositiveListener(SignUp signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // SignUp is not finished here, unlike the start screen's GPS dialog, so SignUp stays on
        // the back stack under the settings screen.
        signUp.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
