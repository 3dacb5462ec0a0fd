// Stand-in for Firebase Auth's FirebaseAuth: signing in with a Google credential makes the user from that Google account.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(credential.idToken);
        // Only id tokens of accounts built by this stub in the same process succeed; nothing is
        // checked with a server.
        if (account == null) return new Task<>(null, new Exception("The supplied auth credential is invalid."));
        // The uid here is the Google account's id, whereas Firebase gives each user its own uid.
        final FirebaseUser user = new FirebaseUser(account.getId(), account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
        currentUser = user;
        return new Task<>(() -> user, null);
    }
}
