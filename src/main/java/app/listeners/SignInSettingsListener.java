/*
 * Whichever dialog button it is attached to opens the system location settings and finishes
 * SignIn, so leaving settings does not return to the sign-in screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lordedor.jakintat.SignIn;

public class SignInSettingsListener implements DialogInterface.OnClickListener {

    public final SignIn signIn;

    public SignInSettingsListener(SignIn sIn) {
        signIn = sIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        signIn.startActivity(intent);
        signIn.finish();
    }
}
