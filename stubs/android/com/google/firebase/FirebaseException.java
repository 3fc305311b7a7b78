// Stand-in for Firebase's FirebaseException: a failure reported by a Firebase service.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        // Firebase rejects an empty message; this stub takes any.
        super(message);
    }
}
