// Stand-in for Firebase Auth's FirebaseUser: a user signed in by phone. Its ID token is
// "fid." + the phone number as verified, which the stand-in server reads back.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        // forceRefresh is ignored and the token never changes, where Firebase ID tokens expire and
        // are refreshed.
        source.setResult(new GetTokenResult("fid." + phoneNumber));
        return source.getTask();
    }
}
