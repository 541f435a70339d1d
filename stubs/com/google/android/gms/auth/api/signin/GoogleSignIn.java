/*
 * Stand-in for Google Sign-In (Google Play services), which signs in at Google's servers. The
 * signed-in state is kept on the device (shared preferences "google_sign_in"): the local
 * account signed in through SignInHubActivity, or none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {

    static final String PREFERENCES = "google_sign_in";
    static final String KEY_ACCOUNT = "account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * null while no account has signed in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    /**
     * Records the local account as signed in; SignInHubActivity calls it.
     */
    static void signIn(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_ACCOUNT, name).apply();
    }
}
