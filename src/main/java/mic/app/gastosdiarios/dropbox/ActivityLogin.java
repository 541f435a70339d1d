/*
 * Runs the Dropbox sign-in and then carries out the request that was saved before it started.
 * onCreate opens the Dropbox OAuth2 flow. Each onResume reads the resulting token and stores or
 * clears it in the shared preferences. On the first success it reads the pending action and file
 * paths from those preferences, then starts an UploadFile or DownloadFile task or shows a success
 * dialog. The activity keeps a static reference to itself so the download and file-list tasks can
 * finish it when their progress dialog closes.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;
import standin.dropbox.PlainHttpRequestor;

public class ActivityLogin extends Activity {

    /**
     * Action codes matched against the "dropbox_action" preference; they have the same values as
     * UPLOAD_FILE and DOWNLOAD_FILE in DropboxV2.
     */
    private final static int UPLOAD_FILE = 0;
    private final static int DOWNLOAD_FILE = 1;
    /**
     * Preference key of the stored token; DropboxV2, DownloadFile and GetFileListFromDropbox read
     * and clear the same key.
     */
    private final static String ACCESS_TOKEN = "ACCESS_KEY";
    private final static String DROPBOX_HOST = "127.0.0.1:18090";

    /**
     * Set in onCreate and returned by getInstance; it stays null until the activity has been
     * created once.
     */
    private static Activity activityLogin;
    private static SharedPreferences preferences;
    private Function func;
    /**
     * Counts calls to getAccessToken. The first onResume runs straight after onCreate, before the
     * user has signed in, so it counts 1 with no token. Only a second resume without a token
     * (count 2) shows the error dialog.
     */
    private int counterIntents = 0;
    /**
     * Limits doActions to one run per activity, because onResume fires again each time the
     * activity returns to the foreground.
     */
    private boolean actionsDone = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activityLogin = this;

        func = new Function(this);
        preferences = func.getSharedPreferences();
        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        // Leaves the activity for the Dropbox sign-in; the result is read in onResume when the
        // user comes back.
        Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
    }

    /**
     * Each call counts one attempt and mirrors the result into preferences. A token sets "dropbox"
     * to 1 and is stored; null sets the flag to 0 and removes any stored token.
     */
    private String getAccessToken() {
        String accessToken = Auth.getOAuth2Token();
        counterIntents++;
        if (accessToken != null) {
            preferences.edit().putInt("dropbox", 1).apply();
            preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
        } else {
            preferences.edit().putInt("dropbox", 0).apply();
            preferences.edit().remove(ACCESS_TOKEN).apply();
        }
        return accessToken;
    }

    private void dialogErrorGettingToken() {
        if (isFinishing()) return;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_attention);

        Theme theme = new Theme(this, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);

        TextView textLine1 = theme.setTextDialog(R.id.textLine1);
        TextView textLine2 = theme.setTextDialog(R.id.textLine2);

        textLine1.setText(R.string.message_dropbox_03);
        textLine2.setVisibility(View.GONE);

        // The token is cleared before the dialog shows, so the next DropboxV2 request opens this
        // login again.
        clearKeyToken();

        Button buttonOk = theme.setButton(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void dialogSuccess() {
        if (isFinishing()) return;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_information);

        Theme theme = new Theme(this, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);

        TextView textLine1 = theme.setTextDialog(R.id.textLine1);
        TextView textLine2 = theme.setTextDialog(R.id.textLine2);

        textLine1.setText(R.string.message_drive_01);
        textLine2.setVisibility(View.GONE);

        Button buttonOk = theme.setButton(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void clearKeyToken() {
        SharedPreferences pref = func.getSharedPreferences();
        pref.edit().putInt("dropbox", 0).apply();
        pref.edit().remove(ACCESS_TOKEN).apply();
    }

    /**
     * Replays the request that DropboxV2 saved with saveFileData. The default of 3 applies when
     * nothing was saved. That value and the list-files code 2 both fall to the default branch,
     * which only shows the success dialog. A download only starts when the app directory exists
     * after createAppDirectory.
     */
    private void doActions() {
        switch (preferences.getInt("dropbox_action", 3)) {
            case UPLOAD_FILE:
                String fileUpload = preferences.getString("file_output",null);
                // The saved "file_output" path must be present, since the File constructor throws
                // NullPointerException on null.
                new UploadFile(this, getClient(), getFile(fileUpload)).execute();
                break;
            case DOWNLOAD_FILE:
                String fileDownload = preferences.getString("file_download", null);
                String fileOutput = preferences.getString("file_output", null);
                File appDirectory = func.createAppDirectory();
                if (func.existAppDirectory(appDirectory))
                    new DownloadFile(this, this, getClient(), getFile(fileOutput), fileDownload).execute();
                break;
            default:
                dialogSuccess();
                break;
        }
    }

    /**
     * Reads the token stored by getAccessToken, so it must run after onResume has stored one.
     */
    private static DbxClientV2 getClient() {
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        // Dropbox's servers are a setting; by default they are the stand-in on this machine.
        String host = preferences.getString("dropbox_host", DROPBOX_HOST);
        DbxRequestConfig config = DbxRequestConfig.newBuilder("dropbox").withHttpRequestor(new PlainHttpRequestor(host)).build();
        return new DbxClientV2(config, accessToken);
    }

    private File getFile(String path) {
        // The full path of the local file, as DropboxV2 saved it.
        return new File(path);
    }

    public static Activity getInstance() {
        return activityLogin;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A token starts the saved action once; without a token, the error dialog waits for the
        // second attempt.
        if (getAccessToken() != null) {
            if (!actionsDone) {
                actionsDone = true;
                doActions();
            }
        } else if (counterIntents >= 2) {
            dialogErrorGettingToken();
        }
    }

}
