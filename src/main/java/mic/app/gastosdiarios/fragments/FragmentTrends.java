/*
 * Compares up to MONTHS consecutive months for categories the user picks, each category stored as
 * a key made of its sign and name, such as "-Food". The keys are saved newline-joined in
 * preferences and rebuilt in onCreateView. readingDatabase runs one query per month and sums the
 * converted amounts of the chosen keys. It then stores, per month header, one ModelTrends per
 * chosen category in chosen order, followed by a result row. Export and chart read mapTrends by
 * position, so they depend on it having been rebuilt after the last change to listChosen, which
 * dialogChooseCategories ensures by calling update. Choosing categories, charting and exporting
 * all first check func.isPRO.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.adapters.AdapterChosenCategories;
import mic.app.gastosdiarios.adapters.AdapterTrends;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelTrends;
import mic.app.gastosdiarios.utils.Theme;

/**
 * PRO screen comparing chosen categories month by month: the months up to the chosen one, each
 * with the amount of every chosen category and the result of incomes minus expenses. The first
 * five categories can be charted as lines; all can be exported.
 */
public class FragmentTrends extends FragmentReportBase {

    /**
     * Months shown, the chosen one being the last.
     */
    private static final int MONTHS = 6;

    /**
     * Lines ViewGraphics can draw.
     */
    private static final int MAX_CATEGORIES = 5;

    private TextView spinnerCategories;
    private ExpandableListView listTrends;

    /**
     * Chosen categories in the order they were ticked, each as its sign followed by its name.
     */
    private List<String> listChosen = new ArrayList<>();
    /**
     * Month headers from oldest to newest; after readingDatabase there are MONTHS entries, and
     * each is a key of mapTrends.
     */
    private List<String> listHeaders = new ArrayList<>();
    /**
     * Each month's list has listChosen.size() category rows followed by the result row.
     */
    private HashMap<String, List<ModelTrends>> mapTrends = new HashMap<>();
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    private static List<String> listChosenCategories = new ArrayList<>();
    private static List<String> listLabels = new ArrayList<>();
    private static HashMap<String, List<ModelTrends>> listDataTrends = new HashMap<>();
    /**
     * Set by setLists, together with totalCategories, just before the graph activity starts.
     */
    private static double maxValue;
    private static int totalCategories;

    public FragmentTrends() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_trends, container, false);
        Theme theme = setReportViews(view, container.getContext(), "trend_");

        String chosen = preferences.getString("trend_categories", "");
        // The empty case is handled separately because splitting "" yields a single empty key,
        // which would count as one chosen category.
        listChosen = chosen.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(chosen.split("\n")));

        spinnerCategories = theme.setSpinner(R.id.spinnerCategories);
        listTrends = theme.setExpandableListView(R.id.listTrends);
        ImageButton buttonGraph = theme.setImageButton(R.id.buttonGraph);
        ImageButton buttonExport = theme.setImageButton(R.id.buttonExport);

        spinnerCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (func.isPRO()) {
                    dialogChooseCategories();
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: license first, then an empty choice, then a maximum
                // below 1.
                if (!func.isPRO()) {
                    dialog.dialogLicenseRequired();
                } else if (listChosen.isEmpty()) {
                    dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
                } else if (getMaxValue(Math.min(listChosen.size(), MAX_CATEGORIES)) < 1) {
                    // ViewGraphics divides by the highest amount cut to a whole number
                    dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
                } else {
                    setLists();
                    preferences.edit().putString("title_graph", getTitle()).apply();
                    preferences.edit().putString("type_graph", "trends_by_category").apply();
                    startActivity(new Intent(context, ActivityGraph.class));
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });

        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!func.isPRO()) {
                    dialog.dialogLicenseRequired();
                } else if (listChosen.isEmpty()) {
                    dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
                } else {
                    createListToExport();
                    new FileShare(context, activity).setFileExcelFromTrends(getTitle(), listCSV, listExport);
                }
            }
        });

        update();
        return view;
    }

    /**
     * Static values read by ViewGraphics for "trends_by_category". Each label of getListLabels
     * keys the amounts of the chosen categories, in the order of getListChosenCategories.
     */
    public static List<String> getListChosenCategories() {
        return listChosenCategories;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    public static HashMap<String, List<ModelTrends>> getListDataTrends() {
        return listDataTrends;
    }

    public static double getMaxValue() {
        return maxValue;
    }

    public static int getTotalCategories() {
        return totalCategories;
    }

    /**
     * Period, category and amount of every chosen category in every month; result rows are left
     * out.
     */
    private void createListToExport() {
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        // Only the first listChosen.size() children are read, so the trailing result row is left
        // out; for example, 3 categories over 6 months give 18 rows.
        for (String header : listHeaders) {
            List<ModelTrends> children = mapTrends.get(header);
            for (int i = 0; i < listChosen.size(); i++) {
                ModelTrends item = children.get(i);
                listExport.add(new ModelExport(header, item.getCategory(), item.getAmount()));
                listCSV.add(new String[]{header, item.getCategory(), func.roundDouble(item.getAmount())});
            }
        }
    }

    /**
     * Expense categories, then income ones, of the selected account (of every account when
     * several are selected). Ticking adds a category at the end of the chosen list.
     */
    private void dialogChooseCategories() {
        if (!activity.isFinishing()) {
            // The same account filter is used for the category list and the icon lookups.
            String account = getAccountFilter();
            // Ticks are kept apart until OK, so leaving the dialog changes nothing
            final List<String> chosen = new ArrayList<>(listChosen);
            final List<ModelCategoryIcon> listCategories = new ArrayList<>();
            final List<String> listKeys = new ArrayList<>();
            // Expense categories come before income ones, and listKeys holds each one's sign+name
            // key at the same position.
            for (String sign : new String[]{"-", "+"}) {
                for (String category : database.getCategories(account, sign)) {
                    int icon = database.getCategoryIcon(category, sign, account, false);
                    // A category starts ticked if its key is already among the chosen ones.
                    listCategories.add(new ModelCategoryIcon(category, icon, listChosen.contains(sign + category)));
                    listKeys.add(sign + category);
                }
            }

            final Dialog dialogView = dialog.buildDialog(R.layout.dialog_list_accounts);
            dialog.setTitleDialog(R.id.titleDialog).setText(R.string.report_choose_categories);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            final AdapterChosenCategories adapterCategories = new AdapterChosenCategories(context, listCategories);
            listView.setAdapter(adapterCategories);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelCategoryIcon item = listCategories.get(position);
                    String key = listKeys.get(position);
                    if (item.isChecked()) {
                        // Unticking removes the key, and ticking it again adds it back at the end,
                        // which changes its place in the chart order.
                        chosen.remove(key);
                        item.setChecked(false);
                    } else {
                        chosen.add(key);
                        item.setChecked(true);
                    }
                    adapterCategories.notifyDataSetChanged();
                }
            });

            dialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The working copy replaces the chosen list only here; it is then saved and
                    // the months are read again so mapTrends matches the new keys.
                    listChosen = chosen;
                    saveChanges();
                    update();
                    dialogView.dismiss();
                }
            });

            dialogView.show();
        }
    }

    /**
     * The single selected account, or "all" for the category queries when there are several.
     */
    private String getAccountFilter() {
        List<String> accounts = database.getListSelectedAccounts();
        // With zero or several selected accounts, the "all" string is returned.
        return accounts.size() == 1 ? accounts.get(0) : func.getstr(R.string.all);
    }

    /**
     * Highest amount among the first count chosen categories over all months.
     */
    private double getMaxValue(int count) {
        // Starts at 0, so negative amounts never raise it, and with count 0 the result is 0.
        double max = 0;
        for (String header : listHeaders) {
            List<ModelTrends> children = mapTrends.get(header);
            // count must not exceed listChosen.size(), because each month's children beyond that
            // index hold only the result row.
            for (int i = 0; i < count; i++) {
                max = Math.max(max, children.get(i).getAmount());
            }
        }
        return max;
    }

    private String getTitle() {
        // Names the oldest and the newest month, which are the first and the last headers.
        return func.getstr(R.string.title_trends) + " (" + listHeaders.get(0) + " - "
                + listHeaders.get(listHeaders.size() - 1) + ")";
    }

    /**
     * For each month, the chosen categories' amounts in the main currency and a result row of
     * incomes minus expenses.
     */
    private void readingDatabase() {
        listHeaders = new ArrayList<>();
        mapTrends = new HashMap<>();
        isoCode = database.getISOCode();
        String account = getAccountFilter();
        rates = new HashMap<>();

        List<Integer> icons = new ArrayList<>();
        for (String key : listChosen) {
            // The first character is the sign and the rest is the name; icons are looked up once
            // per read and stay aligned with listChosen by index.
            icons.add(database.getCategoryIcon(key.substring(1), key.substring(0, 1), account, false));
        }

        // i runs from MONTHS - 1 down to 0, so the headers are added oldest first.
        for (int i = MONTHS - 1; i >= 0; i--) {
            // The month i months before the chosen one
            int m = month - i;
            int y = year;
            // A single wrap is enough because i never reaches 12: for February (2), i = 5 gives
            // -3, which becomes September (9) of the previous year.
            if (m < 1) {
                m += 12;
                y--;
            }
            // The header is also the map key, and it includes the year, so the same month in two
            // years cannot collide.
            String header = func.getShortMonthName("01/" + func.doubleDigit(m) + "/" + y) + " " + y;

            HashMap<String, Double> sums = new HashMap<>();
            Cursor cursor = database.getSQLiteDatabase().rawQuery("SELECT * FROM table_movements WHERE "
                    + database.getSqlAccounts() + " AND year=? AND month=?", new String[]{String.valueOf(y), String.valueOf(m)});
            if (cursor.moveToFirst()) {
                do {
                    String key = database.getString(cursor, "sign") + database.getString(cursor, "category");
                    // Movements of categories that were not chosen are read but skipped.
                    if (listChosen.contains(key)) {
                        String rowAccount = database.getString(cursor, "account");
                        String iso = database.getString(cursor, "iso_code");
                        double amount = getAmount(rowAccount, iso, database.getDouble(cursor, "amount"));
                        Double sum = sums.get(key);
                        sums.put(key, sum == null ? amount : sum + amount);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            List<ModelTrends> children = new ArrayList<>();
            double result = 0;
            for (int k = 0; k < listChosen.size(); k++) {
                String key = listChosen.get(k);
                String sign = key.substring(0, 1);
                Double sum = sums.get(key);
                // A chosen category with no movements in a month shows 0 for it.
                double amount = sum == null ? 0 : sum;
                // Incomes add and expenses subtract; for example, "+Salary" 1000 and "-Food" 300
                // give 700.
                result += sign.equals("+") ? amount : -amount;
                children.add(new ModelTrends(key.substring(1), icons.get(k), amount, sign));
            }
            // The result row is added last with sign "=", after every chosen category.
            children.add(new ModelTrends(func.getstr(R.string.add_balance), R.drawable.small_result, result, "="));
            listHeaders.add(header);
            mapTrends.put(header, children);
        }
    }

    @Override
    void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("trend_month_number", month);
        editor.putInt("trend_year_number", year);
        // The keys are joined with "\n", which is the separator onCreateView splits on.
        editor.putString("trend_categories", TextUtils.join("\n", listChosen));
        editor.apply();
    }

    /**
     * Only the first MAX_CATEGORIES categories are drawn; every month keeps its rows in chosen
     * order.
     */
    private void setLists() {
        // With 7 categories chosen, only the first 5 are charted.
        totalCategories = Math.min(listChosen.size(), MAX_CATEGORIES);
        maxValue = getMaxValue(totalCategories);
        // The legend lists every name given, so it gets only the drawn ones
        listChosenCategories.clear();
        // Names for the legend are taken from the first totalCategories keys, without their sign
        // character.
        for (String key : listChosen.subList(0, totalCategories)) {
            listChosenCategories.add(key.substring(1));
        }
        listLabels.clear();
        listLabels.addAll(listHeaders);
        listDataTrends.clear();
        // The map is cleared and then filled with the same list objects that mapTrends holds.
        listDataTrends.putAll(mapTrends);
    }

    @Override
    void update() {
        setHeader();

        List<String> names = new ArrayList<>();
        for (String key : listChosen) {
            names.add(key.substring(1));
        }
        // The selection text shows the chosen names without their signs, joined by commas, or the
        // placeholder when none are chosen.
        spinnerCategories.setText(names.isEmpty() ? func.getstr(R.string.spinner_category) : TextUtils.join(", ", names));

        readingDatabase();
        listTrends.setAdapter(new AdapterTrends(context, currency, listHeaders, mapTrends));
        // Every month group is expanded, so all of them are visible without tapping.
        for (int i = 0; i < listHeaders.size(); i++) {
            listTrends.expandGroup(i);
        }
    }
}
