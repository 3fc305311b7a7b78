// Stand-in for the Realtime Database's DatabaseError: the in-memory tree never refuses a listener,
// so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {}
}
