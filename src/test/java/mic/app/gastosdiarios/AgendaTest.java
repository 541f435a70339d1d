/*
 * Drives the agenda screen under Robolectric as a user would. start() seeds six movements and
 * opens the agenda on April 2024. Each test then reads the calendar cells, the list rows, the day
 * dialog or the exported sheet, and checks them against amounts traced from that seed. The helpers
 * agenda, text, cell and row read views back as strings of the form day|income|expense|balance.
 * money formats expected amounts with the app's own Currency so both sides of an assertion agree.
 * Background tasks run inline from setUp, and each action that posts work is followed by
 * AppRun.idle() before anything is read.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The agenda: a month as a calendar or a list of days, its filters, a day's movements and the export. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * Set by start() and replaced when a test restarts the app, so the helpers read the screen in
     * use.
     */
    private ActivityMain main;
    private Database database;
    /**
     * Name of the first income category of Cash; the filter test uses it to check that the
     * category it picks is a different one.
     */
    private String salary;

    @Before
    public void setUp() {
        // AsyncTask work runs where it is started, so one idle() after each action is enough for
        // the agenda's results to be shown.
        AppRun.runAsyncTasksInline();
    }

    /** A returning user whose agenda was left on May 2024, with movements before and in April 2024. */
    private void start() {
        main = AppRun.startMain();
        database = new Database(main);
        // Takes the first expense and income categories that Cash offers, so the seed uses
        // category names the app knows.
        String food = database.getCategories("Cash", "-").get(0);
        salary = database.getCategories("Cash", "+").get(0);
        // Seed: before April 2024 Cash loses 20 (2023) and 50 (March 2024), so April opens at -70.
        // On 1 April +1000 gives 930, and on the 10th the 100 and 30 give 800. The Savings bonus
        // of 300 shows in none of the asserted amounts.
        database.writeMovement(0, "Cash", food, "20", "-", "Old", "05/03/2023", "10:00:00", true, false);
        database.writeMovement(0, "Cash", food, "50", "-", "Market", "05/03/2024", "10:00:00", true, false);
        database.writeMovement(0, "Cash", salary, "1000", "+", "April pay", "01/04/2024", "09:00:00", true, false);
        database.writeMovement(0, "Cash", food, "100", "-", "Groceries", "10/04/2024", "18:00:00", true, false);
        database.writeMovement(0, "Cash", food, "30", "-", "Bread", "10/04/2024", "19:00:00", true, false);
        database.writeMovement(0, "Savings", salary, "300", "+", "Bonus", "10/04/2024", "08:00:00", true, false);
        // The agenda is left on May 2024, so the buttonLeft click below steps it back to April;
        // the calendar test then checks that the step was saved as month 4.
        AppRun.prefs().edit().putInt("agenda_number_month", 5).putInt("agenda_number_year", 2024).commit();
        // Drawer row 3 opens the agenda inside frameContainer.
        AppRun.drawer(main, 3);
        main.findViewById(R.id.buttonLeft).performClick();
        AppRun.idle();
    }

    /** A view of the agenda (the main screen has views of the same ids). */
    private View agenda(int id) {
        // Searching inside frameContainer keeps a lookup from matching the main screen's view that
        // has the same id.
        return main.findViewById(R.id.frameContainer).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) agenda(id)).getText().toString();
    }

    /** Day, income, expense and balance shown in the cell at the row and column of the grid. */
    private String cell(int row, int column) {
        // Cells have ids r<row>c<column>, looked up by name at run time; an empty cell reads as
        // '|||'.
        View cell = main.findViewById(main.getResources().getIdentifier("r" + row + "c" + column, "id", main.getPackageName()));
        return ((TextView) cell.findViewById(R.id.textDay)).getText() + "|" + ((TextView) cell.findViewById(R.id.textIncome)).getText()
                + "|" + ((TextView) cell.findViewById(R.id.textExpense)).getText() + "|" + ((TextView) cell.findViewById(R.id.textBalance)).getText();
    }

    private static String money(double amount) {
        return new Currency(AppRun.context()).format(amount);
    }

    // a month as a calendar of daily income, expense and running balance
    @Test
    public void theCalendarShowsEachDayWithItsRunningBalance() {
        start();
        // April 1, 2024 is a Monday. With weeks starting on Sunday, column 1 of the first row is
        // blank and day 1 sits at column 2. Day 10, a Wednesday, is row 2 column 4, and day 30 is
        // row 5 column 3 with the 800 balance carried on.
        assertEquals("April, 2024", text(R.id.textMonth));
        assertEquals("Sun", text(R.id.h1));
        assertEquals("|||", cell(1, 1));
        assertEquals("1|" + money(1000) + "||" + money(930), cell(1, 2));
        assertEquals("10||" + money(130) + "|" + money(800), cell(2, 4));
        assertEquals("30|||" + money(800), cell(5, 3));
        // Stepping the month saves it, so a later visit opens on April.
        assertEquals(4, AppRun.prefs().getInt("agenda_number_month", 0));

        main.findViewById(R.id.buttonRight).performClick();
        AppRun.idle();
        assertEquals("May, 2024", text(R.id.textMonth));
        // May 1, 2024 is a Wednesday (column 4); with no movements it shows only the 800 carried
        // from April.
        assertEquals("1|||" + money(800), cell(1, 4));

        // After the week start changes, the agenda is reopened from the drawer. With Monday first,
        // the header reads Mon and May 1 moves one column left, to 3.
        AppRun.prefs().edit().putString("week_start_day", "monday").commit();
        AppRun.drawer(main, 3);
        assertEquals("Mon", text(R.id.h1));
        assertEquals("1|||" + money(800), cell(1, 3));
    }

    private ListView days() {
        return main.findViewById(R.id.listBalances);
    }

    /** Day, income, expense and balance of the row at the position of a list. */
    private static String row(ListView list, int position) {
        // Builds the row straight from the adapter, so rows that are not laid out on screen can be
        // read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textDay)).getText() + "|" + ((TextView) row.findViewById(R.id.textIncome)).getText()
                + "|" + ((TextView) row.findViewById(R.id.textExpense)).getText() + "|" + ((TextView) row.findViewById(R.id.textBalance)).getText();
    }

    private void tapCell(int row, int column) {
        ((android.view.ViewGroup) main.findViewById(main.getResources().getIdentifier("r" + row + "c" + column, "id",
                main.getPackageName()))).getChildAt(0).performClick();
        AppRun.idle();
    }

    /** Taps the movement with the detail in the day's dialog, then picks the action of its menu. */
    private static void detailAction(Dialog day, String detail, int action) {
        ListView list = day.findViewById(R.id.listDetail);
        // Lays the list out again so its children match the dialog's current rows before one is
        // clicked by index.
        AppRun.relayout(list);
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is a Cursor row, and the movement is found by its detail column.
            // Child view i is then clicked, which relies on the list's first visible position
            // being 0.
            android.database.Cursor movement = (android.database.Cursor) list.getAdapter().getItem(i);
            if (detail.equals(movement.getString(movement.getColumnIndex("detail")))) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                AppRun.idle();
                // Picks the position of the menu opened by the item click; in these tests action 1
                // is followed by an OK that removes the movement.
                AppRun.pick(R.id.listView, action);
                return;
            }
        }
        // No movement has that detail, so the test fails with the detail as its message.
        throw new IllegalStateException(detail);
    }

    private static File sent(Dialog share) {
        // The name is read before Send is tapped, because the file is then looked up under
        // DailyExpenses on external storage by that name.
        String name = ((TextView) share.findViewById(R.id.textFileName)).getText().toString();
        AppRun.tap(share, R.id.buttonSend);
        return new File(Environment.getExternalStorageDirectory(), "DailyExpenses/" + name);
    }

    // switch between the calendar and the list of days
    @Test
    public void theListShowsOneRowPerDay() {
        start();
        main.findViewById(R.id.imageList).performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutList).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutCalendar).getVisibility());
        // The view type is saved: 1 for the list, 0 for the calendar, and imageList toggles
        // between them. dayDetailsNeedTheLicenceAndFollowTheirEdits relies on the saved list after
        // a restart.
        assertEquals(1, AppRun.prefs().getInt("agenda_type", 0));
        // April has 30 days, one row each; position 9 is day 10, with the same 130 expense and 800
        // balance as its calendar cell.
        assertEquals(30, days().getCount());
        assertEquals("10||" + money(130) + "|" + money(800), row(days(), 9));

        main.findViewById(R.id.imageList).performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutCalendar).getVisibility());
        assertEquals(0, AppRun.prefs().getInt("agenda_type", 1));
    }

    // only income or only expense, by category
    @Test
    public void theIncomeAndExpenseSwitchesFilterTheCells() {
        start();
        View day10 = main.findViewById(R.id.r2c4);
        // Tapping imageExpense hides expenses: the sign filter becomes '+', meaning income only,
        // and the category spinner is enabled to narrow it further.
        main.findViewById(R.id.imageExpense).performClick();
        AppRun.idle();
        assertEquals(View.INVISIBLE, day10.findViewById(R.id.textExpense).getVisibility());
        assertEquals(View.VISIBLE, day10.findViewById(R.id.textIncome).getVisibility());
        assertEquals("+", AppRun.prefs().getString("agenda_sign", ""));
        assertFalse(AppRun.prefs().getBoolean("agenda_show_expense", true));
        assertTrue(agenda(R.id.spinnerCategories).isEnabled());

        agenda(R.id.spinnerCategories).performClick();
        // Position 1 is a category other than salary, so the April pay drops out. Day 1 then shows
        // no income and a balance of -70, just the earlier 20 and 50.
        AppRun.pick(R.id.listView, 1);
        assertFalse(salary.equals(text(R.id.spinnerCategories)));
        assertEquals(text(R.id.spinnerCategories), AppRun.prefs().getString("agenda_category", ""));
        assertEquals("1|||" + money(-70), cell(1, 2));

        // Tapping it again resets the sign to '*' and the category to All, and the first cell is
        // back to 1000 income and 930.
        main.findViewById(R.id.imageExpense).performClick();
        AppRun.idle();
        assertEquals("*", AppRun.prefs().getString("agenda_sign", ""));
        assertEquals("All", text(R.id.spinnerCategories));
        assertEquals("1|" + money(1000) + "||" + money(930), cell(1, 2));
    }

    // a day's movements: edit them and export the day (PRO)
    @Test
    public void aDayOpensItsMovementsToEditAndExport() throws Exception {
        // The licence is installed before the app starts so that the day dialog opens; the last
        // test shows the message given without it.
        AppRun.installLicence("1.5.10");
        start();
        tapCell(2, 4);
        Dialog day = AppRun.latestDialog();
        // Day 10 lists only the two Cash expenses, not the Savings bonus, and its total is the
        // day's running balance, 800.
        assertEquals(2, ((ListView) day.findViewById(R.id.listDetail)).getCount());
        assertEquals(money(800), ((TextView) day.findViewById(R.id.textTotal)).getText().toString());
        // Action 1 on Bread, then OK, removes the movement; idleFor(1000) runs the posts due
        // within a second before the list is counted.
        detailAction(day, "Bread", 1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        AppRun.idleFor(1000);
        assertEquals(1, ((ListView) day.findViewById(R.id.listDetail)).getCount());

        AppRun.tap(day, R.id.buttonExport);
        File sheet = sent(AppRun.latestDialog());
        assertTrue(sheet.getName(), sheet.exists());
        AppRun.tap(day, R.id.buttonClose);
        // Closing the dialog refreshes the cell: without Bread the day costs 100 and the balance
        // is 930 - 100 = 830.
        assertEquals("10||" + money(100) + "|" + money(830), cell(2, 4));
    }

    // export the month (PRO)
    @Test
    public void theMonthIsExportedFromTheList() throws Exception {
        AppRun.installLicence("1.5.10");
        start();
        main.findViewById(R.id.imageList).performClick();
        AppRun.idle();
        main.findViewById(R.id.imageShare).performClick();
        AppRun.idle();
        File sheet = sent(AppRun.latestDialog());
        assertTrue(sheet.getName(), sheet.exists());
        jxl.Sheet cells = jxl.Workbook.getWorkbook(sheet).getSheet(0);
        StringBuilder all = new StringBuilder();
        for (int r = 0; r < cells.getRows(); r++) {
            // Column 0 of each row is joined with ';' so that the search matches the cell 30
            // whole, not inside a number such as 300.
            all.append(cells.getCell(0, r).getContents()).append(';');
        }
        assertTrue(all.toString(), all.toString().contains(";30;"));
    }

    // Without the licence a day's detail and the export ask for it; with it the list's day detail follows edits
    @Test
    public void dayDetailsNeedTheLicenceAndFollowTheirEdits() {
        start();
        tapCell(2, 4);
        // Without the licence, both the cell tap and the list's share button open a dialog whose
        // body is the licence-required message.
        assertEquals(AppRun.context().getString(R.string.message_license_required),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textBody)).getText().toString());
        main.findViewById(R.id.imageList).performClick();
        main.findViewById(R.id.imageShare).performClick();
        AppRun.idle();
        assertEquals(AppRun.context().getString(R.string.message_license_required),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textBody)).getText().toString());

        AppRun.installLicence("1.5.10");
        // A new start with the licence; the agenda reopens in the list view saved by the imageList
        // tap above.
        main = AppRun.startMain();
        AppRun.drawer(main, 3);
        assertEquals(View.VISIBLE, agenda(R.id.layoutList).getVisibility());
        // Position 9 is day 10; the list row opens the same day dialog as the calendar cell.
        days().performItemClick(null, 9, 9);
        AppRun.idle();
        Dialog day = AppRun.latestDialog();
        detailAction(day, "Bread", 1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        AppRun.idleFor(1000);
        assertEquals(1, ((ListView) day.findViewById(R.id.listDetail)).getCount());
        AppRun.tap(day, R.id.buttonClose);
        assertEquals("10||" + money(100) + "|" + money(830), row(days(), 9));
    }
}
