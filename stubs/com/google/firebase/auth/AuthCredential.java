// Stand-in for Firebase Auth's AuthCredential: a Google id token (and access token) to sign in with.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken, accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
