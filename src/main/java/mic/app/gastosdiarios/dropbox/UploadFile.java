/*
 * Runs the same Dropbox upload from a file to the app folder, but ends differently: showResult
 * always reveals the close button, and the dialog stays open until that button is pressed. The
 * constructor shows the dialog, doInBackground uploads through a stream that is closed
 * automatically, and onPostExecute sets the success text or the error text. Pressing close calls
 * onCancelled, which dismisses the dialog and finishes the ActivityLogin instance if there is one.
 * As in the upload path above, error texts that mention the access token clear the stored token.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

/**
 * Same upload as UploadBackup, but the dialog stays open also after a successful upload. Its
 * close button also finishes the login activity. No backup dates are stored.
 */
@SuppressLint("StaticFieldLeak")
public class UploadFile extends AsyncTask<Void, Long, Boolean> {

    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private Function func;
    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;

    private String message;

    private DbxClientV2 client;
    private File fileInput;
    private String dropboxDir;

    public UploadFile(Context context, DbxClientV2 dbxClient, File fileInput) {
        this.client = dbxClient;
        this.fileInput = fileInput;
        func = new Function(context);
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);

        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dialog_dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        // The starting text uses message_dropbox_01 rather than the uploading message used for
        // backups.
        textMessage.setText(R.string.message_dropbox_01);

        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCancelled is called directly instead of through cancel(), so the task is not
                // marked as cancelled. The button becomes visible only after showResult, so by
                // then the task has already finished.
                onCancelled();
            }
        });

        dlgProgress.show();
    }

    /**
     * Sets the "dropbox" flag to 0 and removes the ACCESS_TOKEN entry, using two separate applied
     * edits.
     */
    private void clearKeyToken() {
        SharedPreferences sharedPreferences = func.getSharedPreferences();
        sharedPreferences.edit().putInt("dropbox", 0).apply();
        sharedPreferences.edit().remove(ACCESS_TOKEN).apply();
    }

    private void killActivityLogin(){
        Activity activity = ActivityLogin.getInstance();
        // The null check lets the close button still dismiss the dialog when
        // ActivityLogin.getInstance() returns no activity.
        if (activity != null)
            activity.finish();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String outPath = dropboxDir + fileInput.getName();
            // try-with-resources closes the stream after the upload, including when
            // uploadAndFinish throws, and the exception still reaches the outer catch.
            try (FileInputStream inputStream = new FileInputStream(fileInput)) {
                client.files().uploadBuilder(outPath).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            }

        } catch (DbxException | IOException e){
            // The error text is the resource prefix, a line break, and the exception message.
            // showResult displays it only when the result is false.
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

            if (message.contains("token is malformed"))
                clearKeyToken();

            // Either phrase in the combined text clears the stored token. A message containing
            // both phrases simply clears it twice.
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

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dlgProgress.dismiss();
        killActivityLogin();
    }

    private void showResult(boolean showMessageSuccess) {
        if (showMessageSuccess) {
            textMessage.setText(R.string.message_dropbox_05);
        } else {
            textMessage.setText(message);
        }

        // The button is shown for both outcomes because this dialog never dismisses itself, and
        // pressing it is what closes the dialog and the login activity.
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

}
