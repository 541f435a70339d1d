/*
 * Stand-in for the Google Drive Android API (Google Play services): a folder of the local Drive
 * folder (see Drive).
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveFolder {

    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    final File file;

    DriveFolder(File file) {
        this.file = file;
    }
}
