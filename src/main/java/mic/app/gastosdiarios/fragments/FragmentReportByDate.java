/*
 * Shows the selected accounts' incomes and expenses grouped into periods, which the user picks
 * with a five-button radio group whose child order matches the BY_* constants. readingDatabase
 * runs one query ordered by date_idx and groups its rows into Period objects through a
 * LinkedHashMap, so listPeriods comes out in date order. Each Period keeps its raw movements for
 * the detail dialog. update() rebuilds listPeriods and then derives the list adapter from it. The
 * graph, the main export and the row clicks all read listPeriods, so they always match what was
 * last shown. The period is stored as a PERIODS value rather than a radio index, and getRadioIndex
 * converts it back.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Incomes and expenses of the selected accounts added up by day, week, fortnight, month or year.
 * Days cover the chosen month, weeks, fortnights and months the chosen year, and years the whole
 * history. A row opens the movements behind it. The totals can be charted and exported.
 */
public class FragmentReportByDate extends FragmentReportBase {

    /**
     * Positions of the radio buttons, also passed to FileShare, where 0 exports movements.
     */
    private static final int BY_DAY = 0;
    /**
     * The BY_* values must match the order of the RadioGroup's children, because the code moves
     * between the two with getChildAt and indexOfChild.
     */
    private static final int BY_WEEK = 1;
    private static final int BY_FORTNIGHT = 2;
    private static final int BY_MONTH = 3;
    private static final int BY_YEAR = 4;

    /**
     * Radio position to the "report_date_period" scale that AdapterCardViews writes (positions of
     * R.array.reports_02): day 0, week 3, fortnight 4, month 5, year 6.
     */
    private static final int[] PERIODS = {0, 3, 4, 5, 6};

    private ListView listReports;
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    /**
     * Radio position from 0 to 4, compared against the BY_* constants throughout.
     */
    private int period;
    /**
     * Rebuilt by each readingDatabase call in the same order as the adapter's rows, so a clicked
     * position indexes it directly.
     */
    private List<Period> listPeriods = new ArrayList<>();
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    private static List<String> listLabels = new ArrayList<>();
    private static List<Double> listIncomes = new ArrayList<>();
    private static List<Double> listExpenses = new ArrayList<>();

    /**
     * One row of the report: its title, its short chart label, the converted totals and the
     * movements behind them.
     */
    private static class Period {
        /**
         * The displayed period name, such as a full date or a month name; it is used for the list
         * row, the dialog title and the export.
         */
        private String title;
        /**
         * The short form of the period used under the chart bars, such as a two-digit day or a
         * week number.
         */
        private String label;
        /**
         * Sums after getAmount conversion, while the entries in rows keep their original amounts
         * and ISO codes.
         */
        private double income;
        private double expense;
        private List<ModelReportSimple> rows = new ArrayList<>();
    }

    public FragmentReportByDate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps period and listPeriods across configuration changes.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_date, container, false);
        Theme theme = setReportViews(view, container.getContext(), "report_date_");

        // Period as last chosen here or by a home card
        period = getRadioIndex(preferences.getInt("report_date_period", PERIODS[BY_DAY]));

        listReports = theme.setListView(R.id.listReports, 5);
        buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);
        theme.setRadioButtonDialog(R.id.radioDay);
        theme.setRadioButtonDialog(R.id.radioWeek);
        theme.setRadioButtonDialog(R.id.radioFortnight);
        theme.setRadioButtonDialog(R.id.radioMonth);
        theme.setRadioButtonDialog(R.id.radioYear);

        // Checked before the listener is set, so restoring the choice does not update twice
        RadioGroup radioPeriod = view.findViewById(R.id.radioPeriod);
        radioPeriod.check(radioPeriod.getChildAt(period).getId());
        radioPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked view's position within the group becomes the period, relying on the
                // children being in BY_* order.
                period = group.indexOfChild(group.findViewById(checkedId));
                saveChanges();
                update();
            }
        });

        listReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches listPeriods because update builds the adapter's list from
                // it element by element.
                dialogDetail(listPeriods.get(position));
            }
        });

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static chart lists are refilled from listPeriods right before the graph
                // activity is started.
                setLists();
                preferences.edit().putString("title_graph", getTitle()).apply();
                preferences.edit().putString("type_graph", "reports_by_date").apply();
                startActivity(new Intent(context, ActivityGraph.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By day every movement of the month is exported; otherwise one row per period
                if (period == BY_DAY) {
                    // Concatenating the periods in list order keeps the movements in date_idx
                    // order, because that is how readingDatabase added them.
                    List<ModelReportSimple> rows = new ArrayList<>();
                    for (Period item : listPeriods) {
                        rows.addAll(item.rows);
                    }
                    // withDate is true here because the rows span several days of the month.
                    createListToExport(rows, true);
                } else {
                    createListToExport();
                }
                new FileShare(context, activity).setFileExcelFromReportByDate(getTitle(), period, listCSV, listExport);
            }
        });

        update();
        return view;
    }

    /**
     * Static lists read by ViewGraphics for "reports_by_date", all of the same length.
     */
    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<Double> getListIncomes() {
        return listIncomes;
    }

    public static List<Double> getListExpenses() {
        return listExpenses;
    }

    /**
     * Movements of one row with their total; the export holds the same movements.
     */
    private void dialogDetail(final Period item) {
        // Skipped when the activity is finishing, so no dialog is built for a window that is going
        // away.
        if (!activity.isFinishing()) {
            final Dialog dialogView = dialog.buildDialog(R.layout.dialog_list_detail);
            dialog.setTitleDialog(R.id.titleDialog).setText(item.title);
            ListView listDetail = dialog.setListViewDialog(R.id.listDetail, 5);
            TextView textTotal = dialog.setTotalText(R.id.textTotal);
            Button buttonExport = dialog.setButtonDialog(R.id.buttonExport);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            // Net result of the period: for example, 500 of income and 320 of expenses shows 180.
            textTotal.setText(currency.format(item.income - item.expense));

            TextView textCurrencyUsed = dialog.setTextDialog(R.id.textCurrencyUsed);
            // When isCurrencyHidden is true, the ISO code is written out so the totals still name
            // their currency.
            if (currency.isCurrencyHidden()) {
                String text = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(text);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }

            // Each row is shown in its own currency, so the adapter gets its own Currency
            listDetail.setAdapter(new AdapterReportsSimple(context, new Currency(context), item.rows, Gravity.START));

            buttonExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's export writes only this period's movements, without dates, and
                    // reuses the BY_DAY value so FileShare lays it out as movements.
                    createListToExport(item.rows, false);
                    new FileShare(context, activity).setFileExcelFromReportByDate(
                            getTitle() + " - " + item.title, BY_DAY, listCSV, listExport);
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });

            dialogView.show();
        }
    }

    /**
     * Movement rows: number, category, income, expense and detail, amounts converted like the
     * totals. withDate puts the movement's date before the detail.
     */
    private void createListToExport(List<ModelReportSimple> rows, boolean withDate) {
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ModelReportSimple row = rows.get(i);
            // Each movement is converted with getAmount like the period totals, so the exported
            // columns are in the same currency as the list.
            double amount = getAmount(row.getAccount(), row.getIsoCode(), row.getAmount());
            // A sign of "+" fills the income column; any other sign counts as an expense, and the
            // other column gets 0.
            double income = row.getSign().equals("+") ? amount : 0;
            double expense = row.getSign().equals("+") ? 0 : amount;
            String detail = row.getDetail();
            if (withDate) {
                // trim removes the leftover space when the detail is empty, so only the date
                // remains.
                detail = (func.getDateToDisplay(row.getDate()) + " " + detail).trim();
            }
            listExport.add(new ModelExport(i + 1, row.getConcept(), income, expense, detail));
            listCSV.add(new String[]{String.valueOf(i + 1), row.getConcept(),
                    func.roundDouble(income), func.roundDouble(expense), detail});
        }
    }

    /**
     * Period rows: number, period, income and expense.
     */
    private void createListToExport() {
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        for (int i = 0; i < listPeriods.size(); i++) {
            Period item = listPeriods.get(i);
            // Period rows carry an empty detail in ModelExport, and their CSV arrays have four
            // columns instead of five.
            listExport.add(new ModelExport(i + 1, item.title, item.income, item.expense, ""));
            listCSV.add(new String[]{String.valueOf(i + 1), item.title,
                    func.roundDouble(item.income), func.roundDouble(item.expense)});
        }
    }

    /**
     * Short label under each bar of the chart.
     */
    private String getPeriodLabel(Cursor cursor, String date) {
        switch (period) {
            case BY_DAY:
                // The day of the month padded to two digits, so 7 becomes "07".
                return func.doubleDigit(func.getDayNumber(date));
            case BY_WEEK:
                return database.getString(cursor, "week");
            case BY_FORTNIGHT:
                return database.getString(cursor, "fortnight");
            case BY_MONTH:
                return func.getShortMonthName(date);
            default:
                return database.getString(cursor, "year");
        }
    }

    /**
     * Row title, also the key that groups the movements of one period.
     */
    private String getPeriodTitle(Cursor cursor, String date) {
        switch (period) {
            case BY_DAY:
                return func.getDateToDisplay(date);
            case BY_WEEK:
                // The chosen year is used, which matches the year=? filter that readingDatabase
                // applies for weeks.
                return func.getWeekPeriod(database.getInteger(cursor, "week"), year);
            case BY_FORTNIGHT:
                // The fortnight column counts from 1 and the list from 0, so fortnight 3 is
                // element 2 of that year's list.
                return func.getBiweeks(year).get(database.getInteger(cursor, "fortnight") - 1);
            case BY_MONTH:
                return func.getMonthName(date);
            default:
                return database.getString(cursor, "year");
        }
    }

    /**
     * Stored period to radio position; periods the radio group does not offer show days.
     */
    private int getRadioIndex(int storedPeriod) {
        // Linear search of the five values: a stored 5 gives position 3 (month), while a value not
        // in PERIODS, such as 1, falls back to days.
        for (int i = 0; i < PERIODS.length; i++) {
            if (PERIODS[i] == storedPeriod) {
                return i;
            }
        }
        return BY_DAY;
    }

    private String getTitle() {
        String title = func.getstr(R.string.title_report_by_date);
        switch (period) {
            case BY_DAY:
                // Days name both month and year, years name neither, and weeks, fortnights and
                // months name only the year.
                return title + " (" + func.getElementFromResource(month - 1, R.array.months) + ", " + year + ")";
            case BY_YEAR:
                return title;
            default:
                return title + " (" + year + ")";
        }
    }

    /**
     * Groups the movements of the chosen span into periods, in date order.
     */
    private void readingDatabase() {
        listPeriods = new ArrayList<>();
        // The rates are cleared and isoCode reloaded before any getAmount call of this read.
        rates = new HashMap<>();
        isoCode = database.getISOCode();

        List<String> args = new ArrayList<>();
        String where = database.getSqlAccounts();
        // Placeholders and args are appended together, so their order always matches: year first,
        // then month.
        if (period != BY_YEAR) {
            where += " AND year=?";
            args.add(String.valueOf(year));
        }
        if (period == BY_DAY) {
            where += " AND month=?";
            args.add(String.valueOf(month));
        }
        where += " " + func.getSqlTransfer("transfers_reports_by_date");

        Cursor cursor = database.getSQLiteDatabase().rawQuery("SELECT * FROM table_movements WHERE "
                + where + " ORDER BY date_idx", args.toArray(new String[args.size()]));
        LinkedHashMap<String, Period> map = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
            do {
                String date = database.getString(cursor, "date");
                String sign = database.getString(cursor, "sign");
                String account = database.getString(cursor, "account");
                String iso = database.getString(cursor, "iso_code");
                double amount = database.getDouble(cursor, "amount");
                ModelReportSimple row = new ModelReportSimple(database.getString(cursor, "category"),
                        getPeriodTitle(cursor, date), date, sign, amount,
                        database.getString(cursor, "detail"), account, iso);
                // The grouping key is taken from the row through setIndex and getIndex, with
                // "date" for days and "label" for the other periods.
                row.setIndex(period == BY_DAY ? "date" : "label");

                Period item = map.get(row.getIndex());
                // The first movement of a period creates its Period, and the chart label comes
                // from that movement.
                if (item == null) {
                    item = new Period();
                    item.title = row.getLabel();
                    item.label = getPeriodLabel(cursor, date);
                    map.put(row.getIndex(), item);
                }
                // Only the period totals are converted; the row itself keeps its raw amount and
                // ISO code.
                if (sign.equals("+")) {
                    item.income += getAmount(account, iso, amount);
                } else {
                    item.expense += getAmount(account, iso, amount);
                }
                item.rows.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The values are copied in insertion order, that is, in date order.
        listPeriods.addAll(map.values());
    }

    @Override
    void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        // The PERIODS value is saved rather than the radio position, so the stored number follows
        // the same scale that getRadioIndex reads back.
        editor.putInt("report_date_period", PERIODS[period]);
        editor.putInt("report_date_month_number", month);
        editor.putInt("report_date_year_number", year);
        editor.apply();
    }

    /**
     * All three lists are rebuilt in one pass, so index i refers to the same period in each.
     */
    private void setLists() {
        listLabels.clear();
        listIncomes.clear();
        listExpenses.clear();
        for (Period item : listPeriods) {
            listLabels.add(item.label);
            listIncomes.add(item.income);
            listExpenses.add(item.expense);
        }
    }

    @Override
    void update() {
        setHeader();
        // Days need the month, years neither month nor year
        spinnerMonth.setVisibility(period == BY_DAY ? View.VISIBLE : View.GONE);
        spinnerYear.setVisibility(period == BY_YEAR ? View.GONE : View.VISIBLE);

        readingDatabase();
        // Each Period is copied into a ModelReportDouble in the same order, which keeps list
        // positions aligned with listPeriods.
        List<ModelReportDouble> list = new ArrayList<>();
        for (Period item : listPeriods) {
            list.add(new ModelReportDouble(item.title, item.income, item.expense));
        }
        listReports.setAdapter(new AdapterReportsDouble(context, currency, list));

        // Nothing to chart or export without rows
        int visibility = listPeriods.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        buttonGraph.setVisibility(visibility);
        buttonExport.setVisibility(visibility);
    }
}
