/*
 * Lists the saved budgets and works out how much has been spent against each one in a chosen month
 * and year. It also lets the user add, edit, delete and inspect budgets through dialogs. The arrow
 * buttons and the month picker change month and year, save them to shared preferences and start
 * asyncUpdate. That task takes each budget row, builds a SQL filter in getWhere from the row's
 * period, account and category, sums the matching movements across all accounts in
 * getSumMultiCurrency, stores the total with setTotalSpent, and then requeries the list. The edit
 * dialog shares state with saveBudget through fields, so editBudget must run before saveBudget.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterBudgets;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.EditRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentBudgets extends Fragment {

    /**
     * Period codes stored in a budget's period column. Each value is also an index into the period
     * names from R.array.reports_03, so a new budget, which defaults to BUDGET_BY_MONTH, shows the
     * name at index 4.
     */
    private final static int BUDGET_BY_DAY = 0;
    private final static int BUDGET_BY_PERIOD = 1;
    private final static int BUDGET_BY_WEEK = 2;
    private final static int BUDGET_BY_BIWEEK = 3;
    private final static int BUDGET_BY_MONTH = 4;
    private final static int BUDGET_BY_YEAR = 5;

    /**
     * Directions passed to go(): left steps one month back and right steps one month forward.
     */
    private static final int BUDGET_GO_LEFT = 0;
    private static final int BUDGET_GO_RIGHT = 1;

    /**
     * Positions in the action menu built by showMenuActions, compared against the clicked row
     * index.
     */
    private static final int BUDGET_EDIT = 0;
    private static final int BUDGET_DELETE = 1;
    private static final int BUDGET_DETAILS = 2;

    private static final int TEXT_SMALL = 0;

    private static final int SHAKE_ANIMATION_DELAY = 1500;

    private Function func;
    private CustomDialog dialog;
    private Database database;
    private Context context;
    private Activity activity;

    /**
     * Set and cleared both by the background task and on the UI thread in onPostExecute, so a run
     * that finds it set skips the recalculation.
     */
    private boolean isWorking = false;
    /**
     * Becomes true once any movement in the detail dialog is opened for editing; closing the
     * dialog then triggers a recalculation.
     */
    private boolean isEdited;

    private SharedPreferences preferences;

    private AdapterBudgets adapter;
    private ListView listBudgets;
    private LinearLayout layoutProgress;

    private TextView spinnerAccount, spinnerCategory, spinnerPeriod;
    private TextView textMonth;
    private EditText editBudget;
    /**
     * Cursor behind the budget list. editBudget(false) and dialogDetail read their row from it
     * without moving it. updateAdapter replaces it and hands the old one to changeCursor.
     */
    private Cursor cursor;

    /**
     * Account shown in the edit dialog. It starts as the first selected account and is overwritten
     * when an existing budget is opened or another account is picked, so a new budget starts with
     * the last value used.
     */
    private String accountBudget;
    private String nameMonth;
    private RelativeLayout layoutCategory;
    private ArrayList<String> listPeriods;
    /**
     * pointer is the _id of the budget being edited or deleted, or 0 for a new one. period is the
     * code chosen in the edit dialog. month (1 to 12) and year drive every query in getWhere.
     */
    private int pointer, period, month, year;
    private ImageView imageAccount, imageCategory;

    private static final String TAG = "FRAGMENT_BUDGETS";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
        // Called to have the fragment instantiate its user interface view.
        setRetainInstance(true);
        View root;
        root = inflater.inflate(R.layout.fragment_budgets, container, false);

        // Init objects
        func = ActivityMain.func;
        // Context comes from the parent view group instead of the activity saved in onAttach.
        context = container.getContext();
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
        accountBudget = database.getFirstSelectedAccount();
        // Month and year restore the last values saved by saveChanges, and fall back to today's
        // month and year the first time.
        month = preferences.getInt("budget_number_month", func.getMonthNumber(func.getDate()));
        year = preferences.getInt("budget_number_year", func.getYearNumber(func.getDate()));

        // Customize graphical elements from the application theme
        Theme theme;
        theme = new Theme(context, root);
        theme.setRelativeLayout(R.id.relativeLayoutMain);

        layoutProgress = root.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);

        ImageButton buttonLeft = theme.setImageButtonCell(R.id.buttonLeft);
        ImageButton buttonRight = theme.setImageButtonCell(R.id.buttonRight);
        textMonth = theme.setCellSunday(R.id.textMonth);
        updateNameMonth();
        // Period names indexed by the BUDGET_BY_* codes, used by the period picker.
        listPeriods = func.getListFromResource(R.array.reports_03);

        // Set lists
        cursor = getBudgetsCursor();
        // The list is ordered by category, while readingDatabase walks the budgets by _id.
        adapter = new AdapterBudgets(context, cursor, database, func);
        listBudgets = theme.setListView(R.id.listBudgets, 5);
        listBudgets.setAdapter(adapter);

        // Floating action button Add
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (func.isPRO()) {
                    editBudget(true);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        // Item click
        listBudgets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (func.isPRO()) {
                    showMenuActions(v, id);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                go(BUDGET_GO_LEFT);
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                go(BUDGET_GO_RIGHT);
            }
        });
        textMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListMonths();
            }
        });

        // The first recalculation hides the list behind the progress layout until every total has
        // been refreshed.
        new asyncUpdate().execute();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    ///////////////////////////////////////////////////////////
    // LOCAL METHODS ////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    private void deleteBudget(final View v) {
        if (!activity.isFinishing()) {
            final Dialog dialogConfirm;
            dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            textBody.setText(R.string.message_question_01);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    database.delete("table_budgets", "_id='" + pointer + "'");
                    func.toast(R.string.message_toast_02);
                    dialogConfirm.dismiss();
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    v.startAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            updateAdapter();
                        }
                    }, func.getAnimationDelay());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogConfirm.dismiss();
                }
            });
            dialogConfirm.show();
        }
    }

    /**
     * Shows the movements that make up the current row's total. It uses the same getWhere filter
     * that readingDatabase sums, ordered by date_idx, so the list matches the stored spent amount
     * for the selected month and year.
     */
    private void dialogDetail() {
        if (!activity.isFinishing()) {
            isEdited = false;

            Currency currency = new Currency(context);
            double amount = database.getDouble(cursor, "amount");
            String account = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            int period = database.getInteger(cursor, "period");
            // getWhere also overwrites the stored sum_where, cursor_where and cursor_order
            // preferences with this budget's filter.
            String where = getWhere(account, category, period);
            final Cursor cursorDetail = database.getCursorWhere("table_movements", "*", where, "date_idx");

            // This local dialog hides the field of the same name, so the CustomDialog helper is
            // reached through this.dialog inside this method.
            final Dialog dialog;
            dialog = this.dialog.buildDialog(R.layout.dialog_list_detail);
            ListView listDetail = this.dialog.setListViewDialog(R.id.listDetail, 5);
            final TextView textTotal = this.dialog.setTotalText(R.id.textTotal);
            // The header starts from the row's amount column, and each EditRecords opened from the
            // list gets this text view to adjust with the "-" sign.
            textTotal.setText(currency.format(amount));
            Button buttonExport = this.dialog.setButtonDialog(R.id.buttonExport);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonClose);
            TextView textCurrency = this.dialog.setTextDialog(R.id.textCurrencyUsed);

            if (currency.isCurrencyHidden()) {
                String used = func.getstr(R.string.currency_used);
                textCurrency.setText(used + " " + currency.getIsoCode());
                textCurrency.setVisibility(View.VISIBLE);
            } else {
                textCurrency.setVisibility(View.GONE);
            }

            final AdapterList adapter;
            adapter = new AdapterList(context, cursorDetail, database, func, currency, 0, true);
            listDetail.setAdapter(adapter);
            listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    isEdited = true;
                    EditRecords app = new EditRecords(activity, context, v, adapter, id);
                    app.setTextTotal(textTotal, "-");
                    app.showMenuActions();
                }
            });
            buttonExport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileShare share = new FileShare(context, activity);
                    share.setFileExcelFromMovementList(adapter.getCursor());
                }
            });
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The detail cursor is closed only through the Close button.
                    cursorDetail.close();
                    dialog.dismiss();
                    if (isEdited) {
                        new asyncUpdate().execute();
                    }
                }
            });
            dialog.show();

            // An empty result still opens the dialog but lays an attention message over it and
            // disables export, since there is nothing to write.
            if (cursorDetail.getCount() == 0) {
                this.dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
                buttonExport.setEnabled(false);
            }
        }
    }

    /**
     * Builds the add/edit dialog and loads it either with defaults (isNew) or with the current
     * cursor row. The dialog's views are kept in fields because the pickers and saveBudget read
     * and change them after this method returns.
     */
    private void editBudget(boolean isNew) {
        if (!activity.isFinishing()) {
            final Dialog dialogEdit = dialog.buildDialog(R.layout.dialog_edit_budget);
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);

            imageAccount = dialogEdit.findViewById(R.id.imageAccount);
            imageCategory = dialogEdit.findViewById(R.id.imageCategory);
            // The text watcher receives the Save button, tying the button's enabled state to the
            // amount field.
            editBudget = dialog.setEditDialog(R.id.editAmount);
            spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
            spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);
            layoutCategory = dialogEdit.findViewById(R.id.layoutCategory);

            LinearLayout layoutDate = dialogEdit.findViewById(R.id.layoutDate);
            layoutDate.setVisibility(View.GONE);

            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            final List<String> listFromResource = func.getListFromResource(R.array.reports_03);

            editBudget.addTextChangedListener(func.getWatcher(editBudget, buttonSave));

            if (isNew) {
                // Set default view of budget
                pointer = 0;
                period = BUDGET_BY_MONTH;
                textTitle.setText(R.string.budget_new);
                editBudget.setText("");
                spinnerAccount.setText(accountBudget);
                spinnerCategory.setText(R.string.spinner_category);
                // The category shows a placeholder text that saveBudget rejects until a real
                // category is chosen.
                spinnerPeriod.setText(listFromResource.get(period));
                imageAccount.setImageResource(database.getAccountIcon(accountBudget));
                imageCategory.setImageResource(R.drawable.cat_symbol_10);
                buttonSave.setEnabled(false);
            } else {
                // Reading data of selected budget
                accountBudget = database.getString(cursor, "account");
                String categoryBudget = database.getString(cursor, "category");
                period = database.getInteger(cursor, "period");
                String budget = database.getString(cursor, "budget");
                int resourceCategory = database.getCategoryIcon(categoryBudget, "-", accountBudget, false);
                int resourceAccount = database.getAccountIcon(accountBudget);
                String nameAccountAll = func.getstr(R.string.account_all);
                String nameCategoryAll = func.getstr(R.string.category_all);
                // The "all" entries have no own icon in the database, so fixed drawables are used
                // for them.
                if (categoryBudget.equals(nameCategoryAll)) {resourceCategory = R.drawable.cat_all;}
                if (accountBudget.equals(nameAccountAll)) {resourceAccount = R.drawable.acc_cards;}

                // Customize the dialog Edit Budget
                textTitle.setText(R.string.budget_edit);
                editBudget.setText(budget);
                spinnerAccount.setText(accountBudget);
                spinnerCategory.setText(categoryBudget);
                spinnerPeriod.setText(listFromResource.get(period));
                imageAccount.setImageResource(resourceAccount);
                imageCategory.setImageResource(resourceCategory);
            }

            // Events
            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListAccounts();
                }
            });
            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListCategories();
                }
            });
            spinnerPeriod.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListPeriods();
                }
            });
            buttonSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveBudget(dialogEdit);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogEdit.dismiss();
                }
            });
            dialogEdit.show();
        }
    }

    /**
     * Ordered by category; this query backs both the first list and every updateAdapter refresh.
     */
    private Cursor getBudgetsCursor() {
        return database.getCursorOrder("table_budgets", "*", "category");
    }

    /**
     * Lets the user pick the budget's account from the database rows plus an appended "all
     * accounts" entry, which is flagged as selected when it is the current text. It needs the PRO
     * check and the views assigned by editBudget.
     */
    private void getListAccounts() {
        if (func.isPRO()) {
            final String currentAccount = spinnerAccount.getText().toString();
            final String allAccount = func.getstr(R.string.account_all);
            final List<ModelAccounts> accounts = database.getListRowAccounts(currentAccount);
            boolean isAllAccount = currentAccount.equals(allAccount);
            accounts.add(new ModelAccounts(allAccount, R.drawable.acc_cards, isAllAccount));

            if (!activity.isFinishing()) {
                final Dialog dialog;
                dialog = this.dialog.buildDialog(R.layout.dialog_listview);
                final ListView listView;
                listView = this.dialog.setListViewDialog(R.id.listView);
                AdapterAccountsSelection adapter;
                adapter = new AdapterAccountsSelection(context, func.isTablet(), accounts);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ModelAccounts item = accounts.get(position);
                        // Categories are looked up per account, so changing the account resets the
                        // category to its placeholder and icon.
                        accountBudget = item.getAccount();
                        spinnerAccount.setText(accountBudget);
                        imageAccount.setImageResource(item.getResource());
                        spinnerCategory.setText(R.string.spinner_category);
                        imageCategory.setImageResource(R.drawable.cat_symbol_10);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            dialog.dialogLicenseRequired();
        }
    }

    /**
     * Lists the categories of accountBudget with the current one flagged, then appends an "all
     * categories" entry.
     */
    private void getListCategories() {
        // The <All> option is always added to the list
        String currentCategory = spinnerCategory.getText().toString();
        List<ModelCategories> listCategories;
        listCategories = database.getListRowCategories(currentCategory, "-", accountBudget, false);
        boolean isCategoryAll = currentCategory.equals(func.getstr(R.string.category_all));
        isCategoryAll = isCategoryAll || currentCategory.equals(func.getstr(R.string.category_all));
        listCategories.add(new ModelCategories(func.getstr(R.string.category_all),
                "-", accountBudget, R.drawable.cat_all, isCategoryAll));

        // Check if the current account has categories available
        if (listCategories.size() > 1) {
            if (!activity.isFinishing()) {
                final Dialog dialog;
                dialog = this.dialog.buildDialog(R.layout.dialog_listview);
                final ListView listView;
                listView = this.dialog.setListViewDialog(R.id.listView);
                AdapterCategoriesSelection adapter;
                adapter = new AdapterCategoriesSelection(context, func.isTablet(), listCategories);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ModelCategories item = listCategories.get(position);
                        String category = item.getCategory();
                        spinnerCategory.setText(category);
                        imageCategory.setImageResource(item.getResource());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            dialog.dialogCreateCategories(accountBudget);
        }
    }

    /**
     * Picks a month from the months resource; the 0-based row maps to the 1-based month, so row 0
     * gives month 1.
     */
    private void getListMonths() {
        String currentMonth = textMonth.getText().toString();
        if (!activity.isFinishing()) {
            final Dialog dialog;
            dialog = this.dialog.buildDialog(R.layout.dialog_listview);
            final List<String> listMonth;
            listMonth = getMonths();
            ListView list = func.createListToChoose(dialog, currentMonth, listMonth);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    month = position + 1;
                    nameMonth = listMonth.get(position);
                    textMonth.setText(nameMonth + ", " + year);
                    new asyncUpdate().execute();
                    // The year is unchanged; the task is started before the new month is saved,
                    // but both read the same month field.
                    saveChanges();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the period picker with the name of the current period code preselected.
     */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dialog;
            dialog = this.dialog.buildDialog(R.layout.dialog_listview);
            ListView list = func.createListToChoose(dialog, listPeriods.get(period), listPeriods);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The field is set before the local String of the same name hides it for the
                    // rest of the handler.
                    period = position;
                    String period = listPeriods.get(position);
                    spinnerPeriod.setText(period);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private List<String> getMonths() {
        String[] months = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, months);
        return list;
    }

    /**
     * Spent total for one budget: its getWhere filter passed with movement "-" to the
     * multi-currency sum.
     */
    private double getSum(String account, String category, int budgetPeriod) {
        String where = getWhere(account, category, budgetPeriod);
        return getSumMultiCurrency("-", where);
    }

    /**
     * Builds the SQL filter for one budget in the selected month and year. For example,
     * BUDGET_BY_MONTH in month 3 of year Y gives year='Y' AND month='3'. A specific account adds
     * an account clause, a specific category adds a category clause, and the transfer clause is
     * always appended.
     */
    private String getWhere(String account, String category, int budgetPeriod) {
        // Only the day comes from today; it is combined with the selected month and year, and the
        // day, week and fortnight filters are all derived from this date.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String date = func.doubleDigit(currentDay) + "/" + func.doubleDigit(month) + "/" + year;
        String where = "";
        int weekNumber;
        int biweekNumber;

        switch (budgetPeriod) {

            case BUDGET_BY_DAY:
                where = "date='" + date + "'";
                break;

            case BUDGET_BY_PERIOD:
                String dateIdxFrom = func.getDateIdx(date, "00:00:00");
                String dateIdxTo = func.getDateIdx(date, "23:59:59");
                where = "date_idx BETWEEN '" + dateIdxFrom + "' AND '" + dateIdxTo + "'";
                break;

            case BUDGET_BY_WEEK:
                weekNumber = func.getWeekNumber(date);
                where = "year='" + year + "' AND week='" + weekNumber + "'";
                break;

            case BUDGET_BY_BIWEEK:
                biweekNumber = func.getBiweekNumber(date);
                where = "year='" + year + "' AND fortnight='" + biweekNumber + "'";
                break;

            case BUDGET_BY_MONTH:
                where = "year='" + year + "' AND month='" + month + "'";
                break;

            case BUDGET_BY_YEAR:
                where = "year='" + year + "'";
                break;

            default:
                break;
        }

        // Accounts other than "all" are matched exactly, with single quotes doubled for SQL, so
        // Kid's Fund becomes Kid''s Fund.
        if (!account.equals(func.getstr(R.string.account_all))) {
            where += " AND account='" + account.replace("'", "''") + "'";
        }

        if (!category.equals(func.getstr(R.string.category_all))) {
            if (where.isEmpty()) {
                where += " AND category='" + category.replace("'", "''") + "'";
            } else {
                where += " AND category='" + category.replace("'", "''") + "'";
            }
        }

        where = where + " " + func.getSqlTransfer("transfers_budgets");
        // Each call overwrites these keys, so after readingDatabase they hold the filter of the
        // last budget processed, and after dialogDetail they hold the opened one's.
        preferences.edit().putString("sum_where", where).apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "date_idx").apply();
        Log.i(TAG, "where: " + where);

        return where;
    }

    /**
     * Moves the selected month one step and wraps across years: left from month 1 gives month 12
     * of the previous year, and right from month 12 gives month 1 of the next year. It then
     * refreshes the title, recalculates and saves the selection.
     */
    private void go(int direction) {
        if (direction == BUDGET_GO_LEFT) {
            if (month > 1) {
                month--;
            } else {
                month = 12;
                year--;
            }
            updateNameMonth();
            new asyncUpdate().execute();
            saveChanges();
        }

        if (direction == BUDGET_GO_RIGHT) {
            if (month < 12) {
                month++;
            } else {
                month = 1;
                year++;
            }
            updateNameMonth();
            new asyncUpdate().execute();
            saveChanges();
        }
    }

    /**
     * Recalculates every budget's spent total off the main thread and shows the progress layout
     * instead of the list meanwhile, then requeries the list. isWorking is cleared as soon as the
     * recalculation ends, so a run queued behind it recalculates too. A run that finds it set
     * skips the recalculation but still refreshes the list and clears the flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class asyncUpdate extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!isWorking) {
                isWorking = true;
                readingDatabase();
                isWorking = false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listBudgets.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            isWorking = false;
            listBudgets.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            updateAdapter();
        }

    }

    private void readingDatabase() {
        // Its own cursor, ordered by _id, so the list cursor is left alone while this runs on the
        // background thread.
        Cursor cursor;
        cursor = database.getCursorOrder("table_budgets", "*", "_id");

        if (cursor.moveToFirst()) {

            do {
                // These locals hide the pointer and period fields, so the recalculation does not
                // disturb an open edit dialog.
                int pointer = database.getInteger(cursor, "_id");
                String account = database.getString(cursor, "account");
                String category = database.getString(cursor, "category");
                int period = database.getInteger(cursor, "period");
                double total = getSum(account, category, period);
                Log.i(TAG, "account: " + account + ", category: " + category + ", period: " + period + ", total: " + total);
                // Each budget's stored total is replaced, not added to, so repeated runs give the
                // same result.
                database.setTotalSpent(pointer, total);
            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    /**
     * Checks the edit dialog's input and writes the budget. Every check runs, so several warnings
     * can appear together; only when all pass is the budget written, the totals recalculated and
     * the dialog closed.
     */
    private void saveBudget(Dialog dialog) {
        String budget = editBudget.getText().toString();
        String account = spinnerAccount.getText().toString();
        String category = spinnerCategory.getText().toString();
        // The amount is parsed from the same text that the first check tests for empty or zero.
        double amount = func.strToDouble(editBudget.getText().toString());
        boolean checkValues = true;

        if (budget.equals("") || func.strToDouble(budget) == 0) {
            this.dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            checkValues = false;
        }

        // Still showing the placeholder means no category was picked, so the category row shakes
        // instead of saving.
        if (category.equals(func.getstr(R.string.spinner_category))) {
            startAnimationCategory();
            checkValues = false;
        }

        // BUDGET_BY_PERIOD can be chosen in the picker, but saving with it only shows the
        // dialogDeveloping notice.
        if (period == BUDGET_BY_PERIOD) {
            this.dialog.dialogDeveloping();
            checkValues = false;
        }

        if (checkValues) {
            // pointer selects the budget to write: 0 for a new one, or the id of the one being
            // edited.
            database.writeBudget(pointer, account, category, period, 0, amount, "", "", false);
            func.toast(R.string.message_toast_01);
            new asyncUpdate().execute();
            dialog.dismiss();
        }
    }

    /**
     * Persists the month selection read back in onCreateView. nameMonth is saved as the text it
     * holds at the moment.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("budget_number_month", month);
        editor.putInt("budget_number_year", year);
        editor.putString("budget_name_month", nameMonth);
        editor.apply();
    }

    /**
     * Stores the row id in pointer for the edit and delete paths, then shows a popup of actions
     * placed near the clicked row view.
     */
    private void showMenuActions(final View v, long id) {
        pointer = (int) id;
        if (!activity.isFinishing()) {
            final Dialog dialog;
            dialog = this.dialog.buildPopupDialog(R.layout.dialog_listview);

            List<ModelImageText> listActions;
            listActions = func.getListActions(false);
            // The detail entry is appended, so the entries from getListActions must fill the
            // BUDGET_EDIT and BUDGET_DELETE positions for the switch below to match.
            listActions.add(new ModelImageText(R.drawable.option_details, R.string.budget_detail));

            ListView listView;
            listView = this.dialog.setListViewDialog(R.id.listView);
            AdapterImageText adapter;
            adapter = new AdapterImageText(context, func.isTablet(), listActions, true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {

                        case BUDGET_EDIT:
                            editBudget(false);
                            break;

                        case BUDGET_DELETE:
                            deleteBudget(v);
                            break;

                        case BUDGET_DETAILS:
                            dialogDetail();
                            break;

                        default:
                            break;

                    }
                    dialog.dismiss();
                }

            });
            this.dialog.setPositionChange(dialog, v);
            dialog.show();
        }
    }

    /**
     * Shakes the category row for 1500 ms. layoutCategory is only set by editBudget, so this must
     * run while that dialog exists.
     */
    private void startAnimationCategory() {
        YoYo.with(Techniques.Shake)
                .duration(1500)
                .playOn(layoutCategory);
        func.toast(R.string.message_attention_33);
    }

    private void updateAdapter() {
        cursor = getBudgetsCursor();
        // changeCursor swaps in the fresh query and releases the previous cursor held by the
        // adapter.
        adapter.changeCursor(cursor);
    }

    /**
     * Title text is the month name from R.array.months at month - 1, followed by the year; for a
     * month outside 1 to 12 the previous nameMonth is shown unchanged.
     */
    private void updateNameMonth() {
        if (month >= 1 && month <= 12) {
            nameMonth = func.getElementFromResource(month - 1, R.array.months) + ", " + year;
        }
        textMonth.setText(nameMonth);
    }

    /**
     * Adds up the movement sum account by account over every row of table_accounts, converting
     * foreign amounts with each account's rate. For example, 50 in an account with another ISO
     * code and rate 2 adds 100, while the same 50 with the main code, an empty code or a rate of 0
     * adds 50.
     */
    public double getSumMultiCurrency(String movement, String where) {
        double sum;
        double total = 0;
        String mainCurrency = database.getISOCode();
        Cursor cursor = database.getCursorOrder("table_accounts", "*", "account");

        if (cursor.moveToFirst()) {

            do {
                String account = database.getString(cursor, "account");
                String iso = database.getString(cursor, "iso_code");
                double rate = database.getDouble(cursor, "rate");
                String accountSql = account.replace("'", "''");
                // An empty filter sums the whole account; otherwise the budget filter is joined to
                // the account clause with AND.
                if (where.isEmpty()) {
                    sum = database.getSum(movement, "account ='" + accountSql + "'");
                } else {
                    sum = database.getSum(movement, "account ='" + accountSql + "' AND " + where);
                }

                if (mainCurrency.equals(iso) || iso.isEmpty() || rate <= 0) {
                    total = total + sum;
                } else {
                    total = total + (sum * rate);
                }

            } while (cursor.moveToNext());

        }

        cursor.close();
        return total;
    }

}
