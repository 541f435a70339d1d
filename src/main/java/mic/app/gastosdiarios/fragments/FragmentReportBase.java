/*
 * Base for the report screens. A subclass calls setReportViews on its freshly inflated view; this
 * wires the month and year spinners and the toolbar account button to dialogs. Each pick of month
 * or year calls the subclass's saveChanges and then update, while an account pick calls only
 * update. The account choice is kept in two places: the account_selection preference and the
 * selected flags in the database. getAmount reads that preference and caches per-account rates in
 * the rates map, and setHeader shows the current choice at the top.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * What the report screens share: the account choice from the toolbar button, the month and year
 * lists and the conversion of amounts to the main currency. Each screen saves its own choices in
 * saveChanges and shows them again in update, both called after every change made here.
 */
abstract class FragmentReportBase extends Fragment {

    /**
     * Values stored under the account_selection preference; getAmount converts currencies only
     * when the stored value is not SELECTION_ONE_ACCOUNT.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    Activity activity;
    Context context;
    CustomDialog dialog;
    Currency currency;
    Database database;
    Function func;
    SharedPreferences preferences;
    TextView textSelectedAccount;
    TextView spinnerMonth;
    TextView spinnerYear;
    /**
     * Month is 1-based (January = 1): getListMonths stores position + 1 and setHeader reads month
     * - 1.
     */
    int month;
    int year;
    /**
     * Compared with each movement's iso in getAmount; while it is null, every non-empty iso counts
     * as a different currency.
     */
    String isoCode;
    /**
     * Filled lazily by getAmount, so each account's rate is read from the database once until the
     * map is emptied.
     */
    HashMap<String, Double> rates = new HashMap<>();

    /**
     * Runs before update after a month or year pick, so the new choice is stored before the screen
     * redraws.
     */
    abstract void saveChanges();

    /**
     * Called after every month, year or account change made in this class.
     */
    abstract void update();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Sets up what every report screen has, on the view just inflated: month and year as last
     * chosen on the screen or by a home card, kept under keyPrefix + "month_number" and
     * "year_number". The theme returned styles the screen's other views.
     */
    Theme setReportViews(View view, Context context, String keyPrefix) {
        // Kept for the dialogs and adapters created later inside the listeners.
        this.context = context;
        // func is read from a static field of ActivityMain, so that activity must have set it
        // before any report screen is built.
        func = ActivityMain.func;
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        currency = new Currency(context);
        preferences = func.getSharedPreferences();
        Theme theme = new Theme(context, view);

        String date = func.getDate();
        // With nothing saved under the prefix, month and year fall back to those of func.getDate.
        month = preferences.getInt(keyPrefix + "month_number", func.getMonthNumber(date));
        year = preferences.getInt(keyPrefix + "year_number", func.getYearNumber(date));

        // The toolbar button is shared by every report screen, and each call replaces its
        // listener, so the screen set up last owns it.
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });

        theme.setLayoutMain(R.id.layoutMain);
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        spinnerYear = theme.setSpinner(R.id.spinnerYear);

        spinnerMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListMonths();
            }
        });

        spinnerYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListYears();
            }
        });

        return theme;
    }

    private void dialogMultiSelection() {
        // No dialog is built while the activity is finishing.
        if (!activity.isFinishing()) {
            final List<ModelAccounts> accountList = database.getListRowAccounts(false, false);
            final Dialog dialogView = dialog.buildDialog(R.layout.dialog_list_accounts);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            final AdapterAccountsSelection adapterAccounts = new AdapterAccountsSelection(context, func.isTablet(), accountList);
            listView.setAdapter(adapterAccounts);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelAccounts row = accountList.get(position);
                    // Each tap flips both the database flag and the row's own flag, so the list
                    // redraws without reloading from the database.
                    if (row.isSelected()) {
                        database.unSelectAccount(row.getAccount());
                        row.setSelected(false);
                    } else {
                        database.selectAccount(row.getAccount());
                        row.setSelected(true);
                    }
                    adapterAccounts.notifyDataSetChanged();
                }
            });

            dialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> listSelectedAccounts = database.getListSelectedAccounts();
                    // At least one account must stay selected: an empty choice shows a warning and
                    // leaves the dialog open.
                    if (listSelectedAccounts.isEmpty()) {
                        dialog.createDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
                    } else {
                        // A single pick is stored as SELECTION_ONE_ACCOUNT so getAmount does not
                        // convert; with two or more, the SELECTION_MULTIPLE saved by the popup
                        // stays.
                        if (listSelectedAccounts.size() == 1) {
                            saveAccountSelection(SELECTION_ONE_ACCOUNT);
                        }
                        // The empty name keeps the database selection as toggled and only redraws
                        // the screen.
                        setAccount("");
                        dialogView.dismiss();
                    }
                }
            });

            // The dialog cannot be cancelled, so leaving it goes only through OK with at least one
            // account selected.
            dialogView.setCancelable(false);
            dialogView.show();
        }
    }

    /**
     * A movement's amount in the main currency, by the rule of Database.getSumMultiCurrency: the
     * account's rate applies only when several accounts are chosen and the movement's currency is
     * another one. Reading the movements sets isoCode and empties rates first.
     */
    double getAmount(String account, String iso, double amount) {
        // Example: with two accounts chosen and isoCode "USD", 100 in "EUR" on an account with
        // rate 1.1 gives 110; with rate 0 or one account chosen it stays 100.
        Double rate = rates.get(account);
        if (rate == null) {
            rate = database.getRateFromAccount(account);
            rates.put(account, rate);
        }
        // When nothing was saved, the default is one account, which turns conversion off.
        int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        if (selection != SELECTION_ONE_ACCOUNT && iso != null && !iso.isEmpty() && !iso.equals(isoCode) && rate > 0) {
            return amount * rate;
        }
        return amount;
    }

    private void getListMonths() {
        if (!activity.isFinishing()) {
            final Dialog dialogView = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> months = func.getListFromResource(R.array.months);
            ListView listView = func.createListToChoose(dialogView, spinnerMonth.getText().toString(), months);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the first entry of R.array.months and is stored as month 1.
                    month = position + 1;
                    saveChanges();
                    update();
                    dialogView.dismiss();
                }
            });
            dialogView.show();
        }
    }

    private void getListYears() {
        if (!activity.isFinishing()) {
            final Dialog dialogView = dialog.buildDialog(R.layout.dialog_listview);
            // Years come from the database newest first; the chosen text is parsed back to an int
            // for year.
            final List<String> years = database.getYears("DESC");
            ListView listView = func.createListToChoose(dialogView, spinnerYear.getText().toString(), years);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    year = func.strToInt(years.get(position));
                    saveChanges();
                    update();
                    dialogView.dismiss();
                }
            });
            dialogView.show();
        }
    }

    private void saveAccountSelection(int selection) {
        // apply updates the in-memory preferences at once, so a getAmount call right after sees
        // the new selection even though the disk write comes later.
        preferences.edit().putInt("account_selection", selection).apply();
    }

    private void setAccount(String account) {
        // An empty name means the caller has already set the database selection; a name replaces
        // the selection with just that one account.
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
            currency = new Currency(context);
        }
        update();
    }

    /**
     * The selected accounts and the month and year, at the top of every report screen.
     */
    void setHeader() {
        String account = func.getSelectedAccounts(database);
        // Example: with a max length of 20, a 25-character list becomes its first 20 characters
        // plus "..."; because the test is >=, a list of exactly 20 characters also gets "...".
        if (account.length() >= func.getMaxLength()) {
            account = account.substring(0, func.getMaxLength()) + "...";
        }
        textSelectedAccount.setText(account);
        // Converts the 1-based month back to the array index.
        spinnerMonth.setText(func.getElementFromResource(month - 1, R.array.months));
        spinnerYear.setText(String.valueOf(year));
    }

    private void showPopupAccounts(View anchorView) {
        final List<ModelAccounts> accountList = func.getListRowAccounts(database);
        final PopupWindow popupWindow = dialog.buildPopupWindow(anchorView);
        ListView listOptions = new ListView(context);
        listOptions.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), accountList));
        listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes first, before any dialog opens or the screen redraws.
                popupWindow.dismiss();
                // The last row selects all accounts and the one before it opens the multiple
                // selection.
                if (position == accountList.size() - 1) {
                    saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                    // Every flag is set here, so setAccount("") only redraws.
                    database.selectAllAccounts();
                    setAccount("");
                } else if (position == accountList.size() - 2) {
                    saveAccountSelection(SELECTION_MULTIPLE);
                    dialogMultiSelection();
                } else {
                    // Any other row is a single account, which replaces the whole selection.
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                    setAccount(accountList.get(position).getAccount());
                }
            }
        });
        dialog.displayPopup(popupWindow, anchorView, listOptions);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the concrete subclass's simple name, not the base class's
        // name.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }
}
