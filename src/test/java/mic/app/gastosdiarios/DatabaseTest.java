/*
 * Exercises the backups screen and the automatic backup rules under Robolectric, with storage
 * write permission granted and async tasks run inline. setUp starts the main screen and keeps a
 * Database, a Function, today's date string and the app folder on external storage. Tests add
 * movements through the Database, open the screen through Settings, then check the files in the
 * app folder, the shared preferences and the text of dialogs and views. Some tests call
 * FileManager.createAutomaticBackup directly instead of going through the screen. The licensed
 * tests install the licence and start the main screen again before anything else.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private ActivityMain main;
    private Database db;
    private Function func;
    private File appFolder;
    private String today;

    @Before
    public void setUp() {
        // Both are set before the main screen starts, so the file work the tests trigger runs
        // inline and with write permission.
        AppRun.runAsyncTasksInline();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppRun.startMain();
        db = new Database(main);
        func = new Function(main);
        // Taken once; every expected file name, marker and date below is built from this string.
        today = func.getDate();
        // Backups are written to this folder, named by the app_folder string under external
        // storage.
        appFolder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_folder));
    }

    private void addMovement(String amount) {
        // Writes a Cash expense in Food dated today at 10:00:00; tests change only the amount.
        db.writeMovement(0, "Cash", "Food", amount, "-", "", today, "10:00:00", true, false);
    }

    /** Settings, then the database row: the backups screen. */
    private ActivityDatabase open() {
        AppRun.drawer(main, 14);
        SettingsTest.row(main, 9);
        return (ActivityDatabase) AppRun.followStarted(main);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppRun.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the automatic backup's name from today's day/month/year string by cutting characters
     * 6 on, then 3 to 5, then 0 to 2, which gives database-year-month-day.sqlite.
     */
    private String todayFile() {
        return "database-" + today.substring(6) + "-" + today.substring(3, 5) + "-" + today.substring(0, 2) + ".sqlite";
    }

    // D1 the daily automatic backup is made when the screen opens
    @Test
    public void automaticBackupOnTheDevice() {
        addMovement("12");
        ActivityDatabase screen = open();

        // Opening the screen is enough to write today's file, record the daily marker and the
        // device as last destination, and show both on the screen.
        assertTrue(new File(appFolder, todayFile()).isFile());
        assertEquals(today, AppRun.prefs().getString("daily_automatic_backup", ""));
        assertEquals(main.getString(R.string.device), AppRun.prefs().getString("upload_last_backup", ""));
        assertEquals(main.getString(R.string.database_backup_date) + "\n" + today + " -> " + main.getString(R.string.device),
                text(screen.getWindow().getDecorView(), R.id.textLastBackup));
    }

    // D1 rule: one backup a day, week or month as chosen (not again in the same period), none when never
    @Test
    public void backupDueOncePerPeriod() {
        addMovement("12");
        // Built on the main screen for both arguments and called directly, so each case checks the
        // rule without the screen.
        FileManager files = new FileManager(main, main);
        File backup = new File(appFolder, todayFile());
        int week = func.getWeekNumber(today);
        // The cases either match the current week or month, so no backup is due, or shift it to
        // another value. week % 50 + 1 always differs from week: week 10 gives 11 and week 50
        // gives 1. month % 12 + 1 does the same, with 12 giving 1.
        int month = func.getMonthNumber(today);
        // period, daily marker, weekly marker, monthly marker, backup expected
        Object[][] cases = {{0, "", 0, 0, false}, {1, today, 0, 0, false}, {1, "01/01/2001", week, month, true},
                {2, "", week, 0, false}, {2, today, week % 50 + 1, month, true},
                {3, "", week, month, false}, {3, today, week, month % 12 + 1, true}};
        // Each case gives backup_period (0 never, 1 daily, 2 weekly, 3 monthly, as the cases
        // show), the daily, weekly and monthly markers, and whether today's file must exist.
        for (Object[] c : cases) {
            // The file is removed before each case, so exists() reflects only this call.
            backup.delete();
            AppRun.prefs().edit().putInt("backup_period", (Integer) c[0]).putString("daily_automatic_backup", (String) c[1])
                    .putInt("weekly_automatic_backup", (Integer) c[2]).putInt("monthly_automatic_backup", (Integer) c[3]).commit();
            files.createAutomaticBackup();
            // The case's values serve as the failure message, so a failing case names itself.
            assertEquals(java.util.Arrays.toString(c), c[4], backup.exists());
        }
        // the day's file is not copied again, nor the day recorded again, when it is already there
        AppRun.prefs().edit().putInt("backup_period", 1).putString("daily_automatic_backup", "").commit();
        // The last case left today's file in place. With a daily period and an empty marker, the
        // call neither copies again nor records the day, and the x default tells an empty value
        // from a missing key.
        files.createAutomaticBackup();
        assertEquals("", AppRun.prefs().getString("daily_automatic_backup", "x"));
    }

    // D1 rule: with the licence, backups for Drive wait for Wi-Fi when only Wi-Fi is allowed
    @Test
    public void driveBackupWaitsForWifi() {
        AppRun.installLicence("1.5.10");
        // Starts the main screen again after installing the licence, as the other licensed tests
        // do.
        main = AppRun.startMain();
        addMovement("12");
        // Destination 1 is Drive, as backupDestinationAndConnection shows; connection 0 is the
        // Wi-Fi-only choice this test depends on.
        AppRun.prefs().edit().putInt("backup_send_to", 1).putInt("backup_connection", 0).commit();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        FileManager files = new FileManager(main, main);
        // Clearing earlier starts means the null check below sees only what createAutomaticBackup
        // starts.
        shadowOf(main).clearNextStartedActivities();
        files.createAutomaticBackup();
        assertFalse(new File(appFolder, todayFile()).exists());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once Wi-Fi is connected, the same call writes today's file and starts a screen with
        // drive_action 3 and that file's absolute path.
        files.createAutomaticBackup();
        Intent drive = shadowOf(main).getNextStartedActivity();
        assertEquals(3, drive.getIntExtra("drive_action", -1));
        assertEquals(new File(appFolder, todayFile()).getAbsolutePath(), drive.getStringExtra("file_path"));
    }

    // D2 set the backup period
    @Test
    public void backupPeriod() {
        // The marker is set first, so the empty check below shows that choosing a period clears
        // it; the x default tells an empty value from a missing key.
        AppRun.prefs().edit().putString("daily_automatic_backup", today).commit();
        ActivityDatabase screen = open();
        tap(screen, R.id.spinnerBackup);
        // Position 2 is stored as backup_period 2 and shown as weekly, and the destination row
        // appears.
        AppRun.pick(R.id.listView, 2);
        assertEquals(2, AppRun.prefs().getInt("backup_period", -1));
        assertEquals("", AppRun.prefs().getString("daily_automatic_backup", "x"));
        assertEquals(main.getString(R.string.weekly), text(screen.getWindow().getDecorView(), R.id.spinnerBackup));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutSendTo).getVisibility());

        tap(screen, R.id.spinnerBackup);
        // Position 0 hides both the destination row and the connection row.
        AppRun.pick(R.id.listView, 0);
        assertEquals(0, AppRun.prefs().getInt("backup_period", -1));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutSendTo).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutConnection).getVisibility());
    }

    // D3 backup destination: licence needed for the cloud
    @Test
    public void backupDestinationNeedsLicence() {
        ActivityDatabase screen = open();
        tap(screen, R.id.spinnerSendTo);
        // Without the licence, picking position 1 leaves backup_send_to at 0 and shows the
        // licence-required dialog, and the connection row stays hidden.
        AppRun.pick(R.id.listView, 1);
        assertEquals(0, AppRun.prefs().getInt("backup_send_to", 0));
        assertEquals(main.getString(R.string.message_license_required), text(AppRun.latestDialog().getWindow().getDecorView(), R.id.textBody));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutConnection).getVisibility());
    }

    // D3 and D4 with the licence: destination Drive, then the connection
    @Test
    public void backupDestinationAndConnection() {
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        ActivityDatabase screen = open();
        tap(screen, R.id.spinnerSendTo);
        // With the licence, the same pick is kept, shown as Drive, and reveals the connection row,
        // whose position 1 is stored as backup_connection 1.
        AppRun.pick(R.id.listView, 1);
        assertEquals(1, AppRun.prefs().getInt("backup_send_to", 0));
        assertEquals(main.getString(R.string.dialog_drive), text(screen.getWindow().getDecorView(), R.id.spinnerSendTo));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutConnection).getVisibility());

        tap(screen, R.id.spinnerConnection);
        AppRun.pick(R.id.listView, 1);
        assertEquals(1, AppRun.prefs().getInt("backup_connection", 0));
        assertEquals(main.getString(R.string.database_backup_connection_02), text(screen.getWindow().getDecorView(), R.id.spinnerConnection));
    }

    // D5 back up now (free: straight to the device)
    @Test
    public void backupNow() {
        addMovement("12");
        ActivityDatabase screen = open();
        tap(screen, R.id.buttonBackup);
        Dialog share = AppRun.latestDialog();
        // The free share dialog offers the plain name database.sqlite, and Send writes it into the
        // app folder.
        assertEquals("database.sqlite", text(share.getWindow().getDecorView(), R.id.textFileName));
        AppRun.tap(share, R.id.buttonSend);

        File backup = new File(appFolder, "database.sqlite");
        assertTrue(backup.isFile());
        // The copy has the database file's length, the result dialog shows its path, and
        // date_last_backup becomes today.
        assertEquals(main.getDatabasePath("database").length(), backup.length());
        assertEquals(backup.toString(), text(AppRun.latestDialog().getWindow().getDecorView(), R.id.textLine2));
        assertEquals(today, AppRun.prefs().getString("date_last_backup", ""));
    }

    // D5 back up now with the licence: through the share dialog, kept on the device
    @Test
    public void backupNowSharedToTheDevice() throws Exception {
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        addMovement("12");
        ActivityDatabase screen = open();
        tap(screen, R.id.buttonBackup);
        Dialog share = AppRun.latestDialog();
        // With the licence, the share row is gone and the destination spinner starts on the
        // device.
        assertEquals(View.GONE, share.findViewById(R.id.layoutShare).getVisibility());
        assertEquals(main.getString(R.string.device), text(share.getWindow().getDecorView(), R.id.spinnerSendTo));
        AppRun.tap(share, R.id.buttonSend);

        File backup = new File(appFolder, "database.sqlite");
        // The copy must match the database file byte for byte; the result message and the stored
        // MIME type are checked after.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("database").toPath()), Files.readAllBytes(backup.toPath()));
        assertEquals(main.getString(R.string.message_information_04), text(AppRun.latestDialog().getWindow().getDecorView(), R.id.textLine1));
        assertEquals("application/x-sqlite3", AppRun.prefs().getString("file_mime_type", ""));
    }

    // D6 restore a device backup, then delete all backups
    @Test
    public void restoreThenDeleteAll() {
        addMovement("12");
        // Opening the screen makes today's automatic backup with one movement in it. The second
        // movement is written after that, so the restore below can be told apart.
        ActivityDatabase screen = open();
        addMovement("30");
        assertEquals(2, db.getCount("table_movements", "rows"));

        tap(screen, R.id.buttonDevice);
        Dialog list = AppRun.latestDialog();
        ListView backups = list.findViewById(R.id.listBackups);
        assertEquals(1, backups.getAdapter().getCount());
        // Clicking the only backup and confirming restores it, and a new Database reads one
        // movement again.
        backups.getOnItemClickListener().onItemClick(backups, null, 0, 0);
        AppRun.idle();
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);

        assertEquals(1, new Database(main).getCount("table_movements", "rows"));
        // The restore starts the table update screen with start_activity_main false; the true
        // default proves the extra was set.
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityUpdateTables.class.getName(), update.getComponent().getClassName());
        assertFalse(update.getBooleanExtra("start_activity_main", true));

        // A confirmed delete-all empties the app folder and the backup list that is still open.
        AppRun.tap(list, R.id.buttonDeleteAll);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertEquals(0, appFolder.list().length);
        assertEquals(0, backups.getAdapter().getCount());
    }

    // D9 reset the database
    @Test
    public void resetDatabase() {
        addMovement("12");
        // A custom Travel account is added, so the reset can be seen to remove it.
        db.writeAccount(0, "Travel", "", 0, "+", "USD", 1, "bank", 0, 0, 0, 0, 0, true, true, false);
        ActivityDatabase screen = open();
        tap(screen, R.id.buttonReset);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);

        // After the reset there are no movements, Travel is gone, the default cash account is
        // back, USD is the main currency and a toast is shown.
        assertEquals(0, db.getCount("table_movements", "rows"));
        assertFalse(db.getListAccounts().contains("Travel"));
        assertTrue(db.getListAccounts().contains(main.getString(R.string.cash)));
        assertEquals("USD", db.getISOCode());
        assertEquals(main.getString(R.string.message_toast_04), ShadowToast.getTextOfLatestToast());
    }

    // D10 table details, D11 the hidden test mode
    @Test
    public void detailsAndTestMode() {
        ActivityDatabase screen = open();
        tap(screen, R.id.buttonDetails);
        Dialog details = AppRun.latestDialog();
        View root = details.getWindow().getDecorView();
        assertEquals("0", text(root, R.id.database_row_1));
        // The categories row is compared with the live count of the table, not with a fixed
        // number.
        assertEquals(String.valueOf(db.getCount("table_categories", "rows")), text(root, R.id.database_row_2));
        assertEquals("20", text(root, R.id.database_col_1));
        assertEquals(main.getString(R.string.database_version) + " " + db.getVersion(), text(root, R.id.textVersion));

        // Three taps on the version line close the details and ask to activate test mode;
        // confirming fills in more than 30 movements.
        for (int i = 0; i < 3; i++) {
            AppRun.tap(details, R.id.textVersion);
        }
        assertFalse(details.isShowing());
        Dialog confirm = AppRun.latestDialog();
        assertEquals("Activate test mode?", text(confirm.getWindow().getDecorView(), R.id.textBody));
        AppRun.tap(confirm, R.id.buttonOk);
        assertTrue(db.getCount("table_movements", "rows") > 30);
    }

    // D11 refused while there are movements
    @Test
    public void testModeRefusedWithMovements() {
        addMovement("12");
        ActivityDatabase screen = open();
        tap(screen, R.id.buttonDetails);
        Dialog details = AppRun.latestDialog();
        // With a movement present, the same three taps are refused: the details stay open, an
        // attention message shows and the count stays at 1.
        for (int i = 0; i < 3; i++) {
            AppRun.tap(details, R.id.textVersion);
        }
        assertTrue(details.isShowing());
        assertEquals(main.getString(R.string.message_attention_20), text(AppRun.latestDialog().getWindow().getDecorView(), R.id.textLine1));
        assertEquals(1, db.getCount("table_movements", "rows"));
    }
}
