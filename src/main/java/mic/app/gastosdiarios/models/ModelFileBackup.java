package mic.app.gastosdiarios.models;

import com.google.android.gms.drive.DriveFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A backup file on the device, in Google Drive or in Dropbox. The file name is the bare name,
 * without folders. A file on the device takes its date ("yyyy-MM-dd") and time ("HH:mm") from
 * its last modification; the other constructors take the date read from the file name and leave
 * the time empty.
 */
public class ModelFileBackup {

    private String fileName;
    private String fileDate;
    private String fileTime;
    private String username;
    private String type;
    private DriveFile driveFile;

    /**
     * Constructor for a file on the device.
     */
    public ModelFileBackup(File file, String type) {

        Date modified = new Date(file.lastModified());
        this.fileName = file.getName();
        this.fileDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(modified);
        this.fileTime = new SimpleDateFormat("HH:mm", Locale.US).format(modified);
        this.username = "";
        this.type = type;
        this.driveFile = null;
    }

    /**
     * Constructor for a file in Google Drive.
     */
    public ModelFileBackup(String fileName, String fileDate, String username, String type, DriveFile driveFile) {

        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = "";
        this.username = username;
        this.type = type;
        this.driveFile = driveFile;
    }

    /**
     * Constructor for a file in Dropbox.
     */
    public ModelFileBackup(String fileName, String fileDate, String username, String type) {

        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = "";
        this.username = username;
        this.type = type;
        this.driveFile = null;
    }

    public DriveFile getDriveFile() {
        return driveFile;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getType() {
        return type;
    }

}
