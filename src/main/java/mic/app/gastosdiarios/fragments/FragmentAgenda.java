/*
 * Shows one month of movements either as a six-week calendar grid or as a per-day list, with a
 * running balance for each day. It also opens per-day detail dialogs that can edit or export the
 * rows. The month, year, view style, sign toggles and category live in shared preferences:
 * onCreateView reads them and saveChanges writes them back at the end of each update. update is
 * the refresh path. It clears the cells, recomputes each day's sums from the database through
 * readingDatabase and repaints the grid and the list. It runs from onResume and after month,
 * filter, account or edit changes. createCalendar binds the cells to the inflated layout once per
 * created view.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCalendar;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelCell;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.EditRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAgenda extends Fragment {

    /**
     * Values of calendarStyle, saved under agenda_type; STYLE_CALENDAR shows the grid, any other
     * value the per-day list.
     */
    private static final int STYLE_CALENDAR = 0;
    private static final int STYLE_LINEAR = 1;
    private static final int TEXT_SMALL = 0;
    private static final String TAG = "MY_CALENDAR";
    /**
     * Directions accepted by go; any other value leaves the month unchanged.
     */
    private static final int AGENDA_GO_LEFT = 0;
    private static final int AGENDA_GO_RIGHT = 1;
    /**
     * Targets for changeActivity. The first three are also written as pager_index for
     * ActivityAddRecords; LAST_FRAGMENT opens it without changing that value.
     */
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    private static final int LAST_FRAGMENT = 3;
    /**
     * Written under account_selection to record how the accounts were chosen.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    private SharedPreferences preferences;
    /**
     * The 42 grid cells in row order, r1c1 through r6c7, built by createCalendar and reused by
     * every update.
     */
    private List<ModelCell> listModelCell = new ArrayList<>();
    /**
     * One entry per day of the shown month, in day order; cleared by update before readingDatabase
     * fills it again.
     */
    private List<ModelCalendar> listModelCalendar = new ArrayList<>();
    /**
     * Parallel export rows: listCSV holds formatted strings, listExport the same rows as models.
     * Both are rebuilt by whichever of createDetailsFromCell or createListToExport ran last.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    private CustomDialog dialog;
    /**
     * showIncome and showExpense are the sign toggles. The two edited flags record whether a row
     * was tapped in the open detail dialog, so that closing it refreshes the month.
     */
    private boolean showIncome, showExpense, isCellEdited, isListEdited;
    private Database database;
    private TextView textMonth;
    private ImageButton imageIncome, imageExpense, imageList, imageShare;
    private ListView listBalance;
    private AdapterCalendar adapter;
    private View view;
    private Currency currency;
    private Function func;
    private Theme appTheme;
    private Context context;
    private Activity activity;
    /**
     * calendarMonth runs 1 to 12; calendarStyle is one of the STYLE constants.
     */
    private int calendarMonth, calendarYear, calendarStyle;
    /**
     * calendarSign is *, + or - as set by updateControls; calendarCategory equals the localized
     * all string when no category filter applies.
     */
    private String selectedAccount, calendarCategory, calendarMonthName, calendarSign;
    private LinearLayout layoutCalendar, layoutList, layoutProgress;
    private TextView spinnerCategories, textSelectedAccount;

    /**
     * Acts only while the fragment is attached, since it starts an activity and sets the
     * transition on it.
     */
    private void changeActivity(int fragmentToGo) {
        if (activity != null && isAdded()) {
            Intent goToActivity = null;
            switch (fragmentToGo) {
                case FRAGMENT_ADD_INCOME:
                    preferences.edit().putInt("pager_index", fragmentToGo).apply();
                    goToActivity = new Intent(activity, ActivityAddRecords.class);
                    break;
                case FRAGMENT_ADD_EXPENSE:
                    preferences.edit().putInt("pager_index", fragmentToGo).apply();
                    goToActivity = new Intent(activity, ActivityAddRecords.class);
                    break;
                case FRAGMENT_TRANSFER:
                    preferences.edit().putInt("pager_index", fragmentToGo).apply();
                    goToActivity = new Intent(activity, ActivityAddRecords.class);
                    break;
                case LAST_FRAGMENT:
                    // pager_index is left as it is, so ActivityAddRecords reads whatever page
                    // value was stored last.
                    goToActivity = new Intent(activity, ActivityAddRecords.class);
                    break;
            }
            startActivity(goToActivity);
            // Sets the slide animation for the activity just started.
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Builds one export row for a day: the day number followed by income, expense and balance
     * formatted by currency.
     */
    private String[] convertToArray(int day, double dayIncome, double dayExpense, double dayBalance) {
        return (new String[]{
                String.valueOf(day), currency.format(dayIncome),
                currency.format(dayExpense), currency.format(dayBalance)
        });
    }

    /**
     * Must run after view is inflated, because each cell's container is looked up in it by a
     * generated id.
     */
    private void createCalendar() {
        listModelCell.clear();
        // Six weeks of seven days covers any month, including one of 31 days that starts in the
        // last column. Ids are resolved by name, so a missing rXcY view gives id 0.
        for (int e = 1; e <= 6; e++)
            for (int i = 1; i <= 7; i++)
                listModelCell.add(new ModelCell(getResource("r" + e + "c" + i)));

        // Set Header
        final TextView headerText1 = appTheme.setHeaderText(R.id.h1);
        final TextView headerText2 = appTheme.setHeaderText(R.id.h2);
        final TextView headerText3 = appTheme.setHeaderText(R.id.h3);
        final TextView headerText4 = appTheme.setHeaderText(R.id.h4);
        final TextView headerText5 = appTheme.setHeaderText(R.id.h5);
        final TextView headerText6 = appTheme.setHeaderText(R.id.h6);
        final TextView headerText7 = appTheme.setHeaderText(R.id.h7);

        List<String> weekDays = func.getListFromResource(R.array.week_days);

        // With a Monday start the array is rotated by one, so index 0 moves to the seventh header;
        // this matches the column offsets used in readingDatabase.
        String weekStart = preferences.getString("week_start_day", "sunday");
        if (weekStart.equals("monday")) {
            headerText1.setText(shortDay(weekDays.get(1)));
            headerText2.setText(shortDay(weekDays.get(2)));
            headerText3.setText(shortDay(weekDays.get(3)));
            headerText4.setText(shortDay(weekDays.get(4)));
            headerText5.setText(shortDay(weekDays.get(5)));
            headerText6.setText(shortDay(weekDays.get(6)));
            headerText7.setText(shortDay(weekDays.get(0)));
        } else {
            headerText1.setText(shortDay(weekDays.get(0)));
            headerText2.setText(shortDay(weekDays.get(1)));
            headerText3.setText(shortDay(weekDays.get(2)));
            headerText4.setText(shortDay(weekDays.get(3)));
            headerText5.setText(shortDay(weekDays.get(4)));
            headerText6.setText(shortDay(weekDays.get(5)));
            headerText7.setText(shortDay(weekDays.get(6)));
        }

        // Styles the four header labels of the list view.
        appTheme.setHeaderText(R.id.head1);
        appTheme.setHeaderText(R.id.head2);
        appTheme.setHeaderText(R.id.head3);
        appTheme.setHeaderText(R.id.head4);

        // Each cell gets its own inflated cell_agenda layout. A tap opens that cell's day detail
        // with the date and balance stored by the last update.
        for (final ModelCell cell : listModelCell) {
            cell.setCellView(context, getViewGroup(cell.getId()), getViewLayout());
            cell.getLayoutCell().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDetailFromCell(cell.getDate(), cell.getBalance());
                }
            });
        }
    }

    /**
     * Returns the cursor for a cell's detail dialog and fills listCSV and listExport with the same
     * rows for export. The caller owns the returned cursor.
     */
    private Cursor createDetailsFromCell(String date) {
        listCSV.clear();
        listExport.clear();

        // The cursor opened here is closed on both paths below before another is assigned.
        Cursor cursor = database.getCursorWhere("table_movements", "*", database.getSqlAccounts(), "");
        int id = 1;
        // With at least one sign toggle on, getCursor applies the date, sign and category filters
        // and saves them for EditRecords.
        if (showIncome || showExpense) {
            cursor.close();
            cursor = getCursor(date);
            if (cursor.moveToFirst()) {
                do {
                    String dbDate = database.getString(cursor, "date"),
                            dbTime = database.getString(cursor, "time"),
                            dbAccount = database.getString(cursor, "account"),
                            dbCategory = database.getString(cursor, "category"),
                            dbSign = database.getString(cursor, "sign"),
                            dbDetail = database.getString(cursor, "detail");

                    double dbAmount = database.getDouble(cursor, "amount");
                    // Rows with sign - are negated for export, so an expense stored as 12.5 is
                    // written as -12.5.
                    if (dbSign.equals("-")) dbAmount = (dbAmount * -1);

                    // Ids count 1, 2, 3 in cursor order, which getCursor sorts by sign.
                    listCSV.add(addRow(id, dbDate, dbTime, dbAccount, dbCategory, dbAmount, dbDetail));
                    listExport.add(new ModelExport(id, dbDate, dbTime, dbAccount, dbCategory, dbDetail,
                            dbAmount, 0));
                    id++;
                } while (cursor.moveToNext());
            }
        }

        // With both toggles off, the dialog gets a cursor filtered on month='0' instead of the
        // day's rows, and the export lists stay empty.
        if (!showIncome && !showExpense) cursor.close();
        cursor = (!showIncome && !showExpense) ?
                database.getCursorWhere("table_movements", "*", "month='0'", "") : cursor;

        return cursor;
    }

    /**
     * The detail dialogs close their cursor however they are dismissed, back key and outside tap
     * included.
     */
    private void closeOnDismiss(Dialog dialog, final Cursor cursor) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cursor.close();
            }
        });
    }

    /**
     * Cuts a weekday name to its first three characters, e.g. Monday to Mon; names shorter than
     * three characters are kept whole.
     */
    private String shortDay(String day) {
        if (day.length() >= 3) {
            return day.substring(0, 3);
        } else {
            return day;
        }
    }

    /**
     * Formats one detail row for CSV: id, date, time, account, category, currency-formatted amount
     * and detail.
     */
    private String[] addRow(int id, String date, String time, String account, String category,
                            double amount, String detail) {

        String dbAmount = currency.format(amount);
        return new String[]{
                String.valueOf(id), date, time, account, category, dbAmount, detail
        };
    }

    /**
     * Rebuilds both export lists from listModelCalendar, so the month share exports the days
     * computed by the last update, one row per day.
     */
    private void createListToExport() {
        listCSV.clear();
        listExport.clear();
        for (int i = 0; i < listModelCalendar.size(); i++) {
            ModelCalendar date = listModelCalendar.get(i);

            listExport.add(new ModelExport(date.getDay(), date.getDayIncome(), date.getDayExpense(),
                    date.getDayBalance()));

            listCSV.add(convertToArray(date.getDay(), date.getDayIncome(),
                    date.getDayExpense(), date.getDayBalance()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onAttach runs before onCreateView, which passes activity to
        // CustomDialog.
        activity = getActivity();
    }

    /**
     * Detail for a grid cell. Non-PRO users only get the license dialog. The flag is reset on each
     * open, so only edits made in this dialog trigger a refresh on close.
     */
    private void dialogDetailFromCell(final String date, double dayBalance) {
        if (!func.isPRO()) {
            dialog.dialogLicenseRequired();
        } else {
            if (!activity.isFinishing()) {
                isCellEdited = false;
                final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_detail);

                final ListView listDetail = this.dialog.setListViewDialog(R.id.listDetail, 5);

                final TextView textTotal = this.dialog.setTotalText(R.id.textTotal);
                Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
                Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
                // The total starts as the day's running balance computed by readingDatabase, not
                // as the sum of the listed rows.
                textTotal.setText(currency.format(dayBalance));

                TextView textCurrencyUsed = this.dialog.setTextDialog(R.id.textCurrencyUsed);
                if (currency.isCurrencyHidden()) {
                    String textTitle = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
                    textCurrencyUsed.setText(textTitle);
                    textCurrencyUsed.setVisibility(View.VISIBLE);
                } else {
                    textCurrencyUsed.setVisibility(View.GONE);
                }

                // Builds the cursor and the export lists in one pass; closeOnDismiss below closes
                // this cursor.
                final Cursor cursor = createDetailsFromCell(date);
                final AdapterList adapter = new AdapterList(context, cursor, database, func,
                        currency, 0, true);

                listDetail.setAdapter(adapter);
                listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Any tapped row marks the month for refresh, even if the action menu is
                        // then left without a change.
                        isCellEdited = true;

                        EditRecords editRecords = new EditRecords(activity, context, view, adapter, id);
                        editRecords.setTextTotal(textTotal, "*");
                        editRecords.showMenuActions();
                    }
                });

                // With no rows there is nothing to export.
                if (cursor.getCount() == 0) {
                    buttonExport.setEnabled(false);
                }

                // Export data
                buttonExport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileShare fileShare = new FileShare(context, activity);
                        // Exports the lists filled by createDetailsFromCell rather than reading
                        // the cursor.
                        fileShare.setFileExcelAgendaDetail2(func.getCompleteDate(date),
                                listCSV, listExport);
                    }
                });

                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // update rebuilds every day's sum, so the grid reflects edits or deletions
                        // made in this dialog.
                        if (isCellEdited) {
                            update();
                        }
                        dialog.dismiss();
                    }
                });

                closeOnDismiss(dialog, cursor);

                dialog.show();
            }
        }
    }

    /**
     * Detail for a row of the per-day list. Unlike the cell version it ignores the sign and
     * category toggles, lists every movement of the date in the selected accounts and exports
     * straight from the cursor.
     */
    private void dialogDetailFromList(final String date, double dayBalance) {
        if (!func.isPRO()) {
            dialog.dialogLicenseRequired();
        } else {
            if (!activity.isFinishing()) {
                isListEdited = false;
                final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_detail);

                final ListView listDetail = this.dialog.setListViewDialog(R.id.listDetail, 5);

                final TextView textTotal = this.dialog.setTotalText(R.id.textTotal);
                Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
                Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
                textTotal.setText(currency.format(dayBalance));

                TextView textCurrencyUsed = this.dialog.setTextDialog(R.id.textCurrencyUsed);
                if (currency.isCurrencyHidden()) {
                    String textTitle = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
                    textCurrencyUsed.setText(textTitle);
                    textCurrencyUsed.setVisibility(View.VISIBLE);
                } else {
                    textCurrencyUsed.setVisibility(View.GONE);
                }

                final String where = database.getSqlAccounts() + " AND date='" + date + "'";
                // As for a cell's detail, EditRecords requeries this list with the saved clauses.
                preferences.edit().putString("sum_where", "").putString("cursor_where", where)
                        .putString("cursor_order", "").apply();
                // No ordering clause, matching the empty cursor_order saved above.
                final Cursor cursor = database.getCursorWhere("table_movements", "*", where, "");

                final AdapterList adapter = new AdapterList(context, cursor, database, func,
                        currency, 0, true);

                listDetail.setAdapter(adapter);
                listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        isListEdited = true;

                        EditRecords editRecords = new EditRecords(activity, context, view, adapter, id);
                        editRecords.setTextTotal(textTotal, "*");
                        editRecords.showMenuActions();
                    }
                });

                if (cursor.getCount() == 0) {
                    buttonExport.setEnabled(false);
                }

                // Export data
                buttonExport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileShare fileShare = new FileShare(context, activity);
                        fileShare.setFileExcelAgendaDetail1(func.getCompleteDate(date), cursor);
                    }
                });

                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the cell dialog: refresh only after a row was tapped.
                        if (isListEdited) {
                            update();
                        }
                        cursor.close();
                        dialog.dismiss();
                    }
                });

                closeOnDismiss(dialog, cursor);

                dialog.show();
            }
        }
    }

    /**
     * Lets the user tick several accounts. Each tap writes the selection to the database at once,
     * so ticks persist even before OK.
     */
    private void dialogMultiSelection() {
        if (!activity.isFinishing()) {
            final List<ModelAccounts> accountList = database.getListRowAccounts(false, false);
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_list_accounts);
            ListView listView = this.dialog.setListViewDialog(R.id.listView);
            final AdapterAccountsSelection adapterAccounts = new AdapterAccountsSelection(context, func.isTablet(), accountList);
            listView.setAdapter(adapterAccounts);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelAccounts row = accountList.get(position);
                    String account = row.getAccount();

                    if (row.isSelected()) {
                        database.unSelectAccount(account);
                        row.setSelected(false);
                    } else {
                        database.selectAccount(account);
                        row.setSelected(true);
                    }

                    accountList.set(position, row);
                    adapterAccounts.notifyDataSetChanged();
                }
            });

            this.dialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> listSelectedAccounts = database.getListSelectedAccounts();
                    // OK with nothing selected shows an attention dialog and keeps this one open;
                    // since it cannot be cancelled, at least one account must be ticked to leave.
                    if (listSelectedAccounts.isEmpty()) {
                        FragmentAgenda.this.dialog.createDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
                    } else {
                        // A single tick is saved as SELECTION_ONE_ACCOUNT, replacing the
                        // SELECTION_MULTIPLE written when the popup row was chosen.
                        if (listSelectedAccounts.size() == 1) {
                            saveAccountSelection(SELECTION_ONE_ACCOUNT);
                        }
                        // An empty name keeps the database selection and only refreshes the label
                        // and the month.
                        setAccount("");
                        dialog.dismiss();
                    }
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Builds the detail query for one date and stores its parts in preferences for EditRecords.
     * The sign comes from agenda_sign, which saveChanges wrote from calendarSign at the end of the
     * last update.
     */
    private Cursor getCursor(String date) {
        String whereString;
        String selectedSign = preferences.getString("agenda_sign", "*");
        String selectedCategory = calendarCategory;
        String allCategory = func.getstr(R.string.all);

        // Accounts
        String defaultWhere = database.getSqlAccounts() + " AND date='" + date + "'";
        whereString = defaultWhere;

        // Filters apply only when one sign is active: with sign + and category Food the clause
        // ends AND sign='+' AND category= 'Food'. A quote inside the category name is doubled for
        // the SQL literal.
        if (!selectedSign.equals("*")) {
            if (selectedCategory.equals(allCategory))
                whereString = whereString + " AND sign='" + selectedSign + "'";
            else
                whereString = whereString + " AND sign='" + selectedSign + "' AND category= '" + selectedCategory.replace("'", "''") + "'";
        }

        preferences.edit().putString("sum_where", "").apply();
        preferences.edit().putString("cursor_where", whereString).apply();
        preferences.edit().putString("cursor_order", "sign").apply();
        return database.getCursorWhere("table_movements", "*", whereString, "sign");
    }

    /**
     * Offers the categories for the first selected account and the current sign; an empty list
     * opens the create-categories dialog instead.
     */
    private void getListCategories() {
        final String account = database.getFirstSelectedAccount();
        final List<ModelCategories> categoryList = database.getListRowCategories(calendarCategory, calendarSign, account, true);
        if (!categoryList.isEmpty()) {
            if (!activity.isFinishing()) {
                final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
                ListView listOptions = dialog.setListViewDialog(R.id.listView);

                AdapterCategoriesSelection selectionAdapter = new AdapterCategoriesSelection(context, func.isTablet(), categoryList);
                listOptions.setAdapter(selectionAdapter);
                listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ModelCategories row = categoryList.get(position);
                        // The chosen category becomes the filter for daily sums; update recomputes
                        // them, though updateControls resets it to all when both signs are on.
                        calendarCategory = row.getCategory();
                        spinnerCategories.setText(calendarCategory);
                        update();
                        dialogList.dismiss();
                    }
                });
                dialogList.show();
            }
        } else {
            dialog.dialogCreateCategories(selectedAccount);
        }
    }

    private void getListMonths() {
        String current = textMonth.getText().toString();
        if (!activity.isFinishing()) {
            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> months = getMonths();
            ListView listOptions = func.createListToChoose(dialogList, current, months);

            listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are 0-based and months 1-based, so tapping the first name sets
                    // month 1; the year is kept.
                    calendarMonth = position + 1;
                    calendarMonthName = months.get(position);
                    textMonth.setText(calendarMonthName + ", " + calendarYear);
                    update();
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        }
    }

    /**
     * Copies the months resource into a mutable list; index 0 is month 1.
     */
    private ArrayList<String> getMonths() {
        String[] monthsArray = getResources().getStringArray(R.array.months);
        ArrayList<String> listMonths = new ArrayList<>();
        Collections.addAll(listMonths, monthsArray);
        return listMonths;
    }

    /**
     * Opening balance for the shown month: all income minus expense before it, plus the initial
     * balance. Years before calendarYear are summed whole, then months 1 to calendarMonth-1 of the
     * current year. For April this adds months 1, 2 and 3; for January it adds no month. No
     * category filter applies here.
     */
    private double getRemaining() {
        double remaining = 0;
        double remainingIncome = 0;
        double remainingExpense = 0;
        // Years come back as strings; each one is tested against calendarYear, so their order does
        // not change the sum.
        List<String> listYears = database.getYears("DESC");
        if (listYears.size() > 0) {
            for (int i = 0; i < listYears.size(); i++) {
                int recYear = func.strToInt(listYears.get(i));
                if (recYear < calendarYear) {
                    remainingIncome += getSum("+", "year='" + recYear + "'");
                    remainingExpense += getSum("-", "year='" + recYear + "'");
                }
            }
        }

        for (int i = 1; i <= 12; i++) {
            if (i < calendarMonth) {
                remainingIncome += getSum("+", "year='" + calendarYear + "' AND month='" + i + "'");
                remainingExpense += getSum("-", "year='" + calendarYear + "' AND month='" + i + "'");
            }
        }

        remaining = (remainingIncome - remainingExpense) + database.getInitialBalance();
        return remaining;
    }

    /**
     * Looks up a view id by its resource name; Resources.getIdentifier returns 0 when the name
     * does not exist.
     */
    private int getResource(String idString) {
        return context.getResources().getIdentifier(idString, "id", context.getPackageName());
    }

    /**
     * Daily where clause: the date, plus a category filter with quotes doubled unless the category
     * is all.
     */
    private String getSql(String date) {
        String where = "date='" + date + "'";
        if (!calendarCategory.equals(func.getstr(R.string.all)))
            where = where + " AND category='" + calendarCategory.replace("'", "''") + "'";
        return where;
    }

    /**
     * Sums one sign over the where clause across currencies; the last argument is a caller label
     * built from the class name.
     */
    private double getSum(String sign, String where) {
        return database.getSumMultiCurrency(sign, where, this.getClass().getSimpleName() + " (664)");
    }

    /**
     * Reads from view, so it works only after onCreateView has inflated the layout.
     */
    private ViewGroup getViewGroup(int id) {
        return ((ViewGroup) view.findViewById(id));
    }

    /**
     * Inflates a fresh cell layout with no parent on each call; createCalendar calls it once per
     * cell.
     */
    private View getViewLayout() {
        return activity.getLayoutInflater().inflate(R.layout.cell_agenda, null);
    }

    /**
     * Steps one month and refreshes, wrapping the year: left from month 1 gives month 12 of the
     * previous year, and right from 12 gives month 1 of the next.
     */
    private void go(int move) {
        if (move == AGENDA_GO_LEFT) {
            if (calendarMonth > 1) {
                calendarMonth--;
            } else {
                calendarMonth = 12;
                calendarYear--;
            }
            update();
        }

        if (move == AGENDA_GO_RIGHT) {
            if (calendarMonth < 12) {
                calendarMonth++;
            } else {
                calendarMonth = 1;
                calendarYear++;
            }
            update();
        }
    }

    /**
     * Fills the grid and listModelCalendar for calendarMonth and calendarYear with each day's
     * income, expense and running balance. Calendar months are 0-based, hence thisMonth is
     * calendarMonth - 1.
     */
    private void readingDatabase() {
        final Calendar c = Calendar.getInstance();
        final int thisMonth = calendarMonth - 1;
        final int thisYear = calendarYear;
        // Today's date is read before c is moved to the shown month, for the today highlight.
        final int today = c.get(Calendar.DAY_OF_MONTH);
        final int currentMonth = c.get(Calendar.MONTH);
        final int currentYear = c.get(Calendar.YEAR);

        c.set(thisYear, thisMonth, 1);
        // Days in the shown month, e.g. 28 or 29 for February depending on the year.
        final int totalDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        final int firstDay = c.get(Calendar.DAY_OF_WEEK);
        int start = 1;

        // Change week start
        String weekStart = preferences.getString("week_start_day", "sunday");
        if (weekStart.equals("monday")) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            // start shifts which cell gets day 1, since cell i is used once i + start >= firstDay.
            // With a Sunday start (start 1), a month beginning on Wednesday (4) puts day 1 in cell
            // 3. With a Monday start, Wednesday gives start 2 and day 1 in cell 2. A month
            // beginning on Sunday gives -5, so day 1 lands in cell 6, the last column.
            start = (firstDay == 1) ? -5 : 2;
        }

        // The running balance begins with everything before the month, so each day shows its
        // closing balance. With 100 carried in and day 1 having income 20 and expense 5, day 1
        // shows 115 and day 2 starts from 115.
        double previousAmount = getRemaining();
        int calendarDay = 1;
        for (int i = 0; i < listModelCell.size(); i++) {
            ModelCell cell = listModelCell.get(i);
            if (i + start >= firstDay) {
                // Cells after the last day keep the state update cleared them to.
                if (calendarDay <= totalDays) {
                    String completeDate = func.doubleDigit(calendarDay) + "/" + func.doubleDigit(thisMonth + 1) + "/" + thisYear;
                    double income = getSum("+", getSql(completeDate));
                    double expense = getSum("-", getSql(completeDate));
                    double balance = (previousAmount + income) - expense;
                    previousAmount = balance;

                    // Moves c to this day only to test for Sunday.
                    c.set(thisYear, thisMonth, calendarDay);

                    cell.setCellData(completeDate, calendarDay, income, expense, balance);
                    cell.setCalendarDay(true);
                    if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) cell.setSunday(true);
                    if (calendarDay == today && thisMonth == currentMonth && thisYear == currentYear)
                        cell.setToday(true);

                    // The day argument is 0 here; updateCalendar numbers the entries afterwards.
                    listModelCalendar.add(new ModelCalendar(selectedAccount, calendarCategory, completeDate,
                            0, thisMonth, thisYear, income, expense, balance));

                    // adapter is the one built by the previous updateCalendar; a new one replaces
                    // it after this loop.
                    if (this.adapter != null)
                        this.adapter.notifyDataSetChanged();
                    calendarDay++;
                }
            }
        }
    }

    /**
     * Stores one of the SELECTION constants under account_selection.
     */
    private void saveAccountSelection(int selection) {
        preferences.edit().putInt("account_selection", selection).apply();
    }

    /**
     * Writes the view state under the keys onCreateView reads, so the month, style and filters are
     * restored when the view is built again.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("agenda_number_month", calendarMonth);
        editor.putInt("agenda_number_year", calendarYear);
        editor.putString("agenda_name_month", calendarMonthName);
        editor.putString("agenda_sign", calendarSign);
        editor.putInt("agenda_type", calendarStyle);
        editor.putBoolean("agenda_show_expense", showExpense);
        editor.putBoolean("agenda_show_income", showIncome);
        editor.putString("agenda_category", calendarCategory);
        editor.apply();
    }

    /**
     * A non-empty name makes that account the only one selected and rebuilds currency; an empty
     * name just rereads the current selection. Either way the label and the month are refreshed.
     */
    private void setAccount(String account) {
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
            currency = new Currency(context);
        }
        selectedAccount = func.getSelectedAccounts(database);
        setTextSelectedAccount(selectedAccount);
        update();
    }

    /**
     * Labels at least getMaxLength long are cut to that length and given an ellipsis. With 10,
     * 'Savings account' becomes 'Savings ac...', and a name of exactly 10 characters keeps all of
     * them and still gains '...'.
     */
    private void setTextSelectedAccount(String account) {
        if (account.length() >= func.getMaxLength()) {
            account = account.substring(0, func.getMaxLength()) + "...";
            textSelectedAccount.setText(account);
        } else {
            textSelectedAccount.setText(account);
        }
    }

    /**
     * Passes the same pair to every cell; updateControls chooses the values by which sign is on.
     */
    private void show(int showIncome, int showExpense) {
        for (ModelCell cell : listModelCell) {
            cell.showIncome(showIncome);
            cell.showExpense(showExpense);
        }
    }

    private void showPopupAccounts(View anchorView) {
        final List<ModelAccounts> accountList = func.getListRowAccounts(database);
        final PopupWindow popupWindow = dialog.buildPopupWindow(anchorView);

        ListView listOptions = new ListView(context);
        AdapterAccountsSelection selectionAdapter = new AdapterAccountsSelection(context, func.isTablet(), accountList);
        listOptions.setAdapter(selectionAdapter);
        listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (position == accountList.size() - 1) {
                    saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                    database.selectAllAccounts();
                    setAccount("");
                } else if (position == accountList.size() - 2) {
                    saveAccountSelection(SELECTION_MULTIPLE);
                    dialogMultiSelection();
                } else {
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                    ModelAccounts row = accountList.get(position);
                    String account = row.getAccount();
                    setAccount(account);
                }
            }
        });
        dialog.displayPopup(popupWindow, anchorView, listOptions);
    }

    /**
     * Order matters here. Cells and the per-day list are cleared first, otherwise readingDatabase
     * would append a second month to listModelCalendar. updateControls sets calendarSign before
     * saveChanges writes it, and getCursor later reads that saved sign. It also runs before
     * readingDatabase, since showing both signs resets the category the days are summed by.
     */
    private void update() {
        // The progress layout is shown while the sums are read.
        layoutCalendar.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);

        for (ModelCell cell : listModelCell) cell.clear();
        listModelCalendar.clear();

        updateNameMonth();
        updateControls();
        readingDatabase();

        layoutCalendar.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);

        updateCalendar();
        // Runs again because layoutCalendar was made visible above whatever the style; in list
        // style this call hides it again.
        updateControls();

        saveChanges();
    }

    /**
     * Paints each cell from the data readingDatabase stored. Day cells get normal, then Sunday,
     * then today styling, so the today style is applied last; other cells are blanked.
     */
    private void updateCalendar() {
        for (ModelCell cell : listModelCell) {
            if (cell.isCalendarDay()) {
                cell.setCellNormal();
                if (cell.isSunday()) cell.setCellSunday();
                if (cell.isToday()) cell.setCellToday();

                String day = String.valueOf(cell.getDay()), dayExpense = "",
                        dayIncome = "";

                // Zero amounts show as empty text, while the balance is always shown, including
                // zero or negative.
                if (cell.getIncome() > 0) dayIncome = currency.format(cell.getIncome());
                if (cell.getExpense() > 0) dayExpense = currency.format(cell.getExpense());

                String dayBalance = currency.format(cell.getBalance());
                cell.updateCellData(day, dayIncome, dayExpense, dayBalance);
            } else {
                cell.setCellUnused();
                cell.updateCellData("", "", "", "");
            }
        }

        // Entries were added one per day in order, so position i is day i+1; this sets the day the
        // list adapter shows.
        for (int i = 0; i < listModelCalendar.size(); i++) {
            ModelCalendar c = listModelCalendar.get(i);
            c.setDay(i + 1);
            listModelCalendar.set(i, c);
        }

        // A new adapter is set on every update rather than refreshing the old one.
        adapter = new AdapterCalendar(context, func, currency, listModelCalendar);
        listBalance.setAdapter(adapter);
    }

    /**
     * Sets control state from showIncome, showExpense and calendarStyle, and derives calendarSign:
     * * for both or neither, + for income only, - for expense only. The category picker is enabled
     * only when exactly one sign is on.
     */
    private void updateControls() {
        calendarSign = "*";
        imageIncome.setImageResource(R.drawable.simple_income_white);
        imageExpense.setImageResource(R.drawable.simple_expense_white);
        spinnerCategories.setText(calendarCategory);
        spinnerCategories.setEnabled(false);

        // Grid and list share the same data; the style only switches which layout and toolbar
        // buttons are visible.
        if (calendarStyle == STYLE_CALENDAR) {
            imageList.setImageResource(R.drawable.simple_agenda_list_white);
            layoutList.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.VISIBLE);
            imageShare.setVisibility(View.GONE);
            imageIncome.setVisibility(View.VISIBLE);
            imageExpense.setVisibility(View.VISIBLE);
            spinnerCategories.setVisibility(View.VISIBLE);
        } else {
            imageList.setImageResource(R.drawable.simple_agenda_white);
            layoutList.setVisibility(View.VISIBLE);
            layoutCalendar.setVisibility(View.GONE);
            spinnerCategories.setVisibility(View.INVISIBLE);
            imageShare.setVisibility(View.VISIBLE);
            imageIncome.setVisibility(View.INVISIBLE);
            imageExpense.setVisibility(View.INVISIBLE);
        }

        int textColor = appTheme.getTextColor();
        appTheme.changeDrawableColor(imageList, textColor);
        appTheme.changeDrawableColor(imageShare, textColor);
        appTheme.changeDrawableColor(imageIncome, textColor);
        appTheme.changeDrawableColor(imageExpense, textColor);

        // With both signs on, the category is forced back to all, so readingDatabase sums every
        // category.
        if (showIncome && showExpense) {
            calendarCategory = func.getstr(R.string.all);
            spinnerCategories.setText(calendarCategory);
            imageIncome.setImageResource(R.drawable.simple_income_enabled);
            imageExpense.setImageResource(R.drawable.simple_expense_enabled);
            show(0, 0);
        } else {
            // At most one of these two branches runs, since both flags true took the branch above.
            if (showIncome) {
                calendarSign = "+";
                imageIncome.setImageResource(R.drawable.simple_income_enabled);
                spinnerCategories.setEnabled(true);
                show(0, 4);
            }
            if (showExpense) {
                calendarSign = "-";
                imageExpense.setImageResource(R.drawable.simple_expense_enabled);
                spinnerCategories.setEnabled(true);
                show(4, 0);
            }
        }
    }

    /**
     * Label is the month name from the 0-based months array, a comma and the year; a month outside
     * 1 to 12 leaves the label empty.
     */
    private void updateNameMonth() {
        String month = "";
        if (calendarMonth >= 1 && calendarMonth <= 12) {
            month = func.getElementFromResource(calendarMonth - 1, R.array.months) + ", " + calendarYear;
        }
        Log.i(TAG, "month: " + month);
        textMonth.setText(month);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The instance is retained across configuration changes. container supplies the context,
        // so it must not be null.
        setRetainInstance(true);
        view = inflater.inflate(R.layout.fragment_agenda, container, false);
        context = container.getContext();

        currency = new Currency(context);
        // func and several buttons are static fields of ActivityMain, so that activity must have
        // set them before this runs.
        func = ActivityMain.func;
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        database = new Database(context);
        selectedAccount = func.getSelectedAccounts(database);
        preferences = func.getSharedPreferences();

        // GET SHARED PREFERENCE
        calendarMonthName = preferences.getString("agenda_name_month",
                func.getMonthName(func.getDate()));
        calendarMonth = preferences.getInt("agenda_number_month",
                func.getMonthNumber(func.getDate()));
        calendarYear = preferences.getInt("agenda_number_year",
                func.getYearNumber(func.getDate()));
        calendarSign = preferences.getString("agenda_sign", "*");
        calendarStyle = preferences.getInt("agenda_type", 0);
        showExpense = preferences.getBoolean("agenda_show_expense", true);
        showIncome = preferences.getBoolean("agenda_show_income", true);
        calendarCategory = preferences.getString("agenda_category", func.getstr(R.string.all));

        preferences.edit().putString("first_date", "").apply();
        preferences.edit().putString("last_date", "").apply();


        // AppBar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.getMenu().clear();

        // The account button belongs to ActivityMain; setting the listener here replaces the
        // previous one, so the popup serves this fragment.
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });

        textSelectedAccount = appTheme.setTextView(R.id.textSelectedAccount);
        setTextSelectedAccount(selectedAccount);
        appTheme.setLayoutMain(R.id.layoutMain);

        layoutCalendar = view.findViewById(R.id.layoutCalendar);
        layoutList = view.findViewById(R.id.layoutList);
        layoutProgress = view.findViewById(R.id.layoutProgress);

        listBalance = appTheme.setListView(R.id.listBalances, 5);
        listBalance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions match listModelCalendar, which backs the adapter set in
                // updateCalendar.
                ModelCalendar balance = listModelCalendar.get(position);
                dialogDetailFromList(balance.getDate(), balance.getDayBalance());
            }
        });

        ImageButton imageLeft = appTheme.setImageButtonCell(R.id.buttonLeft);
        ImageButton imageRight = appTheme.setImageButtonCell(R.id.buttonRight);
        textMonth = appTheme.setCellSunday(R.id.textMonth);
        imageList = appTheme.setImageButtonToolbar(R.id.imageList);
        imageShare = appTheme.setImageButtonToolbar(R.id.imageShare);
        imageIncome = appTheme.setImageButtonToolbar(R.id.imageIncome);
        imageExpense = appTheme.setImageButtonToolbar(R.id.imageExpense);
        spinnerCategories = appTheme.setSpinner(R.id.spinnerCategories);

        imageList.setImageResource(R.drawable.simple_agenda_list_white);
        imageShare.setImageResource(R.drawable.simple_share_white);
        spinnerCategories.setText(calendarCategory);

        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(AGENDA_GO_LEFT);
            }
        });

        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(AGENDA_GO_RIGHT);
            }
        });

        textMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListMonths();
            }
        });

        imageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching style only changes visibility and saves it; no data is read again.
                if (calendarStyle == STYLE_CALENDAR) calendarStyle = STYLE_LINEAR;
                else calendarStyle = STYLE_CALENDAR;
                updateControls();
                saveChanges();
            }
        });

        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exports the month table built from the last update's days, titled with the month
                // label.
                if (func.isPRO()) {
                    createListToExport();
                    FileShare fileShare = new FileShare(context, activity);
                    fileShare.setFileExcelFromAgenda(textMonth.getText().toString(), listCSV, listExport);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        imageIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling a sign recomputes the month, since it changes the sign and category
                // used for the sums.
                showIncome = !showIncome;
                update();
            }
        });

        imageExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpense = !showExpense;
                update();
            }
        });

        spinnerCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCategories();
            }
        });

        // Cells are created here but stay empty until onResume calls update.
        createCalendar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the fragment is resumed, which also picks up records added in
        // ActivityAddRecords.
        update();
        new SetAnalytics(context, activity, getClass().getSimpleName());

        // floating_button picks the add layout: 1 wires the single button to
        // changeActivity(LAST_FRAGMENT), 2 wires three separate buttons; other values set no
        // listener here.
        int floatingButton = preferences.getInt("floating_button", 1);
        if (floatingButton == 1) {
            ActivityMain.floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the action menu before leaving for the add screen.
                    ActivityMain.actionMenu.close(true);
                    changeActivity(LAST_FRAGMENT);
                }
            });
        }
        if (floatingButton == 2) {
            ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_INCOME);
                }
            });

            ActivityMain.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_EXPENSE);
                }
            });

            ActivityMain.buttonTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_TRANSFER);
                }
            });
        }
    }
}
