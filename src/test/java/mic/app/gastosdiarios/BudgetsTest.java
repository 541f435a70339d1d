/*
 * Checks the budgets screen end to end under Robolectric. Each test writes budgets and expense
 * movements straight into the Database, then opens the screen from the drawer so that the app
 * works out each budget's spent amount. It then reads that amount back from table_budgets with
 * spent(), and the screen's rows with row(). Before each test the licence is installed, the app is
 * started as a returning user, and table_budgets is emptied, so only the budgets a test writes
 * exist. Shared view helpers come from AccountsTest, and movement dates are either today, as the
 * app formats it, or lastMonth().
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

import static mic.app.gastosdiarios.AccountsTest.attention;
import static mic.app.gastosdiarios.AccountsTest.pick;
import static mic.app.gastosdiarios.AccountsTest.tapRow;
import static mic.app.gastosdiarios.AccountsTest.text;
import static mic.app.gastosdiarios.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {

    private ActivityMain main;
    private Database db;
    private ListView list;
    /**
     * Today in the app's own date format; budgetPeriods takes its first two characters as the day
     * of the month.
     */
    private String today;

    @Before
    public void setUp() {
        AppRun.runAsyncTasksInline();
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        db = new Database(main);
        // Emptying the table makes list positions and row counts depend only on this test's
        // budgets.
        db.resetTable("table_budgets");
        today = ActivityMain.func.getDate();
    }

    private void openBudgets() {
        AppRun.drawer(main, 5);
        list = main.findViewById(R.id.listBudgets);
    }

    private void spend(String account, String category, String amount, String date) {
        // An expense ('-') with an empty detail, which is the empty field the CSV line in
        // budgetMovements contains.
        db.writeMovement(0, account, category, amount, "-", "", date, "10:00", true, false);
    }

    /** The 15th of the month before the current one, dd/MM/yyyy. */
    private static String lastMonth() {
        Calendar calendar = Calendar.getInstance();
        // Day 15 matches the fixed '15/' of the result, and the month and year are read after
        // stepping back, e.g. any day of January 2024 gives 15/12/2023.
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.add(Calendar.MONTH, -1);
        return String.format("15/%02d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    private double spent(String where) {
        Cursor cursor = db.getCursorWhere("table_budgets", "amount", where, "");
        // Returns the amount the app stored on the first matching budget, or -1 when no budget
        // matches.
        double amount = cursor.moveToFirst() ? cursor.getDouble(0) : -1;
        cursor.close();
        return amount;
    }

    private String row(int position, int id) {
        // Runs pending posts first so the list's children reflect the last change.
        AppRun.idle();
        return text(list.getChildAt(position), id);
    }

    // see this month's budgets, spent against budgeted, and step to other months
    @Test
    public void spentAgainstBudgeted() {
        // A Euro account at 1.1. The all-accounts budget below reaches 61 = 30 + 20 + 11, its 10
        // counted as 11, while the Cash Food budget counts only its own 30.
        db.writeAccount(0, "Euro", "", 0, "+", "EUR", 1.1, "bank", 0, 0, 0, 0, 1000, true, true, false);
        db.writeBudget(0, "Cash", "Food", 4, 0, 40, "", "", false);
        db.writeBudget(0, "All accounts", "All categories", 4, 0, 1000, "", "", false);
        spend("Cash", "Food", "30", today);
        spend("Savings", "Fuel", "20", today);
        spend("Euro", "Food", "10", today);
        // Last month's 50 stays out of this month's sums; it is what the Food budget shows after
        // stepping back.
        spend("Cash", "Food", "50", lastMonth());
        openBudgets();

        assertEquals(30, spent("category='Food'"), 0.001);
        assertEquals(61, spent("category='All categories'"), 0.001);
        // Row 1 is the Cash Food budget: 30 of 40 is 75 %, shown against a monthly budget of
        // 40.00.
        assertEquals("Food >> 75.00 %", row(1, R.id.textCategory));
        assertEquals("30.00", row(1, R.id.textAmount));
        assertEquals("40.00 monthly", row(1, R.id.textBudget));

        // Stepping back a month recomputes the stored amount to 50, which is 125 % of 40, and
        // saves that month.
        main.findViewById(R.id.buttonLeft).performClick();
        AppRun.idle();
        assertEquals(50, spent("category='Food'"), 0.001);
        assertEquals("Food >> 125.00 %", row(1, R.id.textCategory));
        int month = Integer.parseInt(lastMonth().substring(3, 5));
        assertEquals(month, AppRun.prefs().getInt("budget_number_month", 0));

        // a month picked from the list is shown and kept for the next visit
        main.findViewById(R.id.textMonth).performClick();
        AppRun.idle();
        // month is last month, 1 to 12, so month % 12 is the list position of the current month,
        // with December wrapping to 0; the saved month is that position plus one.
        pick(month % 12);
        assertEquals(month % 12 + 1, AppRun.prefs().getInt("budget_number_month", 0));
        // Opening again shows the picked month, with Food back at this month's 30.
        openBudgets();
        assertTrue(text(main.getWindow().getDecorView(), R.id.textMonth).startsWith(
                main.getResources().getStringArray(R.array.months)[month % 12]));
        assertEquals(30, spent("category='Food'"), 0.001);
    }

    private Dialog newBudget() {
        openBudgets();
        // The add button is a static field of ActivityMain, reached without looking it up in the
        // view tree.
        ActivityMain.actionButtonAdd.performClick();
        AppRun.idle();
        return AppRun.latestDialog();
    }

    private static int countLines(File file, String text) throws IOException {
        int count = 0;
        for (String line : Files.readAllLines(file.toPath())) {
            count += line.contains(text) ? 1 : 0;
        }
        return count;
    }

    private int count(String table, String where) {
        // An empty where counts every row of the table.
        Cursor cursor = db.getCursorWhere(table, "*", where, "");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // create a weekly budget for one account and category
    @Test
    public void createBudget() {
        spend("Cash", "Food", "12", today);
        Dialog edit = newBudget();
        type(edit, R.id.editAmount, "250");
        // Picks Cash, then Food at position 4, then the weekly period at 2, as the saved row
        // confirms.
        AppRun.tap(edit, R.id.spinnerAccount);
        pick(0);
        AppRun.tap(edit, R.id.spinnerCategory);
        pick(4);
        AppRun.tap(edit, R.id.spinnerPeriod);
        pick(2);
        AppRun.tap(edit, R.id.buttonSave);

        assertFalse(edit.isShowing());
        Cursor cursor = db.getCursorWhere("table_budgets", "*", "", "");
        assertTrue(cursor.moveToFirst());
        assertEquals("Cash", db.getString(cursor, "account"));
        assertEquals("Food", db.getString(cursor, "category"));
        assertEquals(2, db.getInteger(cursor, "period"));
        assertEquals(250, db.getDouble(cursor, "budget"), 0.001);
        // Saving counts today's expense of 12 into the new budget at once.
        assertEquals(12, db.getDouble(cursor, "amount"), 0.001);
        cursor.close();
        assertEquals("250.00 weekly", row(0, R.id.textBudget));
    }

    // every missing part is reported: the amount, the category, and the date-range period
    @Test
    public void createBudgetRefusals() {
        Dialog edit = newBudget();
        // A zero amount, no category, and period 1, the date range. Save reports each of them,
        // keeps the dialog open and writes nothing.
        type(edit, R.id.editAmount, "0");
        AppRun.tap(edit, R.id.spinnerPeriod);
        pick(1);
        AppRun.tap(edit, R.id.buttonSave);
        // The period's notice comes as a dialog and the missing category as a toast.
        assertEquals("This option is still being developed.", text(AppRun.latestDialog(), R.id.textLine1));
        assertEquals("Choose a category for the budget", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertEquals(0, count("table_budgets", ""));
    }

    // edit a budget
    @Test
    public void editBudget() {
        db.writeBudget(0, "Cash", "Food", 4, 0, 40, "", "", false);
        db.writeBudget(0, "Cash", "Drinks", 4, 0, 60, "", "", false);
        openBudgets();
        // Row 1 holds Food, as the edit form shows; action 0 of its menu opens that form.
        tapRow(list, 1);
        pick(0);
        Dialog edit = AppRun.latestDialog();
        assertEquals("Food", text(edit, R.id.spinnerCategory));
        assertEquals("Monthly", text(edit, R.id.spinnerPeriod));
        type(edit, R.id.editAmount, "80");
        AppRun.tap(edit, R.id.spinnerPeriod);
        pick(5);
        AppRun.tap(edit, R.id.buttonSave);

        // Still two rows: the edit updated Food to 80 and period 5 without adding a budget or
        // changing Drinks.
        assertEquals(2, count("table_budgets", ""));
        assertEquals(1, count("table_budgets", "category='Food' AND budget=80 AND period=5"));
        assertEquals(1, count("table_budgets", "category='Drinks' AND budget=60 AND period=4"));
    }

    // delete a budget
    @Test
    public void deleteBudget() {
        db.writeBudget(0, "Cash", "Food", 4, 0, 40, "", "", false);
        db.writeBudget(0, "Cash", "Drinks", 4, 0, 60, "", "", false);
        openBudgets();
        // Action 1 on the Food row, then OK; idleFor runs the posts due within a second before the
        // table and the list are checked.
        tapRow(list, 1);
        pick(1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        AppRun.idleFor(1000);
        assertEquals(0, count("table_budgets", "category='Food'"));
        assertEquals(1, list.getAdapter().getCount());
    }

    // see the movements behind a budget, delete one of them, and export them
    @Test
    public void budgetMovements() throws IOException {
        db.writeBudget(0, "Cash", "Food", 4, 0, 40, "", "", false);
        spend("Cash", "Food", "12", today);
        spend("Cash", "Food", "8", today);
        spend("Cash", "Drinks", "5", today);
        spend("Cash", "Food", "50", lastMonth());
        openBudgets();
        // Action 2 on the only budget opens its movements: this month's two Cash Food expenses, 12
        // + 8 = 20, without the Drinks one or last month's 50.
        tapRow(list, 0);
        pick(2);
        Dialog detail = AppRun.latestDialog();
        ListView movements = detail.findViewById(R.id.listDetail);
        assertEquals(2, movements.getAdapter().getCount());
        assertEquals("20.00", text(detail, R.id.textTotal));

        // Deletes the first listed movement, the 12, from table_movements.
        tapRow(movements, 0);
        pick(1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        AppRun.idleFor(1000);
        assertEquals(0, count("table_movements", "amount=12"));

        AppRun.tap(detail, R.id.buttonExport);
        Dialog share = AppRun.latestDialog();
        AppRun.tap(share, R.id.spinnerFormat);
        // Format 1 gives a CSV, whose path is read from the dialog shown after sending.
        pick(1);
        AppRun.tap(share, R.id.buttonSend);
        File file = new File(text(AppRun.latestDialog(), R.id.textLine2));
        assertTrue(file.getName().endsWith(".csv"));
        // The remaining 8 appears on exactly one line and the deleted 12 on none.
        assertEquals(1, countLines(file, "\"Cash\",\"Food\",\"\",\"8.00\""));
        assertEquals(0, countLines(file, "12.00"));

        AppRun.tap(detail, R.id.buttonClose);
        // Closing recomputes the budget from what is left: 8.
        assertEquals(8, spent("category='Food'"), 0.001);
    }

    // each period sums its own span: today's day of the chosen month, its week, fortnight, month,
    // year; transfers are left out when the setting says so
    @Test
    public void budgetPeriods() {
        // Budgets are viewed for March 2023. March has 31 days, so today's day number always makes
        // a valid date in March 2023 and March 2022.
        AppRun.prefs().edit().putInt("budget_number_month", 3).putInt("budget_number_year", 2023)
                .putBoolean("transfers_budgets", false).commit();
        String day = today.substring(0, 2);
        int[] periods = {0, 2, 3, 4, 5};
        for (int period : periods) {
            db.writeBudget(0, "Cash", "Food", period, 0, 1000, "", "", false);
        }
        spend("Cash", "Food", "1", day + "/03/2023");
        // This 10 falls in the other half of March from today's day (28 when the day is at most
        // 15, else 02), at least 13 days away. It therefore counts only for the month and the
        // year.
        spend("Cash", "Food", "10", (Integer.parseInt(day) <= 15 ? "28" : "02") + "/03/2023");
        // The 100 in July counts only for the year; the 1000 in 2022 and the Drinks 10000 count
        // for none.
        spend("Cash", "Food", "100", "15/07/2023");
        spend("Cash", "Food", "1000", day + "/03/2022");
        spend("Cash", "Drinks", "10000", day + "/03/2023");
        // This 5, written with the last flag set, enters none of the sums asserted below.
        db.writeMovement(0, "Cash", "Food", "5", "-", "", day + "/03/2023", "11:00", true, true);
        openBudgets();

        // Day, week and fortnight see only the 1; the month adds the 10 for 11, and the year adds
        // the 100 for 111.
        assertEquals(1, spent("period=0"), 0.001);
        assertEquals(1, spent("period=2"), 0.001);
        assertEquals(1, spent("period=3"), 0.001);
        assertEquals(11, spent("period=4"), 0.001);
        assertEquals(111, spent("period=5"), 0.001);
    }
}
