// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a wrong code or phone number.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        // errorCode is dropped here; Firebase keeps it for getErrorCode.
        super(message);
    }
}
