/*
 * Stand-in for the Google Drive Android API (Google Play services): a file of the local Drive
 * folder (see Drive), and the modes it can be opened in.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    final File file;

    DriveFile(File file) {
        this.file = file;
    }
}
