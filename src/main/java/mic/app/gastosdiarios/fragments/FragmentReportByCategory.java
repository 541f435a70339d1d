package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Expenses or incomes of the selected accounts for one month, added up by category, largest
 * first, each with a bar of its share of the month's total. The list can be charted as a pie and
 * exported.
 */
public class FragmentReportByCategory extends Fragment {

    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    private Activity activity;
    private Context context;
    private CustomDialog dialog;
    private Currency currency;
    private Database database;
    private Function func;
    private SharedPreferences preferences;
    private TextView textSelectedAccount;
    private TextView spinnerMonth;
    private TextView spinnerYear;
    private TextView textTotal;
    private ListView listReports;
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    private String sign;
    private int month;
    private int year;
    private double total;
    private List<ModelReportCategory> list = new ArrayList<>();
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    private static List<String> listCategories = new ArrayList<>();
    private static List<String> listLabels = new ArrayList<>();
    private static List<Double> listAmounts = new ArrayList<>();

    public FragmentReportByCategory() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_category, container, false);
        context = container.getContext();
        func = ActivityMain.func;
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        currency = new Currency(context);
        preferences = func.getSharedPreferences();
        Theme theme = new Theme(context, view);

        // Month and year as last chosen here or by a home card; expenses by default
        String date = func.getDate();
        month = preferences.getInt("report_category_month_number", func.getMonthNumber(date));
        year = preferences.getInt("report_category_year_number", func.getYearNumber(date));
        sign = preferences.getString("report_category_sign", "-");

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
        textTotal = theme.setTotalText(R.id.textTotal);
        listReports = theme.setListView(R.id.listReports, 5);
        buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);
        theme.setRadioButtonDialog(R.id.radioExpense);
        theme.setRadioButtonDialog(R.id.radioIncome);

        RadioGroup radioSign = view.findViewById(R.id.radioSign);
        radioSign.check(sign.equals("+") ? R.id.radioIncome : R.id.radioExpense);
        radioSign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sign = checkedId == R.id.radioIncome ? "+" : "-";
                saveChanges();
                update();
            }
        });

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

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLists();
                preferences.edit().putString("title_graph", getTitle()).apply();
                preferences.edit().putString("type_graph", "reports_by_category").apply();
                startActivity(new Intent(context, ActivityGraph.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createListToExport();
                new FileShare(context, activity).setFileExcelFromReportByCategory(getTitle(), listCSV, listExport);
            }
        });

        update();
        return view;
    }

    /**
     * Static lists read by ViewGraphics for "reports_by_category": names, formatted amounts and
     * amounts, all of the same length.
     */
    public static List<String> getListCategories() {
        return listCategories;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<Double> getListAmounts() {
        return listAmounts;
    }

    private void createListToExport() {
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ModelReportCategory item = list.get(i);
            listExport.add(new ModelExport(i + 1, item.getCategory(), item.getAmount()));
            listCSV.add(new String[]{String.valueOf(i + 1), item.getCategory(), func.roundDouble(item.getAmount())});
        }
    }

    private void dialogMultiSelection() {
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
                    if (listSelectedAccounts.isEmpty()) {
                        dialog.createDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
                    } else {
                        if (listSelectedAccounts.size() == 1) {
                            saveAccountSelection(SELECTION_ONE_ACCOUNT);
                        }
                        setAccount("");
                        dialogView.dismiss();
                    }
                }
            });

            dialogView.setCancelable(false);
            dialogView.show();
        }
    }

    private void getListMonths() {
        if (!activity.isFinishing()) {
            final Dialog dialogView = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> months = func.getListFromResource(R.array.months);
            ListView listView = func.createListToChoose(dialogView, spinnerMonth.getText().toString(), months);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

    private String getTitle() {
        String type = func.getstr(sign.equals("+") ? R.string.income : R.string.expense);
        return func.getstr(R.string.title_report_by_category) + " (" + type + ", "
                + func.getElementFromResource(month - 1, R.array.months) + ", " + year + ")";
    }

    /**
     * One row per category (transfers apart from a category of the same name), amounts in the
     * main currency by the rule of Database.getSumMultiCurrency. The account kept is that of the
     * first movement seen, for the category icon.
     */
    private void readingDatabase() {
        list = new ArrayList<>();
        total = 0;
        String isoCode = database.getISOCode();
        int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        HashMap<String, Double> rates = new HashMap<>();

        String where = database.getSqlAccounts() + " AND year=? AND month=? AND sign=? "
                + func.getSqlTransfer("transfers_reports_by_category");
        Cursor cursor = database.getSQLiteDatabase().rawQuery("SELECT * FROM table_movements WHERE " + where,
                new String[]{String.valueOf(year), String.valueOf(month), sign});
        LinkedHashMap<String, ModelReportCategory> map = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
            do {
                String account = database.getString(cursor, "account");
                String category = database.getString(cursor, "category");
                String iso = database.getString(cursor, "iso_code");
                boolean transfer = database.getBoolean(cursor, "transfer");
                double amount = database.getDouble(cursor, "amount");

                Double rate = rates.get(account);
                if (rate == null) {
                    rate = database.getRateFromAccount(account);
                    rates.put(account, rate);
                }
                if (selection != SELECTION_ONE_ACCOUNT && iso != null && !iso.isEmpty() && !iso.equals(isoCode) && rate > 0) {
                    amount = amount * rate;
                }
                total += amount;

                String key = (transfer ? "1" : "0") + category;
                ModelReportCategory model = map.get(key);
                if (model == null) {
                    map.put(key, new ModelReportCategory(category, sign, account, amount, 0, 1, transfer));
                } else {
                    model.setAmount(model.getAmount() + amount);
                    model.setCounter(model.getCounter() + 1);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The month's total is known only now, so the rows are built again with it
        for (ModelReportCategory model : map.values()) {
            list.add(new ModelReportCategory(model.getCategory(), sign, model.getAccount(), model.getAmount(),
                    total, model.getCounter(), model.isTransfer()));
        }
        Collections.sort(list, new Comparator<ModelReportCategory>() {
            @Override
            public int compare(ModelReportCategory lhs, ModelReportCategory rhs) {
                return Double.compare(rhs.getAmount(), lhs.getAmount());
            }
        });
    }

    private void saveAccountSelection(int selection) {
        preferences.edit().putInt("account_selection", selection).apply();
    }

    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("report_category_month_number", month);
        editor.putInt("report_category_year_number", year);
        editor.putString("report_category_sign", sign);
        editor.apply();
    }

    private void setAccount(String account) {
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
            currency = new Currency(context);
        }
        update();
    }

    private void setLists() {
        listCategories.clear();
        listLabels.clear();
        listAmounts.clear();
        for (ModelReportCategory item : list) {
            listCategories.add(item.getCategory());
            listLabels.add(currency.format(item.getAmount()));
            listAmounts.add(item.getAmount());
        }
    }

    private void setTextSelectedAccount(String account) {
        if (account.length() >= func.getMaxLength()) {
            account = account.substring(0, func.getMaxLength()) + "...";
        }
        textSelectedAccount.setText(account);
    }

    private void showPopupAccounts(View anchorView) {
        final List<ModelAccounts> accountList = func.getListRowAccounts(database);
        final PopupWindow popupWindow = dialog.buildPopupWindow(anchorView);
        ListView listOptions = new ListView(context);
        listOptions.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), accountList));
        listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The last row selects all accounts and the one before it opens the multiple
                // selection.
                if (position == accountList.size() - 1) {
                    saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                    database.selectAllAccounts();
                    setAccount("");
                } else if (position == accountList.size() - 2) {
                    saveAccountSelection(SELECTION_MULTIPLE);
                    dialogMultiSelection();
                } else {
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                    setAccount(accountList.get(position).getAccount());
                }
            }
        });
        dialog.displayPopup(popupWindow, anchorView, listOptions);
    }

    private void update() {
        setTextSelectedAccount(func.getSelectedAccounts(database));
        spinnerMonth.setText(func.getElementFromResource(month - 1, R.array.months));
        spinnerYear.setText(String.valueOf(year));

        readingDatabase();
        listReports.setAdapter(new AdapterReportsByCategory(context, database, currency, func.isTablet(), list));
        textTotal.setText(currency.format(total));

        // Nothing to chart or export without rows
        int visibility = list.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        buttonGraph.setVisibility(visibility);
        buttonExport.setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }
}
