/*
 * Exports the movement list through the share dialog, with the licence installed, storage write
 * permission granted and async tasks inline. setUp writes two movements for today: an income of
 * 100 whose description holds double quotes, and an expense of 12.5. These let each format's
 * escaping and totals be checked. shareMovementList reaches the share dialog from the movement
 * list's menu. The tests then pick a format and destination, press Send and read the result back:
 * the XLS file through jxl, and the CSV from the single mail file in the outbox folder.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;
import standin.mail.MailOutbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private ActivityMain main;
    private Function func;
    private File appFolder;

    @Before
    public void setUp() {
        AppRun.runAsyncTasksInline();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        func = new Function(main);
        appFolder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_folder));
        Database db = new Database(main);
        // The quoted description tests quote doubling in the CSV; the two amounts become the
        // income and expense totals in the sheet.
        db.writeMovement(0, "Cash", "Salary", "100", "+", "May \"pay\"", func.getDate(), "09:00:00", true, false);
        db.writeMovement(0, "Cash", "Food", "12.5", "-", "lunch", func.getDate(), "13:30:00", true, false);
    }

    /** The movement list's menu, Share: the share dialog. */
    private Dialog shareMovementList() {
        AppRun.drawer(main, 2);
        ActivityMain.actionButtonMenu.performClick();
        AppRun.idle();
        // The menu is the list in the latest popup window; item 0 is Share, which opens the dialog
        // returned below.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getOnItemClickListener().onItemClick(menu, null, 0, 0);
        AppRun.idle();
        return AppRun.latestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // export the movement list as XLS to the device
    @Test
    public void movementListAsXlsOnTheDevice() throws Exception {
        Dialog share = shareMovementList();
        String name = text(share, R.id.textFileName);
        // The name is the list string, an underscore, 14 digits and .xls.
        assertTrue(name.matches(main.getString(R.string.list) + "_\\d{14}\\.xls"));
        AppRun.tap(share, R.id.buttonSend);

        File file = new File(appFolder, name);
        assertEquals(file.toString(), text(AppRun.latestDialog(), R.id.textLine2));
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals(main.getString(R.string.title_movement_list), sheet.getName());
        assertEquals(main.getString(R.string.title_movement_list), sheet.getCell(0, 0).getContents());
        assertEquals(func.getCompleteDate(func.getDate()), sheet.getCell(0, 1).getContents());
        assertEquals(func.getSelectedAccounts(new Database(main)), sheet.getCell(0, 2).getContents());
        // The first merged range ends at column index 7, so the title spans eight columns. The
        // headers sit on row index 4, with category at column 4 and description at column 7.
        assertEquals(8, sheet.getMergedCells()[0].getBottomRight().getColumn() + 1);
        assertEquals(func.getHeader(R.string.add_category), sheet.getCell(4, 4).getContents());
        assertEquals(func.getHeader(R.string.add_description), sheet.getCell(7, 4).getContents());
        // two rows from row 5, a blank row, then the totals of incomes and expenses
        String rows = sheet.getCell(4, 5).getContents() + sheet.getCell(4, 6).getContents();
        assertTrue(rows.equals("SalaryFood") || rows.equals("FoodSalary"));
        assertEquals("", sheet.getCell(5, 7).getContents());
        // Row index 7 is blank and row index 8 holds the totals: incomes of 100 in column 5 and
        // expenses of 12.5 in column 6.
        assertEquals(100, ((jxl.NumberCell) sheet.getCell(5, 8)).getValue(), 0.001);
        assertEquals(12.5, ((jxl.NumberCell) sheet.getCell(6, 8)).getValue(), 0.001);
        // Exporting also records today as date_last_backup.
        assertEquals(func.getDate(), AppRun.prefs().getString("date_last_backup", ""));
    }

    // the same list as CSV, mailed from the device account
    @Test
    public void movementListAsCsvByMail() throws Exception {
        // A com.google account on the device gives the mail its recipient.
        shadowOf(AccountManager.get(main)).addAccount(new Account("me@example.com", "com.google"));
        Dialog share = shareMovementList();
        AppRun.tap(share, R.id.spinnerFormat);
        // Position 1 of the format list is CSV and position 1 of the destinations is mail, as the
        // preferences checked at the end show.
        AppRun.pick(R.id.listView, 1);
        AppRun.tap(share, R.id.spinnerSendTo);
        AppRun.pick(R.id.listView, 1);
        String name = text(share, R.id.textFileName);
        assertTrue(name.endsWith(".csv"));
        AppRun.tap(share, R.id.buttonSend);
        Activity gmail = AppRun.followStarted(main);
        // The started mail screen finishes at once, and the message is left as one file in the
        // outbox folder.
        assertTrue(gmail.isFinishing());

        File[] mails = MailOutbox.getFolder(main).listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.US_ASCII);
        assertTrue(mail.contains("To: me@example.com\r\n"));
        assertTrue(mail.contains("Subject: " + main.getString(R.string.app_folder) + " -> " + name + "\r\n"));
        String attached = mail.substring(mail.indexOf("filename=\"" + name + "\""));
        // The attachment body runs from the blank line after its headers to the next boundary
        // line. It is then Base64-decoded with the MIME decoder as UTF-8 and split on CRLF with
        // limit -1, which keeps trailing empty strings.
        attached = attached.substring(attached.indexOf("\r\n\r\n") + 4, attached.indexOf("\r\n--"));
        String[] lines = new String(Base64.getMimeDecoder().decode(attached), StandardCharsets.UTF_8).split("\r\n", -1);
        assertEquals(main.getString(R.string.title_movement_list), lines[0]);
        assertEquals("", lines[1]);
        // The header line starts with an empty quoted cell. Each row starts with its number and
        // today's date, and the description May "pay" appears as "May ""pay""".
        assertTrue(lines[2].startsWith("\"\",\"" + func.getHeader(R.string.add_date) + "\","));
        assertTrue(lines[3].startsWith("\"1\",\"" + func.getDate() + "\","));
        assertTrue(lines[4].contains("\"lunch\",") || lines[3].contains("\"lunch\","));
        assertTrue(lines[4].contains("\"May \"\"pay\"\"\",") || lines[3].contains("\"May \"\"pay\"\"\","));
        // Six lines in all, counting any trailing empty string the split keeps.
        assertEquals(6, lines.length);

        // the choices are kept for the next export
        assertEquals("CSV", AppRun.prefs().getString("share_format", ""));
        // The format and way are saved, and a second share opens with a .csv name and the saved
        // destination text.
        assertEquals(1, AppRun.prefs().getInt("share_way", -1));
        share = shareMovementList();
        assertTrue(text(share, R.id.textFileName).endsWith(".csv"));
        assertEquals(text(share, R.id.spinnerSendTo), AppRun.prefs().getString("share_send_to", ""));
    }
}
