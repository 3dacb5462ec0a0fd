// Stand-in for Play services' GoogleSignInOptions: what the sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * This default asks for neither an id token nor an email; Play services' default also asks for
     * the user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);
    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions o) {
            serverClientId = o.serverClientId;
            requestEmail = o.requestEmail;
        }

        public Builder requestIdToken(String clientId) { serverClientId = clientId; return this; }

        public Builder requestEmail() { requestEmail = true; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(serverClientId, requestEmail); }
    }
}
