/*
 * Uploads one local file to a folder in the user's Dropbox named by the app_folder string,
 * replacing any file of the same name, while a progress dialog is shown. The constructor builds
 * and shows the dialog at once, before the task is executed. doInBackground runs the upload and
 * keeps any error text in message, and onPostExecute passes the result to showResult on the UI
 * thread. On success the dialog closes and backup dates are written to shared preferences. On
 * failure the error text and a close button are shown, and errors that mention the access token
 * also clear the stored token.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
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
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;

@SuppressLint("StaticFieldLeak")
public class UploadBackup extends AsyncTask<Void, Long, Boolean> {

    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private Function func;
    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button button;

    private String message;

    private DbxClientV2 client;
    private File fileInput;
    private String dropboxDir;

    private static final String TAG = "INFORMATION";

    public UploadBackup(Context context, DbxClientV2 client, File fileInput) {
        this.client = client;
        this.fileInput = fileInput;
        func = new Function(context);
        // The folder path starts and ends with a slash so that the file name can be appended
        // directly; for example, an app_folder of Gastos and a file backup.db give
        // /Gastos/backup.db.
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // Replaces the StrictMode policy of the thread that creates the task with one that permits
        // every operation.
        StrictMode.setThreadPolicy(policy);

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);

        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dialog_dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.database_uploading_dropbox);

        button = dlgProgress.findViewById(R.id.buttonClose);
        // The close button stays hidden during the upload, and showResult reveals it only after a
        // failure.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgProgress.dismiss();
            }
        });

        dlgProgress.show();
    }

    /**
     * Sets the "dropbox" flag to 0 and removes the entry stored under ACCESS_TOKEN, using two
     * separate editors that are each applied on their own.
     */
    private void clearKeyToken() {
        SharedPreferences sharedPreferences = func.getSharedPreferences();
        sharedPreferences.edit().putInt("dropbox", 0).apply();
        sharedPreferences.edit().remove(ACCESS_TOKEN).apply();
    }

    /**
     * The same current date is stored as the last backup date and as the daily automatic backup,
     * and its week and month numbers from Function fill the weekly and monthly keys.
     */
    private void saveAutomaticBackup() {
        Log.i(TAG, "saveAutomaticBackup()");
        String currentDate = func.getDate();
        SharedPreferences.Editor editor = func.getSharedPreferences().edit();
        editor.putString("date_last_backup", currentDate);
        editor.putString("upload_last_backup", "Dropbox");
        editor.putString("daily_automatic_backup", currentDate);
        editor.putInt("weekly_automatic_backup", func.getWeekNumber(currentDate));
        editor.putInt("monthly_automatic_backup", func.getMonthNumber(currentDate));
        editor.apply();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String outPath = dropboxDir + fileInput.getName();
            FileInputStream inputStream = new FileInputStream(fileInput);
            // With OVERWRITE, an existing file at outPath is replaced, so the call does not fail
            // because the file is already there.
            client.files().uploadBuilder(outPath).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);

        } catch (DbxException | IOException e){
            // message is set only here, and showResult reads it only when the result is false, so
            // it is never read before it is assigned.
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

            // Both checks run on the combined text, which is the resource prefix plus the
            // exception message. If both phrases appear, the token is cleared twice with the same
            // outcome.
            if (message.contains("token is malformed"))
                clearKeyToken();

            if (message.contains("oauth2-access-token"))
                clearKeyToken();

            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    /**
     * The argument is the result of doInBackground: true means the upload finished, and false
     * means message holds the error to show.
     */
    private void showResult(boolean showMessageSuccess) {
        if (showMessageSuccess) {
            textMessage.setText(R.string.message_dropbox_05);
            saveAutomaticBackup();
        } else {
            textMessage.setText(message);
            // A failure stays on screen until the user closes it.
            button.setVisibility(View.VISIBLE);
        }

        progressAction.setVisibility(View.GONE);
        if (showMessageSuccess) dlgProgress.dismiss();
    }

}
