/*
 * Three callbacks for a Google sign-in outcome (success, cancel or error), each handed a
 * GoogleSignInAccount.
 */
package com.priterel.nowbook.listener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleLoginListener {
    void onSuccess(GoogleSignInAccount account);

    void onCancel(GoogleSignInAccount account);

    void onError(GoogleSignInAccount account);
}
