// Stand-in for Play services' GoogleSignIn: the client, and the account read back from the sign-in result's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId", EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_ID_TOKEN = "idToken", EXTRA_ID = "id", EXTRA_DISPLAY_NAME = "displayName",
            EXTRA_EMAIL = "email", EXTRA_PHOTO_URL = "photoUrl";
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any result without an id extra, a null intent included, is reported as a cancel with
        // status 12501; no other failure status is ever produced here.
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL),
                photo == null ? null : Uri.parse(photo)), null);
    }
}
