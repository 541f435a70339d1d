package mic.app.gastosdiarios.files;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.drive.GoogleDriveApi;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

public class FileManager {
  private static final String TAG = "FILE_MANAGER";
  
  private Context context;
  private Activity activity;
  public static final int APPLICATION_FOLDER = 0;
  public static final int DOWNLOAD_FOLDER = 1;
  /**
   * The constant groups reuse the same numbers: DOWNLOAD_FILE equals DOWNLOAD_FOLDER, and
   * UPLOAD_BACKUP equals BACKUP_OLD_VERSION and PERIOD_MONTHLY. Each value only has meaning inside
   * its own group.
   */
  private static final int DOWNLOAD_FILE = 1;
  private static final int BACKUP_ON_DEVICE = 0;
  private static final int BACKUP_ON_DRIVE = 1;
  private static final int BACKUP_ON_DROPBOX = 2;
  private static final int CONNECTION_ONLY_WIFI = 0;
  private static final int CONNECTION_WIFI_OR_CELLULAR = 1;
  private static final int BACKUP_OLD_VERSION = 3;
  private static final int UPLOAD_BACKUP = 3;
  private static final int PERIOD_NEVER = 0;
  private static final int PERIOD_DAILY = 1;
  private static final int PERIOD_WEEKLY = 2;
  private static final int PERIOD_MONTHLY = 3;

  private Function func;
  private CustomDialog dialog;
  private SharedPreferences preferences;

  private File root;
  private File fileDatabase;
  private File appDirectory;
  private File tempDirectory;
  private File downloadDirectory;

  
  // Constructor:

  public FileManager(Context context, Activity activity) {
    this.context = context;
    this.activity = activity;
    
    dialog = new CustomDialog(context, activity);
    func = new Function(context);
    preferences = func.getSharedPreferences();

    root = Environment.getExternalStorageDirectory(); // /storage/emulated/0

    fileDatabase = new File(context.getDatabasePath("database").toString());
    appDirectory = new File(root, "/"+func.getstr(R.string.app_folder));
    tempDirectory = new File(root, "/"+func.getstr(R.string.app_folder)+"/temp");
    downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
  }



  // Objective: Witness that exists the main directory.

  public void checkAppDirectory() {
    // appDirectory must be created first, because the temp directory lives inside it and mkdir
    // does not create parents.
    if (!appDirectory.exists())
      appDirectory.mkdir();

    if (!tempDirectory.exists())
      tempDirectory.mkdir();
  }


  // Objective: Keep only the eight most recent files inside the main directory.

  public void cleanDirectoryBackup() {
    if (appDirectory.exists()) {
      File[] files = sortFilesByDate(appDirectory.listFiles());

      if (files != null && files.length>0) {
        for (int i = 0; i < files.length; i++) {
          // The files are sorted newest first, so indexes 0 to 7 are kept and the rest are
          // deleted. The temp directory is listed too and counts toward the eight.
          if (i > 7)
            files[i].delete();
        }
      }
    }
  }

  
  // Objective: Returns true if the main directory exist or creates it at that time or false if it can not be created.
  
  private boolean isAppDirExists() {
    boolean result = true;

    // If the main directory doesn't exist...
    if (!appDirectory.exists()) {
      // If the main directory was not created...
      if (!appDirectory.mkdir()) {
        // mkdir creates only the last level, so a missing parent also ends here with the attention
        // dialog.
        dialog.createDialog(R.string.message_attention_05, "", R.layout.dialog_attention);
        result = false;
      }
    }

    return result;
  }
  
  
  // Objective: Returns true if the backup-temp directory exist or creates it at that time or false if it can not be created.
  
  private boolean isAppTempDirExists() {
    boolean result = true;

    // If the backup-temp directory doesn't exist...
    if (!tempDirectory.exists()) {
      // If the backup-temp directory was not created...
      if (!tempDirectory.mkdir()) {
        dialog.createDialog(R.string.message_attention_05, "", R.layout.dialog_attention);
        result = false;
      }
    }

    return result;
  }
  
  
  // Description: This is the format of how we save an backup file: "database-yyyy-MM-dd.sqlite"

  private File generateBackup() {
    Log.i(TAG, "generateBackup()");

    Database db = new Database(context);
    File file = null;
    String filename = "database";
    String date = func.getDate(); // Format -> dd/MM/yyyy

    // Only a ten-character date is split, by fixed positions in dd/MM/yyyy. For example
    // "04/01/2019" gives day "04", month "01" and year "2019", so the name is
    // "database-2019-01-04.sqlite". Any other length leaves the name as plain "database".
    if (date.length()==10) { // The date has the same format.
      String day = date.substring(0, 2);
      String month = date.substring(3, 5);
      String year = date.substring(6, 10);
      filename = "database-"+year+"-"+month+"-"+day+".sqlite"; // I need this date format: yyyy-MM-dd
    }

    // If there are movements in the database...
    if (!db.isEmpty("table_movements")) {
      file = new File(root, "/"+func.getstr(R.string.app_folder)+"/"+filename); // For example: database-2019-01-04.sqlite

      // An existing file for today is neither copied again nor recorded in preferences, but it is
      // still returned, so the Drive or Dropbox upload still runs with it.
      if (!file.exists()) {
        if (copyFile(fileDatabase, file))
          saveAutomaticBackupInfo();
        else
          file = null;
      }
    }
    return file;
  }


  // Description: Creates the temporary file that receives the backup restored from DropBox.
  
  private File generateTempBackup() {
    // This is the same path that createTemporalBackup writes and cleanDirectoryTemporal empties.
    // createNewFile does nothing if the file already exists.
    File file = new File(root, "/"+func.getstr(R.string.app_folder)+"/temp/database.sqlite");
    
    try {
      file.createNewFile();
    } catch (IOException e) {
      Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
    
    return file;
  }

  
  // Objective: Returns the files backups from external storage directory.
  
  public List<ModelFileBackup> getListBackups(int location) {
    File directory = appDirectory;
    File[] files;
    List<ModelFileBackup> listBackupFiles = new ArrayList<>();

    if (location == DOWNLOAD_FOLDER)
      directory = downloadDirectory;

    files = sortFilesByDate(directory.listFiles());

    // listFiles returns null when the directory is missing or unreadable, and an empty list is
    // returned then.
    if (files == null)
      return listBackupFiles;

    // If exist the main directory and there are files in it...
    if (directory.exists() && files.length>0) {
      for (File file : files) {
        // If the file is not a directory...
        if (file.isFile()) {
          String name = file.getName();
          String path = file.getAbsolutePath();
          // The extension is the text after the last dot of the full path. Only "db" and "sqlite"
          // files are listed.
          String extension = path.substring(path.lastIndexOf(".")+1); // sqlite, db, bk

          // If it is the DataBase...
          if (name.equals("database.db")) {
            listBackupFiles.add(new ModelFileBackup(file, func.getstr(R.string.user)+" db"));
          } else if (name.equals("database.sqlite")) {
            listBackupFiles.add(new ModelFileBackup(file, func.getstr(R.string.user)+" sqlite"));
          } else if (extension.equals("db") || extension.equals("sqlite")) {
            listBackupFiles.add(new ModelFileBackup(file, func.getstr(R.string.automatic)));
          }
        }
      }
    }

    return listBackupFiles;
  }

  
  // Objective: Sorted of higher to lower by date of last modification.
  
  private File[] sortFilesByDate(File[] files) {
    if (files != null && files.length>0) {
      Arrays.sort(files, new Comparator<File>() {
        public int compare(File f1, File f2) {
          // f2 is compared before f1, which sorts by descending modification time, newest first.
          // The array is sorted in place and returned.
          return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
        }
      });
    }
    
    return files;
  }
  
  
  // Objective: Restore the database from the specified file.
  
  public void restoreDatabase(String filename, int location) {
    File file;

    // requestPermissions does not wait for the user's answer, so the restore goes on at once.
    // Without permission copyFile returns false.
    reviewWritePermission();

    // The location values here are 0 device, 1 Drive, 2 Dropbox and 3 old-version device backup.
    // DOWNLOAD_FOLDER is also 1 but means Drive in this switch.
    switch (location) {
      case APPLICATION_FOLDER:
        restoreFromDevice(filename, false);
        break;

      case BACKUP_OLD_VERSION:
        restoreFromDevice(filename, true);
        break;

      // Restore from Google Drive:
      case BACKUP_ON_DRIVE:
        // Go to GoogleDriveApi activity for the restoration of the backup:
        Intent intent = new Intent(activity, GoogleDriveApi.class);
        intent.putExtra("file_drive", filename);
        intent.putExtra("drive_action", DOWNLOAD_FILE);
        context.startActivity(intent);
        break;

      // Restore from DropBox:
      case BACKUP_ON_DROPBOX:
        file = generateTempBackup();
        // The instance is only constructed and not kept. The temp file is created above to receive
        // the download.
        new DropboxV2(context, activity, DOWNLOAD_FILE, file, filename);
        break;
    }
  }
  
  private void restoreFromDevice(final String filename, final boolean fromOldVersion) {
    // This avoids showing a dialog on an activity that is finishing.
    if (!activity.isFinishing()) {
      // Build an confirmation dialog:
      final Dialog confirmDialog = dialog.buildDialog(R.layout.dialog_confirm);
      TextView textBody = dialog.setTextDialog(R.id.textBody);
      Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
      Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

      textBody.setText(R.string.message_question_04);
      buttonOk.setText(R.string.button_yes);
      buttonCancel.setText(R.string.button_no);

      buttonOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The dialog is closed before the copy, so a failure shows its own attention dialog.
          confirmDialog.dismiss();

          // Restore the database from external storage:
          File file = new File(root, "/" + func.getstr(R.string.app_folder) + "/" + filename);

          // If the copy of the database was made:
          if (copyFile(file, fileDatabase)) {
            dialog.createDialog(R.string.message_information_02, "", R.layout.dialog_information);

            // If the restoration of the backup came from the old backup:
            if (fromOldVersion) {
              // Only an old-version restore refreshes the home cards. The adapter is null when the
              // home fragment has not created it.
              AdapterCardViews adapterCardviews = FragmentHome.getAdapterCardviews();

              if (adapterCardviews != null)
                adapterCardviews.update();
            }

            // Go to ActivityUpdateTables:
            Intent intent = new Intent(activity, ActivityUpdateTables.class);
            // ActivityUpdateTables is told not to start the main activity afterwards.
            intent.putExtra("start_activity_main", false);
            context.startActivity(intent);
          }
          else // If the copy of the database was not made:
            dialog.createDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
      });

      buttonCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          confirmDialog.dismiss();
        }
      });

      confirmDialog.show();
    }
  }

  
  // See if we have permission to write to the external storage.
  
  private void reviewWritePermission() {
    // Review if we have permission to write on the external disk:
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Check if we have write permission:
      int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

      if (permission != PackageManager.PERMISSION_GRANTED) {
        // We don't have permission so prompt the user:
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
      }
    }
  }


  // Objective: Copy the source file to the destination when the external storage is writable.
  
  public boolean copyFile(File source, File destination) {
    try {
      // Nothing is copied and false is returned unless the external storage root is writable. The
      // destination is overwritten from position 0 with the whole source.
      if (root.canWrite()) {
        if (!destination.exists())
          destination.createNewFile();

        FileChannel src = null;
        FileChannel dst = null;
        try {
          src = new FileInputStream(source).getChannel();
          dst = new FileOutputStream(destination).getChannel();
          dst.transferFrom(src, 0, src.size());
        } finally {
          if (src != null)
            src.close();
          if (dst != null)
            dst.close();
        }
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }


  // Objective: Save the information about the last automatic backup.

  private void saveAutomaticBackupInfo() {
    Log.i(TAG, "saveAutomaticBackupInfo()");
    
    // The date, week number and month number saved here are what createAutomaticBackup compares
    // against for each period.
    String date = func.getDate();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("date_last_backup", date);
    editor.putString("upload_last_backup", func.getstr(R.string.device));
    editor.putString("daily_automatic_backup", date);
    editor.putInt("weekly_automatic_backup", func.getWeekNumber(date));
    editor.putInt("monthly_automatic_backup", func.getMonthNumber(date));
    editor.apply();
  }

  
  // Objective: Delete all the backups inside the main directory that is /storage/emulated/0/'app_folder'

  public void deleteAllBackups() {
    if (!appDirectory.exists())
      return;
    
    File[] files = appDirectory.listFiles();

    // Every entry is deleted, including the temp directory when it is empty.
    if (appDirectory.exists() && files != null && files.length>0) {
      for (File file : files)
        file.delete();
    }
  }


  // Description: Creates an automatic backup when the configured period has passed since the last one.

  public void createAutomaticBackup() {
    // With no setting saved, the backup period is daily.
    int backup_period = preferences.getInt("backup_period", PERIOD_DAILY);
    String current_date = func.getDate();
    Log.i(TAG, "createAutomaticBackups(): "+backup_period);

    switch (backup_period) {
      case PERIOD_NEVER:
        Log.i(TAG, "PERIOD_NEVER:");
        break;//We are not interested in making any backup...

      case PERIOD_WEEKLY:
        // An unset or unreadable week number reads as 0, so it differs from the current week and a
        // backup is made.
        int weekly_automatic_backup = getPreference("weekly_automatic_backup");
        int current_weekly_automatic_backup = func.getWeekNumber(current_date);

        // If the last backup is different from the current date...
        if (weekly_automatic_backup!=current_weekly_automatic_backup) {
          Log.i(TAG, "PERIOD_WEEKLY: "+weekly_automatic_backup+" != "+current_weekly_automatic_backup);
          sendBackupTo();
        } else
          Log.i(TAG, "PERIOD_WEEKLY: this week is not necessary...");
        break;

      case PERIOD_MONTHLY:
        int monthly_automatic_backup = getPreference("monthly_automatic_backup");
        int current_Monthly_automatic_backup = func.getMonthNumber(current_date);

        // If the last backup is different from the current date...
        if (monthly_automatic_backup!=current_Monthly_automatic_backup) {
          Log.i(TAG, "PERIOD_MONTHLY: "+monthly_automatic_backup+" != "+current_Monthly_automatic_backup);
          sendBackupTo();
        } else
          Log.i(TAG, "PERIOD_MONTHLY: this month is not necessary...");
        break;

      case PERIOD_DAILY:
        // Until a backup is recorded, no stored date matches today and the backup runs.
        String daily_automatic_backup = preferences.getString("daily_automatic_backup", "");

        // If the last backup is different from the current date...
        if (!daily_automatic_backup.equals(current_date)) {
          Log.i(TAG, "PERIOD_DAILY: "+daily_automatic_backup+" != "+current_date);
          sendBackupTo();
        } else
          Log.i(TAG, "PERIOD_DAILY: today is not necessary...");
        break;
    }
  }


  // Objective: Read an integer preference, resetting it to 0 if it can not be read.

  private int getPreference(String key) {
    int value = 0;

    try {
      // getInt throws if the key holds another type. The key is then rewritten as 0 so later reads
      // succeed, and this call returns 0.
      value = preferences.getInt(key, 0);
    } catch (Exception e) {
      preferences.edit().putInt(key, 0).apply();
      e.printStackTrace();
    }

    return value;
  }
  
  
  // Objective: Verify where we would send the backup files.
  // Description: There are 3 options: to device, to Google Drive and to DropBox.
  
  private void sendBackupTo() {
    // An unknown destination value falls through the switch and makes no backup.
    int backup_send_to = preferences.getInt("backup_send_to", BACKUP_ON_DEVICE);
    int connection = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);
    File file;

    Log.i(TAG, "sendBackupTo(): "+backup_send_to);
    
    switch (backup_send_to) {
      case BACKUP_ON_DEVICE:
        // The backup file stays on the device:
        Log.i(TAG, "BACKUP_ON_DEVICE");
        // The device backup is only written locally and never uploaded.
        file = generateBackup();
        break;
      case BACKUP_ON_DRIVE:
        // Drive and Dropbox need PRO. Without it nothing is generated or recorded, so every call
        // tries again.
        if (func.isPRO()) {
          Log.i(TAG, "BACKUP_ON_DRIVE");
          // If the backup is only over WIFI...
          if (connection==CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
            Log.i(TAG, "wifi is available...");
            file = generateBackup();
            uploadToDrive(file);
          } else if (connection==CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
            Log.i(TAG, "network is available...");
            file = generateBackup();
            uploadToDrive(file);
          }
        }
        break;
      case BACKUP_ON_DROPBOX:
        if (func.isPRO()) {
          Log.i(TAG, "BACKUP_ON_DROPBOX");
          // If the backup is only over WIFI...
          if (connection==CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
            Log.i(TAG, "wifi is available...");
            file = generateBackup();
            uploadToDropbox(file);
          } else if (connection==CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
            Log.i(TAG, "network is available...");
            file = generateBackup();
            uploadToDropbox(file);
          }
        }
        break;
    }
  }
  
  private void uploadToDrive(File file) {
    if (file != null) {
      Intent intent = new Intent(activity, GoogleDriveApi.class);
      intent.putExtra("file_drive", file.getName());
      intent.putExtra("file_path", file.getAbsolutePath());
      intent.putExtra("drive_action", UPLOAD_BACKUP);
      context.startActivity(intent);
    }
  }
  
  private void uploadToDropbox(File file) {
    if (file != null) {
      new DropboxV2(context, activity, UPLOAD_BACKUP, file, file.getName());
    }
  }


  // TOOLTIPS:

  public String getInfoLastBackup() {
    SharedPreferences preferences = func.getSharedPreferences();
    String backup_date = preferences.getString("date_last_backup", "");
    String upload_date = preferences.getString("upload_last_backup", "");
    String text = func.getstr(R.string.database_backup_date)+"\n"+backup_date+" -> "+upload_date;
    
    // With no recorded backup date, the "no backup" text replaces the date line.
    if (backup_date.isEmpty())
      text = func.getstr(R.string.database_no_backup);
    
    return text;
  }

  
  // TEMPORAL DATABASE BACKUP:

  // Copies the database into the temporary directory.
  public void createTemporalBackup() {
    if (isAppTempDirExists()) {
      File backupFile = new File(root, "/"+func.getstr(R.string.app_folder)+"/temp/database.sqlite");
      copyFile(fileDatabase, backupFile);
    }
  }

  // Deletes the files inside the temporary directory.
  public void cleanDirectoryTemporal() {
    if (!appDirectory.exists())
      appDirectory.mkdir();

    if (!tempDirectory.exists())
      tempDirectory.mkdir();

    if (tempDirectory.exists()) {
      try {
        // A null listing throws and is caught. Only plain files are deleted and subdirectories
        // stay.
        for (File item : tempDirectory.listFiles()) {
          if (item.isFile())
          item.delete();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  // Objective: Show the available connections: WIFI and the Mobile network.

  private boolean isNetworkAvailable() {
    boolean isNetworkAvailable = false;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // There is no active network info when the device has no connection.
    NetworkInfo ni = cm.getActiveNetworkInfo();

    if (ni!=null && ni.isConnected())
      isNetworkAvailable = true;
    return isNetworkAvailable;
  }

  // Show the available WIFI:

  private boolean isWiFiAvailable() {
    boolean isWiFiAvailable = false;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only the Wi-Fi network type is checked here.
    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    if (ni!=null && ni.isConnected())
      isWiFiAvailable = true;
    return isWiFiAvailable;
  }


  // RESET DATABASE:

  // Questions show before to reset an backup or database of the user.
  public void resetDatabase() {
    if (!activity.isFinishing()) {
      final Dialog dialog_reset = dialog.buildDialog(R.layout.dialog_reset);
      TextView textBody = dialog.setTextDialog(R.id.textBody);
      Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
      Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

      buttonOk.setText(R.string.button_yes);
      buttonCancel.setText(R.string.button_no);

      buttonOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The task is started before the confirmation dialog is dismissed.
          new ResetDatabase().execute();
          dialog_reset.dismiss();
        }
      });
      buttonCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog_reset.dismiss();
        }
      });
      dialog_reset.show();
    }
  }

  /**
   * This inner task keeps a reference to FileManager and its context while it runs.
   */
  @SuppressLint("StaticFieldLeak")
  private class ResetDatabase extends AsyncTask<Void, Void, Boolean> {
    private ProgressDialog dlg;

    // Work before the procedure:
    protected void onPreExecute() {
      dlg = ProgressDialog.show(context,
        func.getstr(R.string.dialog_progress),
        func.getstr(R.string.message_progress_05));
      // The progress dialog cannot be dismissed while the reset runs.
      dlg.setCancelable(false);
    }

    // Work in the background thread:
    protected Boolean doInBackground(Void... params) {
      Database db = new Database(context);

      try {
        db.reset();
      } catch (RuntimeException e) {
        e.printStackTrace();
        return false;
      }

      // The result is true when reset completes. A RuntimeException from reset is logged and gives false.
      return true;
    }

    // Work after the procedure:
    protected void onPostExecute(Boolean bool) {
      dlg.dismiss();

      // Reset completed:
      if (bool)
        func.toast(R.string.message_toast_04);
    }
  }

  
  // BACKUP TO DRIVE, DROPBOX OR DEVICE:

  public void createBackup() {
    reviewWritePermission();

    // If the main directory exists of the backups...
    if (isAppDirExists()) {
      // A manual backup always uses the fixed name database.sqlite and overwrites the previous
      // one. It only updates date_last_backup, not the automatic period keys.
      File backupFile = new File(root, "/"+func.getstr(R.string.app_folder)+"/database.sqlite");

      // Create a backup of the local database of the phone:
      if (copyFile(fileDatabase, backupFile)) {
        dialog.createDialog(R.string.message_information_01, backupFile.toString(), R.layout.dialog_information);
        preferences.edit().putString("date_last_backup", func.getDate()).apply();
      } else
        dialog.createDialog(R.string.message_attention_06, "", R.layout.dialog_attention);
    }
  }
}
