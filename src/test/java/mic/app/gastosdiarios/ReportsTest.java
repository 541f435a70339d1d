/*
 * Robolectric tests of the report screens, driven the way a user would drive them. open() starts
 * the app, writes seven movements into Cash on the first start, selects a drawer position and
 * picks 2023 and March. It sets the fields main and screen, which every other helper reads, so
 * open must run first. Charts are checked by starting ActivityGraph, drawing its ViewGraphics on a
 * shadow canvas, and reading its private fields and the fragments' static lists. Exports are read
 * back from the DailyExpenses folder with jxl or as text lines.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.graphics.ViewGraphics;
import mic.app.gastosdiarios.models.ModelSimpleText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report screens of the drawer (by date 7, by category 8, trends 9), their charts in
 * ActivityGraph and their exports, on movements of March and April 2023 and January 2024.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private ActivityMain main;
    private View screen;

    // see incomes and expenses by date, with the movements of a day
    @Test
    public void reportByDateTotalsEachDayAndShowsItsMovements() {
        open(7, false);
        ListView list = screen.findViewById(R.id.listReports);
        // Day 02/03 has income 100 and expenses 10 + 5 = 15, giving a balance of 85. The other two
        // March days hold a single expense each.
        assertEquals(Arrays.asList("02/03/2023|Income|100.00|Expense|15.00|85.00",
                "06/03/2023|Income|0.00|Expense|20.00|-20.00", "16/03/2023|Income|0.00|Expense|30.00|-30.00"), rows(list));

        list.performItemClick(null, 0, 0);
        AppRun.idle();
        Dialog detail = AppRun.latestDialog();
        assertEquals("02/03/2023", text(detail.findViewById(R.id.titleDialog)));
        // Rows follow the order of writing (hours 00, 01, 02). Text views that are empty or not
        // VISIBLE are dropped by text(), so only Food shows its description.
        assertEquals(Arrays.asList("Food|10.00|bread", "Salary|100.00", "Drinks|5.00"),
                rows((ListView) detail.findViewById(R.id.listDetail)));
        assertEquals("85.00", text(detail.findViewById(R.id.textTotal)));
    }

    // periods: weeks (Sunday to Saturday), fortnights, months of the year, and every year
    @Test
    public void periodsGroupTheMovementsOfTheirSpan() {
        open(7, false);
        ListView list = screen.findViewById(R.id.listReports);
        period(R.id.radioWeek);
        // Weeks run Sunday to Saturday; 2 March 2023 falls in 26 Feb - 4 Mar. Weeks, fortnights
        // and months span the chosen year 2023, so April shows but January 2024 does not.
        assertEquals(Arrays.asList("26 Feb - 4 Mar|Income|100.00|Expense|15.00|85.00", "5 Mar - 11 Mar|Income|0.00|Expense|20.00|-20.00",
                "12 Mar - 18 Mar|Income|0.00|Expense|30.00|-30.00", "9 Apr - 15 Apr|Income|0.00|Expense|40.00|-40.00"), rows(list));
        period(R.id.radioFortnight);
        // The first half of March holds expenses 15 + 20 = 35 and income 100, giving a balance of
        // 65. The second half holds only Fuel 30.
        assertEquals(Arrays.asList("1 - 15 Mar|Income|100.00|Expense|35.00|65.00", "16 - 31 Mar|Income|0.00|Expense|30.00|-30.00",
                "1 - 15 Apr|Income|0.00|Expense|40.00|-40.00"), rows(list));
        period(R.id.radioMonth);
        // March expenses are 15 + 20 + 30 = 65.
        assertEquals(Arrays.asList("March|Income|100.00|Expense|65.00|35.00", "April|Income|0.00|Expense|40.00|-40.00"), rows(list));
        period(R.id.radioYear);
        // The year period spans every year: 2023 is 65 + 40 = 105 and 2024 is 7. The year spinner
        // is hidden because it no longer applies.
        assertEquals(Arrays.asList("2023|Income|100.00|Expense|105.00|-5.00", "2024|Income|0.00|Expense|7.00|-7.00"), rows(list));
        assertEquals(View.GONE, screen.findViewById(R.id.spinnerYear).getVisibility());
        // The chosen period is kept in the preferences, and the year period is stored as 6.
        assertEquals(6, AppRun.prefs().getInt("report_date_period", -1));

        // Transfers count unless the setting leaves them out
        new Database(main).writeMovement(0, "Cash", "Transfer", "50.0", "-", "", "20/03/2023", "08:00:00", true, true);
        period(R.id.radioMonth);
        // The 50 transfer counts as an expense: 65 + 50 = 115, and 100 - 115 = -15.
        assertEquals("March|Income|100.00|Expense|115.00|-15.00", rows(list).get(0));
        AppRun.prefs().edit().putBoolean("transfers_reports_by_date", false).commit();
        // Choosing another period and then month again makes the list rebuild with the changed
        // setting.
        period(R.id.radioYear);
        period(R.id.radioMonth);
        assertEquals("March|Income|100.00|Expense|65.00|35.00", rows(list).get(0));
    }

    // chart the date report: bars, then points and area by a sideways swipe; an amount under
    // one unit still has its bar
    @Test
    public void dateChartDrawsBarsPointsAndArea() throws Exception {
        open(7, false);
        // A 0.5 expense on 20 March adds a fourth day, labelled "20".
        new Database(main).writeMovement(0, "Cash", "Tips", "0.5", "-", "", "20/03/2023", "09:00:00", false, false);
        choose(R.id.spinnerMonth, "March");
        ViewGraphics chart = chart(R.id.buttonGraph);
        assertEquals("Report by date (March, 2023)", AppRun.prefs().getString("title_graph", ""));
        assertEquals(Arrays.asList("02", "06", "16", "20"), FragmentReportByDate.getListLabels());
        assertEquals(Arrays.asList(100.0, 0.0, 0.0, 0.0), FragmentReportByDate.getListIncomes());
        assertEquals(Arrays.asList(15.0, 20.0, 30.0, 0.5), FragmentReportByDate.getListExpenses());
        ShadowLegacyCanvas drawn = draw(chart);
        // The second-to-last drawn rectangle is taken as the bar of the 0.5 expense. A positive
        // height shows that a sub-unit amount is not scaled away.
        ShadowCanvas.RectPaintHistoryEvent lastBar = drawn.getDrawnRect(drawn.getRectPaintHistoryCount() - 2);
        assertTrue(lastBar.bottom - lastBar.top > 0);
        // Each 300 px horizontal swipe moves the chart type one step, 0 to 1 to 2 and back to 0.
        // Each type is drawn so that every mode runs its drawing code.
        for (int type : new int[]{1, 2, 0}) {
            swipe(chart, 300, 0);
            assertEquals(type, (int) ReflectionHelpers.getField(chart, "type"));
            draw(chart);
        }
        // A vertical swipe does not change the type; it sets background to 1.
        swipe(chart, 0, 300);
        assertEquals(1, (int) ReflectionHelpers.getField(chart, "background"));
    }

    // the chart's top: bars round the highest amount up on its second digit
    @Test
    public void barScaleRoundsTheHighestAmountUp() {
        open(7, false);
        // Worked values from the data: highest 100 gives 150 and 105 gives 150. In months, 1780
        // gives 2000. After deleting 1780, the fortnight with 1234 gives 1500. Then the month with
        // 1560 gives 2000.
        assertEquals(150, maxValue(chart(R.id.buttonGraph)));   // 100
        period(R.id.radioYear);
        assertEquals(150, maxValue(chart(R.id.buttonGraph)));   // 105
        new Database(main).writeMovement(0, "Cash", "Sales", "1780.0", "+", "", "01/05/2023", "08:00:00", false, false);
        new Database(main).writeMovement(0, "Cash", "Sales", "1234.0", "+", "", "01/06/2023", "08:00:00", false, false);
        period(R.id.radioMonth);
        assertEquals(2000, maxValue(chart(R.id.buttonGraph)));
        // Only the 1780 movement is removed, so the highest fortnight becomes 1234.
        new Database(main).delete("table_movements", "amount='1780.0'");
        period(R.id.radioFortnight);
        assertEquals(1500, maxValue(chart(R.id.buttonGraph)));
        new Database(main).writeMovement(0, "Cash", "Sales", "1560.0", "+", "", "01/07/2023", "08:00:00", false, false);
        period(R.id.radioMonth);
        assertEquals(2000, maxValue(chart(R.id.buttonGraph)));
    }

    // export the date report by month, as a user with the licence
    @Test
    public void dateReportByMonthExportsToXls() throws Exception {
        AppRun.installLicence("1.5.10");
        open(7, false);
        period(R.id.radioMonth);
        // Row and column indexes start at 0. The title is in cell (0, 0), the header in row 4 and
        // the data from row 5. Row 7 is left blank and the totals are in row 8.
        Sheet sheet = Workbook.getWorkbook(export()).getSheet(0);
        assertEquals("Report by date (2023)", sheet.getCell(0, 0).getContents());
        assertEquals(Arrays.asList("", "PERIOD", "INCOME", "EXPENSE"), cells(sheet, 4, 4));
        assertEquals(Arrays.asList("1", "March", "100.00", "65.00"), cells(sheet, 5, 4));
        assertEquals(Arrays.asList("2", "April", "0.00", "40.00"), cells(sheet, 6, 4));
        // Totals are 100 income and 65 + 40 = 105 expense across the months.
        assertEquals(Arrays.asList("", "", "100.00", "105.00"), cells(sheet, 8, 4));
    }

    // a free user gets the licence notice; by day the movements are exported (here as CSV)
    @Test
    public void dayExportNeedsTheLicenceAndListsMovements() throws Exception {
        // share_format switches the export from xls to CSV.
        AppRun.prefs().edit().putString("share_format", "CSV").commit();
        open(7, false);
        screen.findViewById(R.id.buttonExport).performClick();
        AppRun.idle();
        // Without the licence, Send shows the notice and writes no sheet.
        AppRun.tap(AppRun.latestDialog(), R.id.buttonSend);
        assertLicenceNotice();
        assertEquals(0, folder().listFiles(ReportsTest::isSheet).length);

        AppRun.installLicence("1.5.10");
        // A second open finds the table already filled, so the seven movements are not written
        // twice.
        open(7, false);
        List<String> lines = Files.readAllLines(export().toPath(), StandardCharsets.UTF_8);
        // By day, the export lists each March movement with its date and description. There are 8
        // lines: title, blank line, header and the five March movements.
        assertEquals(Arrays.asList("Report by date (March, 2023)", "", "\"\",\"CATEGORY\",\"INCOME\",\"EXPENSE\",\"DESCRIPTION\",",
                "\"1\",\"Food\",\"0.00\",\"10.00\",\"02/03/2023 bread\",", "\"2\",\"Salary\",\"100.00\",\"0.00\",\"02/03/2023\","),
                lines.subList(0, 5));
        assertEquals(8, lines.size());
    }

    // see the month's expenses (or incomes) by category with their share of the total
    @Test
    public void reportByCategoryListsSharesOfTheMonth() {
        open(8, false);
        ListView list = screen.findViewById(R.id.listReports);
        // March expenses by category: Food 10 + 20 = 30, Fuel 30 and Drinks 5, with a total of 65.
        assertEquals(Arrays.asList("Food|30.00", "Fuel|30.00", "Drinks|5.00"), rows(list));
        assertEquals("65.00", text(screen.findViewById(R.id.textTotal)));
        // The first child of the row's frameLayout is its bar. It holds the row's amount (5)
        // against the total (65), which gives the share shown.
        View bar = ((ViewGroup) list.getAdapter().getView(2, null, list).findViewById(R.id.frameLayout)).getChildAt(0);
        assertEquals(5.0, (double) ReflectionHelpers.getField(bar, "currentBalance"), 0);
        assertEquals(65.0, (double) ReflectionHelpers.getField(bar, "maximumPositive"), 0);

        screen.findViewById(R.id.radioIncome).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList("Salary|100.00"), rows(list));
        // The chosen sign is kept in the preferences as "+".
        assertEquals("+", AppRun.prefs().getString("report_category_sign", ""));
    }

    // all accounts: other currencies converted by the account's rate; transfers by the setting
    @Test
    public void allAccountsConvertAndTransfersFollowTheSetting() {
        open(8, false);
        Database database = new Database(main);
        // Savings becomes a EUR account with rate 2. Its 10 Food expense is therefore converted to
        // 20, and Food becomes 30 + 20 = 50.
        database.update("table_accounts", "iso_code", "EUR", "account='Savings'");
        database.update("table_accounts", "rate", "2", "account='Savings'");
        database.writeMovement(0, "Savings", "Food", "10.0", "-", "", "09/03/2023", "08:00:00", false, false);
        database.writeMovement(0, "Cash", "Transfer", "4.0", "-", "", "09/03/2023", "08:00:00", true, true);
        ActivityMain.actionButtonAccount.performClick();
        // The account picker opens as a popup list; its last item is taken to be all accounts.
        ListView accounts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        accounts.performItemClick(null, accounts.getCount() - 1, 0);
        AppRun.idle();
        ListView list = screen.findViewById(R.id.listReports);
        assertEquals(Arrays.asList("Food|50.00", "Fuel|30.00", "Drinks|5.00", "Transfer|4.00"), rows(list));
        // 50 + 30 + 5 + 4 = 89, with the 4 transfer counted.
        assertEquals("89.00", text(screen.findViewById(R.id.textTotal)));

        AppRun.prefs().edit().putBoolean("transfers_reports_by_category", false).commit();
        // Switching to income and back to expense reloads the list with the changed transfer
        // setting.
        screen.findViewById(R.id.radioIncome).performClick();
        screen.findViewById(R.id.radioExpense).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList("Food|50.00", "Fuel|30.00", "Drinks|5.00"), rows(list));
    }

    // chart the category report as a pie, its slices and shares counting the cents
    @Test
    public void categoryChartIsAPieOfTheRows() {
        open(8, false);
        new Database(main).writeMovement(0, "Cash", "Tips", "0.7", "-", "", "16/03/2023", "09:00:00", false, false);
        choose(R.id.spinnerMonth, "March");
        ViewGraphics chart = chart(R.id.buttonGraph);
        assertEquals("Report by category (Expense, March, 2023)", AppRun.prefs().getString("title_graph", ""));
        // Type 3 is the pie drawn for the category report.
        assertEquals(3, (int) ReflectionHelpers.getField(chart, "type"));
        assertEquals(Arrays.asList("Food", "Fuel", "Drinks", "Tips"), FragmentReportByCategory.getListCategories());
        assertEquals(Arrays.asList("30.00", "30.00", "5.00", "0.70"), FragmentReportByCategory.getListLabels());
        assertEquals(Arrays.asList(30.0, 30.0, 5.0, 0.7), FragmentReportByCategory.getListAmounts());

        // Each slice is drawn filled, then outlined
        ShadowLegacyCanvas drawn = draw(chart);
        // Four slices, each drawn filled and then outlined, give 8 arcs. Arc 6 is the fill of the
        // fourth slice, Tips.
        assertEquals(8, drawn.getArcPaintHistoryCount());
        // The total is 65 + 0.7 = 65.7. Tips sweeps 0.7 / 65.7 × 360 ≈ 3.84 degrees and ends at
        // 360, so the slices cover the whole circle.
        assertEquals(0.7 / 65.7 * 360, drawn.getDrawnArc(6).sweepAngle, 0.01);
        assertEquals(360, drawn.getDrawnArc(6).startAngle + drawn.getDrawnArc(6).sweepAngle, 0.01);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // 30 / 65.7 = 45.66… prints "45.7 %", 5 / 65.7 prints "7.6 %" and 0.7 / 65.7 prints "1.1
        // %", so the cents count in each share.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("45.7 %", "7.6 %", "1.1 %")));
    }

    // export the category report with its total
    @Test
    public void categoryReportExportsToXls() throws Exception {
        AppRun.installLicence("1.5.10");
        open(8, false);
        Sheet sheet = Workbook.getWorkbook(export()).getSheet(0);
        assertEquals(Arrays.asList("", "CATEGORY", "AMOUNT"), cells(sheet, 4, 3));
        assertEquals(Arrays.asList("1", "Food", "30.00"), cells(sheet, 5, 3));
        assertEquals(Arrays.asList("3", "Drinks", "5.00"), cells(sheet, 7, 3));
        // The three categories fill rows 5 to 7, row 8 is blank and row 9 holds the total of 65.
        assertEquals(Arrays.asList("", "", "65.00"), cells(sheet, 9, 3));
    }

    // compare chosen categories month by month (PRO)
    @Test
    public void trendsCompareChosenCategoriesByMonth() {
        open(9, true);
        chooseCategories("Food", "Salary", "Fuel");
        assertEquals("Food, Salary, Fuel", text(screen.findViewById(R.id.spinnerCategories)));
        ExpandableListView list = screen.findViewById(R.id.listTrends);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Six groups: the chosen month March 2023 and the five months before it, from Oct 2022.
        assertEquals(6, adapter.getGroupCount());
        assertEquals("Oct 2022", text(adapter.getGroupView(0, true, null, list)));
        assertEquals("Mar 2023", text(adapter.getGroupView(5, true, null, list)));
        List<String> march = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(5); i++) {
            march.add(text(adapter.getChildView(5, i, false, null, list)));
        }
        // Children follow the order of choosing. The balance is 100 - 30 - 30 = 40.
        assertEquals(Arrays.asList("Food|30.00", "Salary|100.00", "Fuel|30.00", "Balance|40.00"), march);
    }

    // a free user has no Trends row in the drawer and is refused on the screen
    @Test
    public void trendsAreRefusedToAFreeUser() {
        open(9, false);
        ListView drawer = main.findViewById(R.id.listSliderMenu);
        View row = drawer.getAdapter().getView(9, null, drawer);
        // Drawer row 9 (Trends) is kept but its layout is GONE for a free user.
        assertEquals(View.GONE, row.findViewById(R.id.layoutItem).getVisibility());
        screen.findViewById(R.id.spinnerCategories).performClick();
        AppRun.idle();
        assertLicenceNotice();
    }

    // chart the trends: one line per chosen category, up to five
    @Test
    public void trendChartDrawsTheFirstFiveCategories() {
        open(9, true);
        // Six categories are chosen, but only the first five are charted, so Sales is dropped.
        chooseCategories("Food", "Salary", "Fuel", "Drinks", "Tolls", "Sales");
        ViewGraphics chart = chart(R.id.buttonGraph);
        assertEquals("trends_by_category", AppRun.prefs().getString("type_graph", ""));
        assertEquals(Arrays.asList("Food", "Salary", "Fuel", "Drinks", "Tolls"), FragmentTrends.getListChosenCategories());
        assertEquals(5, FragmentTrends.getTotalCategories());
        // The highest amount is Salary's 100, and the scale here stays at 100.
        assertEquals(100, maxValue(chart));
        assertEquals("Mar 2023", FragmentTrends.getListLabels().get(5));
        // Index 3 is Drinks, the fourth chosen, with its 5 in March.
        assertEquals(5.0, FragmentTrends.getListDataTrends().get("Mar 2023").get(3).getAmount(), 0);
    }

    // no chart without a category, nor while every chosen amount is under one unit
    @Test
    public void trendChartNeedsAmountsToScale() {
        open(9, true);
        // With no category chosen, the chart button shows a dialog instead of opening a chart.
        screen.findViewById(R.id.buttonGraph).performClick();
        AppRun.idle();
        assertTrue(AppRun.latestDialog().isShowing());
        // Tips holds only 0.5, which is under one unit, so the chart is refused as well.
        new Database(main).writeMovement(0, "Cash", "Tips", "0.5", "-", "", "09/03/2023", "08:00:00", false, false);
        chooseCategories("Tips");
        screen.findViewById(R.id.buttonGraph).performClick();
        AppRun.idle();
        assertTrue(AppRun.latestDialog().isShowing());
        // No ActivityGraph was started by either refused tap.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    // export the trends: a row per month and category, with the total
    @Test
    public void trendsExportToXls() throws Exception {
        open(9, true);
        chooseCategories("Food", "Fuel");
        Sheet sheet = Workbook.getWorkbook(export()).getSheet(0);
        assertEquals(Arrays.asList("", "CATEGORY", "AMOUNT"), cells(sheet, 4, 3));
        // Two categories over six months give 12 rows, rows 5 to 16, in month order with Food
        // before Fuel. Row 17 is blank and row 18 holds 30 + 30 = 60.
        assertEquals(Arrays.asList("Oct 2022", "Food", "0.00"), cells(sheet, 5, 3));
        assertEquals(Arrays.asList("Mar 2023", "Food", "30.00"), cells(sheet, 15, 3));
        assertEquals(Arrays.asList("Mar 2023", "Fuel", "30.00"), cells(sheet, 16, 3));
        assertEquals(Arrays.asList("", "", "60.00"), cells(sheet, 18, 3));
    }

    // chart the projection: the running subtotal as a time line
    @Test
    public void projectionChartDrawsTheSubtotals() {
        // Position 13 is the projections screen; open() skips its year and month choice.
        open(13, false);
        ((TextView) screen.findViewById(R.id.editIncome)).setText("100");
        ((TextView) screen.findViewById(R.id.editExpense)).setText("60");
        ((TextView) screen.findViewById(R.id.editTarget)).setText("100");
        ActivityMain.actionButtonSave.performClick();
        AppRun.idle();
        ViewGraphics chart = chart(R.id.buttonGraph);
        assertEquals("projections", AppRun.prefs().getString("type_graph", ""));
        // The subtotals climb in three steps to the target of 100. rounded() cuts them to cents,
        // so 33.333… compares as 33.33.
        assertEquals(Arrays.asList(33.33, 66.67, 100.0), rounded(FragmentProjections.getListSubtotal()));
        assertEquals(100, maxValue(chart));

        // subtotals under one still give the chart a scale
        ((TextView) screen.findViewById(R.id.editTarget)).setText("0.5");
        ActivityMain.actionButtonSave.performClick();
        AppRun.idle();
        draw(chart(R.id.buttonGraph));
    }

    /**
     * A returning user (with the licence when pro) whose Cash account holds the movements, on the
     * drawer's screen at position, showing March 2023.
     */
    private void open(int position, boolean pro) {
        if (pro) {
            AppRun.installLicence("1.5.10");
        }
        main = AppRun.startMain();
        Database database = new Database(main);
        String[][] movements = {{"Food", "10", "-", "bread", "02/03/2023"}, {"Salary", "100", "+", "", "02/03/2023"},
                {"Drinks", "5", "-", "", "02/03/2023"}, {"Food", "20", "-", "", "06/03/2023"}, {"Fuel", "30", "-", "", "16/03/2023"},
                {"Food", "40", "-", "", "10/04/2023"}, {"Food", "7", "-", "", "05/01/2024"}};
        // A second start in the same test finds them written
        for (int i = 0; i < movements.length && database.isEmpty("table_movements") == (i == 0); i++) {
            String[] m = movements[i];
            // Amounts are stored as "10.0". Hours "00:00:00" to "06:00:00" give each movement its
            // place in the order of writing.
            database.writeMovement(0, "Cash", m[0], m[1] + ".0", m[2], m[3], m[4], "0" + i + ":00:00", false, false);
        }
        AppRun.drawer(main, position);
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
        if (position != 13) {
            choose(R.id.spinnerYear, "2023");
            choose(R.id.spinnerMonth, "March");
        }
    }

    /** Picks an item in the list dialog that the spinner opens. */
    private void choose(int spinner, String item) {
        screen.findViewById(spinner).performClick();
        AppRun.idle();
        ListView list = AppRun.latestDialog().findViewById(R.id.listView);
        // Every item whose text matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < list.getCount(); i++) {
            if (((ModelSimpleText) list.getItemAtPosition(i)).getText().equals(item)) {
                list.performItemClick(null, i, i);
            }
        }
        AppRun.idle();
    }

    /** Ticks the categories, in this order, in the trends' checklist. */
    private void chooseCategories(String... categories) {
        screen.findViewById(R.id.spinnerCategories).performClick();
        AppRun.idle();
        Dialog dialog = AppRun.latestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        for (String category : categories) {
            for (int i = 0; i < list.getCount(); i++) {
                // A category is matched by the text of its row view, so rows must render their
                // category names.
                if (text(list.getAdapter().getView(i, null, list)).equals(category)) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        // The choice only takes effect once the dialog's OK button is tapped.
        AppRun.tap(dialog, R.id.buttonOk);
    }

    private void assertLicenceNotice() {
        assertEquals(main.getString(R.string.message_license_required),
                text(AppRun.latestDialog().findViewById(R.id.textBody)));
    }

    private void period(int radio) {
        screen.findViewById(radio).performClick();
        AppRun.idle();
    }

    /** Taps the chart button and returns the drawn chart of the ActivityGraph it starts. */
    private ViewGraphics chart(int button) {
        screen.findViewById(button).performClick();
        AppRun.idle();
        // followStarted gives the ActivityGraph that the chart button started.
        ActivityGraph graph = (ActivityGraph) AppRun.followStarted(main);
        // ViewGraphics is the activity's content view, the only child of android.R.id.content.
        ViewGraphics chart = (ViewGraphics) ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
        // The chart is drawn once here, so every caller has already run its drawing code.
        draw(chart);
        return chart;
    }

    private ShadowLegacyCanvas draw(View chart) {
        // The bitmap takes the view's laid-out size. Shadow.extract returns the legacy canvas
        // shadow that records each draw call for the asserts.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        return Shadow.extract(canvas);
    }

    private int maxValue(ViewGraphics chart) {
        return ReflectionHelpers.getField(chart, "maxValue");
    }

    /** A quick swipe, as ViewGraphics counts one: over 100 px and over 150 ms. */
    private void swipe(View chart, float dx, float dy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Real time passes between the down and up events, and their event times are 160 ms apart,
        // so the move counts as a swipe.
        Thread.sleep(160);
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 160, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    /** Taps export, then Send to the device; returns the file saved in the app's folder. */
    private File export() {
        screen.findViewById(R.id.buttonExport).performClick();
        AppRun.idle();
        AppRun.tap(AppRun.latestDialog(), R.id.buttonSend);
        // The result dialog must name the export folder.
        assertTrue(text(AppRun.latestDialog().findViewById(R.id.layoutMain)).contains(folder().getPath()));
        File[] files = folder().listFiles(ReportsTest::isSheet);
        // Exactly one .xls or .csv file is expected, so each export test writes one sheet.
        assertEquals(1, files.length);
        return files[0];
    }

    private static boolean isSheet(File file) {
        return file.getName().endsWith(".xls") || file.getName().endsWith(".csv");
    }

    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), "DailyExpenses");
    }

    private List<String> cells(Sheet sheet, int row, int columns) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            // jxl's getCell takes the column first and then the row.
            list.add(sheet.getCell(i, row).getContents());
        }
        return list;
    }

    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private List<Double> rounded(List<Double> values) {
        List<Double> list = new ArrayList<>();
        for (double value : values) {
            // Rounds half up to two decimals: 66.666… gives 6666.67, then 6667, and 66.67 after
            // dividing.
            list.add(Math.round(value * 100) / 100.0);
        }
        return list;
    }

    /** The non-empty texts of the view and its children, joined by "|". */
    private String text(View view) {
        // Any TextView, including Button, returns its own text even when empty.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                // Children that are empty or not VISIBLE are left out; the visibility of the top
                // view itself is not checked.
                if (!text.isEmpty() && ((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    texts.add(text);
                }
            }
        }
        return String.join("|", texts);
    }
}
