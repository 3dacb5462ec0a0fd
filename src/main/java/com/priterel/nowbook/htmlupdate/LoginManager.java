/*
 * Starts third-party logins and reports login state, sending each platform name either through
 * ShareSDK or through Google Sign-In backed by Firebase. For a name ShareSDK knows, a listener
 * passes only user-info results on to the LoginListener before authorisation starts. For "Google",
 * the sign-in Activity is launched, and the host Activity must pass its result to
 * handleSignInResult, which exchanges the account's ID token for a Firebase session.
 * initGoogleSignIn must run before any Google login, because startGoogleSignIn uses the static
 * client it creates.
 */
package com.priterel.nowbook.htmlupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.priterel.nowbook.listener.LoginListener;
import com.priterel.nowbook.utils.LogUtils;

import java.util.HashMap;

public class LoginManager {

	@SuppressLint("StaticFieldLeak")
	private static GoogleSignInClient googleSignInClient;

	public static void initGoogleSignIn(Application application) {
		// Requesting the ID token is what makes getIdToken usable later, when the Firebase
		// credential is built.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();
		googleSignInClient = GoogleSignIn.getClient(application, gso);
	}

	public static void login(final Activity activity, final String platName, final Handler mHandler, final LoginListener listener) {
		Platform platform = ShareSDK.getPlatform(platName);
		if (platform != null) {
			platform.setPlatformActionListener(new PlatformActionListener() {
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
					// Callbacks for other action codes are dropped, so the listener hears only
					// about the user-info action.
					switch (i) {
						case Platform.ACTION_USER_INFOR:
							listener.onSuccess(platform);
							break;
					}
				}

				public void onError(Platform platform, int i, Throwable t) {
					switch (i) {
						case Platform.ACTION_USER_INFOR:
							listener.onError(platform);
							break;
					}
				}

				public void onCancel(Platform platform, int i) {
					switch (i) {
						case Platform.ACTION_USER_INFOR:
							listener.onCancel(platform);
							break;
					}
				}
			});
			platform.SSOSetting(false);
			platform.showUser(null);
			platform.authorize();
		} else if ("Google".equals(platName)) {
			startGoogleSignIn(activity);
		}
	}

	public static boolean isLoggedIn(String platName) {
		Platform platform = ShareSDK.getPlatform(platName);
		if (platform != null) {
			return platform.isAuthValid();
		} else if ("Google".equals(platName)) {
			FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
			// Google counts as logged in when FirebaseAuth's getCurrentUser() returns non-null.
			if (firebaseAuth.getCurrentUser() != null)
				return true;
		}
		return false;
	}

	public static void startGoogleSignIn(Activity activity) {
		Intent signInIntent = googleSignInClient.getSignInIntent();
		// Request code 6 must match the value handleSignInResult checks for.
		activity.startActivityForResult(signInIntent, 6);
	}

	/**
	 * Returns the account as soon as Google sign-in succeeds, but the Firebase sign-in it starts
	 * finishes later, so a non-null result does not yet mean isLoggedIn("Google") is true.
	 */
	public static GoogleSignInAccount handleSignInResult(int requestCode, int resultCode, Intent data) {
		// Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
		if (requestCode == 6) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// Google Sign In was successful, authenticate with Firebase
				GoogleSignInAccount account = task.getResult(ApiException.class);
				firebaseAuthWithGoogle(account);
				return account;
			} catch (ApiException e) {
				// Google Sign In failed
				LogUtils.logInfo("LoginManager", "Google sign in failed" + e);
			}
		}
		return null;
	}

	private static void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
		// Only the ID token is used; the access token argument is null.
		AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				// The outcome is only logged; no caller is told whether the Firebase sign-in
				// succeeded.
				if (task.isSuccessful()) {
					Log.d("firebaseAuthWithGoogle", "signInWithCredential:success");
					FirebaseAuth mAuth = FirebaseAuth.getInstance();
					mAuth.getCurrentUser();
				} else {
					Log.w("firebaseAuthWithGoogle", "signInWithCredential:failure", task.getException());
				}
			}
		});

	}

}
