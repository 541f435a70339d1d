/*
 * Stand-in for the Google Drive Android API (Google Play services): the contents of a file
 * being read or written. Written bytes are kept here until DriveResourceClient creates the file
 * or commits them; a read streams the file itself.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    final File file;
    final int mode;
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    InputStream input;

    DriveContents(File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    public OutputStream getOutputStream() {
        if (mode == DriveFile.MODE_READ_ONLY) {
            throw new IllegalStateException("Contents were opened read-only");
        }
        return written;
    }

    public InputStream getInputStream() {
        if (mode != DriveFile.MODE_READ_ONLY) {
            throw new IllegalStateException("Contents were not opened for reading");
        }
        if (input == null) {
            try {
                input = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
        return input;
    }
}
