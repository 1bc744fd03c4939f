// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException: a wrong password, SMS code or phone number.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
