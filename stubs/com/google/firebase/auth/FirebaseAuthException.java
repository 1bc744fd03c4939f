// Stand-in for Firebase Authentication's FirebaseAuthException: the error a failed sign-in call reports.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
