/*
 * Stand-in for Google Sign-In (Google Play services), which signs in at Google's servers: the
 * signed-in account. Here it is the device's local account, made by SignInHubActivity.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }
}
