/*
 * Stand-in for Google Sign-In (Google Play services), which signs in at Google's servers: the
 * activity a sign-in intent opens. With no server to ask, it signs in the device's local
 * account at once (no screen) and finishes with RESULT_OK, handing the account name back as
 * EXTRA_ACCOUNT. It must be declared in the app's manifest.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ACCOUNT = "account";

    /**
     * The one account this device has without a server.
     */
    private static final String LOCAL_ACCOUNT = "local";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignIn.signIn(this, LOCAL_ACCOUNT);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, LOCAL_ACCOUNT));
        finish();
    }
}
