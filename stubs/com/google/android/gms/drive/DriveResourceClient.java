/*
 * Stand-in for the Google Drive Android API (Google Play services), which keeps files on
 * Google's servers: the client of the local Drive folder (see Drive). Each call does its work
 * on the device at once and gives a finished task, with the result or with the IOException that
 * stopped it; the task's listeners run on the main looper. A folder's files are named by their
 * titles, so a title is unique within its folder; the type (MIME) of each file is kept in the
 * folder's hidden ".mimetypes" list.
 */
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class DriveResourceClient {

    private static final String MIME_TYPES = ".mimetypes";

    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        if (!root.isDirectory() && !root.mkdirs()) {
            return Tasks.forException(new IOException("Cannot create the Drive folder " + root));
        }
        return Tasks.forResult(new DriveFolder(root));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        try {
            File folder = newChild(parent, changeSet);
            if (!folder.mkdir()) {
                throw new IOException("Cannot create the folder " + folder);
            }
            return Tasks.forResult(new DriveFolder(folder));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * New, empty contents to write into and then hand to createFile.
     */
    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null, DriveFile.MODE_WRITE_ONLY));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            File file = newChild(parent, changeSet);
            write(file, contents);
            setMimeType(file, changeSet.mimeType);
            return Tasks.forResult(new DriveFile(file));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> openFile(DriveFile file, int mode) {
        if (!file.file.isFile()) {
            return Tasks.forException(new FileNotFoundException("No such file in Drive: " + file.file.getName()));
        }
        return Tasks.forResult(new DriveContents(file.file, mode));
    }

    /**
     * Replaces the file's data with what was written to the contents, then applies the title
     * (a new title renames the file) and the type.
     */
    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        try {
            if (contents.file == null || contents.mode == DriveFile.MODE_READ_ONLY) {
                throw new IOException("These contents cannot be committed");
            }
            File file = contents.file;
            write(file, contents);
            if (changeSet != null) {
                String mimeType = changeSet.mimeType != null ? changeSet.mimeType : getMimeType(file);
                if (changeSet.title != null && !changeSet.title.equals(file.getName())) {
                    File renamed = newChild(new DriveFolder(file.getParentFile()), changeSet);
                    if (!file.renameTo(renamed)) {
                        throw new IOException("Cannot rename " + file.getName() + " to " + renamed.getName());
                    }
                    setMimeType(file, null);
                    file = renamed;
                }
                setMimeType(file, mimeType);
            }
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            if (contents.input != null) {
                contents.input.close();
            }
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The direct children of the folder that match the query.
     */
    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        File[] children = folder.file.listFiles();
        if (children == null) {
            return Tasks.forException(new FileNotFoundException("No such folder in Drive: " + folder.file.getName()));
        }
        Arrays.sort(children);
        List<Metadata> found = new ArrayList<>();
        for (File child : children) {
            if (!child.getName().startsWith(".")) {
                Metadata metadata = new Metadata(child, getMimeType(child));
                if (query.matches(metadata)) {
                    found.add(metadata);
                }
            }
        }
        return Tasks.forResult(new MetadataBuffer(found));
    }

    public Task<Void> delete(DriveFile file) {
        try {
            if (!file.file.delete()) {
                throw new IOException("Cannot delete " + file.file.getName());
            }
            setMimeType(file.file, null);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File newChild(DriveFolder parent, MetadataChangeSet changeSet) throws IOException {
        String title = changeSet.title;
        if (title == null || title.isEmpty() || title.startsWith(".") || title.contains(File.separator)) {
            throw new IOException("Not a usable title: " + title);
        }
        if (!parent.file.isDirectory()) {
            throw new FileNotFoundException("No such folder in Drive: " + parent.file.getName());
        }
        File child = new File(parent.file, title);
        if (child.exists()) {
            throw new IOException(title + " already exists in " + parent.file.getName());
        }
        return child;
    }

    private void write(File file, DriveContents contents) throws IOException {
        OutputStream output = new FileOutputStream(file);
        try {
            contents.written.writeTo(output);
        } finally {
            output.close();
        }
    }

    private String getMimeType(File file) {
        if (file.isDirectory()) {
            return DriveFolder.MIME_TYPE;
        }
        return readMimeTypes(file.getParentFile()).getProperty(file.getName(), "application/octet-stream");
    }

    /**
     * null removes the file's entry.
     */
    private void setMimeType(File file, String mimeType) throws IOException {
        File folder = file.getParentFile();
        Properties mimeTypes = readMimeTypes(folder);
        if (mimeType == null) {
            mimeTypes.remove(file.getName());
        } else {
            mimeTypes.setProperty(file.getName(), mimeType);
        }
        OutputStream output = new FileOutputStream(new File(folder, MIME_TYPES));
        try {
            mimeTypes.store(output, null);
        } finally {
            output.close();
        }
    }

    private Properties readMimeTypes(File folder) {
        Properties mimeTypes = new Properties();
        File list = new File(folder, MIME_TYPES);
        if (list.isFile()) {
            try {
                InputStream input = new FileInputStream(list);
                try {
                    mimeTypes.load(input);
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                // An unreadable list leaves every file with the default type.
            }
        }
        return mimeTypes;
    }
}
