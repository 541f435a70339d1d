/*
 * Entry point for each Dropbox request. Constructing it either starts the requested task or, when
 * no token is stored, saves the request and opens ActivityLogin, which replays it after sign-in.
 * The shared preferences are held in a static field that the constructor sets and that getClient
 * and isConnected read.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios.utils.Function;
import standin.dropbox.PlainHttpRequestor;

public class DropboxV2 {

    /**
     * Action codes for the constructor; ActivityLogin only replays codes 0 and 1 after sign-in.
     */
    private final static int UPLOAD_FILE = 0;
    private final static int DOWNLOAD_FILE = 1;
    private final static int GET_LIST_FILES = 2;
    private final static int UPLOAD_AUTOMATIC_BACKUP = 3;
    private final static String ACCESS_TOKEN = "ACCESS_KEY";
    private final static String DROPBOX_HOST = "127.0.0.1:18090";
    private static final String TAG = "DROPBOX_INFORMATION";

    private static SharedPreferences preferences;

    public DropboxV2(Context context, Activity activity, int action, File file, String fileName) {
        Function func = new Function(context);
        preferences = func.getSharedPreferences();

        // Inicia la Actividad para generar un token (en esta actividad el usuario inicia sesión e ingresa los permisos de acceso).
        if (preferences.getString(ACCESS_TOKEN, null) == null) {
            Log.i(TAG, "The app isn't linked, open the login activity");
            saveFileData(action, file, fileName);
            activity.startActivity(new Intent(activity, ActivityLogin.class));
        } else {
            Log.i(TAG, "The app is linked, now upload or download a file");
            DbxClientV2 client = getClient();
            // An action outside 0 to 3 starts no task.
            switch (action) {
                case UPLOAD_FILE:
                    Log.i(TAG, "DropboxV2: Uploading file: " + fileName);
                    new UploadFile(context, client, file).execute();
                    break;
                case DOWNLOAD_FILE:
                    Log.i(TAG, "DropboxV2: Downloading file: " + fileName);
                    new DownloadFile(context, activity, client, file, fileName).execute();
                    break;
                case GET_LIST_FILES:
                    Log.i(TAG, "DropboxV2: Getting list of files");
                    new GetFileListFromDropbox(context, client).execute();
                    break;
                case UPLOAD_AUTOMATIC_BACKUP:
                    Log.i(TAG, "DropboxV2: Uploading backup");
                    new UploadBackup(context, client, file).execute();
                    break;
            }
        }
    }

    /**
     * Called only on the branch where a token was found, so accessToken is non-null here.
     */
    private static DbxClientV2 getClient() {
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        // Create Dropbox client
        // Dropbox's servers are a setting; by default they are the stand-in on this machine.
        String host = preferences.getString("dropbox_host", DROPBOX_HOST);
        DbxRequestConfig config = DbxRequestConfig.newBuilder("dropbox").withHttpRequestor(new PlainHttpRequestor(host)).build();
        assert accessToken != null;
        return new DbxClientV2(config, accessToken);
    }

    /**
     * The same name is stored under both "file_upload" and "file_download"; ActivityLogin reads
     * "file_download" and "file_output". With a null file, "file_output" keeps whatever value it
     * held before.
     */
    private void saveFileData(int action, File file, String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dropbox_action", action);
        editor.putString("file_upload", name);
        editor.putString("file_download", name);
        // The file's full path is kept, so ActivityLogin reads or writes this same local file.
        if (file != null) editor.putString("file_output", file.getAbsolutePath());
        editor.apply();
    }

    /**
     * Reads the static preferences, so a DropboxV2 must have been constructed before this is
     * called.
     */
    public boolean isConnected() {
        return !(preferences.getString(ACCESS_TOKEN, null) == null);
    }

}
