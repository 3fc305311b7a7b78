// Stand-in for Play services' GoogleApiAvailability: the services the other stand-ins provide are
// always there, so the check always answers SUCCESS (0).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Both arguments are ignored; the library checks the installed services against minApkVersion.
     */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }

    /** No error is ever reported, so there is no dialog to show for one. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
