/*
 * Feeds a RecyclerView of dashboard cards for an expense tracker. update() reads the shown rows of
 * table_cardviews in their stored order and appends one trailing empty card; each row's id_card is
 * both the view type that onCreateViewHolder inflates and the key onBindViewHolder dispatches on.
 * The card binders query table_movements for one selected period (day, week, fortnight, month or
 * year), held in the shared fields period, date, week, biweek, month and year. updateDates reloads
 * those fields from SharedPreferences and saveDates writes them back. A swipe moves the period one
 * step within minYear..maxYear and rebuilds the list, a drag reorders cards and saves their
 * positions, and card taps write report parameters before asking the hosting activity to switch
 * fragments.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.holders.HolderBalance;
import mic.app.gastosdiarios.holders.HolderBalanceRemainings;
import mic.app.gastosdiarios.holders.HolderButtonsAdd01;
import mic.app.gastosdiarios.holders.HolderButtonsAdd02;
import mic.app.gastosdiarios.holders.HolderButtonsAdd03;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderEmpty;
import mic.app.gastosdiarios.holders.HolderFlowRecentDays;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderManager;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Implements ItemTouchHelperAdapter so drag callbacks arrive in onItemMove and swipe callbacks in
 * onItemSwiped; a swipe never removes a card here, it only changes the period every card displays.
 */
public class AdapterCardViews extends RecyclerView.Adapter<HolderManager> implements ItemTouchHelperAdapter {

    /**
     * The hosting activity, cast in the constructor; if that activity does not implement
     * InterfaceChangeFragment the cast throws ClassCastException while the adapter is being built.
     */
    private InterfaceChangeFragment commander;

    /**
     * Implemented by the hosting activity; it receives one of the FRAGMENT_* numbers only after
     * changeFragment has written the preferences that fragment expects.
     */
    public interface InterfaceChangeFragment {
        void changeFragment(int fragment);
    }

    /**
     * Cards shown, in display order. update() rebuilds it from the shown rows of table_cardviews
     * plus one trailing CARD_EMPTY entry; positions in this list are what updateCardviewIndex
     * stores back to the database.
     */
    private ArrayList<ModelCardview> mItems;

    /*  The period used to display the movements: by day, week, fortnight, month or year.
            By default the "period" variable is by Month.
            The left and right swipe are controlled according to the "period" variable.*/
    private int period;

    /*  The date variables are read from the preferences, where the date to which it last
            pointed is saved.
            The left and right swipe are controlled according to the "date" variable and its related
            variables. */
    private String date;
    /**
     * Month number of the selected period, 1 to 12; onItemSwiped wraps from 12 to 1 or from 1 to
     * 12 and carries the change into year.
     */
    private int month;
    private int year;
    /**
     * Week number of the selected period; swiping forward is bounded by
     * func.getMaxWeeksOfYear(year) and backward by week 1.
     */
    private int week;
    /**
     * Fortnight number of the selected period, 1 to 24; onItemSwiped maps odd values to the 1st of
     * a month and even values to the 16th.
     */
    private int biweek;
    /**
     * Bounds for swiping, taken from the first and last entries of database.getYears("ASC") in
     * resetDates, or set to the current year when the database lists no years; every swipe branch
     * checks them before changing year.
     */
    private int minYear;
    private int maxYear;

    // "transparentBackground" is a semi transparent color to use as an overlay on the charts.
    private int transparentBackground = Color.argb(150, 240, 240, 240);

    private Activity activity;
    private Context context;
    /**
     * Helper that supplies today's date, the day, week, fortnight, month and year numbers, string
     * resources, preferences and the transfer SQL filter; nearly all date arithmetic in this
     * adapter is delegated to it.
     */
    private Function func;
    private Database database;
    /**
     * Shared store for the selected period (views_* keys), the parameters each report fragment
     * reads, and the pager_index value written before ActivityAddRecords opens.
     */
    private SharedPreferences preferences;
    /**
     * Recreated at the start of every update() and used to format totals on the balance and
     * summary cards; the last-ten-records card builds a separate instance per row instead.
     */
    private Currency currency;

    /**
     * Compared against the direction argument of onItemSwiped: LEFT_TO_RIGHT steps the period back
     * in time and RIGHT_TO_LEFT steps it forward. Any other value leaves the period as it is,
     * although it is still saved and the list is still rebuilt.
     */
    private static final int SWIPE_LEFT_TO_RIGHT = 32;
    private static final int SWIPE_RIGHT_TO_LEFT = 16;

    // Types of card
    private static final int CARD_EMPTY = 99;
    /**
     * Card ids match the id_card column of table_cardviews and double as RecyclerView view types,
     * so each stored id must have a case in onCreateViewHolder. CARD_FLOW_RECENT_DAYS uses 0, and
     * CARD_EMPTY is the entry update() appends after the table rows.
     */
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAINING = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;

    /*  Possible values of the "period" variable. */
    private static final int FILTER_BY_DAY = 0;
    /**
     * Values of period, read from the views_period preference; updateDates falls back to
     * FILTER_BY_MONTH (3) when the key is missing.
     */
    private static final int FILTER_BY_WEEK = 1;
    private static final int FILTER_BY_FORTNIGHT = 2;
    private static final int FILTER_BY_MONTH = 3;
    private static final int FILTER_BY_YEAR = 4;

    /**
     * Values of the account_selection preference; getSum appends the transfer filter for every
     * value except SELECTION_ALL_ACCOUNTS, and a missing key counts as SELECTION_ONE_ACCOUNT.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    /**
     * When true, amounts use the small_* icons instead of the xsmall_* ones, and the two balance
     * cards show icons next to their figures at all.
     */
    private boolean isTablet = false;
    /**
     * Duration, in milliseconds, of every Swing animation this adapter plays on cards and
     * empty-state messages.
     */
    private static final int ANIMATION_DELAY= 500;      // Ms
    /**
     * Fragment numbers passed through changeFragment to the activity; the number decides which
     * group of preference keys is written before the switch.
     */
    private static final int FRAGMENT_MOVEMENT_LIST = 2;

    /**
     * Set by getListFlow as a side effect and read by updateFlowRecentDays straight after, so
     * getListFlow has to run first in each bind or the flag describes the previous bind.
     */
    private boolean isCardFlowEmpty = false;

    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;

    /**
     * Per-category expense totals for the selected period, rebuilt by createListRowCategory. The
     * pie card and the summary card each rebuild it just before reading it, and each rebuild
     * replaces the list the other card last used.
     */
    private ArrayList<ModelReportCategory> listModelReportCategory;

    /**
     * Order matters here: preferences must be set before resetDates, which writes the views_*
     * keys, and before update, which reads them back. Because resetDates saves today's date, every
     * new adapter starts at the current day while keeping the saved period.
     */
    public AdapterCardViews(Activity activity, Context context, Database database, Function func){
        super();
        this.activity = activity;
        this.context = context;
        this.func = func;
        this.database = database;

        // Save SharedPreferences
        this.preferences = func.getSharedPreferences();

        // Get some variables
        this.isTablet = func.isTablet();

        // Activity implements the Interface so I can change fragment
        this.commander = (InterfaceChangeFragment) activity;

        // Reset dates
        resetDates();

        // Builds mItems from the database and loads the period fields, so the adapter holds data
        // before RecyclerView first asks for getItemCount.
        update();
    }

    /**
     * Writes the preferences the target fragment reads, then asks the activity to switch. The
     * movement list gets today's month, year and DESC order. The two report fragments get the
     * selected week, fortnight, month and year, together with period translated into each
     * fragment's own period code. Any other fragment number switches without writing anything.
     */
    private void changeFragment(int num){
        SharedPreferences.Editor editor = preferences.edit();
        String myDate = func.getDate();
        int myMonth = 0;
        int myWeek = 0;
        // myDate is always today's date from func.getDate(), whatever date the cards are showing;
        // only the numeric fields come from the selected period.
        switch (num){
            case FRAGMENT_MOVEMENT_LIST:
                editor.putString("list_name_month", func.getMonthName(myDate));
                editor.putInt("list_month_number", func.getMonthNumber(myDate));
                editor.putInt("list_year_number", func.getYearNumber(myDate));
                editor.putString("list_order", "DESC");
                editor.apply();
                break;
            case FRAGMENT_REPORTS_BY_DATE:
                // The two report fragments use different period codes; for example FILTER_BY_MONTH
                // is stored as 5 for reports by date but as 4 for reports by category, and
                // FILTER_BY_DAY becomes 0 in both.
                switch (period){
                    case FILTER_BY_WEEK:{       myMonth=3;  break;  }
                    case FILTER_BY_FORTNIGHT:{  myMonth=4;  break;  }
                    case FILTER_BY_MONTH:{      myMonth=5;  break;  }
                    case FILTER_BY_YEAR:{       myMonth=6;  break;  }
                    default:{                   myMonth=0;  break;  }
                }
                editor.putString("report_date_date", myDate);
                editor.putInt("report_date_type", 0);
                editor.putInt("report_date_period", myMonth);
                editor.putInt("report_date_month_number", month);
                editor.putInt("report_date_year_number", year);
                editor.apply();
                break;
            case FRAGMENT_REPORTS_BY_CATEGORY:
                switch (period){
                    case FILTER_BY_DAY:{        myWeek=0;   break;  }
                    case FILTER_BY_WEEK:{       myWeek=2;   break;  }
                    case FILTER_BY_FORTNIGHT:{  myWeek=3;   break;  }
                    case FILTER_BY_MONTH:{      myWeek=4;   break;  }
                    case FILTER_BY_YEAR:{       myWeek=5;   break;  }
                    default:{                   myWeek=0;   break;  }
                }
                editor.putString("report_category_date", myDate);
                editor.putInt("report_category_type", 1);
                editor.putInt("report_category_period", myWeek);
                editor.putInt("report_category_week_number", week);
                editor.putInt("report_category_biweek_number", biweek);
                editor.putInt("report_category_month_number", month);
                editor.putInt("report_category_year_number", year);
                editor.apply();
                break;
        }
        // Reached for every fragment number. apply() updates the in-memory preferences
        // immediately, so the fragment the activity opens can already read the values written
        // above.
        commander.changeFragment(num);
    }

    /**
     * Groups the selected period's expense rows by category name, summing each category's amounts
     * and counting its rows, and returns true when the cursor has no rows. Every new model is
     * built with the first matching row's account and with totalExpenses from getTotal. When
     * sortList is true the list is then ordered by amount, largest first. Example: rows Food 10,
     * Bus 5, Food 20 give Food 30 with counter 2 and Bus 5 with counter 1.
     */
    private boolean createListRowCategory(boolean sortList){
        listModelReportCategory = new ArrayList<>();
        boolean isEmpty = true;
        // Computed once before the loop, so every category model receives the same period-wide
        // expense total.
        double totalExpenses =  getTotal("-");
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()){
            isEmpty = false;
            double sumBalance = 0;
            do {
                int index;
                String account = database.getString(cursor, "account");
                String categoryName = database.getString(cursor, "category");
                Double amount = database.getDouble(cursor, "amount");
                sumBalance += amount;
                // Linear search by exact category name; -1 means this row starts a new category,
                // otherwise its amount and count are added to the existing entry.
                index = search(categoryName, listModelReportCategory);
                if (index == -1){
                    listModelReportCategory.add(new ModelReportCategory(categoryName, "-", account,
                            amount, totalExpenses, 1, false));
                } else {
                    ModelReportCategory model = listModelReportCategory.get(index);
                    int counter = model.getCounter();
                    counter++;
                    // The model is changed in place; set() then stores the same object back at the
                    // same index.
                    model.setAmount(model.getAmount() + amount);
                    model.setCounter(counter);
                    listModelReportCategory.set(index, model);
                }
            } while(cursor.moveToNext());
        }

        // Sort the list by amount from highest to lowest
        if (sortList && !listModelReportCategory.isEmpty()){
            for (int i=0; i<listModelReportCategory.size(); i++){
                ModelReportCategory modelList = listModelReportCategory.get(i);
                modelList.setCategory(modelList.getCategory());
            }
            // Sorts in descending order of amount. Equal amounts compare as 0, and because
            // Collections.sort is stable, tied categories keep the order in which they first
            // appeared in the cursor.
            Collections.sort(listModelReportCategory, new Comparator<ModelReportCategory>() {
                @Override
                public int compare(ModelReportCategory lhs, ModelReportCategory rhs) {
                    double lhsAmount = lhs.getAmount();
                    double rhsAmount = rhs.getAmount();
                    return lhsAmount > rhsAmount ? -1 : (lhsAmount < rhsAmount) ? 1 : 0;
                }
            });
        }

        // Close cursor
        cursor.close();

        // True only when the cursor returned no rows; a period whose rows all have zero amounts
        // still counts as not empty.
        return isEmpty;
    }

    /**
     * getBiweekNumber is 1-based, so 1 is subtracted to index the list returned by getBiweeks.
     * That list is built for the year field rather than for the year inside the date argument.
     */
    private String getBiweek(String date) {
        int num = func.getBiweekNumber(date) - 1;
        List<String> list = func.getBiweeks(year);
        return list.get(num);
    }

    /**
     * Text shown under the card titles, built from the shared period fields. The week, fortnight
     * and month subtitles append ", " and the year field, the day subtitle formats date, and the
     * year subtitle is the year number of date; an unknown period gives an empty string.
     */
    private String getCardSubtitle() {
        String myText = "";
        switch (period) {
            case FILTER_BY_DAY: {
                myText = func.getDateToDisplay(date);
                break;
            }
            case FILTER_BY_WEEK: {
                myText = func.getWeekPeriod(week, year) + ", " + year;
                break;
            }
            case FILTER_BY_FORTNIGHT: {
                myText = getBiweek(date) + ", " + year;
                break;
            }
            case FILTER_BY_MONTH: {
                myText = func.getMonthName(date) + ", " + year;
                break;
            }
            case FILTER_BY_YEAR: {
                myText = String.valueOf(func.getYearNumber(date));
                break;
            }
        }
        return myText;
    }

    /**
     * Looks up the string resource for a card under the current period. Only the balance,
     * remaining-balance, summary and pie cards have titles here, so any other card, or any unknown
     * period, returns an empty string.
     */
    private String getCardTitle(int card){
        String msg = "";
        switch (period){
            case FILTER_BY_DAY:
                switch (card){
                    case CARD_BALANCE:{                 msg = func.getstr(R.string.card_balance_by_day);                                break;  }
                    case CARD_BALANCE_REMAINING:{       msg = func.getstr(R.string.card_balance_remainings_by_day);                     break;  }
                    case CARD_SUMMARY_BY_CATEGORY:{     msg = func.getstr(R.string.card_summary_by_category_by_day);                    break;  }
                    case CARD_CHART_PIE:{               msg = func.getstr(R.string.card_chart_pie_by_day);                              break;  }
                }
                break;
            case FILTER_BY_WEEK:
                switch (card){
                    case CARD_BALANCE:{                 msg = func.getstr(R.string.card_balance_weekly);                                break;  }
                    case CARD_BALANCE_REMAINING:{       msg = func.getstr(R.string.card_balance_remainings_weekly);                     break;  }
                    case CARD_SUMMARY_BY_CATEGORY:{     msg = func.getstr(R.string.card_summary_by_category_weekly);                    break;  }
                    case CARD_CHART_PIE:{               msg = func.getstr(R.string.card_chart_pie_weekly);                              break;  }
                }
                break;
            case FILTER_BY_FORTNIGHT:
                switch (card){
                    case CARD_BALANCE:{                 msg = func.getstr(R.string.card_balance_biweekly);                              break;  }
                    case CARD_BALANCE_REMAINING:{       msg = func.getstr(R.string.card_balance_remainings_biweekly);                   break;  }
                    case CARD_SUMMARY_BY_CATEGORY:{     msg = func.getstr(R.string.card_summary_by_category_biweekly);                  break;  }
                    case CARD_CHART_PIE:{               msg = func.getstr(R.string.card_chart_pie_biweekly);                            break;  }
                }
                break;
            case FILTER_BY_MONTH:
                switch (card){
                    case CARD_BALANCE:{                 msg = func.getstr(R.string.card_balance_monthly);                               break;  }
                    case CARD_BALANCE_REMAINING:{       msg = func.getstr(R.string.card_balance_remainings_monthly);                    break;  }
                    case CARD_SUMMARY_BY_CATEGORY:{     msg = func.getstr(R.string.card_summary_by_category_monthly);                   break;  }
                    case CARD_CHART_PIE:{               msg = func.getstr(R.string.card_chart_pie_monthly);                             break;  }
                }
                break;
            case FILTER_BY_YEAR:
                switch (card){
                    case CARD_BALANCE:{                 msg = func.getstr(R.string.card_balance_yearly);                                break;  }
                    case CARD_BALANCE_REMAINING:{       msg = func.getstr(R.string.card_balance_remainings_yearly);                     break;  }
                    case CARD_SUMMARY_BY_CATEGORY:{     msg = func.getstr(R.string.card_summary_by_category_yearly);                    break;  }
                    case CARD_CHART_PIE:{               msg = func.getstr(R.string.card_chart_pie_yearly);                              break;  }
                }
                break;
        }
        return msg;
    }

    /**
     * Resolves a color resource through ContextCompat, which reads it correctly on old and new API
     * levels alike.
     */
    private int getColor(int idColor){
        return ContextCompat.getColor(context, idColor);
    }

    /**
     * Builds the WHERE clause for the expense rows of the selected period and accounts: the
     * account condition from the database, then one period clause, then sign='-' and the transfer
     * filter for summaries. For FILTER_BY_MONTH with month 3 the result reads: accounts AND
     * year='<year>' AND month='3' AND sign='-' followed by the transfer filter. Every period
     * clause starts with AND, so getSqlAccounts must return a complete condition. The caller
     * closes the returned cursor.
     */
    private Cursor getCursor(){
        String where;

        // SQL accounts
        where = database.getSqlAccounts() + " ";

        // Add the selected period: day, week, fortnight, month or year
        switch (period){
            // Day matching compares the whole date text, while the other periods compare the
            // separate year, week, fortnight and month columns.
            case FILTER_BY_DAY:
                where += "AND date='" + date + "'";
                break;
            case FILTER_BY_WEEK:
                where += "AND year='" + year + "' "
                        + "AND week='" + week + "'";
                break;
            case FILTER_BY_FORTNIGHT:
                where += "AND year='" + year + "' "
                        + "AND fortnight='" + biweek + "'";
                break;
            case FILTER_BY_MONTH:
                where += "AND year='" + year + "' "
                        + "AND month='" + month + "'";
                break;
            case FILTER_BY_YEAR:
                where += "AND year='" + year + "'";
                break;
        }

        // Filter transfers
        String sqlTransfers = func.getSqlTransfer("transfers_summaries");

        // Add Expenses
        where += " AND sign='-' " + sqlTransfers;

        // Get Cursor
        return database.getCursorWhere("table_movements", "*", where, "");
    }

    /**
     * Nine numbered circle backgrounds, one for each of summary rows 0 to 8; row 9, which collects
     * the remaining categories, gets no circle from this list.
     */
    private ArrayList<Integer> getListCircles(){
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.circle_shape_01);
        list.add(R.drawable.circle_shape_02);
        list.add(R.drawable.circle_shape_03);
        list.add(R.drawable.circle_shape_04);
        list.add(R.drawable.circle_shape_05);
        list.add(R.drawable.circle_shape_06);
        list.add(R.drawable.circle_shape_07);
        list.add(R.drawable.circle_shape_08);
        list.add(R.drawable.circle_shape_09);
        return list;
    }

    /**
     * Builds seven ModelFlow points, starting with today and stepping back one day at a time, each
     * holding that day's incomes and expenses summed across currencies. When all seven days total
     * exactly zero for both incomes and expenses, fixed sample values replace them and
     * isCardFlowEmpty is set so the card can show a notice over the sample chart.
     */
    private ArrayList<ModelFlow> getListFlow() {
        ArrayList<ModelFlow> modelsFlow = new ArrayList<>();
        double popularIncome = 0;
        double popularExpense = 0;

        // Get current day, month and year
        String currentDate = func.getDate();
        // Today's day, month and year are split so the loop can step back across month and year
        // boundaries without reparsing a date.
        int currentDay = func.getDayNumber(currentDate);
        int currentMonth = func.getMonthNumber(currentDate);
        int currentYear = func.getYearNumber(currentDate);

        // Get a Cursor that contains the entire list of movements
        Cursor cursorMovements = database.getCursorOrder("table_movements", "*", "");

        // Loop through the last 7 days
        for (int i=0; i<7; i++){
            double incomes=0, expenses=0;
            // Rebuilds the day as dd/MM/yyyy text to match the date column exactly; for day 5 of
            // month 3 the text starts with "05/03/".
            String dateString = func.doubleDigit(currentDay) + "/" + func.doubleDigit(currentMonth) + "/" + currentYear;
            String where = "date='" + dateString + "'";
            // The last argument is only a label made from the class name, passed along with each
            // sum; it does not change the query.
            incomes = database.getSumMultiCurrency("+", where, getClass().getSimpleName() + " (421)");
            expenses = database.getSumMultiCurrency("-", where, getClass().getSimpleName() + " (422)");
            String titleMonth = func.getShortMonthName(dateString);
            // Point labels use the unpadded day and the short month name, for example "5-"
            // followed by the short name of month 3.
            modelsFlow.add(new ModelFlow(currentDay + "-" + titleMonth, incomes, expenses));
            popularIncome = popularIncome + incomes;
            popularExpense = popularExpense + expenses;

            // Prepare things for the next cycle
            if (currentDay <= 1){     // If it is the first day, then month go back as well
                // Stepping back from day 1 moves to the previous month, or to month 12 of the
                // previous year, and the day becomes that month's last day as reported by
                // func.getLastDayOfMonth.
                if (currentMonth <= 1){     // If it is the first month, then year go back as well
                    currentMonth = 12;
                    currentYear--;
                } else {
                    currentMonth--;
                }
                currentDay = func.getLastDayOfMonth(func.doubleDigit(currentDay) + "/" +
                        func.doubleDigit(currentMonth) + "/" + currentYear);
            } else {
                currentDay--;
            }
        }
        cursorMovements.close();

        // If there is no movement on the selected interval I add the sample data
        if (popularIncome == 0 && popularExpense == 0) {
            // Exact zero is the test, so even a single income or expense in the seven days shows
            // real data with no notice.
            isCardFlowEmpty = true;
            // setValues overwrites entries 0 to 6, which all exist because the loop above always
            // adds exactly seven points.
            setValues(0, modelsFlow, 600, 150);
            setValues(1, modelsFlow, 1200, 500);
            setValues(2, modelsFlow, 850, 0);
            setValues(3, modelsFlow, 700, 550);
            setValues(4, modelsFlow, 980, 250);
            setValues(5, modelsFlow, 1110, 100);
            setValues(6, modelsFlow, 1400, 50);
        } else {
            isCardFlowEmpty = false;
        }
        return modelsFlow;
    }

    /**
     * Balance carried into the selected period: incomes minus expenses of all earlier years, plus
     * the part of the current year that comes before the period, plus
     * database.getInitialBalance(). Example for month 3: earlier years are added first, then the
     * current year's months 1 and 2, then the initial balance.
     */
    private double getRemaining() {
        double remaining = 0;
        double incomes=0, expenses=0;
        String where = "";

        // Get week, fortnight, month and year of the selected date
        int myWeek = func.getWeekNumber(date);
        // These numbers come from date rather than from the saved week, biweek, month and year
        // fields, so they describe whichever period date falls in.
        int myBiweek = func.getBiweekNumber(date);
        int myMonth = func.getMonthNumber(date);
        int myYear = func.getYearNumber(date);

        // Start-end date filter
        String startDate = "";
        String endDate = "";

        // Get incomes and expenses of last years
        where = "year<'" + myYear + "'";
        // Every period starts from the totals of all years before the selected one.
        incomes += getSum("+", where);
        expenses += getSum("-", where);

        Log.i("DATABASE_SUM", "total of last years: " + currency.format(incomes) + " - " + currency.format(expenses) + " = " + currency.format((incomes - expenses)));

        switch (period){
            // Sums from 1 January at 00:00:00 through the end of the selected day, using date_idx,
            // then subtracts the selected day itself; for the 10th of March this leaves the 1st of
            // January through the 9th of March.
            case FILTER_BY_DAY:{
                // Get values of the firsts day of year until the selected date
                startDate = func.getDateIdx("01/01/" + myYear, "00:00:00");
                endDate = func.getDateIdx(date, "23:59:59");
                where = "date='" + date + "'";
                double sumIncomesDate = getSum("+", where);
                double sumExpensesDate = getSum("-", where);
                where = "date_idx BETWEEN '" + startDate + "' AND '" + endDate + "'";
                double sumIncomesWeek = getSum("+", where);
                double sumExpensesWeek = getSum("-", where);
                // Adds the days before the selected one, not the selected day, since the card
                // shows that day's own income and expense separately.
                incomes = incomes + (sumIncomesWeek-sumIncomesDate);
                expenses = expenses + (sumExpensesWeek-sumExpensesDate);
                break;
            }
            case FILTER_BY_WEEK:{
                // Get values of the firsts day of year until the previus week
                String initialWeeks = "";
                // Builds week='1' OR ... up to the week before myWeek; weeks above 52 are never
                // listed.
                for (int i = 1; i<=52; i++){
                    if (i<myWeek){
                        initialWeeks += "week='" + i + "' OR ";
                    }
                }
                // Cuts the trailing " OR " (four characters). In week 1 the text is empty, the
                // test fails, and nothing from the current year is added.
                if (initialWeeks.length() > 4){
                    initialWeeks =  "(" + initialWeeks.substring(0, initialWeeks.length()-4) + ")";
                    incomes += getSum("+", "year=" + myYear + " AND " + initialWeeks);
                    expenses += getSum("-", "year=" + myYear + " AND " + initialWeeks);
                }
                break;
            }
            case FILTER_BY_FORTNIGHT:{
                // Get values of the firsts day of year until the previus fortnight
                where = "";
                // Same pattern for fortnights 1 to 23 before the selected one; the first fortnight
                // adds nothing.
                for (int i = 1; i<=24; i++){
                    if (i<myBiweek){
                        where += "fortnight='" + i + "' OR ";
                    }
                }
                if (where.length() > 4){
                    where =  "(" + where.substring(0, where.length()-4) + ")";
                    incomes += getSum("+", "year=" + myYear + " AND " + where);
                    expenses += getSum("-", "year=" + myYear + " AND " + where);
                }
                break;
            }
            // Same pattern for the months before the selected one; for month 1 nothing from the
            // current year is added.
            case FILTER_BY_MONTH:{
                where = "";
                for (int i = 1; i<=12; i++){
                    if (i<myMonth){
                        where += "month='" + i + "' OR ";
                    }
                }
                if (where.length() > 4){
                    where =  "(" + where.substring(0, where.length()-4) + ")";
                    incomes += getSum("+", "year='" + myYear + "' AND " + where);
                    expenses += getSum("-", "year='" + myYear + "' AND " + where);
                }
                break;
            }
            // A year period needs only the earlier years, which were added before the switch.
            case FILTER_BY_YEAR:{
                break;
            }
        }
        // Example: 300 income and 100 expense before the period plus an initial balance of 50 give
        // a remaining of 250.
        remaining = (incomes - expenses) + database.getInitialBalance();
        return remaining;
    }

    /**
     * Sums the amounts of one sign, "+" or "-", matching where, across currencies.
     */
    private double getSum(String sign, String where){
        // Filter by account
        int accountType = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);

        // Filter transfers
        String sqlTransfers = func.getSqlTransfer("transfers_summaries");

        // With all accounts selected the transfer filter is left out; otherwise it is appended
        // after a space, so where must already be a complete condition.
        if (accountType == SELECTION_ALL_ACCOUNTS){
            return database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (632)");
        } else {
            return database.getSumMultiCurrency(sign, where + " " + sqlTransfers, getClass().getSimpleName() + " (634)");
        }
    }

    /**
     * Sums one sign over the selected period and appends the transfer filter, with no account
     * clause added here. For an unknown period the condition is only the transfer filter, which
     * starts with a space.
     */
    private double getTotal(String sign){
        double total;
        String columnName = "";
        switch (period){
            case FILTER_BY_DAY:
                columnName = "date='" + date + "'";
                break;
            case FILTER_BY_WEEK:
                columnName = "year='" + year + "' AND "
                        + "week='" + week + "'";
                break;
            case FILTER_BY_FORTNIGHT:
                columnName = "year='" + year + "' AND "
                        + "fortnight='" + biweek + "'";
                break;
            case FILTER_BY_MONTH:
                columnName = "year='" + year + "' AND "
                        + "month='" + month + "'";
                break;
            case FILTER_BY_YEAR:
                columnName = "year='" + year + "'";
                break;
        }

        // Filter transfers
        String sqlTransfers = " " + func.getSqlTransfer("transfers_summaries");

        // Get Sum field
        columnName = columnName + sqlTransfers;
        // The last argument is a label made from the class name and does not change the sum.
        total = database.getSumMultiCurrency(sign, columnName, getClass().getSimpleName() + " (593)");
        return total;
    }

    /**
     * Inflates with the parent so the layout parameters apply, but with attachToRoot false because
     * RecyclerView attaches the item view itself.
     */
    private View getView(ViewGroup parent, int layoutRes) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutRes, parent, false);
    }

    /**
     * Returns true for odd values; onItemSwiped uses it to put odd fortnights on the 1st of a
     * month and even ones on the 16th.
     */
    private boolean isPrimeNumber(int val) {
        return (val %2!=0);
    }

    /**
     * Points the dashboard at today by deriving week, fortnight, month and year from
     * func.getDate() and saving them. minYear and maxYear come from the first and last years the
     * database lists in ascending order, or from the current year when it lists none.
     */
    private void resetDates(){
        date = func.getDate();
        week = func.getWeekNumber(date);
        biweek = func.getBiweekNumber(date);
        month = func.getMonthNumber(date);
        year = func.getYearNumber(date);
        // Saving here means the updateDates call inside the following update() reads today back
        // instead of an older saved date.
        saveDates(date);

        // Get minimum and maximum years
        List<String> listYears = database.getYears("ASC");
        if (listYears.isEmpty()){
            minYear = year;
            maxYear = year;
        } else {
            minYear = func.strToInt(listYears.get(0));
            maxYear = func.strToInt(listYears.get(listYears.size()-1));
        }
    }

    /**
     * Writes the shared period fields under the views_* keys together with the given date; period
     * itself is never written here. apply() updates memory at once, so an immediately following
     * updateDates sees the new values.
     */
    private void saveDates(String date){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("views_month_number", month);
        editor.putInt("views_year", year);
        editor.putInt("views_week", week);
        editor.putInt("views_biweek", biweek);
        editor.putString("views_date", date);
        editor.apply();
    }

    private static int search(String needle, ArrayList<ModelReportCategory> arrayList){
        int index = -1;
        for (int i=0; i<arrayList.size(); i++){
            ModelReportCategory model = arrayList.get(i);
            String item = model.getCategory();
            // Exact, case-sensitive comparison; the first match wins.
            if (item.equals(needle)){
                index = i;
                break;
            }
        }
        return index;
    }

    private void setCurrencyLabel(TextView textView, int textColor){
        // Get "Use original currency" preference to display the ISO code of the currency used on the label
        textView.setTextColor(textColor);
        // The currency label is shown, reading "currency used" and the ISO code, only when
        // currency.isCurrencyHidden() is true; otherwise GONE removes it from the layout.
        if (currency.isCurrencyHidden()){
            textView.setText(func.getstr(R.string.currency_used) + " " + currency.getIsoCode());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites income and expense of an existing flow point in place; number must be below the
     * list size, which getListFlow keeps at seven.
     */
    private void setValues(int number, ArrayList<ModelFlow> modelsFlow, double val1, double val2){
        ModelFlow model = modelsFlow.get(number);
        model.setIncome(val1);
        model.setExpense(val2);
    }

    // CARDS UPDATE METHODS
    private void updateBalance(HolderManager holder, int pos) {
        // Fills the balance card with the selected period's income and expense totals and their
        // difference; a tap opens reports by date. Cards whose model is not visible are left
        // unbound.
        if (mItems.get(pos).isVisible()) {
            HolderBalance viewHolder = (HolderBalance) holder;

            // Set theme and colors
            Theme theme = new Theme(context, viewHolder.cardView);
            int iconResource;
            viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            viewHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            viewHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            int cardviewTextColor = theme.getCardviewTextColor();
            viewHolder.text1.setTextColor(cardviewTextColor);
            viewHolder.text2.setTextColor(cardviewTextColor);
            viewHolder.text3.setTextColor(cardviewTextColor);
            viewHolder.textIncome.setTextColor(cardviewTextColor);
            viewHolder.textExpense.setTextColor(cardviewTextColor);
            viewHolder.textBalance.setTextColor(cardviewTextColor);
            setCurrencyLabel(viewHolder.textCurrencyUsed, theme.getRowTextDiscreteColor());

            double income = getTotal("+");
            double expense = getTotal("-");
            // Zero counts as non-negative and is shown in green; for example income 100 and
            // expense 150 give -50, shown in red.
            double balance = income - expense;

            viewHolder.textTitle.setText(getCardTitle(CARD_BALANCE));
            viewHolder.textSubTitle.setText(getCardSubtitle());
            viewHolder.textIncome.setText(currency.format(income));
            viewHolder.textExpense.setText(currency.format(expense));
            viewHolder.textBalance.setText(currency.format(balance));
            // Only tablets get icons, placed at the end of each figure by updateDrawable.
            if (isTablet) {     // This block is going to apply for tablets
                iconResource = R.drawable.small_income;
                updateDrawable(viewHolder.textIncome, iconResource);
                iconResource = R.drawable.small_expense;
                updateDrawable(viewHolder.textExpense, iconResource);
                iconResource = R.drawable.small_result;
                updateDrawable(viewHolder.textBalance, iconResource);
            }

            // A new listener is set on every bind and replaces the one left from the holder's
            // previous card.
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });

            // Change balance color
            if (balance < 0) {
                viewHolder.textBalance.setTextColor(getColor(R.color.red_900));
            } else {
                viewHolder.textBalance.setTextColor(getColor(R.color.green_900));
            }
        }
    }

    /**
     * Same layout as the balance card plus the carry-over from getRemaining; the shown balance is
     * income + remaining - expense. For example remaining 200, income 100 and expense 150 give
     * 150, shown in green.
     */
    private void updateBalanceRemainings(HolderManager holder, int pos) {

        if (mItems.get(pos).isVisible()) {
            HolderBalanceRemainings viewHolder = (HolderBalanceRemainings) holder;

            // Set theme and colors
            Theme theme = new Theme(context, viewHolder.cardView);
            int iconResource;
            viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            viewHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            viewHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            int textColor = theme.getCardviewTextColor();
            viewHolder.text1.setTextColor(textColor);
            viewHolder.text2.setTextColor(textColor);
            viewHolder.text3.setTextColor(textColor);
            viewHolder.text4.setTextColor(textColor);
            viewHolder.textIncome.setTextColor(textColor);
            viewHolder.textRemaining.setTextColor(textColor);
            viewHolder.textExpense.setTextColor(textColor);
            viewHolder.textBalance.setTextColor(textColor);
            setCurrencyLabel(viewHolder.textCurrencyUsed, theme.getRowTextDiscreteColor());

            double income = getTotal("+");

            double expense = getTotal("-");

            // getRemaining runs several sum queries, between two and six depending on the period,
            // on every bind of this card.
            double remaining = getRemaining();
            double balance = income + remaining - expense;

            viewHolder.textTitle.setText(getCardTitle(CARD_BALANCE_REMAINING));
            viewHolder.textSubTitle.setText(getCardSubtitle());
            viewHolder.textIncome.setText(currency.format(income));
            viewHolder.textRemaining.setText(currency.format(remaining));
            viewHolder.textExpense.setText(currency.format(expense));
            viewHolder.textBalance.setText(currency.format(balance));
            if (isTablet) {     // This block is going to apply for tablets
                iconResource = R.drawable.small_income;
                updateDrawable(viewHolder.textIncome, iconResource);
                // The remaining figure reuses the income icon.
                updateDrawable(viewHolder.textRemaining, iconResource);
                iconResource = R.drawable.small_expense;
                updateDrawable(viewHolder.textExpense, iconResource);
                iconResource = R.drawable.small_result;
                updateDrawable(viewHolder.textBalance, iconResource);
            }

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });

            // Change balance color
            if (balance < 0) {
                viewHolder.textBalance.setTextColor(getColor(R.color.red_900));
            } else {
                viewHolder.textBalance.setTextColor(getColor(R.color.green_900));
            }
        }
    }

    /**
     * Each button opens ActivityAddRecords after storing pager_index, 0 for income and 1 for
     * expense. The value has to be stored before startActivity so the new screen can already read
     * it.
     */
    private void updateButtonsAdd01(HolderManager holder) {

        HolderButtonsAdd01 viewHolder = (HolderButtonsAdd01) holder;

        // Set theme and colors
        Theme theme = new Theme(context, viewHolder.cardView);
        viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        viewHolder.buttonAddIncome.setTextColor(theme.getButtonTextColor());
        viewHolder.buttonAddIncome.setBackgroundResource(theme.getButtonResource());
        viewHolder.buttonAddExpense.setTextColor(theme.getButtonTextColor());
        viewHolder.buttonAddExpense.setBackgroundResource(theme.getButtonResource());

        // Add new Income
        viewHolder.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 0).apply();
                // Starts from the adapter's context with the activity as the Intent's origin, then
                // replaces the default transition with the left_in and left_out animations.
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Add new Expense
        viewHolder.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 1).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * Three text entries open ActivityAddRecords with pager_index 0 for income, 1 for expense and
     * 2 for transfer; only the card background is themed on this variant.
     */
    private void updateButtonsAdd02(HolderManager holder) {

        HolderButtonsAdd02 viewHolder = (HolderButtonsAdd02) holder;

        // Set theme and colors
        Theme theme = new Theme(context, viewHolder.cardView);
        viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Add new Income
        viewHolder.textAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 0).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Add new Expense
        viewHolder.textAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 1).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Add new Transfer
        viewHolder.textTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 2).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * Image version of the same three actions, with the same pager_index values 0, 1 and 2.
     */
    private void updateButtonsAdd03(HolderManager holder) {

        HolderButtonsAdd03 viewHolder = (HolderButtonsAdd03) holder;

        // Set theme and colors
        Theme theme = new Theme(context, viewHolder.cardView);
        viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Add new Income
        viewHolder.imageAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 0).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Add new Expense
        viewHolder.imageAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 1).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Add new Transfer
        viewHolder.imageTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 2).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * Saves each card's current list position as its index, keyed by id_card. mItems ends with the
     * CARD_EMPTY entry, so that entry is written too, with the last position.
     */
    private void updateCardviewIndex(){
        if (!mItems.isEmpty()){
            for (int i=0; i<mItems.size(); i++){
                ModelCardview model = mItems.get(i);
                // Called after each swap during a drag, so every step of a drag rewrites the index
                // of every card.
                database.setCardviewIndex(model.getIdCard(), i);
            }
        }
    }

    /**
     * Draws the period's expenses per category as a pie. The category list is built unsorted, so
     * slices follow the order in which categories first appear in the cursor. Indexes 0 to 9 each
     * get their own slice; every later category is added into slice 9, whose label becomes "...".
     * With 12 categories, slice 9 holds categories 10, 11 and 12 counted from 1.
     */
    private void updateChartPie(HolderManager holder, int pos) {

        if (mItems.get(pos).isVisible()) {
            final HolderChartPie viewHolder = (HolderChartPie) holder;

            // Set theme and colors
            Theme theme = new Theme(context, viewHolder.cardView);
            viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            viewHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            viewHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            viewHolder.textMessage.setTextColor(theme.getTextColor());
            viewHolder.textMessage.setBackgroundColor(transparentBackground);

            // Set the title of card
            viewHolder.textTitle.setText(getCardTitle(CARD_CHART_PIE));

            // Set subtitle of card
            viewHolder.textSubTitle.setText(getCardSubtitle());

            /* This will be true if there is no movements to display.
            *  This is to show a message like: "There is no movement to display." */
            boolean isEmpty = createListRowCategory(false);

            // OnClick card
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the card only plays a swing animation; this card opens no fragment.
                    YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(viewHolder.cardView);
                }
            });

            // If there is no movement to display
            if (isEmpty) {
                // With no rows the chart is hidden and the empty message swings, on every bind.
                viewHolder.layoutEmpty.setVisibility(View.VISIBLE);
                viewHolder.chartView.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(viewHolder.layoutEmpty);
            } else {
                viewHolder.chartView.setVisibility(View.VISIBLE);
                viewHolder.layoutEmpty.setVisibility(View.GONE);

                ArrayList<Entry> entries = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                for (int i=0; i<listModelReportCategory.size(); i++){

                    ModelReportCategory model = listModelReportCategory.get(i);

                    float amount = (float) model.getAmount();

                    if (i<=9){
                        entries.add(new Entry(amount, i));
                        labels.add(model.getCategory());
                    } else if (i>9){
                        // Slice 9 already exists whenever i is above 9, because indexes 0 to 9 are
                        // filled first in order.
                        Entry entry = entries.get(9);
                        entry.setVal(amount + entry.getVal());
                        entries.set(9, entry);
                        labels.set(9, "...");
                    }
                }

                PieDataSet dataset = new PieDataSet(entries, "");
                // A 2-unit gap separates slices, and a selected slice is pushed 5 units outward.
                dataset.setSliceSpace(2f);
                dataset.setSelectionShift(5f);

                // Set colors
                ArrayList<Integer> LABEL_COLORS = new Colors(context).getListColors(1);
                dataset.setColors(LABEL_COLORS);
                // Create pie data object
                PieData data = new PieData(labels, dataset);
                // Values are labelled with a percent sign through the chart library's
                // PercentFormatter.
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(11);
                data.setValueTextColor(Color.BLACK);

                viewHolder.chartView.setData(data);

                // undo all highlights
                viewHolder.chartView.highlightValues(null);

                // Set properties
                viewHolder.chartView.setRotationEnabled(false);
                viewHolder.chartView.setDrawSliceText(false);
                viewHolder.chartView.invalidate();
            }
        }
    }

    /**
     * Loads period and the date fields from preferences. Defaults are FILTER_BY_MONTH and numbers
     * derived from the saved date, or from today when no date is saved. Because every update()
     * calls this first, any field change that does not go through saveDates is lost on the next
     * update.
     */
    private void updateDates(){
        period = preferences.getInt("views_period", 3);
        // date is read before the numeric fields because each of their defaults is computed from
        // it.
        date = preferences.getString("views_date", func.getDate());
        month = preferences.getInt("views_month_number", func.getMonthNumber(date));
        week = preferences.getInt("views_week", func.getWeekNumber(date));
        biweek = preferences.getInt("views_biweek", func.getBiweekNumber(date));
        year = preferences.getInt("views_year", func.getYearNumber(date));
    }

    /**
     * Places the icon at the end of the text and clears the other three compound drawables.
     */
    private void updateDrawable(TextView textView, int iconResource) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResource, 0);
    }

    /**
     * The trailing empty card is made INVISIBLE rather than GONE, so it keeps its space in the
     * list as blank area after the last real card.
     */
    private void updateEmpty(HolderManager holder) {
        HolderEmpty viewHolder = (HolderEmpty) holder;

        // Hide card
        viewHolder.cardView.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the seven-day flow and puts a new FlowView into the card's frame; a tap opens reports
     * by date. isCardFlowEmpty is read only after getListFlow has set it in this same bind.
     */
    private void updateFlowRecentDays(HolderManager holder, int pos) {

        if (mItems.get(pos).isVisible()) {
            HolderFlowRecentDays viewHolder = (HolderFlowRecentDays) holder;

            // Set theme and colors
            Theme theme = new Theme(context, viewHolder.cardView);
            viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            viewHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            viewHolder.textTitle.setText(R.string.card_flow_recent_days);
            viewHolder.textMessage.setTextColor(theme.getTextColor());
            viewHolder.textMessage.setBackgroundColor(transparentBackground);

            // Get flowList to show the last 7 days
            ArrayList<ModelFlow> modelsFlow = getListFlow();

            // Add the FlowView to the frame
            FrameLayout frameLayout = viewHolder.frameLayout;
            frameLayout.setVisibility(View.VISIBLE);

            FlowView flowView = new FlowView(context, theme.getCardviewTextColor(),
                    theme.getCardviewBackgroundColor(), 3, modelsFlow, isCardFlowEmpty);
            // Removes any FlowView left from an earlier bind before adding the new one, so a
            // recycled holder never stacks two charts.
            Function.removeViews(frameLayout, FlowView.class);
            frameLayout.addView(flowView);

            // Change visibility for a message
            if (isCardFlowEmpty) {
                viewHolder.textMessage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textMessage.setVisibility(View.GONE);
            }

            // OnClick card
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });
        }
    }

    /**
     * Lists the newest movements of the selected accounts, up to ten, ordered by date_idx
     * descending and ignoring the selected period; a tap opens the movement list.
     */
    private void updateLastTenRecords(HolderManager holder, int pos) {

        if (mItems.get(pos).isVisible()) {
            final HolderLastTenRecords viewHolder = (HolderLastTenRecords) holder;

            // Set theme and colors
            Theme theme = new Theme(context, viewHolder.cardView);
            viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            viewHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            viewHolder.textMessage.setTextColor(theme.getTextColor());
            viewHolder.textMessage.setBackgroundColor(transparentBackground);

            // Set title
            viewHolder.textTitle.setText(R.string.card_last_ten_records);

            // Text color
            final int cardviewTextColor = theme.getCardviewTextColor();
            final int rowTextDiscreteColor = theme.getRowTextDiscreteColor();

            // OnClick card
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_MOVEMENT_LIST);
                }
            });

            // Get layouts, etc
            final ArrayList<RelativeLayout> layouts = viewHolder.listLayouts;
            final ArrayList<ImageView> images = viewHolder.listIcons;
            final ArrayList<TextView> lines1 = viewHolder.listCategories;
            final ArrayList<TextView> lines2 = viewHolder.listAmounts;
            final ArrayList<TextView> lines3 = viewHolder.listDetails;

            // Hide all
            for (RelativeLayout layout : layouts) {
                // Every row is hidden first so a recycled holder never keeps rows from its
                // previous bind when fewer records exist now.
                layout.setVisibility(View.GONE);
            }

            // Show up to ten records
            int item = 0;

            // Get the movements of the selected accounts, most recent first
            Cursor cursor = database.getCursorWhere("table_movements", "*"
                    , database.getSqlAccounts(), "date_idx DESC");

            // list should not be empty
            if (cursor.moveToFirst()) {
                // At least one movement exists, so the list is shown and the empty message hidden
                // before any row is filled.
                viewHolder.layoutList.setVisibility(View.VISIBLE);
                viewHolder.layoutEmpty.setVisibility(View.GONE);
                do {
                    // Stops after ten rows; the holder's row lists must hold at least ten entries
                    // each, since item indexes them directly.
                    if (item >= 10) {
                        break;
                    }
                    // Each row gets its own Currency set to that row's ISO code, so rows in
                    // different currencies are formatted separately; the shared currency field is
                    // not touched.
                    Currency currency;

                    // Get data
                    String account = database.getString(cursor, "account");
                    String record = database.getString(cursor, "category");
                    String detail = database.getString(cursor, "detail");
                    String sign = database.getString(cursor, "sign");
                    String isoCode = database.getString(cursor, "iso_code");
                    double amount = database.getDouble(cursor, "amount");
                    boolean isTransfer = database.getBoolean(cursor, "transfer");

                    // Get the icon of the category
                    int iconResource = database.getCategoryIcon(record, sign, account, isTransfer);

                    // Assign data
                    ImageView imageView = images.get(item);
                    TextView textView1 = lines1.get(item);
                    TextView textView2 = lines2.get(item);
                    TextView textView3 = lines3.get(item);
                    RelativeLayout relativeLayout = layouts.get(item);

                    // Show the row
                    relativeLayout.setVisibility(View.VISIBLE);

                    // Set the icon
                    imageView.setImageResource(iconResource);

                    textView1.setText(record);
                    textView1.setTextColor(cardviewTextColor);
                    textView3.setText(detail);
                    textView3.setTextColor(rowTextDiscreteColor);

                    // SET TEXT TO THE CARD
                    // Assign the style to each amount
                    int myRes = isTablet ? (sign.equals("+") ? R.drawable.small_income : R.drawable.small_expense) :
                            (sign.equals("+") ? R.drawable.xsmall_income : R.drawable.xsmall_expense);

                    // An empty stored ISO code falls back to the account's code; a null code is
                    // passed to setIsoCode unchanged.
                    if (isoCode != null && isoCode.isEmpty()){
                        isoCode = database.getISOCodeFromAccount(account);
                    }
                    currency = new Currency(context);
                    currency.setIsoCode(isoCode);
                    textView2.setText(currency.format(amount));
                    textView2.setTextColor(cardviewTextColor);

                    // Set the drawable
                    updateDrawable(textView2, myRes);

                    // Next row
                    item++;
                } while (cursor.moveToNext());
            } else {

                // Show message
                viewHolder.layoutEmpty.setVisibility(View.VISIBLE);
                viewHolder.layoutList.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(viewHolder.layoutEmpty);
            }
            // Closed on both branches, after the loop or after the empty message.
            cursor.close();
        }
    }

    /**
     * Shows the period's expense categories sorted by amount, largest first, and a tap opens
     * reports by category. Rows 0 to 8 each show the row count in a numbered circle, the name and
     * the total; every category from the tenth on is summed into row 9, labelled "...". With 12
     * categories, row 9 shows the total of the three smallest.
     */
    private void updateSummaryByCategory(HolderManager holder, int pos) {

        if (mItems.get(pos).isVisible()) {
            final HolderSummaryByCategory viewHolder = (HolderSummaryByCategory) holder;

            // Set theme, colors
            Theme theme = new Theme(context, viewHolder.cardView);
            viewHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            viewHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            viewHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            viewHolder.textMessage.setTextColor(theme.getTextColor());
            viewHolder.textMessage.setBackgroundColor(transparentBackground);
            final int cardviewTextColor = theme.getCardviewTextColor();

            // Set the title of card
            viewHolder.textTitle.setText(getCardTitle(CARD_SUMMARY_BY_CATEGORY));

            // Set subtitle of card
            viewHolder.textSubTitle.setText(getCardSubtitle());

            // Get a list of icons, the number icon, description, amount and colors
            ArrayList<Integer> icons = getListCircles();
            // Despite its name, this list holds the text views that show each category's row count
            // on its circle.
            ArrayList<TextView> lines1 = viewHolder.listColors;
            ArrayList<TextView> lines2 = viewHolder.listDescriptions;
            ArrayList<TextView> textViews = viewHolder.listAmounts;
            // Palette handed to the ChartView drawn beside the rows.
            ArrayList<Integer> listColors = new Colors(context).getListColors(4);

            // Frame where the ChartView is added
            FrameLayout frameLayout = viewHolder.frameLayout;

            // Get layouts, etc
            final ArrayList<RelativeLayout> layouts = viewHolder.listLayouts;

            // Hide all
            for (RelativeLayout layout : layouts) {
                // All rows are hidden first so a recycled holder shows only the rows filled in
                // this bind.
                layout.setVisibility(View.GONE);
            }
            int myRes;

            // This will be true if there is no movements to display.
            // This to show a message like: "There is no movement to display."
            boolean isEmpty = createListRowCategory(true);

            // OnClick card
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_CATEGORY);
                }
            });

            // If there is no movement to display
            if (isEmpty) {
                viewHolder.layoutEmpty.setVisibility(View.VISIBLE);
                viewHolder.layoutList.setVisibility(View.GONE);
                // The swing on the empty message plays only once tour_add_expense is false; an
                // unset key counts as true, so no swing plays then.
                if (!preferences.getBoolean("tour_add_expense", true)) {
                    YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(viewHolder.layoutEmpty);
                }
            } else {
                viewHolder.layoutList.setVisibility(View.VISIBLE);
                viewHolder.layoutEmpty.setVisibility(View.GONE);

                double sumPartials = 0;

                for (int i=0; i<listModelReportCategory.size(); i++){

                    ModelReportCategory model = listModelReportCategory.get(i);

                    myRes = isTablet ? R.drawable.small_expense : R.drawable.xsmall_expense;

                    // Indexes 0 to 8 fill rows 0 to 8 directly; the icons, name, amount and layout
                    // lists must all reach index 9.
                    if (i<9){
                        lines1.get(i).setText(String.valueOf(model.getCounter()));
                        // Row i takes circle i, so the first category gets circle_shape_01.
                        lines1.get(i).setBackgroundResource(icons.get(i));
                        lines2.get(i).setText(model.getCategory());
                        lines2.get(i).setTextColor(cardviewTextColor);
                        textViews.get(i).setText(currency.format(model.getAmount()));
                        updateDrawable(textViews.get(i), myRes);
                        textViews.get(i).setTextColor(cardviewTextColor);

                        // Show the row
                        layouts.get(i).setVisibility(View.VISIBLE);

                    } else if (i>=9){

                        // sumPartials grows with each extra category and row 9 is rewritten every
                        // time, so it ends holding the sum of all categories from the tenth on.
                        sumPartials += model.getAmount();
                        lines2.get(9).setText("...");
                        lines2.get(9).setTextColor(cardviewTextColor);
                        textViews.get(9).setText(currency.format(sumPartials));
                        updateDrawable(textViews.get(9), myRes);

                        textViews.get(9).setTextColor(cardviewTextColor);

                        // Show the row
                        layouts.get(9).setVisibility(View.VISIBLE);
                    }
                }

                // The ChartView receives the whole sorted list, not only the first nine rows.
                ChartView chartView = new ChartView(context, theme.getCardviewBackgroundColor(), listModelReportCategory, listColors);
                // When the holder has no frame the list is shown without a chart.
                if (frameLayout != null) {
                    Function.removeViews(frameLayout, ChartView.class);
                    frameLayout.addView(chartView);
                }
            }
        }
    }

    /**
     * Returns every card row, hidden ones included, ordered by number; unlike update() it appends
     * no empty card and does not change mItems.
     */
    public ArrayList<ModelCardview> getArrayList(){
        ArrayList<ModelCardview> listFull = new ArrayList<>();
        Cursor cursor = database.getCursorOrder("table_cardviews", "*", "number");
        if (cursor.moveToFirst()){
            do {
                boolean show = database.getBoolean(cursor, "show");
                int idCard = database.getInteger(cursor, "id_card");
                int index = database.getInteger(cursor, "number");
                ModelCardview model = new ModelCardview(idCard, index, show);
                listFull.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listFull;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * A card's id_card is its view type, so onCreateViewHolder and onBindViewHolder switch on the
     * same CARD_* constants.
     */
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getIdCard();
    }

    /**
     * Dispatches the bind by card type; an id with no case leaves the holder as it was.
     */
    @Override
    public void onBindViewHolder(HolderManager holder, int position) {
        int type = getItemViewType(position);
        switch (type){
            case CARD_BALANCE:
                updateBalance(holder, position);
                break;
            case CARD_BALANCE_REMAINING:
                updateBalanceRemainings(holder, position);
                break;
            case CARD_LAST_TEN_RECORDS:
                updateLastTenRecords(holder, position);
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                updateSummaryByCategory(holder, position);
                break;
            case CARD_EMPTY:
                updateEmpty(holder);
                break;
            case CARD_CHART_PIE:
                updateChartPie(holder, position);
                break;
            case CARD_BUTTONS_ADD_01:
                updateButtonsAdd01(holder);
                break;
            case CARD_BUTTONS_ADD_02:
                updateButtonsAdd02(holder);
                break;
            case CARD_BUTTONS_ADD_03:
                updateButtonsAdd03(holder);
                break;
            case CARD_FLOW_RECENT_DAYS:
                updateFlowRecentDays(holder, position);
                break;
        }
    }

    /**
     * Inflates the layout that matches the card id. Any id without a case here yields null, so
     * every id stored in table_cardviews must be one of the CARD_* constants.
     */
    @Override
    public HolderManager onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for an id that no case matches.
        HolderManager holder = null;

        switch (viewType) {
            case CARD_BALANCE: {
                holder = new HolderBalance(getView(parent, R.layout.card_balance));
                break;
            }
            case CARD_BALANCE_REMAINING: {
                holder = new HolderBalanceRemainings(getView(parent, R.layout.card_balance_remainings));
                break;
            }
            case CARD_LAST_TEN_RECORDS: {
                holder = new HolderLastTenRecords(getView(parent, R.layout.card_list));
                break;
            }
            case CARD_SUMMARY_BY_CATEGORY: {
                holder = new HolderSummaryByCategory(getView(parent, R.layout.card_summary_by_category));
                break;
            }
            case CARD_CHART_PIE: {
                holder = new HolderChartPie(getView(parent, R.layout.card_chart));
                break;
            }
            case CARD_FLOW_RECENT_DAYS: {
                holder = new HolderFlowRecentDays(getView(parent, R.layout.card_flow_recent_days));
                break;
            }
            case CARD_BUTTONS_ADD_01: {
                holder = new HolderButtonsAdd01(getView(parent, R.layout.card_buttons_add_01));
                break;
            }
            case CARD_BUTTONS_ADD_02: {
                holder = new HolderButtonsAdd02(getView(parent, R.layout.card_buttons_add_02));
                break;
            }
            case CARD_BUTTONS_ADD_03: {
                holder = new HolderButtonsAdd03(getView(parent, R.layout.card_buttons_add_03));
                break;
            }
            case CARD_EMPTY: {
                holder = new HolderEmpty(getView(parent, R.layout.card_empty));
                break;
            }
        }
        return holder;
    }

    /**
     * Swaps neighbouring cards during a drag, tells RecyclerView to animate the move and saves
     * every position; returning true accepts the move. A long drag arrives as a series of
     * single-place swaps.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        updateCardviewIndex();
        return true;
    }

    /**
     * A swipe shifts the selected period one step instead of removing a card: left to right goes
     * back, right to left goes forward, and neither passes minYear or maxYear. Each case rebuilds
     * date as a day inside the new period; then saveDates stores the fields and update() reloads
     * them and rebinds every card.
     */
    @Override
    public void onItemSwiped(int position, int direction) {

        int newMonth, maxDays, previewMonthMaxDays, newYear, day, newBiweek, newWeek;

        switch (period){
            // Steps one day within the month, across months and across years; the day, month and
            // year are recomputed together and written back to the fields after the branch.
            case FILTER_BY_DAY:{

                // Get day, month, year number
                newYear = year;
                newMonth = month;
                day = func.getDayNumber(date);

                // Get max days of month, etc
                maxDays = func.getMaxDayOfMonth(month, year);
                // Maximum day of the month before the selected one, used when stepping back from
                // the 1st.
                previewMonthMaxDays = func.getMaxDayOfPreviewMonth(month, year);

                // If the month is February
                if (month == 2){
                    // February's length is set here from isLeapYear, 28 or 29, whatever
                    // getMaxDayOfMonth returned.
                    maxDays = func.isLeapYear(year) ? 29 : 28;
                }

                // Backward: from the 1st of a month the date moves to the last day of the previous
                // month. From the 1st of January it moves to month 12 of the previous year only
                // when year is above minYear; otherwise the date stays where it is.
                if (direction == SWIPE_LEFT_TO_RIGHT){          // RIGHT
                    if (day > 1){     // If I can still decrease the current date
                        day = day - 1;
                    } else {
                        if (month > 1){
                            newMonth = month - 1;
                            day = previewMonthMaxDays;
                        } else if (year > minYear){
                            newYear = year - 1;
                            newMonth = 12;
                            day = previewMonthMaxDays;
                        }
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT){   // LEFT
                    // Forward: from the last day the date moves to the 1st of the next month, or
                    // to 1 January of the next year when year is below maxYear; on the last day of
                    // December in maxYear nothing changes.
                    if (day < maxDays){       // If I can still increase the current date
                        day++;
                    } else if (month < 12 || year < maxYear){
                        day = 1;
                        if (month < 12){
                            newMonth = month + 1;
                        } else if (year < maxYear){
                            newMonth = 1;
                            newYear = year + 1;
                        }
                    }
                } else {
                    // Any other direction keeps the same day.
                    day = func.getDayNumber(date);
                }

                month = newMonth;
                year = newYear;
                // Rebuilt as dd/MM/yyyy so it matches the date column used by the day queries.
                date =  func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;

                Log.i("INFORMATION", "month: " + month + ", day: " + day + ", max: " + maxDays + ", maxPreview: " + previewMonthMaxDays);
                break;
            }
            case FILTER_BY_WEEK: {

                newYear = year;
                newWeek = week;

                // At week 1 going back, the year drops by one and the week becomes the last week
                // of that year, getMaxWeeksOfYear(year - 1).
                if (direction == SWIPE_LEFT_TO_RIGHT){
                    // Backward stops at week 1 unless an earlier year is allowed.
                    if (week > 1){
                        newWeek = week - 1;
                    } else if (year > minYear){
                        newWeek = func.getMaxWeeksOfYear(year - 1);
                        newYear = year - 1;
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT){
                    // Forward wraps after func.getMaxWeeksOfYear(year) to week 1 of the next year,
                    // only while year is below maxYear.
                    if (week < func.getMaxWeeksOfYear(year)){
                        newWeek = week + 1;
                    } else if (year < maxYear){
                        newWeek = 1;
                        newYear = year + 1;
                    }
                }
                week = newWeek;
                year = newYear;
                // date becomes a day of the new week as returned by func.getWeekDate.
                date = func.getWeekDate(week, year);
                break;
            }
            case FILTER_BY_FORTNIGHT: {

                newYear = year;
                newBiweek = biweek;

                // Fortnights run from 1 to 24 each year and wrap between 1 and 24 across years,
                // within minYear..maxYear.
                if (direction == SWIPE_LEFT_TO_RIGHT){
                    if (biweek > 1){
                        newBiweek = biweek - 1;
                    } else if (year > minYear){
                        newBiweek = 24;
                        newYear = year - 1;
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT){
                    if (biweek < 24){
                        newBiweek = biweek + 1;
                    } else if (year < maxYear){
                        newBiweek = 1;
                        newYear = year + 1;
                    }
                }
                biweek = newBiweek;
                year = newYear;
                // Odd fortnight n starts on the 1st of month (n+1)/2, even n on the 16th of month
                // n/2; for example 5 gives 01/03 and 6 gives 16/03 of the year.
                if (isPrimeNumber(biweek)){
                    date = "01/" + func.doubleDigit((biweek + 1)/2) + "/" + year;
                } else {
                    date = "16/" + func.doubleDigit(biweek/2) + "/" + year;
                }
                break;
            }
            case FILTER_BY_MONTH: {

                newYear = year;
                newMonth = month;

                if (direction == SWIPE_LEFT_TO_RIGHT){
                    if (month > 1){
                        newMonth = month - 1;
                    } else if (year > minYear){
                        newMonth = 12;
                        newYear = year - 1;
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT){
                    if (month < 12){
                        newMonth = month + 1;
                    } else if (year < maxYear){
                        newMonth = 1;
                        newYear = year + 1;
                    }
                }
                month = newMonth;
                year = newYear;
                // The new month is represented by its 1st day.
                date = "01/" + func.doubleDigit(month) + "/" + year;
                break;
            }
            case FILTER_BY_YEAR: {

                newYear = year;

                if (direction == SWIPE_LEFT_TO_RIGHT){
                    if (year > minYear){
                        newYear = year - 1;
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT){
                    if (year < maxYear){
                        newYear = year + 1;
                    }
                }
                year = newYear;
                // The new year is represented by its last day.
                date = "31/12/" + year;
                break;
            }
        }
        // Saving first matters because update() reloads every period field from preferences
        // through updateDates.
        saveDates(date);
        // Rebuilds mItems and rebinds every card, so each card reruns its queries for the new
        // period.
        update();
    }

    /**
     * Rebuilds the card list: a fresh Currency, the period fields from preferences, then every row
     * of table_cardviews in number order, keeping only rows marked shown. The CARD_EMPTY card is
     * appended only when the table has at least one row, so an empty table leaves an empty list.
     */
    public void update(){

        // A fresh Currency on every rebuild lets the cards pick up any change to the currency
        // preferences.
        currency = new Currency(context);

        mItems = new ArrayList<>();

        // Get the period and the date fields
        updateDates();

        // Only SQLiteException is caught; on other failures mItems stays as the new, possibly
        // partly filled list.
        try {
            ModelCardview model;
            boolean show;
            int idCard;

            // List all cards
            Cursor cursor = database.getCursorOrder("table_cardviews", "*", "number");
            if (cursor.moveToFirst()){
                do {
                    show = database.getBoolean(cursor, "show");
                    idCard = database.getInteger(cursor, "id_card");
                    int index = database.getInteger(cursor, "number");
                    model = new ModelCardview(idCard, index, show);
                    // Hidden cards never enter mItems, so positions and the index values saved
                    // after a drag count shown cards only.
                    if (show){
                        mItems.add(model);
                    }
                } while (cursor.moveToNext());
                // Uses CARD_EMPTY as both id and index and is always added after the loop, so it
                // always comes last.
                model = new ModelCardview(CARD_EMPTY, CARD_EMPTY, true);
                mItems.add(model);
            }
            cursor.close();

            // Rebinds every card, not only the changed ones.
            notifyDataSetChanged();

        } catch (SQLiteException e){
            // On a database error notifyDataSetChanged is skipped and mItems keeps only the cards
            // read so far; the database is handed its current SQLiteDatabase and the user sees a
            // long toast asking for a restart.
            database.onDatabaseChanged(database.getSQLiteDatabase());
            Toast.makeText(context, "Restart the app", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
