/*
 * Stand-in for Google Sign-In (Google Play services), which signs in at Google's servers: the
 * client whose sign-in intent opens SignInHubActivity. That activity signs in the local account
 * and returns RESULT_OK to the caller's onActivityResult.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_SCOPES, options.scopes.toString());
        return intent;
    }
}
