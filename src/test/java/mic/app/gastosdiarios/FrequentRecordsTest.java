/*
 * Robolectric tests for the scheduled records kept in table_automatics. Each test seeds rows with
 * Database.writeAutomatic or through the schedule form, starts ActivityMain or opens the schedules
 * list from the drawer, and reads the outcome back with raw SQL. Seeded rows pass a leading 0,
 * then the title, period, repeat count, day, enabled flag, two names (the second is the category),
 * amount, sign, detail, code, start date and next date. Due records land in table_movements under
 * the schedule's code, which is how the checks find them. Helpers turn day offsets into dd/MM/yyyy
 * text and rows into compact strings, so each check is a single assertEquals.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.FrequentRecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Scheduled (frequent) records: written at start, scheduled, reviewed, edited, paused, reset, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FrequentRecordsTest {

    /**
     * These are the period codes as the rows store them. getNextDate also takes 1, 2 and 4 to 7,
     * whose steps are traced in nextDatesFollowThePeriod.
     */
    private static final int DAILY = 0;
    private static final int MONTHLY = 3;

    /**
     * Each test that starts the activity sets these, and the helpers that query the database or
     * read the list need them. nextDatesFollowThePeriod calls no such helper and leaves them null.
     */
    private ActivityMain main;
    private Database database;

    @Before
    public void setUp() {
        // Runs before every test so the background work the screens start is meant to finish
        // within the step that starts it, and the database checks that follow see its result.
        AppRun.runAsyncTasksInline();
    }

    /** Today moved by the days, as dd/MM/yyyy. */
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year, so day(-40) lands in an earlier month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return date(calendar);
    }

    private static String date(Calendar calendar) {
        // Locale.US keeps the digits ASCII. Day and month are zero-padded, and Calendar months
        // start at 0, hence the +1: 5 March 2024 gives 05/03/2024.
        return String.format(Locale.US, "%02d/%02d/%d", calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    /**
     * Reorders dd/MM/yyyy as yyyyMMdd so that plain string comparison follows the calendar. For
     * example, 05/03/2024 becomes 20240305, which sorts after 20231231 for 31/12/2023.
     */
    private static String sortable(String date) {
        return date.substring(6) + date.substring(3, 5) + date.substring(0, 2);
    }

    /**
     * Reads one column or SQL expression from the first row with the given title, or returns null
     * when no row matches, which is how deletion is checked. The title is pasted into the SQL, so
     * it must hold no quote.
     */
    private String schedule(String title, String field) {
        Cursor c = database.getCursor("SELECT " + field + " FROM table_automatics WHERE title='" + title + "'");
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /**
     * Joins every matching movement as "date amount detail;" in date_idx order. No match gives the
     * empty string, and an empty detail still leaves the space, as in "… 500 ;".
     */
    private String movements(String where) {
        Cursor c = database.getCursor("SELECT date, amount, detail FROM table_movements WHERE " + where + " ORDER BY date_idx");
        StringBuilder text = new StringBuilder();
        while (c.moveToNext()) {
            text.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
        }
        return text.toString();
    }

    // scheduled records created at start
    @Test
    public void theStartWritesTheRecordsThatFellDue() {
        // Seeding happens before ActivityMain starts, so the start-up pass over due schedules
        // finds these rows.
        Database before = new Database(AppRun.context());
        // Gym is daily, repeats twice, is enabled and was first due five days ago.
        before.writeAutomatic(0, "Gym", DAILY, 2, 0, true, "Cash", "Sport", 15, "-", "Gym", "code-gym", day(-5), day(-5));
        // Rent is monthly and was due 40 days ago but is disabled, so start-up must write nothing
        // for it.
        before.writeAutomatic(0, "Rent", MONTHLY, 0, 1, false, "Cash", "Home", 500, "-", "", "code-rent", day(-40), day(-40));
        // Stores the last schedule run as the same day Gym first falls due.
        AppRun.prefs().edit().putString("last_schedule_date", day(-5)).commit();
        main = AppRun.startMain();
        database = new Database(main);

        // Only two of the days from -5 to today are written because repeat is 2. Each detail gets
        // its number out of the total, [1/2] and [2/2].
        assertEquals(day(-5) + " 15 Gym [1/2];" + day(-4) + " 15 Gym [2/2];", movements("code='code-gym'"));
        assertEquals("2", schedule("Gym", "counter"));
        // next_date still moves one day past the last write, to day(-3), while the counter stops
        // at the repeat limit.
        assertEquals(day(-3), schedule("Gym", "next_date"));
        assertEquals("", movements("code='code-rent'"));
    }

    // Next dates: each period, the day of the month kept through short months, the weekday kept
    @Test
    public void nextDatesFollowThePeriod() {
        FrequentRecords records = new FrequentRecords(AppRun.context());
        // Daily steps roll over the year end.
        assertEquals("01/01/2024", records.getNextDate("31/12/2023", DAILY, 0));
        // Period 1 goes to the next given weekday. 03/01/2024 is a Wednesday, so Monday gives
        // 08/01, and Wednesday gives a full week, 10/01.
        assertEquals("08/01/2024", records.getNextDate("03/01/2024", 1, Calendar.MONDAY));
        assertEquals("10/01/2024", records.getNextDate("03/01/2024", 1, Calendar.WEDNESDAY));
        // Period 2 adds 15 days here, from 03/01 to 18/01.
        assertEquals("18/01/2024", records.getNextDate("03/01/2024", 2, 0));
        // Monthly with day 31 clamps to February's last day, 29 in 2024. The following step
        // returns to the 31st because the wanted day, not the previous date, is kept.
        assertEquals("29/02/2024", records.getNextDate("31/01/2024", MONTHLY, 31));
        assertEquals("31/03/2024", records.getNextDate("29/02/2024", MONTHLY, 31));
        // When the wanted day is still ahead in the current month it is used: 10/04 with day 15
        // gives 15/04, while 15/03 with day 10 moves on to 10/04.
        assertEquals("15/04/2024", records.getNextDate("10/04/2024", MONTHLY, 15));
        assertEquals("10/04/2024", records.getNextDate("15/03/2024", MONTHLY, 10));
        // From 30/11/2023, periods 4, 5 and 6 step two, three and six months. Period 5 clamps day
        // 30 to 29/02/2024.
        assertEquals("31/01/2024", records.getNextDate("30/11/2023", 4, 31));
        assertEquals("29/02/2024", records.getNextDate("30/11/2023", 5, 30));
        assertEquals("30/05/2024", records.getNextDate("30/11/2023", 6, 30));
        // Period 7 steps a year from 29/02/2024 and clamps to 28/02/2025. Period 4 from 29/02 with
        // day 31 gives 30/04, April's last day.
        assertEquals("28/02/2025", records.getNextDate("29/02/2024", 7, 29));
        assertEquals("30/04/2024", records.getNextDate("29/02/2024", 4, 31));
    }

    /**
     * Valid only after the drawer has opened the schedules screen of main.
     */
    private ListView schedules() {
        return main.findViewById(R.id.listSchedules);
    }

    /** Taps the schedule at the position and picks the action (0 edit, 1 delete, 2 pause or resume, 3 reset). */
    private void action(int position, int action) {
        // Lays the list out first so that getChildAt(position) returns a row view rather than
        // null.
        AppRun.relayout(schedules());
        schedules().performItemClick(schedules().getChildAt(position), position, schedules().getAdapter().getItemId(position));
        // Lets the options list appear before an entry is picked from it.
        AppRun.idle();
        AppRun.pick(R.id.listView, action);
    }

    private String shown(int position, int id) {
        // Builds the row from the adapter rather than from a laid-out child, so it needs no layout
        // pass.
        View row = schedules().getAdapter().getView(position, null, schedules());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // schedule a recurring record
    @Test
    public void aNewScheduleCatchesUpFromItsStartDate() {
        main = AppRun.startMain();
        database = new Database(main);
        // Drawer entry 12 is the schedules screen, where the add button shows.
        AppRun.drawer(main, 12);
        assertEquals(View.VISIBLE, ActivityMain.actionButtonAdd.getVisibility());
        ActivityMain.actionButtonAdd.performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        ((EditText) edit.findViewById(R.id.editScheduleTitle)).setText("Rent");
        ((EditText) edit.findViewById(R.id.editAmount)).setText("500");
        AppRun.tap(edit, R.id.spinnerCategory);
        // Picks the first category. Without one the form refuses to save, as
        // theFormRefusesGapsAndResumingSkipsMissedDates shows.
        AppRun.pick(R.id.listView, 0);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -45);
        // The start is 45 days back, with the day capped at 28 so adding whole months never clamps
        // it. A start on the 31st becomes the 28th, and every later date keeps that day.
        start.set(Calendar.DAY_OF_MONTH, Math.min(28, start.get(Calendar.DAY_OF_MONTH)));
        AppRun.tap(edit, R.id.textDate);
        ((DatePicker) AppRun.latestDialog().findViewById(R.id.datePicker)).updateDate(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        // Saving catches up at once: the start date and one month later are both past, so both are
        // written.
        AppRun.tap(edit, R.id.buttonSave);

        // Rebuilds the expected dates. These are the start, the start plus one month, and the
        // start plus two months, which is still ahead and becomes next_date.
        String first = date(start);
        int each = start.get(Calendar.DAY_OF_MONTH);
        start.add(Calendar.MONTH, 1);
        String second = date(start);
        start.add(Calendar.MONTH, 1);
        assertEquals(first + " 500 ;" + second + " 500 ;", movements("code='" + schedule("Rent", "code") + "'"));
        // The expected row is monthly, repeat 0 (shown as "forever" in the list), the start's day,
        // enabled, and two writes counted.
        assertEquals("3|0|" + each + "|1|2|" + date(start),
                schedule("Rent", "period || '|' || repeat || '|' || each || '|' || enabled || '|' || counter || '|' || next_date"));
        assertEquals(1, schedules().getCount());
    }

    // review schedules and their status
    @Test
    public void theListShowsEachScheduleWithItsState() {
        Database before = new Database(AppRun.context());
        before.writeAutomatic(0, "Gym", DAILY, 2, 0, true, "Cash", "Sport", 15, "-", "Gym fees", "code-gym", day(-5), day(-5));
        // Rent has fixed dates, so its start and next text do not depend on today.
        before.writeAutomatic(0, "Rent", MONTHLY, 0, 1, false, "Cash", "Home", 500, "-", "", "code-rent", "01/01/2024", "01/02/2024");
        AppRun.prefs().edit().putString("last_schedule_date", day(-5)).commit();
        main = AppRun.startMain();
        database = new Database(main);
        AppRun.drawer(main, 12);

        assertEquals(2, schedules().getCount());
        assertEquals("Gym", shown(0, R.id.textTitle));
        assertEquals("Enabled", shown(0, R.id.textEnabled));
        assertEquals("Daily, 2 times", shown(0, R.id.textPeriod));
        // Gym used up its two repeats at start-up, so its row reads "finished!" instead of showing
        // a next date.
        assertEquals("Start " + day(-5) + ", finished!", shown(0, R.id.textStartDate));
        assertEquals("Gym fees", shown(0, R.id.textDescription));
        assertEquals("Disabled", shown(1, R.id.textEnabled));
        assertEquals("Monthly, forever", shown(1, R.id.textPeriod));
        assertEquals("Start 01/01/2024, next 01/02/2024", shown(1, R.id.textStartDate));
        assertEquals("Home", shown(1, R.id.textCategory));
    }

    // edit, pause and resume, reset and delete a schedule
    @Test
    public void aScheduleIsEditedPausedResetAndDeleted() {
        Database before = new Database(AppRun.context());
        // Rent is enabled, started 20 days back and is next due in 10 days, so start-up writes
        // nothing and resuming has no missed dates to skip.
        before.writeAutomatic(0, "Rent", MONTHLY, 0, 1, true, "Cash", "Home", 500, "-", "", "code-rent", day(-20), day(10));
        main = AppRun.startMain();
        database = new Database(main);
        // A nonzero counter lets the edit show that saving keeps the counter and the code.
        database.updateAutomaticCounter(1, 5);
        AppRun.drawer(main, 12);

        // Action 0 opens the form filled from the row, with the amount shown to two decimals.
        action(0, 0);
        Dialog edit = AppRun.latestDialog();
        assertEquals("500.00", ((EditText) edit.findViewById(R.id.editAmount)).getText().toString());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("550");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("550.0|5|code-rent", schedule("Rent", "amount || '|' || counter || '|' || code"));

        // Action 2 toggles enabled. Because next_date is still ahead, resuming leaves it at
        // day(10).
        action(0, 2);
        assertEquals("0", schedule("Rent", "enabled"));
        assertEquals("Disabled", shown(0, R.id.textEnabled));
        action(0, 2);
        assertEquals("1|" + day(10), schedule("Rent", "enabled || '|' || next_date"));

        // Action 3 asks for confirmation before zeroing the counter.
        action(0, 3);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertEquals("0", schedule("Rent", "counter"));
        // Action 1 deletes after confirmation. idleFor lets 1000 ms of posted work run before the
        // row, the list entry and the movements under the code are checked.
        action(0, 1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        AppRun.idleFor(1000);
        assertEquals(null, schedule("Rent", "title"));
        assertEquals(0, schedules().getCount());
        assertEquals("", movements("code='code-rent'"));
    }

    // The schedule form refuses a missing title, amount or category; resuming skips the dates missed
    @Test
    public void theFormRefusesGapsAndResumingSkipsMissedDates() {
        Database before = new Database(AppRun.context());
        // Rent is disabled and its next date is 40 days overdue, so start-up writes nothing and
        // resuming has missed dates.
        before.writeAutomatic(0, "Rent", MONTHLY, 0, 1, false, "Cash", "Home", 500, "-", "", "code-rent", day(-70), day(-40));
        main = AppRun.startMain();
        database = new Database(main);
        AppRun.drawer(main, 12);
        ActivityMain.actionButtonAdd.performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        // Each save with a gap keeps the dialog open and toasts the first missing field: title,
        // then amount, then category.
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals(AppRun.context().getString(R.string.frequent_title_missing), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editScheduleTitle)).setText("Phone");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals(AppRun.context().getString(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("30");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals(AppRun.context().getString(R.string.message_attention_11), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        AppRun.tap(edit, R.id.buttonCancel);
        assertEquals(1, schedules().getCount());

        // Resuming moves next_date forward instead of writing the missed months.
        action(0, 2);
        FrequentRecords records = new FrequentRecords(main);
        String next = day(-40);
        // Replays getNextDate from day(-40) with day 1 until the date is today or later, stepping
        // from one 1st of the month to the next. The schedule must end on that date, with no
        // movements written.
        while (sortable(next).compareTo(sortable(day(0))) < 0) {
            next = records.getNextDate(next, MONTHLY, 1);
        }
        assertEquals("1|" + next, schedule("Rent", "enabled || '|' || next_date"));
        assertEquals("", movements("code='code-rent'"));
    }
}
