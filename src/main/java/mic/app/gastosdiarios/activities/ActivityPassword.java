/*
 * Decides where the app starts. When the protection preference is "si" it shows a password screen.
 * A correct entry continues to the main flow. The screen can also mail the stored password through
 * GmailApi and has a hidden reset. Without protection, a first launch goes to the welcome screen
 * and later launches go straight to the main flow. startActivityMain sends the first pass through
 * ActivityUpdateTables when the update_tables_3 flag is not yet set. A static reference to the
 * current instance is returned by getInstance and cleared in onDestroy.
 */
package mic.app.gastosdiarios.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.gmail.GmailApi;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityPassword extends AppCompatActivity {

    /**
     * Preference flag marking that the table update has been started. While it is false,
     * startActivityMain detours once through ActivityUpdateTables.
     */
    private final static String KEY_PREFERENCE = "update_tables_3";
    /**
     * Most recently created instance, returned by getInstance.
     */
    private static Activity activityPassword;

    private Function func;
    private SharedPreferences preferences;
    /**
     * Each flag is set by a failed attempt whose text is exactly "1", "2" or "3". Once all three
     * have been entered, in any order and across separate attempts, the padlock becomes clickable.
     */
    private boolean one, two, three = false;
    /**
     * Padlock taps start counting at 1. The first two taps raise it to 3, and the third tap
     * performs the reset.
     */
    private int counter = 1;
    private String password;
    private CustomDialog dialog;

    /**
     * Asks for confirmation first. Only OK calls sendMail, which puts the stored password in the
     * mail body; Cancel just closes the dialog.
     */
    private void dialogAskBeforeSendMail() {

        final Dialog dialog1 = dialog.buildDialog(R.layout.dialog_confirm);
        TextView textBody_01 = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        textBody_01.setText(R.string.message_question_07);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMail();
                dialog1.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog1.dismiss();
            }
        });

        dialog1.show();
    }

    /**
     * Returns null before the first onCreate and after the referenced instance is destroyed.
     */
    public static Activity getInstance(){

        return activityPassword;
    }

    /**
     * Passes the mail to GmailApi through preferences. The recipient is set to empty, the subject
     * to the app name and version, and the body to the password label followed by the stored
     * password. All are applied before the activity starts.
     */
    private void sendMail(){

        SharedPreferences.Editor editor = func.getSharedPreferences().edit();
        editor.putString("mail_send_to", "");
        editor.putString("mail_subject", func.getAppNameAndVersion());
        editor.putString("mail_body", func.getstr(R.string.dialog_password) + ": " + password);
        editor.apply();
        startActivity(new Intent(this, GmailApi.class));
    }

    /**
     * The first call while update_tables_3 is false sets the flag and opens ActivityUpdateTables,
     * with start_activity_main and force_week_update extras, instead of the main screen. Every
     * later call opens ActivityMain with a fade. This activity is not finished here.
     */
    private void startActivityMain(){

        if (preferences.getBoolean(KEY_PREFERENCE, false))   {

            startActivity(new Intent(this, ActivityMain.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        else {

            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
            Intent intent = new Intent(this, ActivityUpdateTables.class);
            intent.putExtra("start_activity_main", true);
            intent.putExtra("force_week_update", true);
            startActivity(intent);
        }
    }

    private void startActivityWelcome(){

        startActivity(new Intent(this, ActivityWelcome.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        func = new Function(this);
        dialog = new CustomDialog(this, this);
        activityPassword = this;
        preferences = func.getSharedPreferences();
        // Protection is on only for the exact value "si"; a missing key reads as "no".
        String protection = preferences.getString("protection", "no");
        password = preferences.getString("password", "");

        if (protection.equals("si")) {

            setContentView(R.layout.activity_password);
            new SetAnalytics(this, this, this.getClass().getSimpleName());

            Theme theme = new Theme(this, findViewById(android.R.id.content));
            theme.setRelativeLayout(R.id.relativeLayoutMain);
            theme.setLayoutMain(R.id.layoutMain);
            theme.setScrollMain(R.id.scrollMain);
            theme.setTextView(R.id.text1); // label
            Toolbar toolbar = theme.setToolbar(R.id.toolbar);

            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true); }

            final ImageView imagePadlock = (ImageView) findViewById(R.id.imagePadlock);
            final EditText editPassword = theme.setEditText(R.id.editPassword);
            final Button buttonOk = theme.setButton(R.id.buttonOk);
            Button buttonClose = theme.setButton(R.id.buttonClose);
            TextView textRecover = theme.setTextView(R.id.textRecover);

            imagePadlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset path: clears protection and the stored password, shows a toast, then
                    // continues to the main flow.
                    if (counter >= 3) {
                        func.toast(R.string.message_toast_08);
                        preferences.edit().putString("protection", "no").apply();
                        preferences.edit().putString("password", "").apply();
                        startActivityMain();
                    } else counter++;
                }
            });

            // Placed after setOnClickListener, which makes a view clickable. This keeps the
            // padlock inert until all three of "1", "2" and "3" have been entered.
            imagePadlock.setClickable(false);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String pass = editPassword.getText().toString();
                    // Exact, case-sensitive comparison with the stored password. Any other entry
                    // shows the wrong-password toast.
                    if (password.equals(pass)) startActivityMain();
                    else    {
                        if (pass.equals("1"))
                            one = true;
                        if (pass.equals("2"))
                            two = true;
                        if (pass.equals("3"))
                            three = true;
                        if (three && two && one)
                            imagePadlock.setClickable(true);
                        func.toast(R.string.message_toast_07);
                    }
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes only this screen, without opening anything else.
                    finish();
                }
            });

            textRecover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogAskBeforeSendMail();
                }
            });
        } else if (preferences.getBoolean("first_open", true)) {

            // First unprotected launch: opens the welcome screen, finishes this one and stores
            // flags. The update_tables_3 flag is set here, so later launches skip both the welcome
            // screen and the table update.
            startActivityWelcome();
            finish();
            preferences.edit().putBoolean("first_open", false).apply();
            preferences.edit().putBoolean("tour_add_expense", true).apply();
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
        }else {
            // Later unprotected launches continue at once, without inflating any layout for this
            // screen.
            startActivityMain(); }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while the static still points to this instance, so a reference held by a
        // newer instance survives.
        if (activityPassword == this) activityPassword = null;
        super.onDestroy();
    }
}
