/*
 * Drives the settings list of the main screen under Robolectric, one test per row. Each test
 * checks what its row leaves behind: saved preferences, the dialog it shows, the activity it
 * starts, a scheduled alarm or a written mail. setUp opens the main screen and moves to drawer
 * entry 14, where the list with id listSettings is found. row() taps a position and lets pending
 * work run, and the result is then picked up with AppRun.latestDialog or AppRun.followStarted. row
 * is static because UpdateTablesTest also calls it to reach the help row.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.fragments.FragmentAboutPRO;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.fragments.FragmentDevelopment;
import standin.mail.MailOutbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built fresh by setUp for every test; proUserPicksAnyTheme replaces it once a licence is
     * installed.
     */
    private ActivityMain main;

    @Before
    public void setUp() {
        main = AppRun.startMain();
        // Entry 14 must show the settings list, since every row() call looks up R.id.listSettings
        // on this activity.
        AppRun.drawer(main, 14);
    }

    /** Taps a row of the settings list. */
    static void row(ActivityMain main, int position) {
        ListView list = main.findViewById(R.id.listSettings);
        // Calls the list's click listener directly, with a null view and the position passed as
        // the id too, so the handler must work from the position alone. AppRun.idle afterwards
        // lets posted work, such as showing a dialog, finish before the caller inspects it.
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        AppRun.idle();
    }

    static String text(Dialog dialog, int id) {
        // The id must name a TextView inside this dialog; otherwise the cast or the null view
        // throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return AppRun.context().getString(id);
    }

    private Intent started() {
        // Pops the intent off the queue, so a second call returns the one after it, or null when
        // none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    // edit categories
    @Test
    public void editCategoriesOpensTheEditor() {
        // Stored as true first and read back with true as the default, so only a real write of
        // false by the row passes the check below.
        AppRun.prefs().edit().putBoolean("hide_tab_layout", true).commit();
        row(main, 1);
        assertFalse(AppRun.prefs().getBoolean("hide_tab_layout", true));
        assertTrue(AppRun.followStarted(main) instanceof ActivityEditCategories);
    }

    // currency format
    @Test
    public void currencyFormatOpensItsScreen() {
        row(main, 2);
        ActivityCurrencyFormat screen = (ActivityCurrencyFormat) AppRun.followStarted(main);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentCurrencyFormat);
    }

    // date/time format and first weekday
    @Test
    public void dateTimeFormatAndFirstWeekday() {
        row(main, 3);
        Dialog dialog = AppRun.latestDialog();
        // The first date radio button is checked before anything is chosen.
        assertEquals(R.id.radioDate1, ((RadioGroup) dialog.findViewById(R.id.radioDate)).getCheckedRadioButtonId());
        AppRun.tap(dialog, R.id.radioDate3);
        AppRun.tap(dialog, R.id.radioTime2);
        AppRun.tap(dialog, R.id.radioWeek2);
        AppRun.tap(dialog, R.id.buttonClose);

        assertEquals("yyyy/mm/dd", AppRun.prefs().getString("date_format", ""));
        assertEquals("24:00 hrs", AppRun.prefs().getString("time_format", ""));
        assertEquals("monday", AppRun.prefs().getString("week_start_day", ""));
        // Worked example: with yyyy/mm/dd chosen, the stored day/month/year string 05/03/2024 is
        // shown as 2024/03/05, so the shared func picks up the new format at once.
        assertEquals("2024/03/05", ActivityMain.func.getDateToDisplay("05/03/2024"));
        assertFalse(dialog.isShowing());
    }

    // where transfers count
    @Test
    public void transfersCountWhereChosen() {
        row(main, 4);
        Dialog dialog = AppRun.latestDialog();
        // No close button is tapped here, so each switch must write its preference as soon as it
        // is toggled; true is the default on read, so only a stored false passes.
        assertEquals(View.GONE, dialog.findViewById(R.id.switchTransfer05).getVisibility());
        assertTrue(((Switch) dialog.findViewById(R.id.switchTransfer02)).isChecked());
        AppRun.tap(dialog, R.id.switchTransfer02);
        AppRun.tap(dialog, R.id.switchTransfer04);

        assertFalse(AppRun.prefs().getBoolean("transfers_reports_by_category", true));
        assertFalse(AppRun.prefs().getBoolean("transfers_budgets", true));
    }

    // colour theme, free user: 13 of 16 locked
    @Test
    public void freeUserGetsThreeThemes() {
        row(main, 6);
        Dialog dialog = AppRun.latestDialog();
        // Without a licence, thirteen of the sixteen theme buttons must refuse clicks; the loop
        // checks each one.
        int[] locked = {R.id.buttonLightBlue, R.id.buttonLightGreen, R.id.buttonLightPink, R.id.buttonLightPurple,
                R.id.buttonLightRed, R.id.buttonLightWhite, R.id.buttonLightYellow, R.id.buttonDarkBlue,
                R.id.buttonDarkGreen, R.id.buttonDarkPink, R.id.buttonDarkPurple, R.id.buttonDarkRed, R.id.buttonDarkYellow};
        for (int id : locked) {
            assertFalse(dialog.findViewById(id).isClickable());
        }
        assertTrue(dialog.findViewById(R.id.buttonDarkWhite).isClickable());
        // A single tap on an open theme saves it as dark_white, sets set_analytic_color and closes
        // the dialog without a separate close button.
        AppRun.tap(dialog, R.id.buttonDarkWhite);

        assertEquals("dark_white", AppRun.prefs().getString("color_app", ""));
        assertTrue(AppRun.prefs().getBoolean("set_analytic_color", false));
        assertFalse(dialog.isShowing());
    }

    // colour theme, PRO user picks one of the locked ones
    @Test
    public void proUserPicksAnyTheme() {
        // The licence is installed before a new main screen is built, because the one made in
        // setUp started without it.
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        AppRun.drawer(main, 14);
        row(main, 6);
        Dialog dialog = AppRun.latestDialog();
        assertTrue(dialog.findViewById(R.id.buttonDarkRed).isClickable());
        AppRun.tap(dialog, R.id.buttonDarkRed);
        assertEquals("dark_red", AppRun.prefs().getString("color_app", ""));
    }

    // floating-button style
    @Test
    public void floatingButtonHidden() {
        row(main, 7);
        Dialog dialog = AppRun.latestDialog();
        AppRun.tap(dialog, R.id.radio1);
        AppRun.tap(dialog, R.id.buttonClose);
        // radio1 is stored as 0; -1 is the read default, so a choice that was never saved fails.
        assertEquals(0, AppRun.prefs().getInt("floating_button", -1));

        // Moving to drawer entry 1 shows the screen that owns the static floating button, which
        // must now be GONE.
        AppRun.drawer(main, 1);
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());
    }

    // open the database screen
    @Test
    public void databaseScreenOpens() {
        row(main, 9);
        ActivityDatabase screen = (ActivityDatabase) AppRun.followStarted(main);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentDatabase);
        assertEquals(str(R.string.dialog_database), ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
    }

    /**
     * Opens the password row, ticks the enable box, fills both password fields and the email, then
     * taps save. The dialog is returned so callers can check whether it stayed open after a
     * refusal.
     */
    private Dialog passwordDialog(String password1, String password2, String email) {
        row(main, 10);
        Dialog dialog = AppRun.latestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkActivar)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editPassword1)).setText(password1);
        ((EditText) dialog.findViewById(R.id.editPassword2)).setText(password2);
        ((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
        AppRun.tap(dialog, R.id.buttonSave);
        return dialog;
    }

    // protect the app with a password
    @Test
    public void passwordProtectionSaved() {
        passwordDialog("ab12", "ab12", "me@example.com");
        // protection is stored as the text si or no rather than as a boolean, and the password is
        // kept exactly as typed.
        assertEquals("si", AppRun.prefs().getString("protection", ""));
        assertEquals("ab12", AppRun.prefs().getString("password", ""));
        assertEquals("me@example.com", AppRun.prefs().getString("password_email", ""));
        assertEquals(str(R.string.message_information_03), text(AppRun.latestDialog(), R.id.textLine1));

        // turned off again
        row(main, 10);
        Dialog dialog = AppRun.latestDialog();
        // On reopening, the box is already ticked from the saved state. Unticking it and saving
        // stores no and empties both password and email; x is the read default, so a removed key
        // would fail too.
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkActivar)).isChecked());
        AppRun.tap(dialog, R.id.checkActivar);
        AppRun.tap(dialog, R.id.buttonSave);
        assertEquals("no", AppRun.prefs().getString("protection", ""));
        assertEquals("", AppRun.prefs().getString("password", "x"));
        assertEquals("", AppRun.prefs().getString("password_email", "x"));
    }

    // the recovery mail sends the password to the address given
    @Test
    public void passwordRecoveryMail() throws Exception {
        // Background tasks run on the calling thread, so the mail file exists before the outbox is
        // read.
        AppRun.runAsyncTasksInline();
        passwordDialog("ab12", "ab12", "me@example.com");
        // A fresh launch now stops at the lock screen; nothing is queued until the recovery link
        // is tapped and its dialog confirmed.
        Activity lock = AppRun.launch();
        assertNull(shadowOf(lock).peekNextStartedActivity());
        lock.findViewById(R.id.textRecover).performClick();
        AppRun.idle();
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        // The started activity finishes at once; its effect is the single file in the outbox.
        Activity gmail = AppRun.followStarted(lock);
        assertTrue(gmail.isFinishing());

        File[] mails = MailOutbox.getFolder(main).listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.US_ASCII);
        assertTrue(mail.contains("To: me@example.com\r\n"));
        assertTrue(mail.contains("Subject: " + ActivityMain.func.getAppNameAndVersion()));
        // The body starts after the marker base64\r\n\r\n, which is 10 characters long, hence the
        // offset. The MIME decoder skips the line breaks in the encoded text. The decoded text is
        // the localized password label, a colon and the password.
        String body = mail.substring(mail.indexOf("base64\r\n\r\n") + 10).trim();
        assertEquals(str(R.string.dialog_password) + ": ab12", new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
    }

    // rules: empty, with a space, or not repeated the same
    @Test
    public void passwordRefusals() {
        // Each case gives the first password, the second password and the name of the expected
        // warning string. Empty passwords and passwords with a space give one message; two entries
        // that differ give another.
        String[][] cases = {{"", "", "message_attention_08"}, {"a b", "a b", "message_attention_08"},
                {"abc", "abd", "message_attention_09"}};
        for (String[] c : cases) {
            Dialog dialog = passwordDialog(c[0], c[1], "");
            // Looks the string id up by name at run time, so the cases can list message names as
            // plain text.
            int message = main.getResources().getIdentifier(c[2], "string", main.getPackageName());
            assertEquals(str(message), text(AppRun.latestDialog(), R.id.textLine1));
            // A refused save keeps the dialog open; it is dismissed here before the next case
            // opens a new one.
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // No refused case writes protection, so the empty default comes back.
        assertEquals("", AppRun.prefs().getString("protection", ""));
    }

    // daily reminder
    @Test
    public void dailyReminderSetAndCancelled() {
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        row(main, 12);
        Dialog dialog = AppRun.latestDialog();
        // Worked example: the reminder starts at 20:30, and one hour up and one minute down gives
        // 21:29. This time is saved and used for the next alarm.
        assertEquals("20", text(dialog, R.id.textHours));
        AppRun.tap(dialog, R.id.imageHoursUp);
        AppRun.tap(dialog, R.id.imageMinutesDown);
        AppRun.tap(dialog, R.id.buttonSave);

        assertEquals(21, AppRun.prefs().getInt("notification_hours", 0));
        assertEquals(29, AppRun.prefs().getInt("notification_minutes", 0));
        // The trigger time is read back in the local calendar, so only hour and minute are
        // compared and the day it falls on doesn't matter.
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(21, next.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(29, next.get(java.util.Calendar.MINUTE));

        row(main, 12);
        dialog = AppRun.latestDialog();
        // Turning the switch off and saving stores notifications_enabled as false and leaves no
        // alarm scheduled.
        AppRun.tap(dialog, R.id.switchOnOff);
        AppRun.tap(dialog, R.id.buttonSave);
        assertFalse(AppRun.prefs().getBoolean("notifications_enabled", true));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    // contact the developer
    @Test
    public void contactOpensDevelopmentScreen() {
        row(main, 14);
        ActivityDevelopment screen = (ActivityDevelopment) AppRun.followStarted(main);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentDevelopment);
    }

    // about PRO
    @Test
    public void aboutProOpens() {
        row(main, 15);
        ActivityAboutPRO screen = (ActivityAboutPRO) AppRun.followStarted(main);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentAboutPRO);
    }

    // rate the app
    @Test
    public void rateOpensTheStore() {
        row(main, 16);
        // The store only opens after the confirmation dialog's OK.
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://" + ActivityMain.func.getPackageApp(), store.getData().toString());
        assertTrue(store.getData().toString().endsWith("id=mic.app.gastosdiarios"));
    }

    // about
    @Test
    public void aboutDialog() {
        row(main, 17);
        Dialog dialog = AppRun.latestDialog();
        // The About dialog shows its title, the app name with its version, and the developer email
        // string.
        assertEquals(str(R.string.dialog_about), text(dialog, R.id.titleDialog));
        assertEquals(ActivityMain.func.getAppNameAndVersion(), text(dialog, R.id.textLine1));
        assertEquals(str(R.string.developer_email), text(dialog, R.id.textLine2));
    }
}
