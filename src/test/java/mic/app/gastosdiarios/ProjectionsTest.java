/*
 * Checks the projections screen, which averages income and expense over a chosen period and lists
 * how many periods a savings target takes. Each test seeds six months of movements through
 * start(), picks a period from the spinner with period(), enters a target and saves with
 * recalculate(), then reads the list, the averages, the shared preferences, the graph data or the
 * exported sheet. The helpers share the main activity field, so start() must run before any other
 * helper in a test.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.models.ModelProjections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Projections: when a savings target is reached at the average income and expense of a period. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionsTest {

    /**
     * Set by start() and read by every other helper; null until start() runs.
     */
    private ActivityMain main;

    @Before
    public void setUp() {
        // Async tasks run inline so averages and lists are filled before the next assertion.
        AppRun.runAsyncTasksInline();
    }

    /** A returning user with six months of 300 income and 100 expense, on four days each. */
    private void start() {
        main = AppRun.startMain();
        Database database = new Database(main);
        for (int month = 1; month <= 6; month++) {
            // The fixed dates step through January to June, so the history spans exactly six
            // months; "0" + month only yields valid two-digit months because month stays below 10.
            database.writeMovement(0, "Cash", "Salary", "300", "+", "", "01/0" + month + "/2024", "09:00:00", true, false);
            database.writeMovement(0, "Cash", "Food", "60", "-", "", "10/0" + month + "/2024", "09:00:00", true, false);
            database.writeMovement(0, "Cash", "Food", "40", "-", "", "20/0" + month + "/2024", "09:00:00", true, false);
            // The zero expense adds a fourth movement day per month without changing totals, so 24
            // days hold movements and the default income of 75.00 equals 1800 divided by 24.
            database.writeMovement(0, "Cash", "Food", "0", "-", "", "25/0" + month + "/2024", "09:00:00", true, false);
        }
        AppRun.drawer(main, 13);
    }

    private EditText edit(int id) {
        return main.findViewById(id);
    }

    private void period(int position) {
        // The spinner opens a list dialog; AppRun.pick then chooses the row at the given position
        // in it.
        main.findViewById(R.id.spinnerAverage).performClick();
        AppRun.pick(R.id.listView, position);
    }

    private void recalculate(String target) {
        edit(R.id.editTarget).setText(target);
        // Saving recalculates the projection from the fields as they are, so any edited income or
        // expense is used too.
        ActivityMain.actionButtonSave.performClick();
        AppRun.idle();
    }

    /** Count, amount and subtotal of each row of the projection. */
    private String rows() {
        ListView list = main.findViewById(R.id.listTrends);
        StringBuilder text = new StringBuilder();
        // The adapter is checked on each pass because a refused projection can leave the list
        // without one, and rows() then returns "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ModelProjections row = (ModelProjections) list.getAdapter().getItem(i);
            text.append(row.getCount()).append(':').append(row.getAmount()).append('/').append(row.getSubtotal()).append(' ');
        }
        // trim drops the trailing space so a result compares equal to a space-separated expected
        // string.
        return text.toString().trim();
    }

    // project when a savings target is reached
    @Test
    public void theTargetIsSpreadOverThePeriodsItTakes() {
        start();
        // Before a period is picked, 1800 income and 600 expense over 24 days give 75.00 and
        // 25.00.
        assertEquals("75.00", edit(R.id.editIncome).getText().toString());
        assertEquals("25.00", edit(R.id.editExpense).getText().toString());
        assertEquals("5000.00", edit(R.id.editTarget).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonGraph).getVisibility());

        period(3);
        // Position 3 averages by month: 1800 / 6 = 300 and 600 / 6 = 100.
        assertEquals("300.00", edit(R.id.editIncome).getText().toString());
        assertEquals("100.00", edit(R.id.editExpense).getText().toString());
        assertEquals(26, ((ListView) main.findViewById(R.id.listTrends)).getAdapter().getCount());
        recalculate("900");
        // Monthly saving is 300 - 100 = 200, so 900 takes 4.5 periods, rounded up to 5; the target
        // is then spread evenly, 900 / 5 = 180 per row, with running subtotals.
        assertEquals("1:180.00/180.00 2:180.00/360.00 3:180.00/540.00 4:180.00/720.00 5:180.00/900.00", rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonGraph).getVisibility());
        // The chosen period and target are kept in preferences after a recalculation.
        assertEquals(3, AppRun.prefs().getInt("projections_option", 0));
        assertEquals("900.00", AppRun.prefs().getString("projections_target", ""));
    }

    // graph the projection
    @Test
    public void theGraphShowsTheProjectedSubtotals() {
        start();
        period(3);
        recalculate("900");
        // The graph button stores the graph type and title in preferences before starting
        // ActivityGraph.
        main.findViewById(R.id.buttonGraph).performClick();
        assertEquals("projections", AppRun.prefs().getString("type_graph", ""));
        assertEquals(AppRun.context().getString(R.string.title_projections), AppRun.prefs().getString("title_graph", ""));
        Activity graph = AppRun.followStarted(main);
        assertTrue(graph instanceof ActivityGraph);
        // FragmentProjections exposes the labels and subtotals through static lists, which match
        // the five rows of the list.
        assertEquals("[1, 2, 3, 4, 5]", FragmentProjections.getListLabels(1).toString());
        assertEquals("[180.0, 360.0, 540.0, 720.0, 900.0]", FragmentProjections.getListSubtotal().toString());
    }

    // export the projection
    @Test
    public void theProjectionIsExportedToASheet() throws Exception {
        // A licence is installed before the export path is taken.
        AppRun.installLicence("1.5.10");
        start();
        period(3);
        recalculate("900");
        main.findViewById(R.id.buttonExport).performClick();
        AppRun.idle();
        String name = ((TextView) AppRun.latestDialog().findViewById(R.id.textFileName)).getText().toString();
        AppRun.tap(AppRun.latestDialog(), R.id.buttonSend);
        // The export dialog shows the file name, and the file is read back from the DailyExpenses
        // folder of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "DailyExpenses/" + name);
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(file).getSheet(0);
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++) {
            for (int c = 0; c < sheet.getColumns(); c++) {
                // jxl addresses cells by column then row, so every cell is appended row by row.
                cells.append(sheet.getCell(c, r).getContents()).append(';');
            }
        }
        assertTrue(cells.toString(), cells.toString().contains("900.00") && cells.toString().contains("180.00"));
    }

    // Averages per period: months grouped by two, three and six, and years
    @Test
    public void averagesDivideByThePeriodsInTheHistory() {
        start();
        period(3);
        assertEquals(Arrays.asList("300.00", "100.00"), averages());
        period(4);
        // Two-month periods: 1800 / 3 = 600 and 600 / 3 = 200; each later position follows the
        // same division, by 2 for three months and by 1 for six months.
        assertEquals(Arrays.asList("600.00", "200.00"), averages());
        period(5);
        assertEquals(Arrays.asList("900.00", "300.00"), averages());
        period(6);
        assertEquals(Arrays.asList("1800.00", "600.00"), averages());
        period(7);
        // The six months all fall in one year, so the yearly averages equal the six-month ones.
        assertEquals(Arrays.asList("1800.00", "600.00"), averages());
    }

    private java.util.List<String> averages() {
        return Arrays.asList(edit(R.id.editIncome).getText().toString(), edit(R.id.editExpense).getText().toString());
    }

    // A zero target, then a new one; a target too far away; no saving at all
    @Test
    public void projectionsThatCannotBeListed() {
        start();
        // A zero target is refused with a toast and clears the list.
        recalculate("0");
        assertTrue(ShadowToast.showedToast(AppRun.context().getString(R.string.message_toast_13)));
        assertEquals("", rows());
        recalculate("300");
        // With the default averages of 75 and 25, the last of seven rows spreads 300 as 300 / 7 =
        // 42.86.
        assertEquals("7:42.86/300.00", rows().substring(rows().lastIndexOf(' ') + 1));

        // An expense of 74.99 leaves a saving of 0.01, so 300 would take 30000 periods and an
        // information dialog is shown instead of a list.
        edit(R.id.editExpense).setText("74.99");
        recalculate("300");
        assertEquals(AppRun.context().getString(R.string.message_information_06),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textLine1)).getText().toString());
        assertEquals("", rows());

        // An expense above the income leaves no saving at all; an attention dialog and a toast
        // appear, and the export button stays hidden.
        edit(R.id.editExpense).setText("80");
        recalculate("300");
        assertEquals(AppRun.context().getString(R.string.message_attention_28),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textLine1)).getText().toString());
        assertEquals(AppRun.context().getString(R.string.message_attention_23), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonExport).getVisibility());
    }
}
