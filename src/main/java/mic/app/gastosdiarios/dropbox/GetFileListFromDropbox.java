/*
 * Lists the backup files in the app's Dropbox folder, prunes old automatic backups and hands the
 * result to FragmentDatabase. The constructor shows a progress dialog and lifts StrictMode limits
 * on the calling thread. doInBackground builds one ModelFileBackup per .db or .sqlite entry, sorts
 * them newest first and deletes surplus automatic ones. onPostExecute passes the list to an
 * AdapterFileBackup and closes the dialog through onCancelled. Authentication errors clear the
 * stored token, as in DownloadFile.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Function;

@SuppressLint("StaticFieldLeak")
public class GetFileListFromDropbox extends AsyncTask<Void, Long, Boolean> {

    private static final String TAG = "DROPBOX_INFORMATION";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    /**
     * Filled by doInBackground and read by onPostExecute.
     */
    private List<ModelFileBackup> listFiles;
    private DbxClientV2 client;
    private Context context;
    private String dropboxDir;
    private String message;
    private Function func;

    @SuppressLint("StaticFieldLeak")
    private Dialog dlgProgress;
    @SuppressLint("StaticFieldLeak")
    private TextView textMessage;
    @SuppressLint("StaticFieldLeak")
    private ProgressBar progressAction;
    @SuppressLint("StaticFieldLeak")
    private Button buttonClose;

    public GetFileListFromDropbox(Context context, DbxClientV2 client) {
        listFiles = new ArrayList<>();
        this.context = context;
        this.client = client;
        this.func = new Function(this.context);
        this.dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        // Permits every operation, network access included, on the constructing thread from here
        // on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        ImageView imageLogo = (ImageView) dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = (TextView) dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dialog_dropbox);

        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_progress_07);
        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelled();
            }
        });

        dlgProgress.show();
    }

    /**
     * Returns the text after the last dot; with no dot, lastIndexOf gives -1, so the whole name
     * comes back.
     */
    private String getExtension(String name) {
        return name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    /**
     * Only names of the automatic lengths have a date. A 22-character .db name or a 26-character
     * .sqlite name yields the ten characters at indices 9 to 18; any other name gives an empty
     * string.
     */
    private String getFileDate(String name) {
        if ((name.length() == 22) && (getExtension(name).equals("db"))) return name.substring(9, 19);
        else if ((name.length() == 26) && (getExtension(name).equals("sqlite"))) return name.substring(9, 19);
        else return "";
    }

    /**
     * Maps "database.db" and "database.sqlite" to the user label plus the extension, and names of
     * the dated lengths to the automatic label. Any other name, or null, is returned unchanged.
     */
    private String getFileType(String name) {
        if (name != null) {
            if (name.equals("database.db")) name = func.getstr(R.string.user) + " db";
            else if (name.equals("database.sqlite")) name = func.getstr(R.string.user) + " sqlite";
            else if ((name.length() == 22) && (getExtension(name).equals("db")))
                name = func.getstr(R.string.automatic);
            else if ((name.length() == 26) && (getExtension(name).equals("sqlite")))
                name = func.getstr(R.string.automatic);
        }
        return name;
    }

    /**
     * Sorts ascending by date, ignoring case, then reverses. The list ends newest first, and the
     * undated user files, whose date is "", end up last.
     */
    private void sortList(List<ModelFileBackup> list) {
        Collections.sort(list, new Comparator<ModelFileBackup>() {
            @Override
            public int compare(ModelFileBackup o1, ModelFileBackup o2) {
                return o1.getFileDate().compareToIgnoreCase(o2.getFileDate());
            }
        });
        Collections.reverse(list);
    }

    private void killActivityLogin() {
        Activity activityLogin = ActivityLogin.getInstance();
        if (activityLogin != null) activityLogin.finish();
    }

    /**
     * A Dropbox error is printed and otherwise ignored, and the caller still drops the entry from
     * the list.
     */
    private void deleteFile(String fileName) {
        try {
            String remotePath = this.dropboxDir + fileName;
            Metadata metadata = client.files().getMetadata(remotePath);
            client.files().delete(metadata.getPathLower());
            Log.i(TAG, "The file: " + fileName + " was successfully deleted!");
        } catch (DbxException dbxException) {
            dbxException.printStackTrace();
        }
    }

    /**
     * Keeps the first eight entries (indices 0 to 7) and deletes each later automatic backup from
     * Dropbox and from the list. After a removal at i, i steps back so the entry that moved into i
     * is checked. Example: with ten automatic backups sorted newest first, the two oldest at
     * indices 8 and 9 are deleted. User files past index 7 are kept.
     */
    private void cleanBackupFolder(List<ModelFileBackup> list) {
        for (int i = 0; i < list.size(); i++) {
            ModelFileBackup backup = list.get(i);
            if (i > 7) if (backup.getType().equals(func.getstr(R.string.automatic))) {
                deleteFile(backup.getFileName());
                list.remove(i);
                i--;
            }
        }
    }

    private void clearKeyToken() {
        SharedPreferences pref = func.getSharedPreferences();
        pref.edit().putInt("dropbox", 0).apply();
        pref.edit().remove(ACCESS_TOKEN).apply();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Dropbox refuses a folder path that ends with "/", so the folder is named without it.
            for (Metadata metadata : client.files().listFolder("/" + func.getstr(R.string.app_folder)).getEntries()) {
                String fileName = metadata.getName();
                // Only names ending in db or sqlite after the last dot are listed; other entries
                // are skipped.
                if ((getExtension(fileName).equals("db")) || (getExtension(fileName).equals("sqlite"))) {
                    listFiles.add(new ModelFileBackup(fileName, getFileDate(fileName), "", getFileType(fileName)));
                }
            }
            // Sorting has to come first, because cleanBackupFolder chooses what to keep by
            // position.
            sortList(listFiles);
            cleanBackupFolder(listFiles);
            return true;
        } catch (DbxException e) {
            // Same token handling as DownloadFile: the error text is shown later, and a
            // malformed-token or access-token message clears the stored token.
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();
            if (message.contains("token is malformed")) clearKeyToken();
            if (message.contains("oauth2-access-token")) clearKeyToken();
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.dlgProgress.dismiss();
        killActivityLogin();
    }

    @Override
    protected void onPostExecute(Boolean booleanResult) {
        // On success the list goes to FragmentDatabase, and onCancelled then dismisses the dialog
        // and finishes ActivityLogin if it is open.
        if (booleanResult) {
            AdapterFileBackup adapterFile = new AdapterFileBackup(context, listFiles, 2);
            FragmentDatabase.setAdapterListBackups(adapterFile, listFiles);
            onCancelled();
        } else {
            textMessage.setText(message);
        }
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

}
