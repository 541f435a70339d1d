/*
 * Stand-in for the Google Drive Android API (Google Play services): what is known of a file or
 * folder of the local Drive folder (see Drive). Files are deleted outright, so none is trashed.
 */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {

    private final File file;
    private final String mimeType;

    Metadata(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return file.getName();
    }

    /**
     * The name the file was made with: its title.
     */
    public String getOriginalFilename() {
        return file.getName();
    }

    /**
     * The text after the last dot of the title, or null when it has none.
     */
    public String getFileExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public String getMimeType() {
        return mimeType;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isTrashed() {
        return false;
    }
}
