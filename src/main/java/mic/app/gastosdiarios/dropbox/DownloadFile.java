/*
 * Downloads one backup file from the app's Dropbox folder to a local file and, if the user agrees,
 * copies it over the app's database. The constructor builds and shows a progress dialog at once,
 * so the task has to be created on the UI thread. doInBackground fetches the file and
 * onPostExecute reports the result and opens the confirmation dialog. The Yes button then copies
 * the file and starts ActivityUpdateTables. On an authentication failure the stored token is
 * cleared, and closing the progress dialog also finishes ActivityLogin when it is open.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

@SuppressLint("StaticFieldLeak")
public class DownloadFile extends AsyncTask<Void, Long, Boolean> {

    /**
     * Same preference key that ActivityLogin and DropboxV2 use for the stored token.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    @SuppressLint("StaticFieldLeak")
    private DbxClientV2 client;
    /**
     * Local file the download is written to; it is later the source copied onto the database.
     */
    private File fileOutput;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    /**
     * Remote folder, "/" + app_folder + "/", so appending fileName gives the full Dropbox path.
     */
    private String dropboxDir;
    private String fileName;
    /**
     * Error text built in doInBackground and shown by onPostExecute; it stays null when the
     * download succeeds or the app directory is missing.
     */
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

    public DownloadFile(Context context, Activity activity, DbxClientV2 client, File file, String fileName) {
        this.context = context;
        this.activity = activity;
        this.client = client;
        this.fileOutput = file;
        this.fileName = fileName;
        this.func = new Function(this.context);
        this.dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        //PROGRESS DIALOG
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        ImageView imageLogo = (ImageView) dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = (TextView) dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dialog_dropbox);

        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_dropbox_02);
        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        // The close button stays hidden until onPostExecute shows it. Pressing it runs onCancelled
        // directly, which dismisses the dialog and finishes the login activity.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelled();
            }
        });
        dlgProgress.show();
    }

    /**
     * Copies sourceFile byte for byte onto newFile and reports success. The copy only runs when
     * the external storage directory is writable; otherwise the progress message changes and false
     * is returned. Any exception is shown as a toast and also gives false.
     */
    private boolean copyFile(File sourceFile, File newFile) {
        boolean response;
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.canWrite()) {
                if (!newFile.exists()) newFile.createNewFile();
                FileInputStream inputStream = new FileInputStream(sourceFile);
                try {
                    FileOutputStream outputStream = new FileOutputStream(newFile);
                    try {
                        FileChannel source = inputStream.getChannel();
                        FileChannel destination = outputStream.getChannel();
                        // Transfers source.size() bytes into the destination, starting at position
                        // 0. The nested finally blocks close both streams even when the transfer
                        // throws.
                        destination.transferFrom(source, 0, source.size());
                        source.close();
                        destination.close();
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
                response = true;
            } else {
                textMessage.setText(R.string.message_attention_07);
                response = false;
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            response = false;
        }
        return response;
    }

    /**
     * Asks whether the downloaded file should replace the database; it does nothing when the
     * activity is already finishing.
     */
    private void dialogConfirm() {
        CustomDialog objDialog = new CustomDialog(this.context, this.activity);
        if (!this.activity.isFinishing()) {
            final Dialog confirmDialog;
            confirmDialog = objDialog.buildDialog(R.layout.dialog_confirm);

            TextView textBody = objDialog.setTextDialog(R.id.textBody);
            Button buttonOk = objDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = objDialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(R.string.message_question_04);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // The target is the app's database named "database", resolved through
                    // Context.getDatabasePath.
                    File database = new File(context.getDatabasePath("database").toString());
                    boolean response = copyFile(fileOutput, database);
                    if (response) {
                        textMessage.setText(R.string.message_information_02);
                        // Reached only after a successful copy, so ActivityUpdateTables starts
                        // with the replaced database in place.
                        Intent updateTablesActivity = new Intent(activity, ActivityUpdateTables.class);
                        updateTablesActivity.putExtra("start_activity_main", false);
                        context.startActivity(updateTablesActivity);
                    } else {
                        textMessage.setText(R.string.message_attention_04);
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing No keeps the downloaded file at fileOutput and leaves the database
                    // untouched.
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Same reset as in ActivityLogin: the "dropbox" flag goes to 0 and the token is removed, so
     * the next request signs in again.
     */
    private void clearKeyToken() {
        SharedPreferences pref = func.getSharedPreferences();
        pref.edit().putInt("dropbox", 0).apply();
        pref.edit().remove(ACCESS_TOKEN).apply();
    }

    /**
     * getInstance returns null when ActivityLogin was never created, for example when DropboxV2
     * found a token and started this task directly.
     */
    private void killActivityLogin() {
        Activity activityLogin = ActivityLogin.getInstance();
        if (activityLogin != null) activityLogin.finish();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Returns false, with message still null, when the app directory cannot be made.
        File directory = func.createAppDirectory();
        if (func.existAppDirectory(directory)) {
            try {
                String remotePath = this.dropboxDir + this.fileName;
                // Resolves the name to metadata first, so the download uses the lower-case path
                // that Dropbox reports.
                Metadata metadata = client.files().getMetadata(remotePath);
                if (metadata != null) {
                    OutputStream fileDownloaded = new FileOutputStream(fileOutput);
                    try {
                        client.files().download(metadata.getPathLower()).download(fileDownloaded);
                    } finally {
                        fileDownloaded.close();
                    }
                }
                // True is also returned when the metadata is null; in that case nothing was
                // written.
                return true;
            } catch (IOException | DbxException e) {
                // The Dropbox error text is appended to the message. A text containing "token is
                // malformed" or "oauth2-access-token" clears the stored token.
                message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();
                if (message.contains("token is malformed")) clearKeyToken();
                if (message.contains("oauth2-access-token")) clearKeyToken();
                e.printStackTrace();
                return false;
            }
        } else return false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.dlgProgress.dismiss();
        killActivityLogin();
    }

    @Override
    protected void onPostExecute(Boolean booleanResult) {
        // Success leaves the progress dialog open with a done message and asks for confirmation;
        // failure shows the error text. In both cases the close button replaces the spinner.
        if (booleanResult) {
            textMessage.setText(R.string.message_dropbox_06);
            dialogConfirm();
        } else {
            textMessage.setText(message);
        }
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

}
