// Stand-in for Play services' GoogleSignInAccount: the signed-in user; accounts signed in during this process are kept by id token.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.HashMap;

public class GoogleSignInAccount {
    private static final HashMap<String, GoogleSignInAccount> signedIn = new HashMap<>();
    private final String idToken, id, displayName, email;
    private final Uri photoUrl;

    GoogleSignInAccount(String idToken, String id, String displayName, String email, Uri photoUrl) {
        this.idToken = idToken;
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        synchronized (signedIn) { signedIn.put(idToken, this); }
    }

    /** The account signed in with this id token, or null. */
    public static GoogleSignInAccount forIdToken(String idToken) {
        synchronized (signedIn) { return signedIn.get(idToken); }
    }

    public String getIdToken() { return idToken; }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }

    public Uri getPhotoUrl() { return photoUrl; }
}
