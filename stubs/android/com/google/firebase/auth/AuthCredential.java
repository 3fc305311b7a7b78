// Stand-in for Firebase Auth's AuthCredential: what a user signs in with.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {}
}
