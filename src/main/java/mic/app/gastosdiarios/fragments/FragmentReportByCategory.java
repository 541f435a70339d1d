/*
 * Builds a one-month report of the selected accounts' movements of one sign, where "-" means
 * expenses and "+" means incomes, summed per category and sorted by amount. The chosen month, year
 * and sign are kept in preferences through saveChanges and restored when the view is created.
 * update() rebuilds everything: readingDatabase fills list and total, and the adapter and total
 * text are then set from them. The graph and export buttons read that same list, but only after
 * setLists or createListToExport has copied it into the shape each one needs. The static lists are
 * shared by every instance and are refilled just before the graph activity starts.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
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
import mic.app.gastosdiarios.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Expenses or incomes of the selected accounts for one month, added up by category, largest
 * first, each with a bar of its share of the month's total. The list can be charted as a pie and
 * exported.
 */
public class FragmentReportByCategory extends FragmentReportBase {

    private TextView textTotal;
    private ListView listReports;
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    /**
     * Only "+" selects incomes; any other stored value is treated as expenses by the radio check
     * and the title, but the query still uses it as given.
     */
    private String sign;
    /**
     * Sum of every converted amount in the month, across all categories; each row's share is
     * measured against it.
     */
    private double total;
    private List<ModelReportCategory> list = new ArrayList<>();
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    /**
     * Static, so they outlive this fragment and can be read from outside it; they hold whatever
     * the last setLists call put in them.
     */
    private static List<String> listCategories = new ArrayList<>();
    private static List<String> listLabels = new ArrayList<>();
    private static List<Double> listAmounts = new ArrayList<>();

    public FragmentReportByCategory() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance is kept across configuration changes, so list, total and sign
        // survive a rotation without a new query.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_category, container, false);
        Theme theme = setReportViews(view, container.getContext(), "report_category_");

        // Expenses by default
        sign = preferences.getString("report_category_sign", "-");

        textTotal = theme.setTotalText(R.id.textTotal);
        listReports = theme.setListView(R.id.listReports, 5);
        buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);
        theme.setRadioButtonDialog(R.id.radioExpense);
        theme.setRadioButtonDialog(R.id.radioIncome);

        RadioGroup radioSign = view.findViewById(R.id.radioSign);
        // The radio is checked before the listener is attached, so restoring the stored sign does
        // not call update a second time.
        radioSign.check(sign.equals("+") ? R.id.radioIncome : R.id.radioExpense);
        radioSign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sign = checkedId == R.id.radioIncome ? "+" : "-";
                // The sign is saved before the reload, so a restart reopens the report on the side
                // the user last picked.
                saveChanges();
                update();
            }
        });

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static lists are refreshed from the current rows before the activity starts;
                // the title and the report type go into preferences alongside them.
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
                // The export lists are rebuilt from the rows on screen at the moment of the click.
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

    /**
     * Rows are numbered from 1 in list order, so number 1 is the largest category; the CSV gets
     * the amount as a rounded string while ModelExport keeps the double.
     */
    private void createListToExport() {
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ModelReportCategory item = list.get(i);
            listExport.add(new ModelExport(i + 1, item.getCategory(), item.getAmount()));
            listCSV.add(new String[]{String.valueOf(i + 1), item.getCategory(), func.roundDouble(item.getAmount())});
        }
    }

    private String getTitle() {
        // month is 1 to 12 and the months array starts at 0, so March (3) reads element 2.
        String type = func.getstr(sign.equals("+") ? R.string.income : R.string.expense);
        return func.getstr(R.string.title_report_by_category) + " (" + type + ", "
                + func.getElementFromResource(month - 1, R.array.months) + ", " + year + ")";
    }

    /**
     * One row per category (transfers apart from a category of the same name), amounts in the
     * main currency. The account kept is that of the first movement seen, for the category icon.
     */
    private void readingDatabase() {
        // Both are reset so that repeated updates do not add onto the previous month's figures.
        list = new ArrayList<>();
        total = 0;
        isoCode = database.getISOCode();
        // The rate map and ISO code are reset before the first getAmount call of this read.
        rates = new HashMap<>();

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
                double amount = getAmount(account, iso, database.getDouble(cursor, "amount"));
                total += amount;

                // The "1" or "0" prefix keeps a transfer and an ordinary category with the same
                // name apart, for example "1Savings" and "0Savings". The LinkedHashMap keeps
                // first-seen order until the sort.
                String key = (transfer ? "1" : "0") + category;
                ModelReportCategory model = map.get(key);
                if (model == null) {
                    // The total slot is 0 and the counter starts at 1 here, because the month's
                    // total is not known until the cursor has been read to the end.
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
        // Sorted by amount, highest first; Collections.sort is stable, so equal amounts keep the
        // order in which their categories first appeared.
        Collections.sort(list, new Comparator<ModelReportCategory>() {
            @Override
            public int compare(ModelReportCategory lhs, ModelReportCategory rhs) {
                return Double.compare(rhs.getAmount(), lhs.getAmount());
            }
        });
    }

    @Override
    void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("report_category_month_number", month);
        editor.putInt("report_category_year_number", year);
        editor.putString("report_category_sign", sign);
        editor.apply();
    }

    /**
     * The three lists are cleared and refilled in one pass, so index i of each describes the same
     * row.
     */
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

    @Override
    void update() {
        setHeader();

        readingDatabase();
        listReports.setAdapter(new AdapterReportsByCategory(context, database, currency, func.isTablet(), list));
        textTotal.setText(currency.format(total));

        // Nothing to chart or export without rows
        int visibility = list.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        buttonGraph.setVisibility(visibility);
        buttonExport.setVisibility(visibility);
    }
}
