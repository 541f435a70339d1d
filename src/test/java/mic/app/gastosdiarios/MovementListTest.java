/*
 * Robolectric tests of the movement list screen on ActivityMain. start() launches a returning user
 * and writes seven movements: Cash income and expenses, a Cash-to-Savings pair flagged by the last
 * argument, a Savings bonus, one March 2024 row and one 2023 row. It then opens the list from the
 * drawer. Tests act through ActivityMain's static toolbar views, popup menus and dialogs, and they
 * read back the listed details, the shown total and the stored rows of table_movements.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import jxl.Workbook;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.utils.Currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movement list: month and year, accounts, search, filters, export, and editing its rows. */
@RunWith(RobolectricTestRunner.class)
public class MovementListTest {

    private ActivityMain main;
    private Database database;
    private String food;

    @Before
    public void setUp() {
        // Runs AsyncTasks inline so list loading finishes before the assertions. The two mode
        // flags are cleared so a mode left on by an earlier test in the same JVM does not carry
        // over.
        AppRun.runAsyncTasksInline();
        // The list keeps its modes in static fields.
        FragmentMovementList.setSearchModeEnable(false);
        FragmentMovementList.setFilterModeEnable(false);
    }

    /** A returning user's start, with movements of March and April 2024 (the list opens on this month). */
    private void start() {
        main = AppRun.startMain();
        database = new Database(main);
        // food is the first expense category that the seeded tables give Cash. It is kept for the
        // category filter test.
        food = database.getCategories("Cash", "-").get(0);
        String salary = database.getCategories("Cash", "+").get(0);
        // Dates are dd/MM/yyyy. In April 2024, Cash nets 1000 - 100 - 200 = 700, and adding
        // Savings gives 700 + 200 + 300 = 1200. Market is in March 2024 and Old in 2023, so the
        // pickers decide whether those two show.
        database.writeMovement(0, "Cash", salary, "1000", "+", "April pay", "01/04/2024", "09:00:00", true, false);
        database.writeMovement(0, "Cash", food, "100", "-", "Groceries", "10/04/2024", "18:00:00", true, false);
        database.writeMovement(0, "Cash", "Transfer", "200", "-", "Move", "15/04/2024", "12:00:00", true, true);
        database.writeMovement(0, "Savings", "Transfer", "200", "+", "Move", "15/04/2024", "12:00:00", true, true);
        database.writeMovement(0, "Savings", salary, "300", "+", "Bonus", "20/04/2024", "08:00:00", true, false);
        database.writeMovement(0, "Cash", food, "50", "-", "Market", "05/03/2024", "10:00:00", true, false);
        database.writeMovement(0, "Cash", food, "20", "-", "Old", "05/03/2023", "10:00:00", true, false);
        AppRun.drawer(main, 2);
    }

    /** start(), then the month and year pickers set to April 2024. */
    private void startOnApril() {
        start();
        main.findViewById(R.id.spinnerYear).performClick();
        // The test relies on year row 0 and month row 3 selecting 2024 and April.
        AppRun.pick(R.id.listView, 0);
        main.findViewById(R.id.spinnerMonth).performClick();
        AppRun.pick(R.id.listView, 3);
    }

    private ListView list() {
        return main.findViewById(R.id.listMovements);
    }

    /** The list's total (the rows of the list have views of the same id). */
    private String balance() {
        // The search starts from the fragment container and does not enter the list, whose rows
        // contain their own textBalance views.
        return ((TextView) outsideLists(main.findViewById(R.id.frameContainer), R.id.textBalance)).getText().toString();
    }

    /**
     * Depth-first search for the first view with the given id. A view's own id is checked before
     * the ListView test, but the children of any ListView are never entered. Returns null when
     * nothing matches.
     */
    static View outsideLists(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = outsideLists(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String money(double amount) {
        return new Currency(AppRun.context()).format(amount);
    }

    /** The details of the listed rows, in list order. */
    private String details() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++) {
            // Each adapter item is the Cursor moved to that position, so the detail column is read
            // row by row. An empty list gives "".
            Cursor row = (Cursor) list().getAdapter().getItem(i);
            text.append(text.length() == 0 ? "" : ",").append(row.getString(row.getColumnIndex("detail")));
        }
        return text.toString();
    }

    private static void popup(int position) {
        // Toolbar menus are PopupWindows whose content view is a ListView. The row at the position
        // is clicked without a view, and idle then runs what the choice posted.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView();
        rows.performItemClick(null, position, position);
        AppRun.idle();
    }

    /** Taps the row with the detail and picks the action (0 edit, 1 delete, 2 copy) of its menu. */
    private void rowAction(String detail, int action) {
        for (int i = 0; i < list().getCount(); i++) {
            Cursor row = (Cursor) list().getAdapter().getItem(i);
            if (detail.equals(row.getString(row.getColumnIndex("detail")))) {
                // Selecting the row and laying out the list makes row i a child, found at index i
                // minus the first visible position, so its view can be passed to performItemClick.
                // A detail that is not listed throws with that detail as the message.
                list().setSelection(i);
                AppRun.relayout(list());
                View shown = list().getChildAt(i - list().getFirstVisiblePosition());
                list().performItemClick(shown, i, list().getAdapter().getItemId(i));
                AppRun.idle();
                AppRun.pick(R.id.listView, action);
                return;
            }
        }
        throw new IllegalStateException(detail);
    }

    private Cursor movement(String detail, String account) {
        // Matches detail as a prefix with LIKE, so "Move" also finds "Move to savings". The caller
        // reads the first row.
        Cursor c = database.getCursor("SELECT amount, detail, sign FROM table_movements WHERE account='" + account
                + "' AND detail LIKE '" + detail + "%'");
        c.moveToFirst();
        return c;
    }

    // browse movements by month and year, with the balance
    @Test
    public void monthAndYearChooseTheRowsAndTheBalance() {
        startOnApril();
        assertEquals("April pay,Groceries,Move", details());
        // 700 is the April total for Cash, 1000 - 100 - 200. The pickers are also stored as
        // list_month_number 4 and list_year_number 2024.
        assertEquals(money(700), balance());
        assertEquals(4, AppRun.prefs().getInt("list_month_number", 0));
        assertEquals(2024, AppRun.prefs().getInt("list_year_number", 0));

        main.findViewById(R.id.spinnerMonth).performClick();
        // Month row 12 covers the whole of 2024 and adds March's Market, giving 700 - 50 = 650.
        // 2023's Old stays out.
        AppRun.pick(R.id.listView, 12);
        assertEquals("Market,April pay,Groceries,Move", details());
        assertEquals(money(650), balance());
        main.findViewById(R.id.spinnerYear).performClick();
        // Year row 2 lifts the year limit, so all five Cash rows show, Old included.
        // list_year_number is stored as 0.
        AppRun.pick(R.id.listView, 2);
        assertEquals(5, list().getCount());
        assertEquals(0, AppRun.prefs().getInt("list_year_number", -1));
    }

    // choose the accounts a screen covers
    @Test
    public void theAccountButtonChoosesOneSeveralOrAllAccounts() {
        startOnApril();
        ActivityMain.actionButtonAccount.performClick();
        // Popup row 4 selects all accounts and is stored as account_selection 3, with three
        // accounts listed. The Savings rows join, and the total is 1000 - 100 - 200 + 200 + 300 =
        // 1200.
        popup(4);
        assertEquals(3, AppRun.prefs().getInt("account_selection", 0));
        assertEquals(3, database.getListSelectedAccounts().size());
        assertEquals("April pay,Groceries,Move,Move,Bonus", details());
        assertEquals(money(1200), balance());

        ActivityMain.actionButtonAccount.performClick();
        // Popup row 2 is stored as selection 1 and leaves Savings as the only account shown, with
        // just its Move and Bonus rows.
        popup(2);
        assertEquals(1, AppRun.prefs().getInt("account_selection", 0));
        assertEquals("Move,Bonus", details());
        assertEquals("Savings", ((TextView) main.findViewById(R.id.textSelectedAccount)).getText().toString());

        ActivityMain.actionButtonAccount.performClick();
        // Popup row 3 opens a multi-choice dialog. After row 0 and OK, the selection is 2 with
        // Cash and Savings. The label is cut to ten characters plus "...", so "Cash, Savings"
        // becomes "Cash, Savi...".
        popup(3);
        Dialog several = AppRun.latestDialog();
        AppRun.pick(R.id.listView, 0);
        AppRun.tap(several, R.id.buttonOk);
        assertEquals(2, AppRun.prefs().getInt("account_selection", 0));
        assertEquals("[Cash, Savings]", database.getListSelectedAccounts().toString());
        assertEquals("Cash, Savi...", ((TextView) main.findViewById(R.id.textSelectedAccount)).getText().toString());
        assertEquals(5, list().getCount());
    }

    // search movements by their detail
    @Test
    public void searchKeepsTheRowsWhoseDetailMatches() {
        startOnApril();
        ActivityMain.actionButtonSearch.performClick();
        AppRun.idle();
        assertTrue(FragmentMovementList.isSearchModeEnable());
        // An empty search field lists nothing. Typing "pay" keeps only April pay, with 1000 as the
        // total. Cancelling restores the three rows and 700.
        assertEquals(0, list().getCount());
        ActivityMain.editSearch.setText("pay");
        AppRun.idle();
        assertEquals("April pay", details());
        assertEquals(money(1000), balance());

        ActivityMain.imageCancelSearch.performClick();
        AppRun.idle();
        assertEquals(3, list().getCount());
        assertEquals(money(700), balance());
    }

    // filter by type and category, and sort
    @Test
    public void theMenuFiltersByTypeAndCategoryAndSorts() {
        startOnApril();
        ActivityMain.actionButtonMenu.performClick();
        // Menu row 4 turns on filter mode for expenses, showing Groceries and Move totalled as 100
        // + 200 = 300. Category row 0 then narrows the list to food, leaving Groceries at 100.
        popup(4);
        assertTrue(FragmentMovementList.isFilterModeEnable());
        assertEquals("Groceries,Move", details());
        assertEquals(money(300), balance());
        ActivityMain.spinnerCategories.performClick();
        AppRun.pick(R.id.listView, 0);
        assertEquals(food, ActivityMain.spinnerCategories.getText().toString());
        assertEquals("Groceries", details());
        assertEquals(money(100), balance());

        ActivityMain.imageCancelFilter.performClick();
        AppRun.idle();
        assertFalse(FragmentMovementList.isFilterModeEnable());
        // Cancelling the filter resets list_sign to "*". Menu row 2 sorts by descending date (15,
        // 10, then 1 April) and stores list_order as DESC. Menu row 5 leaves only Move.
        assertEquals("*", AppRun.prefs().getString("list_sign", ""));
        ActivityMain.actionButtonMenu.performClick();
        popup(2);
        assertEquals("Move,Groceries,April pay", details());
        assertEquals("DESC", AppRun.prefs().getString("list_order", ""));
        ActivityMain.actionButtonMenu.performClick();
        popup(5);
        assertEquals("Move", details());
    }

    // share or export the list
    @Test
    public void shareWritesTheListedMovementsToASheet() throws Exception {
        AppRun.installLicence("1.5.10");
        start();
        // Before the pickers are set, the list is on this month. There the test expects the
        // message_attention_23 notice instead of the share dialog, since no seeded movement falls
        // in it.
        ActivityMain.actionButtonShare.performClick();
        AppRun.idle();
        TextView empty = AppRun.latestDialog().findViewById(R.id.textLine1);
        assertEquals(AppRun.context().getString(R.string.message_attention_23), empty.getText().toString());

        main.findViewById(R.id.spinnerYear).performClick();
        AppRun.pick(R.id.listView, 0);
        main.findViewById(R.id.spinnerMonth).performClick();
        AppRun.pick(R.id.listView, 3);
        ActivityMain.actionButtonShare.performClick();
        AppRun.idle();
        Dialog share = AppRun.latestDialog();
        String name = ((TextView) share.findViewById(R.id.textFileName)).getText().toString();
        AppRun.tap(share, R.id.buttonSend);
        // Send writes the file named in textFileName under DailyExpenses on external storage. Read
        // back with jxl, it must hold the April rows but not March's Market.
        File sheet = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/" + name);
        assertTrue(name, sheet.exists());
        String cells = java.util.Arrays.deepToString(contents(sheet));
        assertTrue(cells, cells.contains("Groceries") && cells.contains("April pay") && !cells.contains("Market"));
    }

    private static String[][] contents(File xls) throws Exception {
        // Reads the first sheet cell by cell. getCell takes the column first, so cells[r][c] comes
        // from getCell(c, r).
        jxl.Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        String[][] cells = new String[sheet.getRows()][];
        for (int r = 0; r < sheet.getRows(); r++) {
            cells[r] = new String[sheet.getColumns()];
            for (int c = 0; c < sheet.getColumns(); c++) {
                cells[r][c] = sheet.getCell(c, r).getContents();
            }
        }
        return cells;
    }

    // edit a movement
    @Test
    public void editingARowRewritesTheMovement() {
        startOnApril();
        rowAction("Groceries", 0);
        Dialog edit = AppRun.latestDialog();
        // The form shows the stored 100 with two decimals. Saving rewrites that same row as 120
        // with the new detail, so the table still holds seven movements. The April total drops to
        // 1000 - 120 - 200 = 680.
        assertEquals("100.00", ((EditText) edit.findViewById(R.id.editAmount)).getText().toString());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("120");
        ((EditText) edit.findViewById(R.id.editDetail)).setText("Groceries and bread");
        AppRun.tap(edit, R.id.buttonSave);

        Cursor row = movement("Groceries", "Cash");
        assertEquals("120|Groceries and bread|-", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        assertEquals(7, database.getCursor("SELECT * FROM table_movements").getCount());
        assertEquals("April pay,Groceries and bread,Move", details());
        assertEquals(money(680), balance());
    }

    // delete a movement
    @Test
    public void deletingARowRemovesItAfterConfirming() {
        startOnApril();
        rowAction("Groceries", 1);
        // The stored row is gone as soon as OK is tapped. The list is checked only after 1000 ms
        // of looper time has run.
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertEquals(0, database.getCursor("SELECT * FROM table_movements WHERE detail='Groceries'").getCount());
        AppRun.idleFor(1000);
        assertEquals("April pay,Move", details());
    }

    // copy a movement
    @Test
    public void copyingARowAddsAnotherMovement() {
        startOnApril();
        // Action 2 opens the edit form titled copy. Saving adds a second 1000 income named May pay
        // while April pay stays, so the April total becomes 700 + 1000 = 1700.
        rowAction("April pay", 2);
        Dialog copy = AppRun.latestDialog();
        assertEquals(AppRun.context().getString(R.string.copy),
                ((TextView) copy.findViewById(R.id.titleDialog)).getText().toString());
        ((EditText) copy.findViewById(R.id.editDetail)).setText("May pay");
        AppRun.tap(copy, R.id.buttonSave);

        assertEquals("1000|May pay|+", movement("May pay", "Cash").getString(0) + "|May pay|"
                + movement("May pay", "Cash").getString(2));
        assertEquals(1, database.getCursor("SELECT * FROM table_movements WHERE detail='April pay'").getCount());
        assertEquals(money(1700), balance());
    }

    // Transfer pairs: an edited amount or detail reaches the other half; deleting one deletes both
    @Test
    public void bothHalvesOfATransferChangeTogether() {
        startOnApril();
        rowAction("Move", 0);
        Dialog edit = AppRun.latestDialog();
        // The account field is disabled on a transfer half. An amount of 250 saved on the Cash
        // half also appears on the Savings half, and a new detail is carried over the same way.
        assertFalse(edit.findViewById(R.id.spinnerAccount).isEnabled());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("250");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("250", movement("Move", "Savings").getString(0));

        rowAction("Move", 0);
        ((EditText) AppRun.latestDialog().findViewById(R.id.editDetail)).setText("Move to savings");
        AppRun.tap(AppRun.latestDialog(), R.id.buttonSave);
        assertEquals("Move to savings", movement("Move", "Savings").getString(1));

        // Deleting either half removes both, so no row with transfer=1 remains.
        rowAction("Move to savings", 1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertEquals(0, database.getCursor("SELECT * FROM table_movements WHERE transfer=1").getCount());
    }

    // The edit form: refusals, the account kept for PRO, and the total under a type filter
    @Test
    public void theEditFormChecksItsFields() {
        startOnApril();
        ActivityMain.actionButtonMenu.performClick();
        // These edits are made under the expense filter. An empty amount and the malformed "1,2,3"
        // each raise a notice, and tapping the account field asks for a licence. None of the three
        // changes the stored 100.
        popup(4);
        rowAction("Groceries", 0);
        Dialog edit = AppRun.latestDialog();
        ((EditText) edit.findViewById(R.id.editAmount)).setText("");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals(AppRun.context().getString(R.string.message_attention_01),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textLine1)).getText().toString());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("1,2,3");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals(AppRun.context().getString(R.string.message_attention_46),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textLine2)).getText().toString());
        AppRun.tap(edit, R.id.spinnerAccount);
        assertEquals(AppRun.context().getString(R.string.message_license_required),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textBody)).getText().toString());
        assertEquals("100", movement("Groceries", "Cash").getString(0));

        ((EditText) edit.findViewById(R.id.editAmount)).setText("110");
        // A valid 110 is saved, and the filtered total becomes 110 + 200 = 310.
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals(money(310), balance());
    }
}
