/*
 * Stand-in for the Google Drive Android API (Google Play services): names a file or folder of
 * the local Drive folder (see Drive) by its path.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(file);
    }

    @Override
    public String toString() {
        return "DriveId:" + file.getPath();
    }
}
