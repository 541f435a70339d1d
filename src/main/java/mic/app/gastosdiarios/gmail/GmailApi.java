package mic.app.gastosdiarios.gmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.io.IOException;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import standin.mail.MailOutbox;

/**
 * Sends the mail its callers describe in preferences: mail_send_to, mail_subject, mail_body and
 * the optional mail_attachment (absolute path, type in file_mime_type). The mail goes out from the
 * device account. With no recipient (the password reminder) it goes to the recovery address
 * password_email, or else to the device account itself. Shows no screen: it finishes after
 * sending and toasts the result.
 */
public class GmailApi extends Activity {

    private static final String TAG = "GMAIL_API";

    private Function func;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        func = new Function(this);
        SharedPreferences preferences = func.getSharedPreferences();

        String from = getAccount();
        String sendTo = preferences.getString("mail_send_to", "");
        if (sendTo.isEmpty())
            sendTo = preferences.getString("password_email", "");
        if (sendTo.isEmpty())
            sendTo = from;

        String attachment = preferences.getString("mail_attachment", "");
        // Each attachment goes with one mail only, so the next mail (e.g. the password reminder)
        // does not carry the last export again.
        preferences.edit().remove("mail_attachment").apply();

        new SendMail(from, sendTo, preferences.getString("mail_subject", ""), preferences.getString("mail_body", ""),
                attachment.isEmpty() ? null : new File(attachment),
                preferences.getString("file_mime_type", "")).execute();
    }

    /**
     * The last device account shaped like an e-mail address, or "".
     */
    private String getAccount() {
        String email = "";
        try {
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts)
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
                    email = account.name;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return email;
    }

    @SuppressLint("StaticFieldLeak")
    private class SendMail extends AsyncTask<Void, Void, Boolean> {

        private String from, sendTo, subject, body, mimeType;
        private File attachment;

        SendMail(String from, String sendTo, String subject, String body, File attachment, String mimeType) {
            this.from = from;
            this.sendTo = sendTo;
            this.subject = subject;
            this.body = body;
            this.attachment = attachment;
            this.mimeType = mimeType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (sendTo.isEmpty()) {
                Log.e(TAG, "No address to send the mail to");
                return false;
            }
            try {
                File mail = MailOutbox.send(GmailApi.this, from, sendTo, subject, body, attachment, mimeType);
                Log.i(TAG, "Mail sent to " + sendTo + ": " + mail.getName());
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Mail not sent: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            func.toast(result ? R.string.message_mail_sent : R.string.message_mail_not_sent);
            finish();
        }
    }
}
