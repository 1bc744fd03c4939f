// Stand-in for Firebase Authentication's AuthCredential: the base type signInWithCredential takes.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
