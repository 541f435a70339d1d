/*
 * Shows the accounts screen: a list of account rows from table_accounts, a header of totals per
 * currency, and the dialogs that create, edit, delete, reset, re-icon and transfer between
 * accounts. Totals are rebuilt by the asyncUpdate task, which calls readingDatabase off the UI
 * thread to recompute each account's income, expense and balance from its movements and write them
 * back. On the UI thread, updateBalances then fills the header and updateAdapter swaps a fresh
 * cursor into the list. Methods share state through fields: pointer holds the _id of the last
 * tapped row, cursor backs both the list and the row getters, and the account fields carry what
 * the edit dialog loads and SaveAccount writes. Most actions end by starting asyncUpdate so the
 * header and list show the change.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccounts;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterSimpleText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.models.Section;
import mic.app.gastosdiarios.utils.AddNewCurrencies;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.ExchangeRequest;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAccounts extends Fragment {

    // Debug
    private static final String TAG = "ACCOUNT_TAG";

    /**
     * showListActions switches on the tapped position in the list it builds, so these values must
     * match that list's order. The reset and change-icon entries are appended last, so
     * ACCOUNT_RESET and ACCOUNT_CHANGE_ICON line up with them only when func.getListActions(true)
     * supplies the edit, delete and details entries first, in that order.
     */
    private static final int ACCOUNT_EDIT         = 0;
    private static final int ACCOUNT_DELETE       = 1;
    private static final int ACCOUNT_DETAILS      = 2;
    private static final int ACCOUNT_RESET        = 3;
    private static final int ACCOUNT_CHANGE_ICON  = 4;

    /**
     * Positions of the two entries that getListMenu builds for the toolbar popup. showPopupMenu
     * switches on the clicked position, so reordering getListMenu means changing these values too.
     */
    private static final int ACTION_TRANSFER      = 0;
    private static final int ACTION_UPDATE_RATE   = 1;

    private Context                context;
    /**
     * The field is static, so every instance of this fragment shares the Database created by the
     * most recent onCreateView.
     */
    private static Database        database;
    private Activity               activity;
    private CustomDialog           dialog;
    private Theme                  appTheme;
    private IconFactory            iconFactory;
    private SharedPreferences      preferences;
    private Function               func;
    private Currency               currency;
    private SetAnalytics           analytics;

    private AdapterAccounts        adapter;
    private ListView               listAccounts;

    private Dialog                 dlgEdit;
    private EditText               editAccountName;
    private EditText               editInitialBalance;
    private EditText               editLimitNegative;
    private EditText               editLimitPositive;
    private EditText               editAmount;
    private EditText               editDetail;
    private TextView               spinnerType;
    private TextView               spinnerCurrency;
    private TextView               spinnerSource;
    private TextView               spinnerTarget;
    private TextView               textDate;
    private TextView               textTime;
    private ImageView              imageAccount;
    private ImageView              imageSource;
    private ImageView              imageTarget;
    private LinearLayout           layoutPositive;
    private LinearLayout           layoutNegative;
    private CheckBox               checkDelete;
    private Switch                 switchBalance;
    private Switch                 switchTotal;
    private Button                 buttonSave;
    private boolean                isNewAccount;
    /**
     * Lets only one asyncUpdate read run at a time. It is set and cleared only inside blocks
     * synchronized on the fragment, so two tasks started close together cannot both pass the
     * check.
     */
    private boolean                isWorking = false;
    /**
     * Holds the id that showListActions received for the tapped row, used as the _id in queries.
     * editAccount sets it to 0 for a new account, and SaveAccount passes it to writeAccount.
     */
    private int                    pointer; // Current db row position
    /**
     * Backs the list adapter. moveCursorToPointer and the getString, getDouble and getBoolean
     * helpers also read the selected row through it. updateAdapter replaces it, so the helpers
     * always see the same rows as the list.
     */
    private Cursor                 cursor;
    /**
     * Set to today's date when the transfer dialog opens; save later reloads it from the
     * "real_date" preference before writing.
     */
    private String                 realDate;

    // Header
    private TextView textTotal1;
    private TextView textTotal2;
    private TextView textTotal3;
    private TextView textTotal4;
    private LinearLayout layoutLine1;
    private LinearLayout layoutLine2;
    private LinearLayout layoutProgress;

    // Account variables
    private String     accountIcon;
    private String     accountName;
    private String     accountDescription;
    private String     accountSign;
    private String     accountIsoCode;
    private String     appIsoCode;
    private boolean    accountIsSelected;
    private boolean    accountIsBalancePositive;
    private boolean    accountIsIncludeForTotal;
    private double     accountBalance;
    /**
     * readingDatabase overwrites these three fields for each account in turn, so after a refresh
     * they hold the figures of the last account it read. SaveAccount passes them to writeAccount
     * as they stand.
     */
    private double     accountExpense;
    private double     accountIncome;
    private double     accountInitialBalance;
    private double     accountPositiveMax;
    private double     accountNegativeMax;
    private double     accountRate;
    /**
     * Filled by getAccountInfo for the details dialog: the limit, the stored balance, and the
     * amount left against that limit.
     */
    private double     limitAccount;
    private double     currentBalance;
    private double     balanceAccount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the isFinishing checks that guard every dialog and for the dialog helpers that
        // need an Activity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the fields, including cursor, alive across configuration
        // changes; this is why the old cursor is closed below before a new one is opened.
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        // The context is taken from the container, so this fragment expects to be inflated into a
        // parent view.
        context = container.getContext();

        currency = new Currency(context);
        // func and iconFactory are static fields on ActivityMain, so the activity must have set
        // them before this view is created.
        func = ActivityMain.func;
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
        // The app's main currency code. readingDatabase puts it first in the header totals, and
        // accounts with any other code get exchange requests against it.
        appIsoCode = database.getISOCode();
        iconFactory = ActivityMain.iconFactory;

        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        textTotal1 = appTheme.setTotalText(R.id.textTotal1);
        textTotal2 = appTheme.setTotalText(R.id.textTotal2);
        textTotal3 = appTheme.setTotalText(R.id.textTotal3);
        textTotal4 = appTheme.setTotalText(R.id.textTotal4);

        layoutLine1 = (LinearLayout) view.findViewById(R.id.layoutTotalLine1);
        layoutLine2 = (LinearLayout) view.findViewById(R.id.layoutTotalLine2);
        layoutProgress = (LinearLayout) view.findViewById(R.id.layoutProgress);
        appTheme.setTextView(R.id.textProgress);
        
        // Check if there are accounts
        if (database.isEmpty("table_accounts"))
            database.createAccounts(false);

        // With the instance retained, a second onCreateView finds the previous cursor still open;
        // closing it here keeps it from leaking when the field is replaced.
        if (cursor != null)
            cursor.close();
        cursor = getCursorAccount();
        adapter = new AdapterAccounts(context, cursor, database, currency, preferences, iconFactory);
        listAccounts = appTheme.setListView(R.id.listAccounts, 5);
        listAccounts.setAdapter(adapter);

        // On click action button add
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View source) {
                // Creating an account requires the PRO license; without it the license dialog
                // opens instead.
                if (func.isPRO())
                    editAccount(true);
                else
                    dialog.dialogLicenseRequired();
            }
        });

        // On click action button menu
        ActivityMain.actionButtonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPopupMenu(ActivityMain.toolbar);
            }
        });

        // On click row
        listAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The id here is the row id the adapter reports for the tapped row; showListActions
            // stores it in pointer and later queries use it as the account's _id.
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (func.isPRO())
                    showListActions(row, id);
                else
                    dialog.dialogLicenseRequired();
            }
        });
        
        // Display totals
        new asyncUpdate().execute();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // analytics is only created on resume; save calls its tracker, so transfers depend on this
        // having run.
        analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    /**
     * position is an account _id, not a list index. The method deletes the account row and, when
     * the checkbox from deleteAccount's dialog is checked, also deletes categories, movements and
     * records stored under the account's name. It then selects the first remaining account.
     * checkDelete must have been assigned by deleteAccount before this runs.
     */
    public void delete(int position) {
        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + position + "'", "account");
        if (cursor.moveToFirst()) {
            accountName = database.getString(cursor, "account");
            database.delete("table_accounts", "_id='" + position + "'");
            if (checkDelete.isChecked()) {
                database.delete("table_categories", "account='" + accountName + "'");
                database.delete("table_movements", "account='" + accountName + "'");
                database.delete("table_records", "account='" + accountName + "'");
            }
            // After the deletion, getFirstAccount returns the first remaining name, or the
            // localized cash string when no account is left.
            database.selectAccount(getFirstAccount());
        }
        cursor.close();
    }

    /**
     * Returns how many movements belong to the account with this _id. For an account with three
     * movements the result is 3; if no row has that id, or it has no movements, the result is 0.
     */
    public int getAccountCount(int position) {
        int count = 0;
        String account = "";

        Cursor cursor = database.getCursorWhere("table_accounts", "account", "_id='" + position + "'", "");
        if (cursor.moveToFirst())
            account = cursor.getString(0);
        cursor.close();

        // An empty name means no account row matched, so the movement query is skipped and count
        // stays 0.
        if (!account.isEmpty()) {
            cursor = database.getCursorWhere("table_movements", "*", "account='" + account + "'", "");
            if (cursor.moveToFirst())
                count = cursor.getCount();
        }
        cursor.close();

        return count;
    }

    /**
     * Reads balances off the UI thread, then refreshes the header and the list. A run that finds
     * isWorking already set skips the read and leaves the header and the list as they are.
     */
    @SuppressLint("StaticFieldLeak")
    private class asyncUpdate extends AsyncTask<Object, Void, Boolean> {

        /**
         * Built in doInBackground and read in onPostExecute, which carries the totals from the
         * worker thread to the UI thread.
         */
        private List<ModelAccounts> listBalances = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Object... params) {
            synchronized (FragmentAccounts.this) {
                if (isWorking)
                    return false;
                isWorking = true;
            }
            // The database read and the write-back of each account's totals happen here, off the
            // UI thread.
            listBalances = readingDatabase();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The progress view is hidden and the list shown even when this run was skipped, so a
            // skipped run does not leave the spinner showing.
            layoutProgress.setVisibility(View.GONE);
            listAccounts.setVisibility(View.VISIBLE);
            // A skipped run does not clear isWorking, because the run that set the flag clears it
            // when it finishes.
            if (!result)
                return;
            synchronized (FragmentAccounts.this) {
                isWorking = false;
            }

            // The header is filled from the totals gathered in the background; then the list
            // cursor is replaced so rows show the balances readingDatabase has just written.
            updateBalances(listBalances);
            updateAdapter();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            layoutProgress.setVisibility(View.VISIBLE);
            listAccounts.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a fresh ordered cursor, stores it in the shared field and hands it to the adapter, so
     * the list and the row getters read the same data.
     */
    private void updateAdapter() {
        cursor = getCursorAccount();
        adapter.changeCursor(cursor);
    }

    /**
     * With isNew true the fields get defaults and pointer becomes 0; otherwise they are read from
     * the shared cursor row whose _id equals pointer. The dialog's pickers update accountIcon,
     * accountSign and accountIsoCode directly, and the save button starts SaveAccount, which reads
     * the text fields and writes everything back.
     */
    private void editAccount(boolean isNew) {

        // Building a dialog on a finishing activity is skipped; every dialog method in this class
        // uses the same guard.
        if (!activity.isFinishing()) {

            dlgEdit = dialog.buildDialog(R.layout.dialog_edit_account);

            TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
            TextView textType = dialog.setTextDialog(R.id.textType);
            dialog.setTextDialog(R.id.textCurrency);
            dialog.setTextDialog(R.id.textInitialBalance);
            dialog.setTextDialog(R.id.textLimitNegative);
            dialog.setTextDialog(R.id.textLimitPositive);

            imageAccount = (ImageView) dlgEdit.findViewById(R.id.imageAccount);
            editAccountName = dialog.setEditDialog(R.id.editAccountName);
            editDetail = dialog.setEditDialog(R.id.editDescription);
            spinnerType = dialog.setSpinnerDialog(R.id.spinnerType);
            spinnerCurrency = dialog.setSpinnerDialog(R.id.spinnerCurrency);
            editInitialBalance = dialog.setEditDialog(R.id.editInitialBalance);
            editLimitNegative = dialog.setEditDialog(R.id.editLimitNegative);
            editLimitPositive = dialog.setEditDialog(R.id.editLimitPositive);
            layoutNegative = (LinearLayout) dlgEdit.findViewById(R.id.layoutNegative);
            layoutPositive = (LinearLayout) dlgEdit.findViewById(R.id.layoutPositive);
            switchBalance = dialog.setSwitchDialog(R.id.switchInitialBalance);
            switchTotal = dialog.setSwitchDialog(R.id.switchIncludeTotal);
            buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            isNewAccount = isNew;
            if (isNewAccount) { // Variables for new account
                titleDialog.setText(R.string.account_text_01);
                // Save starts disabled for a new account. The watcher attached to the name field
                // below is given this button so it can change its state as the name is typed.
                buttonSave.setEnabled(false);
                layoutNegative.setVisibility(View.GONE);

                // Initialize new account
                pointer = 0;
                accountIcon = "cash";
                accountName = "";
                accountDescription = "";
                accountSign = "+";
                accountInitialBalance = 0;
                accountIsoCode = appIsoCode;
                accountRate = 1;
                // A new account starts as an income account with both limits at 1000 and the main
                // currency at rate 1.
                accountPositiveMax = 1000;
                accountNegativeMax = 1000;
                accountIsSelected = false;
                accountIsBalancePositive = true;
                accountIsIncludeForTotal = true;
            } else { // Variables to edit account
                titleDialog.setText(R.string.account_text_02);

                // Moves the shared cursor to the row whose _id equals pointer before the getters
                // below read from it.
                moveCursorToPointer();
                accountIcon = getString("icon");
                accountName = getString("account");
                accountDescription = getString("detail");
                accountSign = getString("sign");
                accountIsoCode = getString("iso_code");
                accountRate = getDouble("rate");
                accountInitialBalance = getDouble("initial_balance");
                accountPositiveMax = getDouble("positive_max");
                accountNegativeMax = getDouble("negative_max");
                accountIsSelected = getBoolean("selected");
                accountIsBalancePositive = getBoolean("value_type");
                accountIsIncludeForTotal = getBoolean("include_total");
            }

            // The icon is stored by name; iconFactory maps that name to a drawable resource.
            imageAccount.setImageResource(iconFactory.getAccountResource(accountIcon));
            editAccountName.setText(accountName);
            editAccountName.addTextChangedListener(func.getWatcher(editAccountName, buttonSave));
            editDetail.setText(accountDescription);
            spinnerCurrency.setText(accountIsoCode);
            editInitialBalance.setText(func.roundDouble(accountInitialBalance));
            editLimitPositive.setText(func.roundDouble(accountPositiveMax));
            editLimitNegative.setText(func.roundDouble(accountNegativeMax));
            switchBalance.setChecked(accountIsBalancePositive);
            switchTotal.setChecked(accountIsIncludeForTotal);
            // Shows the type label and the limit field that match accountSign.
            updateAccount();

            textType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showToast();
                }
            });

            // On click change account icon
            imageAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getListAccountIcons(true);
                }
            });

            // On click type account
            spinnerType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListTypes();
                }
            });

            // On click currency
            spinnerCurrency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListCurrencies();
                }
            });

            // On click save changes
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation and the database write run in SaveAccount, which reports an error
                    // with a dialog and keeps the edit dialog open on failure.
                    new SaveAccount().execute();
                }
            });

            // On click cancel
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgEdit.dismiss();
                }
            });

            dlgEdit.show();

        }
    }

    /**
     * A sign of "+" shows the income label with the positive limit field; any other sign shows the
     * expense label with the negative limit field. getListTypes calls this again after the type
     * changes.
     */
    private void updateAccount() {
        if (accountSign.equals("+")) { // Income
            spinnerType.setText(R.string.income);
            layoutPositive.setVisibility(View.VISIBLE);
            layoutNegative.setVisibility(View.GONE);
        } else { // Expense
            spinnerType.setText(R.string.expense);
            layoutNegative.setVisibility(View.VISIBLE);
            layoutPositive.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on asyncUpdate's worker thread. For each account it sums all its "+" and "-" movements,
     * adds the signed initial balance, writes the results back to the account row, and, if the
     * account counts toward the total, adds its balance to the entry for its currency. The
     * returned list always has at least the main-currency entry.
     */
    private List<ModelAccounts> readingDatabase() {

        List<ModelAccounts> listBalances = new ArrayList<>();

        // Main currency (first)
        String symbolCode = database.getSymbolFromIsoCode(appIsoCode);
        // The main currency is always at index 0, starting at 0, so it heads the header even when
        // no included account uses it.
        listBalances.add(new ModelAccounts(0, appIsoCode, symbolCode));

        Cursor cursor = getCursorAccount();
        if (cursor.moveToFirst()) {
            do {
                String symbol;
                String account = database.getString(cursor, "account");
                String sign = database.getString(cursor, "sign");
                String isoCode = database.getString(cursor, "iso_code");
                double initialBalance = database.getDouble(cursor, "initial_balance");

                // Getting incomes and expenses from movements (if any)
                accountIncome = getSum(account, "+", "");
                accountExpense = getSum(account, "-", "");
                accountBalance = accountIncome - accountExpense;

                // Calculate total + initial balance
                if (sign.equals("-"))
                    initialBalance = initialBalance * -1;
                accountBalance = initialBalance + accountIncome - accountExpense;

                // Fix if iso_code is empty
                if (isoCode != null && isoCode.isEmpty()) {
                    database.update("table_accounts", "iso_code", appIsoCode, "account='" + account + "'");
                    isoCode = appIsoCode;
                    Log.i(TAG, "Updating account with empty iso code: " + account);
                }

                // Calculate balances from different accounts
                if (database.getBoolean(cursor, "include_total")) {
                    // Balances are merged per currency code. For example, with main currency USD
                    // and two included EUR accounts at 100 and -40, the list ends as USD 0, EUR
                    // 60.
                    int index = search(isoCode, listBalances);
                    if (index == -1) { // Isocode not found
                        // A currency seen for the first time takes its display symbol from this
                        // account.
                        symbol = database.getSymbolFromAccount(account);
                        listBalances.add(new ModelAccounts(accountBalance, isoCode, symbol));
                    } else { // Isocode found
                        ModelAccounts modelAccounts = listBalances.get(index);
                        double total = modelAccounts.getTotal();
                        modelAccounts.setTotal(total + accountBalance);
                        listBalances.set(index, modelAccounts);
                    }
                }

                // Updating table_accounts with incomes, expenses and total
                database.writeAccount(account, accountIncome, accountExpense, accountBalance);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return listBalances;
    }

    /**
     * Search isoCode.
     *
     * @param isoCode isoCode to search.
     * @return position of matching isoCode.
     */
    private int search(String isoCode, List<ModelAccounts> listBalances) {
        int position = -1; // Isocode not found

        for (int i = 0; i < listBalances.size(); i++) {
            if (listBalances.get(i).getIsoCode().equals(isoCode)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Display total balance in the header, according to number of currencies.
     *
     * @param listBalances List of accounts (incomes, expenses and total).
     */
    private void updateBalances(List<ModelAccounts> listBalances) {
        // index is the number of currency totals. The header has four slots in two lines, and
        // beyond four currencies only the first four are shown. readingDatabase always returns at
        // least the main currency, so the empty branch is not reached from asyncUpdate.
        int index = listBalances.size();
        if (index == 0) { // No currencies
            layoutLine1.setVisibility(View.INVISIBLE);
            layoutLine2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "No currencies...");
        } else if (index == 1) { // One currency
            textTotal1.setText(getTotalFrom(0, listBalances));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "One currency...");
        } else if (index == 2) { // Two currencies
            textTotal1.setText(getTotalFrom(0, listBalances));
            textTotal2.setText(getTotalFrom(1, listBalances));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.VISIBLE);
            Log.i(TAG, "Two currencies...");
        } else if (index == 3) { // Three currencies
            textTotal1.setText(getTotalFrom(0, listBalances));
            textTotal2.setText(getTotalFrom(1, listBalances));
            textTotal3.setText(getTotalFrom(2, listBalances));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            // With three currencies the fourth slot stays laid out but hidden, so the third total
            // keeps its place on the second line.
            textTotal4.setVisibility(View.INVISIBLE);
            Log.i(TAG, "Three currencies...");
        } else if (index >= 4) { // Four currencies or more
            textTotal1.setText(getTotalFrom(0, listBalances));
            textTotal2.setText(getTotalFrom(1, listBalances));
            textTotal3.setText(getTotalFrom(2, listBalances));
            textTotal4.setText(getTotalFrom(3, listBalances));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.VISIBLE);
            Log.i(TAG, "Four currencies or more...");
        }
    }

    /**
     * @param position     Position in the list.
     * @param listBalances List of balances.
     * @return Balance from [position] in the list.
     */
    private String getTotalFrom(int position, List<ModelAccounts> listBalances) {
        // Formats the total with the entry's own currency code and symbol, not the app's default
        // currency.
        ModelAccounts modelAccounts = listBalances.get(position);
        return currency.format(modelAccounts.getTotal(), modelAccounts.getIsoCode(), modelAccounts.getSymbol());
    }

    /**
     * Shows the toolbar menu as a popup list; clicking an entry closes the popup and runs the
     * transfer dialog or the rate update.
     */
    private void showPopupMenu(View view) {
        List<ModelImageText> list = getListMenu();
        final PopupWindow popup = dialog.buildPopupWindow(view);
        ListView listView = new ListView(context);
        AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), list, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                popup.dismiss();
                switch (position) {
                    case ACTION_TRANSFER: // Transfer amount from one account to another
                        dialogTransfer();
                        break;
                    case ACTION_UPDATE_RATE: // Update currency rate
                        updateRates();
                        break;
                }
            }
        });
        popup.setContentView(listView);

        // Get the width of the list and popup
        View V = popup.getContentView();
        // Measuring with UNSPECIFIED gives the list's natural width before it is shown. The offset
        // then right-aligns the popup with the anchor: an anchor 1080 px wide and a popup 400 px
        // wide give an x offset of 680.
        V.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = V.getMeasuredWidth();

        popup.showAsDropDown(view, view.getWidth() - popupWidth, 0);
    }

    /**
     * When online, starts one ExchangeRequest for each account whose currency differs from the
     * main one. It does not wait for them; instead it refreshes after a delay of 1000 ms per such
     * account, for example 3000 ms for three accounts, and 1000 ms when there are none. When
     * offline it only shows the attention dialog.
     */
    private void updateRates() {
        if (func.isOnline()) {
            final Dialog progressDialog = dialog.buildDialog(R.layout.dialog_progress);
            TextView message = dialog.setTextDialog(R.id.textMessage);
            message.setText(R.string.message_progress_08);
            progressDialog.setCancelable(false);
            progressDialog.show();

            int delay = 1000;
            // This cursor stays open until the delayed runnable closes it, after the requests have
            // been started.
            final Cursor cursorAccounts = database.getCursorWhere("table_accounts", "*", "iso_code<>'" + appIsoCode + "'", "");
            if (cursorAccounts.moveToFirst()) {
                delay = cursorAccounts.getCount() * 1000;
                do {
                    String accountName = database.getString(cursorAccounts, "account");
                    String accountIso = database.getString(cursorAccounts, "iso_code");
                    if (!accountIso.equals(appIsoCode)) {
                        ExchangeRequest exchangeRequest = new ExchangeRequest(accountIso, appIsoCode);
                        exchangeRequest.setAccount(database, accountName, func);
                        exchangeRequest.execute();
                    }
                } while (cursorAccounts.moveToNext());
            }

            // The refresh, the progress dismissal and the cursor close all wait for the same
            // delay, which gives the exchange requests time to store their rates before the totals
            // are recomputed.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            new asyncUpdate().execute();
                            progressDialog.dismiss();
                            cursorAccounts.close();
                        }
                    }, delay);
        } else {
            dialog.createDialog(R.string.message_attention_40, "", R.layout.dialog_attention);
        }
    }

    /**
     * The local dialog shadows the CustomDialog field, so the field is reached as this.dialog here
     * and as FragmentAccounts.this.dialog inside the listeners.
     */
    private void dialogTransfer() {

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_transfer);

            ImageView imageCalculator = (ImageView) dialog.findViewById(R.id.imageCalculator);
            imageSource = (ImageView) dialog.findViewById(R.id.imageSource);
            imageTarget = (ImageView) dialog.findViewById(R.id.imageTarget);
            editAmount = this.dialog.setEditDialog(R.id.editAmount);
            spinnerSource = this.dialog.setSpinnerDialog(R.id.spinnerSource);
            spinnerTarget = this.dialog.setSpinnerDialog(R.id.spinnerTarget);
            editDetail = this.dialog.setEditDialog(R.id.editDetail);
            textDate = this.dialog.setDateTimeDialog(R.id.textDate);
            textTime = this.dialog.setDateTimeDialog(R.id.textTime);
            Button buttonSave = this.dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            // Reset source and target spinners
            resetSpinnersAccount();

            // Current date and time
            realDate = func.getDate();
            // save reads the transfer date from the "real_date" preference, not from this field.
            this.dialog.updateRealDate(realDate);
            textDate.setText(func.getDateToDisplay(realDate));
            textTime.setText(func.getTimeToDisplay(func.getTime()));

            // On text changed
            editAmount.addTextChangedListener(func.getWatcher(editAmount, buttonSave));
            // Save stays disabled until an amount is typed; the watcher above is given the button
            // for that.
            buttonSave.setEnabled(false);

            // On click calculator
            imageCalculator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Calculator(editAmount, context, activity);
                }
            });

            // On click spinner source
            spinnerSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListAccounts(spinnerSource, imageSource);
                }
            });

            // On click spinner target
            spinnerTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListAccounts(spinnerTarget, imageTarget);
                }
            });

            // On click date
            textDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentAccounts.this.dialog.Calendar(textDate);
                }
            });

            // On click time
            textTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentAccounts.this.dialog.dialogTime(textTime);
                }
            });

            // On click save
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is passed down so save can dismiss it once the movements are
                    // written.
                    saveTransfer(dialog);
                }
            });

            // On click cancel
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Builds the movement detail by appending, in parentheses, the transfer label, the source
     * account, an arrow and the target account to any text the user typed. It then validates in
     * order: amount present and not "0", source chosen, target chosen, source and target
     * different, amount parseable. Accounts in the same currency get the formatted amount on both
     * sides; accounts in different currencies go through dialogCurrencyConverter.
     */
    private void saveTransfer(Dialog dialog) {
        boolean isValid = false;
        String spinnerSourceText = spinnerSource.getText().toString();
        String spinnerTargetText = spinnerTarget.getText().toString();
        String sourceIsoCode = database.getISOCodeFromAccount(spinnerSourceText);
        String targetIsoCode = database.getISOCodeFromAccount(spinnerTargetText);
        String amount = editAmount.getText().toString();
        String detail = editDetail.getText().toString();
        detail = detail + (detail.isEmpty() ? "" : " ") + "(" + func.getstr(R.string.transfer) +
                " " + func.getstr(R.string.account_text_05) + " " + spinnerSourceText + " -> " +
                func.getstr(R.string.account_text_06) + " " + spinnerTargetText + ")";

        // Validate fields
        if (!amount.equals("") && !amount.equals("0")) { // Amount to transfer
            if (spinnerSourceText.equals(func.getstr(R.string.spinner_source))) { // Source account
                this.dialog.createDialog(R.string.message_attention_16, "", R.layout.dialog_attention);
            } else if (spinnerTargetText.equals(func.getstr(R.string.spinner_target))) { // Target account
                this.dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
            } else if (spinnerSourceText.equals(spinnerTargetText)) { // Source and target
                this.dialog.createDialog(R.string.message_attention_18, "", R.layout.dialog_attention);
            } else if (!func.isValidDouble(amount)) { // Error in amount format
                String message = func.getstr(R.string.message_attention_46);
                this.dialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
            } else {
                isValid = true;
            }
        } else {
            this.dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        }

        if (isValid) {
            // If currencies are different
            if (!sourceIsoCode.equals(targetIsoCode)) {
                dialogCurrencyConverter(spinnerSourceText, spinnerTargetText, amount, detail, dialog);
            } else { // If currency are the same
                String formattedValue = func.getFormattedValue(amount);
                save(spinnerSourceText, spinnerTargetText, formattedValue, formattedValue, detail, dialog);
            }
        }
    }

    /**
     * Writes a "-" movement of amount1 on the source account and a "+" movement of amount2 on the
     * target, with the same detail, date and time, then refreshes the totals. The two amounts
     * differ only when dialogCurrencyConverter supplied a converted target amount. dialog is null
     * on that path because the converter has already dismissed the parent.
     */
    private void save(String spinnerSource, String spinnerTarget,
                      String amount1, String amount2, String detail, Dialog dialog) {
        analytics.setTracker("new_record", "transfer");

        // The date comes from the "real_date" preference, falling back to today's date when the
        // preference is absent; the time is converted from the displayed text.
        realDate = preferences.getString("real_date", func.getDate());
        String timeApp = func.getTimeApp(textTime.getText().toString());

        // Write in both accounts
        database.writeMovement(0, spinnerSource, func.getstr(R.string.transfer), amount1, "-", detail, realDate, timeApp, true, true);
        database.writeMovement(0, spinnerTarget, func.getstr(R.string.transfer), amount2, "+", detail, realDate, timeApp, true, true);
        func.toast(R.string.message_toast_01);

        if (dialog != null)
            dialog.dismiss();

        // Update details
        new asyncUpdate().execute();
    }

    /**
     * Shows the source amount in the source currency and fills the target amount through an
     * ExchangeRequest, started at once and again each time the loading image is tapped. The user
     * may also type the target amount. OK closes both dialogs and saves the formatted source
     * amount with the target text as entered.
     */
    private void dialogCurrencyConverter(final String spinnerSource, final String spinnerTarget, final String source,
                                         final String detail, final Dialog dialogParent) {

        final String sourceIso = database.getISOCodeFromAccount(spinnerSource);
        final String targetIso = database.getISOCodeFromAccount(spinnerTarget);

        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_currency_converter);
        TextView textInfo = this.dialog.setTextDialog(R.id.textInfo);
        TextView textSourceIsoCode = (TextView) dialog.findViewById(R.id.textSourceIsoCode);
        TextView textTargetIsoCode = (TextView) dialog.findViewById(R.id.textTargetIsoCode);
        final ImageView imageLoading = (ImageView) dialog.findViewById(R.id.imageLoading);
        final EditText editSourceAmount = this.dialog.setEditDialog(R.id.editSourceAmount);
        final EditText editTargetAmount = this.dialog.setEditDialog(R.id.editTargetAmount);
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

        // Offline, only a notice is shown; the automatic request below still fires, and the target
        // amount can be typed by hand.
        if (!func.isOnline())
            textInfo.setText(R.string.message_attention_40);

        textSourceIsoCode.setText(sourceIso);
        textTargetIsoCode.setText(targetIso);
        editSourceAmount.setText(source);

        // On text changed
        if (editTargetAmount.getText().toString().isEmpty())
            buttonOk.setEnabled(false);
        editTargetAmount.addTextChangedListener(func.getWatcher(editTargetAmount, buttonOk));

        // On click image loading
        imageLoading.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                ExchangeRequest exchangeRequest = new ExchangeRequest(sourceIso, targetIso);
                exchangeRequest.setImageLoading(imageLoading, animation);
                exchangeRequest.setEditText(editSourceAmount, editTargetAmount, func);
                exchangeRequest.execute();
            }
        });

        // On click OK
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                dialogParent.dismiss();
                String target = editTargetAmount.getText().toString();
                String sourceAmount = func.getFormattedValue(editSourceAmount.getText().toString());
                save(spinnerSource, spinnerTarget, sourceAmount, target, detail, null);
            }
        });

        // On click cancel
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Triggers the first exchange fetch without a tap, so the target amount starts loading as
        // the dialog opens.
        imageLoading.performClick();

        dialog.show();

    }

    /**
     * Stores the tapped row's id in pointer before showing the menu, because every action chosen
     * here reads the account through pointer. Inside the click listener, position is the clicked
     * menu entry and shadows the outer variable.
     */
    private void showListActions(final View anchor, long id) {

        final int position = (int) id;
        this.pointer = position; // Current db row position

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildPopupDialog(R.layout.dialog_listview);

            List<ModelImageText> list = func.getListActions(true);
            list.add(new ModelImageText(R.drawable.option_reset_account, R.string.account_reset));
            list.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

            ListView listView = this.dialog.setListViewDialog(R.id.listView);
            AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), list, true);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    switch (position) {
                        case ACCOUNT_EDIT: // Edit account
                            editAccount(false);
                            break;
                        case ACCOUNT_DELETE: // Delete account
                            deleteAccount(anchor);
                            break;
                        case ACCOUNT_DETAILS: // View details
                            detailsAccount();
                            break;
                        case ACCOUNT_RESET: // Reset account
                            resetAccount();
                            break;
                        case ACCOUNT_CHANGE_ICON: // Change icon
                            getListAccountIcons(false);
                            break;
                    }
                    // The menu closes after the chosen action has opened its own dialog or done
                    // its work.
                    dialog.dismiss();
                }
            });

            // Places the popup next to the row that was tapped.
            this.dialog.setPositionChange(dialog, anchor);
            dialog.show();

        }
    }

    /**
     * Loads the account at pointer through getAccountInfo, then fills four rows of income, expense
     * and balance for today, this week, this month and this year. Each row appends a date filter
     * to the account condition in getSum; for an account named Cash, the day row queries
     * "account='Cash' AND date='<today>'". The last three cells show the limit, the stored balance
     * and what remains against the limit.
     */
    private void detailsAccount() {

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_account_details);

            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
            TextView textAccount = this.dialog.setHeaderDialog(R.id.textAccount);
            this.dialog.setHeaderDialog(R.id.details_header_1);
            this.dialog.setHeaderDialog(R.id.details_header_2);
            this.dialog.setHeaderDialog(R.id.details_header_3);
            this.dialog.setHeaderDialog(R.id.details_header_4);

            this.dialog.setCellDialog(R.id.details_name_1);
            this.dialog.setCellDialog(R.id.details_name_2);
            this.dialog.setCellDialog(R.id.details_name_3);
            this.dialog.setCellDialog(R.id.details_name_4);
            TextView details_expenses_1 = this.dialog.setCellDialog(R.id.details_expenses_1);
            TextView details_expenses_2 = this.dialog.setCellDialog(R.id.details_expenses_2);
            TextView details_expenses_3 = this.dialog.setCellDialog(R.id.details_expenses_3);
            TextView details_expenses_4 = this.dialog.setCellDialog(R.id.details_expenses_4);
            TextView details_incomes_1 = this.dialog.setCellDialog(R.id.details_incomes_1);
            TextView details_incomes_2 = this.dialog.setCellDialog(R.id.details_incomes_2);
            TextView details_incomes_3 = this.dialog.setCellDialog(R.id.details_incomes_3);
            TextView details_incomes_4 = this.dialog.setCellDialog(R.id.details_incomes_4);
            TextView details_balance_1 = this.dialog.setCellDialog(R.id.details_balance_1);
            TextView details_balance_2 = this.dialog.setCellDialog(R.id.details_balance_2);
            TextView details_balance_3 = this.dialog.setCellDialog(R.id.details_balance_3);
            TextView details_balance_4 = this.dialog.setCellDialog(R.id.details_balance_4);

            TextView textName1 = this.dialog.setCellDialog(R.id.textName1);
            this.dialog.setCellDialog(R.id.textName2);
            TextView textName3 = this.dialog.setCellDialog(R.id.textName3);

            TextView textValue1 = this.dialog.setCellDialog(R.id.textValue1);
            TextView textValue2 = this.dialog.setCellDialog(R.id.textValue2);
            TextView textValue3 = this.dialog.setCellDialog(R.id.textValue3);

            getAccountInfo();

            double totalIncomes;
            double totalExpenses;
            double totalBalance;
            String date = func.getDate();

            textAccount.setText(accountName);

            // Income accounts get the account_text_04 label and an empty third name; every other
            // sign gets the account_text_03 label.
            if (accountSign.equals("+")) {
                textName1.setText(R.string.account_text_04);
                textName3.setText("");
            } else
                textName1.setText(R.string.account_text_03);

            // Day
            String day = "AND date='" + date + "'";

            totalIncomes = getSum(accountName, "+", day);
            totalExpenses = getSum(accountName, "-", day);
            details_expenses_1.setText(currency.format(totalExpenses));
            details_incomes_1.setText(currency.format(totalIncomes));
            totalBalance = totalIncomes - totalExpenses;
            details_balance_1.setText(currency.format(totalBalance));

            // Week
            String week = "AND week='" + func.getWeekNumber(date) + "' AND year='" + func.getYearNumber(date) + "'";

            totalIncomes = getSum(accountName, "+", week);
            totalExpenses = getSum(accountName, "-", week);
            details_expenses_2.setText(currency.format(totalExpenses));
            details_incomes_2.setText(currency.format(totalIncomes));
            totalBalance = totalIncomes - totalExpenses;
            details_balance_2.setText(currency.format(totalBalance));

            // Month
            String month = "AND month='" + func.getMonthNumber(date) + "' AND year='" + func.getYearNumber(date) + "'";

            totalIncomes = getSum(accountName, "+", month);
            totalExpenses = getSum(accountName, "-", month);
            details_expenses_3.setText(currency.format(totalExpenses));
            details_incomes_3.setText(currency.format(totalIncomes));
            totalBalance = totalIncomes - totalExpenses;
            details_balance_3.setText(currency.format(totalBalance));

            // Year
            String year = "AND year='" + func.getYearNumber(date) + "'";

            totalIncomes = getSum(accountName, "+", year);
            totalExpenses = getSum(accountName, "-", year);
            details_expenses_4.setText(currency.format(totalExpenses));
            details_incomes_4.setText(currency.format(totalIncomes));
            totalBalance = totalIncomes - totalExpenses;
            details_balance_4.setText(currency.format(totalBalance));

            // These values come from getAccountInfo and use the stored balance column, not the
            // period sums above.
            textValue1.setText(currency.format(limitAccount));
            textValue2.setText(currency.format(currentBalance));
            textValue3.setText(currency.format(balanceAccount));

            // On click close
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Resets the name and figures first, so a missing row shows an empty name and zeros;
     * accountSign keeps its previous value in that case. For "+" accounts the limit is
     * positive_max and the remaining amount is limit - balance, for example 1000 - 250 = 750. For
     * any other sign the limit is negative_max and the remaining amount is limit + balance, for
     * example 1000 + (-300) = 700.
     */
    private void getAccountInfo() {
        accountName = "";
        limitAccount = 0;
        currentBalance = 0;
        balanceAccount = 0;

        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + pointer + "'", "");
        if (cursor.moveToFirst()) {
            accountSign = database.getString(cursor, "sign");
            accountName = database.getString(cursor, "account");
            limitAccount = database.getDouble(cursor, "negative_max");
            currentBalance = database.getDouble(cursor, "balance");
            if (accountSign.equals("+")) {
                limitAccount = database.getDouble(cursor, "positive_max");
                balanceAccount = (limitAccount - currentBalance);
            } else
                balanceAccount = (limitAccount + currentBalance);
        }
        cursor.close();
    }

    /**
     * Counts the account's movements first. With movements, the dialog shows the count and the
     * checkbox that tells delete whether to remove the linked categories, movements and records as
     * well; without movements, both are hidden. checkDelete is assigned here, which delete depends
     * on.
     */
    private void deleteAccount(final View anchor) {

        if (!activity.isFinishing()) {

            final int count = getAccountCount(pointer);
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_delete_account);

            this.dialog.setTextDialog(R.id.textBody);
            TextView textMessage1 = this.dialog.setTextDialog(R.id.textMessage1);
            TextView textMessage2 = this.dialog.setTextDialog(R.id.textMessage2);
            checkDelete = this.dialog.setCheckBoxDialog(R.id.checkDelete);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            if (count > 0) {
                textMessage1.setText(R.string.message_attention_25);
                textMessage2.setText(func.getstr(R.string.database_table_1) + " " + count);
            } else {
                textMessage1.setText(R.string.message_attention_24);
                textMessage2.setVisibility(View.GONE);
                checkDelete.setVisibility(View.GONE);
            }
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);

            // On click Yes
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    delete(pointer);
                    func.toast(R.string.message_toast_02);
                    dialog.dismiss();

                    // Play animation + update database
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    // The tapped row plays the delete animation, and the refresh waits for
                    // func.getAnimationDelay() so the list is not replaced mid-animation.
                    anchor.startAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new asyncUpdate().execute();
                        }
                    }, func.getAnimationDelay());
                }
            });

            // On click No
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Asks for confirmation and, on yes, hands the dialog to reset, which deletes the movements
     * and closes it.
     */
    private void resetAccount() {

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm);

            TextView titleDialog = this.dialog.setTitleDialog(R.id.titleDialog);
            TextView textBody = this.dialog.setTextDialog(R.id.textBody);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            titleDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_attention);
            textBody.setText(R.string.account_reset_confirmation);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);

            // On click yes
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset(dialog);
                }
            });

            // On click no
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Removes only the movements of the account at pointer, read from the shared cursor. The account row
     * stays, so the next refresh brings its balance back to the signed initial balance.
     */
    private void reset(Dialog dialog) {
        // Reads the account name through the shared cursor, so the row with _id equal to pointer
        // must be in the current list cursor.
        moveCursorToPointer();
        String account = getString("account");
        database.delete("table_movements", "account='" + account + "'");
        func.toast(R.string.message_toast_02);
        new asyncUpdate().execute();
        dialog.dismiss();
    }

    /**
     * Shows icons from purchased packs, with the free pack appended last, in a five-column grid.
     * With inEdit true, a pick only changes accountIcon and the dialog's image, and SaveAccount
     * stores it later. With inEdit false, the icon column of the row at pointer is updated at once
     * and the list is refreshed.
     */
    private void getListAccountIcons(final boolean inEdit) {

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_gallery);

            List<Section> sections = iconFactory.getSectionsFromPurchasedPacks();
            List<ModelIcon> listFree = iconFactory.getListAccountModel();
            sections.add(new Section(func.getstr(R.string.pack_free), listFree));

            RecyclerView recyclerView = this.dialog.setRecyclerViewDialog(R.id.recyclerView);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 5);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            final AdapterGallerySectioned adapter = new AdapterGallerySectioned(activity, sections, recyclerView);
            recyclerView.setAdapter(adapter);

            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View view) {

                    ModelIcon element = adapter.getItem(position);
                    accountIcon = element.getName();
                    if (inEdit)
                        imageAccount.setImageResource(element.getResource());
                    else {
                        database.update("table_accounts", "icon", accountIcon, "_id='" + pointer + "'");
                        updateAdapter();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Fills a transfer picker. The picker's current text is passed to database.getListRowAccounts.
     * On a pick, the account name goes into textView and its icon into imageView, and the text
     * colour switches from the placeholder colour to the edit colour. saveTransfer later reads the
     * chosen name from textView.
     */
    private void getListAccounts(final TextView textView, final ImageView imageView) {
        final String text = textView.getText().toString();
        final List<ModelAccounts> list = database.getListRowAccounts(text);

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview);

            final ListView listView = this.dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    ModelAccounts modelAccounts = list.get(position);
                    imageView.setImageResource(modelAccounts.getResource());
                    textView.setText(modelAccounts.getAccount());
                    textView.setTextColor(appTheme.getEditTextColor());
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Resets both pickers to the empty icon and placeholder texts in the plain text colour;
     * saveTransfer treats these exact texts as "nothing chosen".
     */
    private void resetSpinnersAccount() {
        imageSource.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageSource, appTheme.getTextColor());
        spinnerSource.setText(R.string.spinner_source);
        spinnerSource.setTextColor(appTheme.getTextColor());
        imageTarget.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageTarget, appTheme.getTextColor());
        spinnerTarget.setText(R.string.spinner_target);
        spinnerTarget.setTextColor(appTheme.getTextColor());
    }

    /**
     * Offers Income at position 0 and Expense at position 1, with the current type flagged true. A
     * pick sets accountSign to "+" for position 0 and "-" otherwise, and updateAccount swaps the
     * visible limit field. The sign stays only in the field until SaveAccount writes it.
     */
    private void getListTypes() {
        final List<ModelSimpleText> list = new ArrayList<>();
        if (accountSign.equals("+")) { // Current type positive
            list.add(new ModelSimpleText(func.getstr(R.string.income), true));
            list.add(new ModelSimpleText(func.getstr(R.string.expense), false));
        } else { // Current type negative
            list.add(new ModelSimpleText(func.getstr(R.string.income), false));
            list.add(new ModelSimpleText(func.getstr(R.string.expense), true));
        }

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview);

            ListView listView = this.dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterSimpleText(context, list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    ModelSimpleText modelSimpleText = list.get(position);
                    spinnerType.setText(modelSimpleText.getText());
                    if (position == 0) // Type positive
                        accountSign = "+";
                    else // Type negative
                        accountSign = "-";
                    updateAccount();
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Returns the name from the first row of the cursor that getCursorOrder gives for the account
     * column, or the localized cash string when the table has no rows.
     */
    private String getFirstAccount() {
        String account = "";

        Cursor cursor = database.getCursorOrder("table_accounts", "account", "");
        if (cursor.moveToFirst())
            account = cursor.getString(0);
        else
            account = func.getstr(R.string.cash);
        cursor.close();

        return account;
    }

    /**
     * Runs AddNewCurrencies before building the list, then loads the currency rows with
     * database.getListRowCurrencies, passing the account's current code. A pick sets
     * accountIsoCode and the label; SaveAccount writes it to the account and its movements.
     */
    private void getListCurrencies() {
        // Add new currencies
        new AddNewCurrencies(context);

        final List<ModelCurrency> list = database.getListRowCurrencies(accountIsoCode);

        if (!activity.isFinishing()) {

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = this.dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterCurrencies(context, list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    // This local variable shadows the fragment's currency field inside the
                    // listener.
                    ModelCurrency currency = list.get(position);
                    accountIsoCode = currency.getIsoCode();
                    spinnerCurrency.setText(accountIsoCode);
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Explains the account type chosen in the edit dialog: a long toast for "+" accounts, another
     * for every other sign.
     */
    private void showToast() {
        if (accountSign.equals("+")) // Income
            Toast.makeText(context, R.string.account_for_income, Toast.LENGTH_LONG).show();
        else // Expense
            Toast.makeText(context, R.string.account_for_expense, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads a column from the shared cursor at its current position, so callers must call
     * moveCursorToPointer first.
     */
    private double getDouble(String columnName) {
        return database.getDouble(cursor, columnName);
    }

    private boolean getBoolean(String columnName) {
        return database.getBoolean(cursor, columnName);
    }

    private String getString(String columnName) {
        return database.getString(cursor, columnName);
    }

    /**
     * Scans from the first row and stops on the row whose _id equals pointer. If no row matches,
     * the loop ends with the cursor past the last row.
     */
    private void moveCursorToPointer() {
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("_id")) == pointer)
                    return;
            } while (cursor.moveToNext());
        }
    }

    /**
     * Rows that count toward the total come first, then accounts are sorted by name. This is both
     * the list order and the order readingDatabase walks.
     */
    private Cursor getCursorAccount() {
        return database.getCursorOrder("table_accounts", "*", "include_total DESC, account");
    }

    /**
     * Get total amount for a specific account.
     *
     * @param account Account name.
     * @param type    "+" for incomes, "-" for expense.
     * @param where   SQL specifications to fetch values.
     */
    private double getSum(String account, String type, String where) {
        // The condition is the quoted account name, a space, then the extra filter. For "Cash" and
        // an empty filter it is "account='Cash' ", and type selects the "+" or "-" sum.
        String column = "account='" + account + "' " + where;
        return database.getSum(type, column, this.getClass().getSimpleName() + " (1065)");
    }

    /**
     * The order of these entries must match ACTION_TRANSFER and ACTION_UPDATE_RATE.
     */
    private List<ModelImageText> getListMenu() {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.action_transfer, R.string.popup_menu_text_01));
        list.add(new ModelImageText(R.drawable.action_update, R.string.popup_menu_text_02));
        return list;
    }

    /**
     * Saves the edit dialog in the background. It rejects an empty name, a name containing an
     * apostrophe, and a name that already exists (checked only for a new account or a changed
     * name). It then writes the row with pointer as its id, renames the account in the dependent
     * tables if needed, and stamps the account's currency on its movements. onPostExecute reports
     * the outcome.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveAccount extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog dlgProgress;
        private String newAccountName;
        private int messageError = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground()");

            newAccountName = editAccountName.getText().toString().trim();

            if (newAccountName.isEmpty()) {
                messageError = R.string.message_attention_31;
                return false;
            }

            // Account names are placed inside single-quoted conditions throughout this class, so
            // an apostrophe would end the quoted value early.
            if (newAccountName.indexOf("'") > -1) {
                messageError = R.string.message_attention_27;
                return false;
            }

            // The duplicate-name check runs for new accounts and for renamed accounts.
            if (isNewAccount || !accountName.equals(newAccountName)) { // Check if the account exists
                if (database.isExistAccount(newAccountName)) {
                    messageError = R.string.message_attention_14;
                    return false;
                }
            }

            accountDescription = editDetail.getText().toString();
            accountInitialBalance = func.strToDouble(editInitialBalance.getText().toString());
            accountNegativeMax = func.strToDouble(editLimitNegative.getText().toString());
            accountPositiveMax = func.strToDouble(editLimitPositive.getText().toString());
            accountIsBalancePositive = switchBalance.isChecked();
            accountIsIncludeForTotal = switchTotal.isChecked();

            // Save or update account
            database.writeAccount(pointer, newAccountName, accountDescription, accountInitialBalance,
                    accountSign, accountIsoCode, accountRate, accountIcon, accountIncome, accountExpense,
                    accountBalance, accountNegativeMax, accountPositiveMax, accountIsBalancePositive,
                    accountIsIncludeForTotal, accountIsSelected);

            // accountName still holds the name loaded when the dialog opened, so it identifies the
            // rows to rename in the five dependent tables.
            if (!isNewAccount) { // Update details account
                if (!accountName.equals(newAccountName)) {
                    String previousAccount = accountName;
                    try {
                        database.update("table_categories", "account", newAccountName, "account='" + previousAccount + "'");
                        database.update("table_movements", "account", newAccountName, "account='" + previousAccount + "'");
                        database.update("table_automatics", "account", newAccountName, "account='" + previousAccount + "'");
                        database.update("table_records", "account", newAccountName, "account='" + previousAccount + "'");
                        database.update("table_budgets", "account", newAccountName, "account='" + previousAccount + "'");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Update currency of the account's movements
            database.update("table_movements", "iso_code", accountIsoCode, "account='" + newAccountName + "'");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute()");
            dlgProgress.dismiss();
            // Save is enabled again so that, after a validation error, the user can correct the
            // form and retry.
            buttonSave.setEnabled(true);

            if (result) {
                dlgEdit.dismiss();
                // An account in a foreign currency gets an exchange request for its rate, and the
                // toast and refresh wait 1000 ms after it starts; an account in the main currency
                // refreshes at once.
                if (!appIsoCode.equals(accountIsoCode)) {
                    ExchangeRequest exchangeRequest = new ExchangeRequest(accountIsoCode, appIsoCode);
                    exchangeRequest.setAccount(database, newAccountName, func);
                    exchangeRequest.execute();

                    // Give the exchange request time before refreshing
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    func.toast(R.string.message_toast_01);
                                    new asyncUpdate().execute();
                                }
                            }, 1000);
                } else {
                    func.toast(R.string.message_toast_01);
                    new asyncUpdate().execute();
                }
            } else if (messageError != 0)
                dialog.createDialog(messageError, "", R.layout.dialog_attention);
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            dlgProgress = ProgressDialog.show(context, func.getstr(R.string.dialog_progress),
                    func.getstr(R.string.message_progress_05));
            // The progress dialog cannot be cancelled, and save stays disabled until the task
            // finishes, so the same form cannot be submitted twice.
            dlgProgress.setCancelable(false);
            dlgProgress.show();
            buttonSave.setEnabled(false);
        }
    }
}
