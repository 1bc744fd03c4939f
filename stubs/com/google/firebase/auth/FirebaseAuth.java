// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): accounts kept in memory; e-mails are recorded, not sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Map<String, FirebaseUser> phoneUsers = new HashMap<>();
    final List<String> verificationEmails = new ArrayList<>();
    private final List<String> resetEmails = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Forgets all accounts, the signed-in user, recorded e-mails and sent SMS codes. */
    public static synchronized void resetForTests() {
        instance = null;
        PhoneAuthProvider.resetForTests();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task is already complete when it is returned, while the SDK's completes later. A missing
     * account gives a plain FirebaseAuthException here, where the SDK uses its subclass
     * FirebaseAuthInvalidUserException.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /** Fails when the e-mail is taken; otherwise signs the new user in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Unlike the SDK, no check is made for a weak password or a malformed address. A taken
        // address gives a plain FirebaseAuthException instead of
        // FirebaseAuthUserCollisionException.
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("The email address is already in use by another account."));
        }
        currentUser = addUserForTests(email, password, false);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** Checks the code against the one sent for the credential's verification id. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String number = PhoneAuthProvider.getInstance().phoneFor(phone.verificationId, phone.getSmsCode());
        if (number == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The sms verification code is invalid."));
        }
        if (!phoneUsers.containsKey(number)) {
            phoneUsers.put(number, new FirebaseUser(this, UUID.randomUUID().toString(), null, null));
        }
        currentUser = phoneUsers.get(number);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Records the address; fails for an unknown one. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("There is no user record corresponding to this identifier."));
        }
        resetEmails.add(email);
        return Tasks.forResult(null);
    }

    /** Creates an account (not verified unless told, not signed in). */
    public synchronized FirebaseUser addUserForTests(String email, String password, boolean verified) {
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString(), email, password);
        user.emailVerified = verified;
        accounts.put(email, user);
        return user;
    }

    public synchronized void setEmailVerifiedForTests(String email) {
        accounts.get(email).emailVerified = true;
    }

    public synchronized List<String> getVerificationEmailsForTests() {
        return new ArrayList<>(verificationEmails);
    }

    public synchronized List<String> getResetEmailsForTests() {
        return new ArrayList<>(resetEmails);
    }
}
