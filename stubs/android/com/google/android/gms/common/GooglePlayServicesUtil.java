// Stand-in for Play services' GooglePlayServicesUtil: no error is ever reported, so none can be
// resolved by the user.
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {}

    public static boolean isUserRecoverableError(int errorCode) {
        // False for every code, even those the library counts recoverable.
        return false;
    }
}
