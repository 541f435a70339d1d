/*
 * Checks backup, restore and export through Google Drive, with the licence installed and the main
 * activity started fresh for each test. A file put on Drive through the client shows up under
 * drive/DailyExpenses in the app's files directory, and the tests read that folder to check
 * uploads and pruning. Most tests reach the database screen through openDatabaseScreen, trigger an
 * action, then call runDrive to finish the sign-in of the Drive activity the action started, and
 * only then assert.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudDriveTest {

    private ActivityMain main;
    /**
     * The on-disk folder where files placed on Drive appear; used to read uploads and to check
     * which backups were dropped.
     */
    private File driveFolder;

    @Before
    public void setUp() {
        // The app's tasks (start-up housekeeping) run their work at once, before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The licence goes in before startMain, so the main activity starts with it present.
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        driveFolder = new File(AppRun.context().getFilesDir(), "drive/DailyExpenses");
    }

    private Activity openDatabaseScreen() {
        AppRun.drawer(main, 14);
        ListView settings = main.findViewById(R.id.listSettings);
        // Settings row 9 starts the database screen; idling before followStarted lets the start
        // complete.
        settings.getOnItemClickListener().onItemClick(settings, null, 9, 9);
        AppRun.idle();
        return AppRun.followStarted(main);
    }

    /** Builds the Drive session the activity started and signs in as the user does. */
    private Activity runDrive(Activity from) {
        // Takes the activity the caller just started; it asks for sign-in with a
        // started-for-result intent, which is run in a SignInHubActivity and whose result is
        // handed back through receiveResult, then idling lets the Drive work finish. It must come
        // after the action that starts Drive.
        Activity drive = AppRun.followStarted(from);
        Intent signIn = shadowOf(drive).getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(drive).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        AppRun.idle();
        return drive;
    }

    private static void pick(int position) {
        // Chooses a row of the list in the latest dialog by calling its click listener, with id
        // equal to position.
        ListView list = AppRun.latestDialog().findViewById(R.id.listView);
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        AppRun.idle();
    }

    /** A file already in the app's Drive folder, put there through the Drive client. */
    private void putOnDrive(String title, byte[] data) throws Exception {
        // The client is built with a null account, and each getResult is read at once, so the file
        // is in place before the test goes on.
        DriveResourceClient client = Drive.getDriveResourceClient(main, null);
        DriveFolder root = client.getRootFolder().getResult();
        // The app folder is created only when its on-disk folder is missing, then found among the
        // root's children by title; the first match is used.
        if (!driveFolder.exists()) {
            client.createFolder(root, new MetadataChangeSet.Builder().setMimeType(DriveFolder.MIME_TYPE).setTitle("DailyExpenses").build());
        }
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, "DailyExpenses")).build();
        DriveFolder folder = client.queryChildren(root, query).getResult().iterator().next().getDriveId().asDriveFolder();
        DriveContents contents = client.createContents().getResult();
        contents.getOutputStream().write(data);
        client.createFile(folder, new MetadataChangeSet.Builder().setMimeType("text/plain").setTitle(title).build(), contents).getResult();
    }

    // D5 back up now to Google Drive (overwrites the backup of the same title)
    @Test
    public void backupOverwritesTheOneOnDrive() throws Exception {
        // An older database.sqlite is already on Drive, so the single file left after the upload
        // proves the backup replaced it.
        putOnDrive("database.sqlite", "old".getBytes());
        Activity database = openDatabaseScreen();
        database.findViewById(R.id.buttonBackup).performClick();
        AppRun.idle();
        Dialog share = AppRun.latestDialog();
        AppRun.tap(share, R.id.spinnerSendTo);
        // In the send-to list position 3 is Google Drive (the Dropbox tests pick 2).
        pick(3);
        AppRun.tap(share, R.id.buttonSend);
        Activity drive = runDrive(database);

        assertEquals(AppRun.context().getString(R.string.message_drive_10), ((TextView) drive.findViewById(R.id.textMessage)).getText().toString());
        // The backup is first copied into the temp folder of external storage, and the Drive file
        // must match that copy byte for byte.
        File sent = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/temp/database.sqlite");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(driveFolder, "database.sqlite").toPath()));
        // Names starting with a dot are left out of the count.
        assertEquals(1, driveFolder.list((dir, name) -> !name.startsWith(".")).length);
    }

    // D7 list the Drive backups (automatic ones beyond the eight newest are dropped) and restore one
    @Test
    public void driveBackupIsListedAndRestored() throws Exception {
        // Ten dated automatic backups plus the user's own backup put eleven files on Drive before
        // the list is opened.
        for (int day = 1; day <= 10; day++) {
            putOnDrive(String.format("database-2024-01-%02d.sqlite", day), ("backup of day " + day).getBytes());
        }
        putOnDrive("database.sqlite", "user backup".getBytes());
        Activity database = openDatabaseScreen();
        database.findViewById(R.id.buttonDrive).performClick();
        AppRun.idle();
        Dialog backups = AppRun.latestDialog();
        Activity drive = runDrive(database);
        // Advancing the clock two seconds lets the Drive activity finish once the listing is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(drive.isFinishing());

        ListView list = backups.findViewById(R.id.listBackups);
        // Nine entries: the eight newest dated backups plus database.sqlite; the two oldest, days
        // 01 and 02, are removed from Drive itself.
        assertEquals(9, list.getAdapter().getCount());
        assertFalse(new File(driveFolder, "database-2024-01-02.sqlite").exists());
        assertFalse(new File(driveFolder, "database-2024-01-01.sqlite").exists());
        assertTrue(new File(driveFolder, "database-2024-01-03.sqlite").exists());

        // Entry 0 is day 10, the newest, as the restored content shows; the download starts
        // another Drive activity that needs its own sign-in.
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        AppRun.idle();
        Activity download = runDrive(database);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        File db = AppRun.context().getDatabasePath("database");
        // Restoring overwrites the app's database file with the downloaded bytes and then starts
        // ActivityUpdateTables.
        assertEquals("backup of day 10", new String(Files.readAllBytes(db.toPath())));
        assertEquals(ActivityUpdateTables.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
    }

    // D1 automatic backup to Google Drive at the app's next start
    @Test
    public void automaticBackupGoesToDrive() throws Exception {
        Activity database = openDatabaseScreen();
        database.findViewById(R.id.spinnerSendTo).performClick();
        AppRun.idle();
        // Send-to position 1 and connection position 1 set up the automatic backup to Drive.
        pick(1);
        database.findViewById(R.id.spinnerConnection).performClick();
        AppRun.idle();
        pick(1);
        new Database(AppRun.context()).writeMovement(0, "cash", "Food", "12.5", "-", "lunch", "03/02/2024", "12:00:00", "");

        // Starting the main activity again runs the automatic backup, whose Drive activity is
        // started by this new instance.
        ActivityMain next = AppRun.startMain();
        Activity drive = runDrive(next);

        String date = AppRun.prefs().getString("daily_automatic_backup", "");
        // The stored date is cut at fixed positions into year, month and day, so a date stored as
        // 05/03/2024 gives database-2024-03-05.sqlite.
        String name = "database-" + date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2) + ".sqlite";
        assertTrue(new File(driveFolder, name).isFile());
        assertEquals("Google Drive", AppRun.prefs().getString("upload_last_backup", ""));
        assertTrue(drive.isFinishing());
    }

    // export the movement list as XLS and send it to Google Drive (a new file in the app's folder)
    @Test
    public void exportedListIsSentToDrive() throws Exception {
        Function func = new Function(AppRun.context());
        // Writes a movement dated now in the account named by the cash resource, so the list being
        // exported has a row.
        new Database(AppRun.context()).writeMovement(0, func.getstr(R.string.cash), "Food", "12.5", "-", "lunch", func.getDate(), func.getTime(), "");
        // Drawer entry 2 shows the movement list, whose share button opens the export dialog.
        AppRun.drawer(main, 2);
        ActivityMain.actionButtonShare.performClick();
        AppRun.idle();
        Dialog share = AppRun.latestDialog();
        String name = ((TextView) share.findViewById(R.id.textFileName)).getText().toString();
        AppRun.tap(share, R.id.spinnerSendTo);
        pick(3);
        AppRun.tap(share, R.id.buttonSend);
        runDrive(main);

        File sent = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/temp/" + name);
        assertTrue(name.endsWith(".xls"));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(driveFolder, name).toPath()));
    }

    // D7, D8 without the licence the Drive and Dropbox lists give the licence dialog and start nothing
    @Test
    public void cloudListsNeedTheLicence() {
        // Removing this package leaves the app without the licence; a fresh main activity is
        // started after it so the check sees it gone.
        shadowOf(AppRun.context().getPackageManager()).removePackage("mic.app.gastosdiarios_licencia");
        main = AppRun.startMain();
        Activity database = openDatabaseScreen();
        for (int button : new int[]{R.id.buttonDrive, R.id.buttonDropbox}) {
            database.findViewById(button).performClick();
            AppRun.idle();
            assertEquals(AppRun.context().getString(R.string.message_license_required),
                    ((TextView) AppRun.latestDialog().findViewById(R.id.textBody)).getText().toString());
        }
        // Neither button starts an activity; each only shows the licence-required dialog.
        assertNull(shadowOf(database).getNextStartedActivity());
    }
}
