// Stand-in for Firebase Auth (a sign-in service, not available here): signs in with a phone
// credential when its code is the one PhoneAuthProvider sent for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    String languageCode;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The language of the texts sent to the user (the SMS). */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = null;
        // Any credential that is not a PhoneAuthCredential fails here with the invalid-code error,
        // where Firebase signs in with it through its own provider.
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            phone = PhoneAuthProvider.getInstance().phoneFor(phoneCredential.verificationId, phoneCredential.getSmsCode());
        }
        if (phone == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        else {
            FirebaseUser user = new FirebaseUser(phone);
            synchronized (this) {
                // The user is kept only in memory here; Firebase keeps the sign-in across app
                // restarts.
                currentUser = user;
            }
            source.setResult(() -> user);
        }
        return source.getTask();
    }
}
