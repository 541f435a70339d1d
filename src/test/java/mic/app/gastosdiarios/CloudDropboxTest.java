/*
 * Checks Dropbox linking and unlinking, backup, listing with restore, automatic backup and export
 * against a DropboxServer started for each test in a temporary folder. The app reaches it through
 * the dropbox_host preference, written before the main activity starts, and files the app stores
 * land under DailyExpenses in the server's folder, which the tests read directly. Sign-in is
 * played by filling AuthActivity.result before the login activity resumes; link does the whole
 * Settings flow, and tests that need a linked account call it first.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.dropbox.ActivityLogin;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import standin.dropbox.DropboxServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudDropboxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DropboxServer server;
    private File dropboxFolder;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        // The app's tasks run their work at once, so each step's result is there after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppRun.installLicence("1.5.10");
        // The server and its host preference are set up before startMain so the app finds them
        // from its first start.
        server = DropboxServer.start(folder.newFolder("dropbox"), 0);
        dropboxFolder = new File(server.getFolder(), "DailyExpenses");
        // commit writes synchronously, so the host is stored before the activity reads it.
        AppRun.prefs().edit().putString("dropbox_host", server.getHost()).commit();
        main = AppRun.startMain();
    }

    @After
    public void tearDown() {
        // Stops the server each test started, so no server outlives its test.
        server.stop();
    }

    private Activity openDatabaseScreen() {
        // Settings row 9 starts the database screen.
        settingsRow(9);
        return AppRun.followStarted(main);
    }

    private void settingsRow(int row) {
        // Drawer entry 14 shows the settings list; the row is clicked by calling its listener
        // directly.
        AppRun.drawer(main, 14);
        ListView settings = main.findViewById(R.id.listSettings);
        settings.getOnItemClickListener().onItemClick(settings, null, row, row);
        AppRun.idle();
    }

    private static void pick(int position) {
        ListView list = AppRun.latestDialog().findViewById(R.id.listView);
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        AppRun.idle();
    }

    /** Opens the login screen the activity started and plays the Dropbox sign-in. */
    private String signIn(Activity from) {
        // Takes the login intent the caller started, builds ActivityLogin from it and has the
        // server issue a token, which goes into the result as the access secret.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class, intent).setup();
        String token = server.newAccessToken();
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token).putExtra(AuthActivity.EXTRA_UID, "dbid:1");
        // Pausing and resuming makes the login read the prepared result; clearing it afterwards
        // means a later login sees no token unless one is set again, as the abandoned sign-in test
        // needs.
        login.pause().resume();
        AuthActivity.result = null;
        AppRun.idle();
        return token;
    }

    /** Links Dropbox in Settings; gives the token handed out. */
    private String link() {
        // Settings row 11 opens the Dropbox dialog, and enabling it starts the login from the main
        // activity.
        settingsRow(11);
        ((RadioGroup) AppRun.latestDialog().findViewById(R.id.radioDropbox)).check(R.id.radioEnabled);
        AppRun.idle();
        return signIn(main);
    }

    private void putOnDropbox(String name, String text) throws Exception {
        // Writes straight into the server's folder, without going through the app.
        dropboxFolder.mkdirs();
        Files.write(new File(dropboxFolder, name).toPath(), text.getBytes());
    }

    // link Dropbox in Settings, then unlink it
    @Test
    public void dropboxIsLinkedAndUnlinked() {
        String token = link();
        // Linking stores the token under ACCESS_KEY, sets the dropbox flag to 1 and shows
        // message_drive_01.
        assertEquals(token, AppRun.prefs().getString("ACCESS_KEY", null));
        assertEquals(1, AppRun.prefs().getInt("dropbox", 0));
        assertEquals(AppRun.context().getString(R.string.message_drive_01),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textLine1)).getText().toString());

        settingsRow(11);
        RadioGroup radio = AppRun.latestDialog().findViewById(R.id.radioDropbox);
        assertEquals(R.id.radioEnabled, radio.getCheckedRadioButtonId());
        // Checking Disabled clears the token and the flag at once, with no save step.
        radio.check(R.id.radioDisabled);
        assertNull(AppRun.prefs().getString("ACCESS_KEY", null));
        assertEquals(0, AppRun.prefs().getInt("dropbox", 1));
    }

    // D5 back up now to Dropbox: not linked yet, so the sign-in comes first and the upload follows
    @Test
    public void backupIsUploadedAfterSignIn() throws Exception {
        Activity database = openDatabaseScreen();
        database.findViewById(R.id.buttonBackup).performClick();
        AppRun.idle();
        Dialog share = AppRun.latestDialog();
        AppRun.tap(share, R.id.spinnerSendTo);
        // Position 2 is Dropbox; since nothing is linked, Send first starts the login, and the
        // upload follows the sign-in without another tap.
        pick(2);
        AppRun.tap(share, R.id.buttonSend);
        signIn(database);

        assertEquals(AppRun.context().getString(R.string.message_dropbox_05),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textMessage)).getText().toString());
        File sent = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/temp/database.sqlite");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(dropboxFolder, "database.sqlite").toPath()));
    }

    // D8 list the Dropbox backups (automatic ones beyond the eight newest are dropped) and restore one
    @Test
    public void dropboxBackupIsListedAndRestored() throws Exception {
        // The same backups as the Drive test: ten dated ones plus the user's own.
        for (int day = 1; day <= 10; day++) {
            putOnDropbox(String.format("database-2024-01-%02d.sqlite", day), "backup of day " + day);
        }
        putOnDropbox("database.sqlite", "user backup");
        link();
        Activity database = openDatabaseScreen();
        database.findViewById(R.id.buttonDropbox).performClick();
        AppRun.idle();

        // The list dialog opens first, then the listing's progress dialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The second-to-last shown dialog is the list, since the listing's progress dialog opened
        // after it.
        ListView list = shown.get(shown.size() - 2).findViewById(R.id.listBackups);
        // Nine entries again: the eight newest dated backups plus database.sqlite, with days 01
        // and 02 removed from the server's folder.
        assertEquals(9, list.getAdapter().getCount());
        assertFalse(new File(dropboxFolder, "database-2024-01-02.sqlite").exists());
        assertFalse(new File(dropboxFolder, "database-2024-01-01.sqlite").exists());
        assertTrue(new File(dropboxFolder, "database-2024-01-03.sqlite").exists());

        // Entry 0 is day 10; with Dropbox already linked, the restore needs only the OK of its
        // confirmation, not another sign-in.
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        AppRun.idle();
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        File db = AppRun.context().getDatabasePath("database");
        assertEquals("backup of day 10", new String(Files.readAllBytes(db.toPath())));
        assertEquals(ActivityUpdateTables.class.getName(), shadowOf(database).getNextStartedActivity().getComponent().getClassName());
    }

    // D1 automatic backup to Dropbox at the app's next start
    @Test
    public void automaticBackupGoesToDropbox() {
        link();
        Activity database = openDatabaseScreen();
        database.findViewById(R.id.spinnerSendTo).performClick();
        AppRun.idle();
        // Send-to position 2 and connection position 1 set up the automatic backup to Dropbox.
        pick(2);
        database.findViewById(R.id.spinnerConnection).performClick();
        AppRun.idle();
        pick(1);
        new Database(AppRun.context()).writeMovement(0, "cash", "Food", "12.5", "-", "lunch", "03/02/2024", "12:00:00", "");

        // Starting the main activity again runs the automatic backup to the linked account.
        AppRun.startMain();

        String date = AppRun.prefs().getString("daily_automatic_backup", "");
        // The same date slicing as in the Drive test: a date stored as 05/03/2024 gives
        // database-2024-03-05.sqlite.
        String name = "database-" + date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2) + ".sqlite";
        assertTrue(new File(dropboxFolder, name).isFile());
        assertEquals("Dropbox", AppRun.prefs().getString("upload_last_backup", ""));

        // A failed upload keeps its dialog open with the error until the user closes it.
        AppRun.prefs().edit().putString("daily_automatic_backup", "").putString("dropbox_host", "127.0.0.1:1").commit();
        AppRun.startMain();
        Dialog failed = AppRun.latestDialog();
        assertTrue(failed.isShowing());
        assertTrue(((TextView) failed.findViewById(R.id.textMessage)).getText().toString()
                .startsWith(AppRun.context().getString(R.string.message_dropbox_04)));
        AppRun.tap(failed, R.id.buttonClose);
        assertFalse(failed.isShowing());
        // After the failed upload the date is not recorded, so the preference is still empty.
        assertEquals("", AppRun.prefs().getString("daily_automatic_backup", ""));
    }

    // export the movement list and send it to Dropbox
    @Test
    public void exportedListIsSentToDropbox() throws Exception {
        // Linked beforehand, so Send uploads straight away and no login is played.
        link();
        Function func = new Function(AppRun.context());
        new Database(AppRun.context()).writeMovement(0, func.getstr(R.string.cash), "Food", "12.5", "-", "lunch", func.getDate(), func.getTime(), "");
        AppRun.drawer(main, 2);
        ActivityMain.actionButtonShare.performClick();
        AppRun.idle();
        Dialog share = AppRun.latestDialog();
        String name = ((TextView) share.findViewById(R.id.textFileName)).getText().toString();
        AppRun.tap(share, R.id.spinnerSendTo);
        pick(2);
        AppRun.tap(share, R.id.buttonSend);

        File sent = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/temp/" + name);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(dropboxFolder, name).toPath()));
    }

    // a sign-in the user leaves without a token: error shown, Dropbox stays unlinked
    @Test
    public void abandonedSignInLeavesDropboxUnlinked() {
        settingsRow(11);
        ((RadioGroup) AppRun.latestDialog().findViewById(R.id.radioDropbox)).check(R.id.radioEnabled);
        AppRun.idle();
        // The login resumes while AuthActivity.result is empty, so it gets no token.
        Robolectric.buildActivity(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).setup().pause().resume();
        AppRun.idle();

        assertEquals(AppRun.context().getString(R.string.message_dropbox_03),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textLine1)).getText().toString());
        // The failed sign-in shows message_dropbox_03, stores no token and leaves the dropbox flag
        // at 0.
        assertNull(AppRun.prefs().getString("ACCESS_KEY", null));
        assertEquals(0, AppRun.prefs().getInt("dropbox", 1));
    }
}
