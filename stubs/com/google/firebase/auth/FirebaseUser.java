// Stand-in for Firebase Authentication's FirebaseUser: one account of the in-memory sign-in service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    final String password;
    volatile boolean emailVerified;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Records the address instead of sending a mail; it does not mark the address verified. */
    public Task<Void> sendEmailVerification() {
        synchronized (auth) {
            auth.verificationEmails.add(email);
        }
        return Tasks.forResult(null);
    }
}
