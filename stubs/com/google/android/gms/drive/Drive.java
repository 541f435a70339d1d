/*
 * Stand-in for the Google Drive Android API (Google Play services), which keeps files on
 * Google's servers. This replacement keeps the signed-in account's Drive in a folder on the
 * device: <files dir>/drive is the root folder, folders are directories and files are files
 * named by their titles.
 */
package com.google.android.gms.drive;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {

    /**
     * Access to the files the app made or opened.
     */
    public static final Scope SCOPE_FILE = new Scope("drive.file");

    private Drive() {
    }

    public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
        return new DriveResourceClient(new File(activity.getFilesDir(), "drive"));
    }
}
