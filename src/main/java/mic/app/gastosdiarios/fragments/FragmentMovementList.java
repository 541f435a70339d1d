/*
 * Lists account movements narrowed by month, year, category, sign and free-text search, with the
 * matching balance shown under the list. Every change of filter, order, account or search text
 * ends in updateAdapter. It calls getCursor to rebuild the SQL where clause, stores that clause
 * and a separate sum clause in shared preferences, swaps the adapter's cursor and starts
 * asyncUpdateBalance. That task reads the stored sum clause back and computes the total off the UI
 * thread. Listeners are attached to static views held by ActivityMain, so that activity must have
 * built them before this fragment creates its view.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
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

/**
 * Fragmento que muestra la lista de movimientos,
 * este fragmento tiene la lógica básica para manejar los movimientos de la
 * cuenta.
 * Tiene un menú a la derecha para ordenar la lista de forma ascendente y
 * descendente, funciona también como filtro para mostrar solo tipos de Ingreso,
 * Gasto y Transferencia.
 * Contiene dos spinner, uno sirve para mostrar los meses y otro los años.
 * También se pueden filtrar los movimientos por categorías.
 */

public class FragmentMovementList extends Fragment{

    /**
     * Positions of the entries in the popup menu built by getListMenu; showPopupMenu switches on
     * the clicked position, so the list order and these values must stay aligned.
     */
    private static final int ACTION_SHARE        = 0;
    private static final int ACTION_ORDER_ASC    = 1;
    private static final int ACTION_ORDER_DES    = 2;
    private static final int ACTION_FILTER_INCOME  = 3;
    private static final int ACTION_FILTER_EXPENSE = 4;
    private static final int ACTION_FILTER_TRANSFER = 5;

    /**
     * Values written to the "pager_index" preference before ActivityAddRecords is opened;
     * LAST_FRAGMENT opens it without writing an index.
     */
    private static final int FRAGMENT_ADD_INCOME  = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    private static final int LAST_FRAGMENT = 3;

    /**
     * Text size code passed to AdapterList when the adapter is built.
     */
    private static final int TEXT_MEDIUM = 1;

    /**
     * Year value meaning no year filter; getCursor and getWhereSum drop the year condition when
     * year equals it.
     */
    private static final int ALL_YEARS = 0;

    /**
     * Values stored under "account_selection" to record how accounts were chosen in the toolbar
     * popup.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    /**
     * Static, so the mode is shared by every instance and readable through the static accessors
     * without a fragment reference.
     */
    private static boolean searchMode = false;
    private static boolean filterMode = false;

    /**
     * When false and search is off, getCursor leaves both the list and sum clauses empty.
     */
    private boolean filters = true;
    /**
     * Volatile because it is written on the background thread in doInBackground and on the UI
     * thread in onPostExecute.
     */
    private volatile boolean isWorking = false;

    private String searchText = "";
    /**
     * One of "*", "+", "-" or "transfers"; it picks the where clause, the balance formula and the
     * balance icon.
     */
    private String signFilter;
    private String category;
    /**
     * "ASC" or "DESC", appended to "date_idx " to sort the list.
     */
    private String order;
    /**
     * Either a month name from the months resource or the localized "All" text; getCursor compares
     * it with that text to decide whether to filter by month.
     */
    private String nameMonth;

    private TextView spinnerMonth;
    private TextView spinnerYear;
    private TextView textSelectedAccount;
    private TextView textBalance;
    private TextView textCurrencyUsed;

    private Activity activity;
    private Context context;
    private CustomDialog dialog;
    private Currency currency;
    private AdapterList adapter;
    private Database database;
    private Function func;
    private SharedPreferences preferences;
    /**
     * Current list cursor, replaced on each updateAdapter and closed in onDestroy; dialogShare
     * exports whatever it currently holds.
     */
    private Cursor cursor;

    /**
     * 1 to 12 for a month, or 13 when "All" is picked, because getListMonths stores position + 1
     * and "All" is appended after the twelve months.
     */
    private int month;
    private int year;

    /**
     *
     * Interface mediante la cual se cambian los iconos de la toolbar
     *
     */

    public interface InterfaceUpdateToolbar {
        /**
         * Called with false when search or a sign filter becomes active and true when it ends; the
         * action string is "search" or "filter".
         */
        void setToolbarEnabled(boolean enabled, String action);
    }

    /**
     * Interface mediante la cual se cambian los iconos de la toolbar
     */
    public InterfaceUpdateToolbar commander;

    /**
     *
     * Obtiene la activity y la interface para actualizar la toolbar
     * @param context Contexto al que se adjunta el fragmento
     */

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        activity = this.getActivity();
        // The host activity must implement InterfaceUpdateToolbar, otherwise this cast throws
        // ClassCastException while the fragment is attached.
        commander = (InterfaceUpdateToolbar)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        // The instance survives configuration changes, so fields such as the cursor and filters
        // persist while the view is rebuilt.
        setRetainInstance(true);

        final View view = inflater.inflate(R.layout.fragment_movement_list,
                container, false);

        // Relies on a non-null container; the context taken from it is used by every adapter and
        // dialog built later.
        context = container.getContext();
        currency = new Currency(context);
        // The shared helper comes from a static field on ActivityMain, so the activity must have
        // set it before this view is created.
        func = ActivityMain.func;
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(context, view);

        // Sign filter and category always start reset here, even though saveChanges also stores
        // "list_sign" and "list_category".
        signFilter = "*";
        category = func.getstr(R.string.all);

        // Month, year and order are restored from the keys saveChanges writes; the defaults come
        // from the current date.
        month = preferences.getInt("list_month_number",
                func.getMonthNumber(func.getDate()));

        year = preferences.getInt("list_year_number",
                func.getYearNumber(func.getDate()));

        order = preferences.getString("list_order", "ASC");
        filters = preferences.getBoolean("filters_enabled", true);

        // Must run after month is restored, because it turns the month number into the name shown
        // on the spinner and used by the filters.
        updateNameMonth();

        /**
         * Asignando funcionalidad a las appbar de la app
         */

        ActivityMain.actionButtonAccount.setOnClickListener(
                new View.OnClickListener(){
                    public void onClick(View v){
                        showPopupAccounts(ActivityMain.toolbar);
                    }
                }
        );

        ActivityMain.actionButtonSearch.setOnClickListener(
                new View.OnClickListener(){
                    public void onClick(View v){
                        searchModeEnable(true);
                    }
                }
        );

        ActivityMain.actionButtonMenu.setOnClickListener(
                new View.OnClickListener(){
                    public void onClick(View v){
                        showPopupMenu(ActivityMain.toolbar);
                    }
                }
        );

        ActivityMain.actionButtonShare.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogShare();
                    }
                }
        );

        ActivityMain.spinnerCategories.setText(category);

        /**
         * Obtenemos las referencias de las Vistas
         */

        theme.setLayoutMain(R.id.layoutMain);
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        setTextSelectedAccount(func.getSelectedAccounts(database));
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        spinnerYear = theme.setSpinner(R.id.spinnerYear);

        spinnerMonth.setText(nameMonth);
        // A year of ALL_YEARS (zero) is shown as the localized "All" text instead of a number.
        spinnerYear.setText(year == ALL_YEARS ? func.getstr(R.string.all)
                : String.valueOf(year));

        /**
         * Obteniendo un cursor y llenando la lista
         */

        if(cursor != null){
            // With a retained instance a previous view may have left a cursor open, so it is
            // closed before being replaced.
            cursor.close();
        }
        // This unfiltered cursor is only a starting value; onResume calls updateAdapter, which
        // swaps in the filtered cursor.
        cursor = database.getCursor("SELECT * FROM TABLE_MOVEMENTS");
        adapter = new AdapterList(context, cursor, database, func, currency,
                TEXT_MEDIUM, true);

        /**
         * Configurando la Lista
         */

        ListView listView = theme.setListView(R.id.listMovements, 5);

        listView.setAdapter(adapter);

        textBalance = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);

        /**
         * Si el usuario eligió filtros desactivados comunicalo
         */

        if(!filters){
            // Tells the user that filters are off; with filters off and no search, getCursor
            // builds an empty where clause.
            dialog.createDialog(R.string.text_empty, "The filters are " +
                    "disabled", R.layout.dialog_information);
        }

        /**
         * Menú de opciones para editar, duplicar y eliminar movimientos
         */

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id){
                // EditRecords gets the adapter and row id so it can act on the tapped movement and
                // refresh the list.
                EditRecords editRecords = new EditRecords(activity, context,
                        view, adapter, id);
                // Passing the balance view and current sign filter lets EditRecords recompute the
                // total after an edit.
                editRecords.setTextTotal(textBalance, signFilter);
                editRecords.showMenuActions();
            }
        });

        /**
         * Listener para el spinner de los Meses
         */

        spinnerMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getListMonths();
            }
        });

        /**
         * Listener para spinner para mostrar los años
         */

        spinnerYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getListYears();
            }
        });

        /**
         * Icono para cancelar el filtro de movimientos
         */

        ActivityMain.imageCancelFilter.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Going back to "*" also resets the category and re-enables the filter
                        // icon through setSignFilter.
                        setSignFilter("*");
                    }
                });

        /**
         * Obteniendo el Spinner, para mostrar el listado de categorías
         */

        ActivityMain.spinnerCategories.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCategories();
            }
        });

        /**
         * Icono para salir del modo de búsqueda
         */

        ActivityMain.imageCancelSearch.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        searchModeEnable(false);
                    }
                });

        /**
         * Escuchando texto para hacer la búsqueda
         */

        ActivityMain.editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after){ }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                       int count){
                // The text is captured here, and afterTextChanged then rebuilds the list, so each
                // keystroke runs a new query.
                searchText = s.toString();
            }
            @Override
            public void afterTextChanged(Editable s){
                updateAdapter();
            }
        });

        return view;
    }

    /**
     *
     * Comprobar modo búsqueda
     */

    public static boolean isSearchModeEnable(){
        return searchMode;
    }

    /**
     *
     * Setear modo búsqueda
     */

    public static void setSearchModeEnable(boolean neoMode){
        searchMode = neoMode;
    }

    /**
     *
     * Comprobar modo filtro
     */

    public static boolean isFilterModeEnable(){
        return filterMode;
    }

    /**
     *
     * Setear modo filtro
     */

    public static void setFilterModeEnable(boolean neoMode){
        filterMode = neoMode;
    }

    /**
     *
     * Método para abrir la activity para añadir nuevas movimientos a la cuenta
     * @param page Parámetro que indica que accion se va hacer con el nuevo
     *             movimiento, agregar un Ingreso, un Gasto o una Transferencia
     */

    private void changeActivity(int page){
        // Skips navigation when the fragment is detached, since startActivity needs an attached
        // fragment.
        if(activity != null && isAdded()){

            Class<?> addRecords = null;

            switch (page){
                case FRAGMENT_ADD_INCOME:
                    // Each add page stores its index so ActivityAddRecords can open on the
                    // matching tab; LAST_FRAGMENT leaves the stored index unchanged.
                    preferences.edit().putInt("pager_index", page).apply();
                    addRecords = ActivityAddRecords.class;
                    break;
                case FRAGMENT_ADD_EXPENSE:
                    preferences.edit().putInt("pager_index", page).apply();
                    addRecords = ActivityAddRecords.class;
                    break;
                case FRAGMENT_TRANSFER:
                    preferences.edit().putInt("pager_index", page).apply();
                    addRecords = ActivityAddRecords.class;
                    break;
                case LAST_FRAGMENT:
                    addRecords = ActivityAddRecords.class;
                    break;
            }

            startActivity(new Intent(activity, addRecords));
            // The transition override must follow startActivity to animate that launch.
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     *
     * Este método configura el Spinner para mostrar los años que se puede
     * filtar los movimientos
     */

    private void getListYears(){

        // The current spinner text is passed to the chooser so the matching entry can be marked.
        String year = spinnerYear.getText().toString();

        if(!activity.isFinishing()){
            final Dialog dialog = this.dialog.buildDialog(
                    R.layout.dialog_listview);
            final List<String> years = database.getYears("DESC");
            // Years come newest first, with "All" appended as the last entry.
            years.add(func.getstr(R.string.all));
            ListView listView = func.createListToChoose(dialog, year, years);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id){

                    String yearText = years.get(position);
                    spinnerYear.setText(yearText);
                    // The chosen text is converted to an int; getCursor and getWhereSum treat a
                    // result of ALL_YEARS (zero) as no year filter.
                    FragmentMovementList.this.year = func.strToInt(yearText);
                    // Saved before the list refresh so the restored year matches what is
                    // displayed.
                    saveChanges();
                    updateAdapter();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Devuelve la lista de los meses del año desde los recursos
     */

    private ArrayList<String> getMonths(){
        String[] months = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, months);
        return list;
    }

    /**
     * Muestra una lista de los meses del año, para elegir cual se
     * mostrará en la lista de los movimientos
     */

    private void getListMonths(){

        String month = spinnerMonth.getText().toString();

        if(!activity.isFinishing()){
            final Dialog dialog = this.dialog.buildDialog(
                    R.layout.dialog_listview);
            final List<String> months = getMonths();
            months.add(func.getstr(R.string.all));

            ListView listView = func.createListToChoose(dialog, month, months);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id){

                    // Position is zero-based, so January at 0 becomes month 1; the appended "All"
                    // entry at 12 becomes 13, which updateNameMonth maps back to "All".
                    FragmentMovementList.this.month = position + 1;
                    FragmentMovementList.this.nameMonth = months.get(position);
                    spinnerMonth.setText(nameMonth);
                    saveChanges();
                    updateAdapter();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     *
     * Este método recibe el nombre de la cuenta y la selecciona
     * @param account el nombre de la cuenta en la base de datos
     */

    private void setAccount(String account){

        // An empty name keeps the selection already stored in the database and only refreshes the
        // label and list; dialogMultiSelection and the all-accounts option rely on this.
        if(!account.isEmpty()){
            // The selection is cleared first so that exactly one account stays selected.
            database.unSelectAllAccounts();
            database.selectAccount(account);
            // A new Currency is built after the selection changes, before updateAdapter formats
            // the balance.
            currency = new Currency(context);
        }

        setTextSelectedAccount(func.getSelectedAccounts(database));
        updateAdapter();
    }

    /**
     *
     * @param text El nombre de la cuenta seleccionado se muestra en
     *             textSelectedAccount
     * Rellena textSelectedAccount con el nombre de la cuenta
     */

    private void setTextSelectedAccount(String text){
        // Text of max length or longer is cut to max length and gets "..." appended; with a max of
        // 20, a 25-character name shows its first 20 characters plus "...".
        if(text.length() >= func.getMaxLength()){
            textSelectedAccount.setText(text.substring(0, func.getMaxLength())
                    + "...");
        }else{
            textSelectedAccount.setText(text);
        }
    }

    /**
     *
     * @param selection Parámetro para elegir entre las opciones de cuentas
     * activas
     * Guarda las cuentas elegidas en preferences
     */

    private void saveAccountSelection(int selection){
        preferences.edit().putInt("account_selection", selection).apply();
    }

    /**
     *
     * Muestra un diálogo para seleccionar varias cuentas a la vez
     */

    private void dialogMultiSelection(){

        if(!activity.isFinishing()){
            // Each tap toggles the account in the database at once and mirrors the state in the
            // model, so the checkboxes match the stored selection before OK is pressed.
            final List<ModelAccounts> accountList =
                    database.getListRowAccounts(false, false);

            Dialog dialog = this.dialog.buildDialog(
                    R.layout.dialog_list_accounts);

            ListView listView = this.dialog.setListViewDialog(R.id.listView);

            final AdapterAccountsSelection adapter =
                    new AdapterAccountsSelection(context, func.isTablet(),
                            accountList);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id){

                    ModelAccounts model = accountList.get(position);
                    String name = model.getAccount();

                    if(model.isSelected()){
                        database.unSelectAccount(name);
                        model.setSelected(false);
                    }else{
                        database.selectAccount(name);
                        model.setSelected(true);
                    }

                    // Writes the toggled model back and notifies the adapter so the row redraws
                    // with its new state.
                    accountList.set(position, model);
                    adapter.notifyDataSetChanged();
                }
            });

            this.dialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    List<String> accounts = database.getListSelectedAccounts();

                    // At least one account must stay selected; with none, an attention dialog
                    // shows and the selection dialog stays open.
                    if(accounts.isEmpty()){
                        FragmentMovementList.this.dialog.createDialog(
                                R.string.message_attention_37, "",
                                R.layout.dialog_attention);
                    }else{

                        // With exactly one account chosen the mode is downgraded to
                        // SELECTION_ONE_ACCOUNT; otherwise the SELECTION_MULTIPLE value saved by
                        // showPopupAccounts remains.
                        if(accounts.size() == 1){
                            saveAccountSelection(SELECTION_ONE_ACCOUNT);
                        }

                        // An empty name keeps the accounts just toggled and only refreshes the
                        // label and list.
                        setAccount("");
                        dialog.dismiss();
                    }
                }
            });

            // Not cancelable, so the dialog only closes through OK, which requires at least one
            // selected account.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     *
     * Método para actualizar el cursor en base a los filtro y demás opciones
     */

    private Cursor getCursor(){

        /**
         * Listando los movimientos en base a los filtros activos
         */

        String table = "table_movements";
        // Builds the list where clause in sql and a matching clause in sum for the balance. Both
        // are stored in preferences, so the balance task and other readers see the same filters as
        // the list.
        String fields = "*";
        // Uses the current order value, so setOrder only needs to change the field and call
        // updateAdapter.
        String orderBy = "date_idx " + order;
        String sql = "";
        String sum = "";
        String and = " AND ";
        // Comillas simples escapadas para usarlas dentro de literales SQL
        String search = searchText.replace("'", "''");
        String safeCategory = category.replace("'", "''");
        String strYear = "year='"+ year +"'";
        // strMonth and strCategories carry their own leading " AND " because it is added here,
        // before and is cleared for ALL_YEARS. With all years and month 3, the clause becomes
        // accounts + " AND month='3'".
        String strMonth = and + "month='"+ month +"'";
        String strCategories = and + "category='"+ safeCategory +"'";
        String all = func.getstr(R.string.all);

        /**
         * Si el string category equivale a All, no se debe usar este filtro
         * y si el string month equivale a All tampoco se usa
         */

        if(category.equals(all)){
            strCategories = "";
        }

        if(nameMonth.equals(all)){
            strMonth = "";
        }

        /**
         * Si selectedYear equivale cero, entonces se eliminan las clausulas AND
         */

        if(year == ALL_YEARS){
            // Clearing and together with strYear keeps the clause from holding an empty year
            // condition between two ANDs.
            and = "";
            strYear = "";
        }

        /**
         * Obteniendo el listado de filtros y preparandolo para
         * la consulta sql
         */
        if(searchMode){
            // With search on and no text yet, both clauses use a fixed detail condition instead of
            // the usual filters.
            if(searchText.isEmpty()){
                sql = "detail='&%$#'";
                sum = sql;
            }else{
                // Search ignores the sign and category filters and only combines the accounts,
                // year, month and detail LIKE conditions.
                sql = database.getSqlAccounts() + and + strYear + strMonth +
                        " AND detail LIKE '%" + search + "%'";
                sum = getWhereSum("detail LIKE '%" + search + "%'");
            }

        }else if(filters){
            if(signFilter.equals("*")){
                // With month 3, year Y and all categories this gives accounts + " AND year='Y' AND
                // month='3'", and the sum clause gets only the year and month.
                sql = database.getSqlAccounts() + and + strYear + strMonth;
                sum = getWhereSum("");
            }
        
            if(signFilter.equals("+")){
                sql = database.getSqlAccounts() + and + strYear + strMonth +
                        strCategories + " AND sign='+'";
            
                // The category is added to the sum clause only when one is chosen; the sign is
                // applied later by getSum through signFilter.
                if(category.equals(all)){
                    sum = getWhereSum("");
                }else{
                    sum = getWhereSum("category='" + safeCategory + "'");
                }
            }
        
            if(signFilter.equals("-")){
                sql = database.getSqlAccounts() + and + strYear + strMonth +
                        strCategories + " AND sign='-'";
            
                if(category.equals(all)){
                    sum = getWhereSum("");
                }else{
                    sum = getWhereSum("category='" + safeCategory + "'");
                }
            }
        
            // Transfers ignore the category filter, and the sum clause restricts to transfer='1'.
            if(signFilter.equals("transfers")){
                sql = database.getSqlAccounts() + and + strYear + strMonth +
                        " AND transfer='1'";
                sum = getWhereSum("transfer='1'");
            }
        }

        Log.i("LISTA_MOVIMIENTOS",
                "*******************************************************************************************");
        Log.i("LISTA_MOVIMIENTOS", "sum: " + sum);
        // asyncUpdateBalance reads "sum_where" back, so this write must happen before the task
        // starts, as updateAdapter ensures.
        preferences.edit().putString("sum_where", sum).apply();
        preferences.edit().putString("cursor_where", sql).apply();
        preferences.edit().putString("cursor_order", "date_idx " + order).apply();

        return database.getCursorWhere(table, fields, sql, orderBy);
    }

    /**
     *
     * @param where Texto query sql complementaria
     * Añade al texto las condiciones del año y del mes seleccionados
     * @return Devuelve la construcción de la parte de la consulta sql
     */

    private String getWhereSum(String where){

        // Prefixes the year and month conditions to the given clause. With year Y, month 3 and
        // "transfer='1'" the result is "year='Y' AND month='3' AND transfer='1'". With all years,
        // "All" months and an empty clause it returns "".
        String selectedYear = "year='"+ year +"'";
        String selectedMonth = "month='"+ month +"'";
        String and = " AND ";
        String all = func.getstr(R.string.all);

        if(year == ALL_YEARS){
            selectedYear = "";
        }

        if(nameMonth.equals(all)){
            selectedMonth = "";
        }

        // Nothing is prefixed when both year and month are "all", so the clause passes through
        // unchanged.
        if(!selectedYear.isEmpty() || !selectedMonth.isEmpty()){

            if(selectedYear.isEmpty() && !selectedMonth.isEmpty()){
                where = selectedMonth + (!where.isEmpty() ? and + where : "");
            }else if(!selectedYear.isEmpty() && selectedMonth.isEmpty()){
                where = selectedYear + (!where.isEmpty() ? and + where : "");
            }else{
                where = selectedYear + and + selectedMonth + (!where.isEmpty() ?
                        and + where : "");
            }
        }

        return where;
    }

    /**
     *
     * @param sign Parámetro para filtrar si el tipo es Ingreso, Gasto o todos
     * @return Devuelve el cálculo de los movimientos en la moneda elegida
     */

    private double getSum(String where, String sign){
        // An empty sign sums without a sign restriction; otherwise the sign is passed through. The
        // trailing text tags which call made the request.
        return sign.isEmpty() ? database.getSumMultiCurrency("", where,
                getClass().getSimpleName() + " (553)") :
                database.getSumMultiCurrency(sign, where,
                        getClass().getSimpleName() + " (555)");
    }

    /**
     *
     * Método que se ejecuta mediante el spinner Category
     * Muestra la lista de categorías existentes en una cuenta, esto
     * filtra los movimientos por categorías.
     */

    private void getListCategories(){

        // The selected accounts, current category and sign filter decide which categories are
        // offered.
        String account = func.getSelectedAccounts(database);

        final List<ModelCategories> categoriesList =
                database.getListRowCategories(category, signFilter,
                        account, true);

        // With no categories for the selection, the dialog for creating categories opens instead.
        if(!categoriesList.isEmpty()){
            if(!activity.isFinishing()){

                final Dialog dialog = this.dialog.buildDialog(
                        R.layout.dialog_listview);

                ListView listView = this.dialog.setListViewDialog(R.id.listView);
                listView.setAdapter(new AdapterCategoriesSelection(context,
                        func.isTablet(), categoriesList));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id){

                        // Picking a category updates the field and its label and refreshes the
                        // list, without calling saveChanges.
                        category = categoriesList.get(position).getCategory();
                        ActivityMain.spinnerCategories.setText(category);
                        updateAdapter();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

        }else{
            this.dialog.dialogCreateCategories(account);
        }
    }

    /**
     *
     * @param resource Contiene el ID del drawable según el tipo de filtro
     * Cambia la imagen del tipo de filtro
     */

    private void updateDrawable(int resource){
        // The icon is drawn to the right of the balance text.
        textBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                resource, 0);
    }

    /**
     *
     * Actualiza la lista de movimientos y el total mediante la clase
     * asyncUpdateBalance
     */

    private void updateAdapter(){

        // "transfers" and any other value fall back to the same icon as "*".
        switch(signFilter){
            case "*":
                updateDrawable(R.drawable.small_result);
                break;
            case "+":
                updateDrawable(R.drawable.small_income);
                break;
            case "-":
                updateDrawable(R.drawable.small_expense);
                break;
            default:
                updateDrawable(R.drawable.small_result);
                break;
        }

        // getCursor also stores the sum clause, which the task started just after reads.
        cursor = getCursor();
        adapter.changeCursor(cursor);
        // A new task starts on every refresh; the isWorking check inside decides whether it sums.
        new asyncUpdateBalance().execute();
    }

    /**
     *
     * Actualiza el saldo en background
     */

    @SuppressLint("StaticFieldLeak")
    private class asyncUpdateBalance extends AsyncTask<Void, Void, Boolean>{

        /**
         * Set in doInBackground and read in onPostExecute, only when the sum ran.
         */
        private double total;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // The old total is blanked while the new one is computed.
            textBalance.setText("");
        }

        @Override
        protected Boolean doInBackground(Void... arg0){

            // isWorking keeps two tasks from summing at once. A task that finds it set skips the
            // sum and leaves the shown total to the one summing. The summing task clears the flag
            // as soon as its sum is done, and onPostExecute still runs and clears it too.
            if(!isWorking){

                isWorking = true;
                // Reads the clause getCursor stored just before this task started.
                String sumWhere = preferences.getString("sum_where", "");

                if(signFilter.equals("*")){
                    // With "*" the balance is incomes minus expenses, so 500 in and 320 out shows
                    // 180. Any other filter sums just that sign, and "transfers" passes its text
                    // as the sign.
                    total = getSum(sumWhere, "+") - getSum(sumWhere, "-");
                }else{
                    total = getSum(sumWhere, signFilter);
                }

                isWorking = false;
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean goUpdate){
            super.onPostExecute(goUpdate);
            isWorking = false;

            // Only the task that did the sum writes the total; a skipped task leaves the view as
            // it is.
            if(goUpdate) textBalance.setText(currency.format(total));

            // When the currency is hidden, the ISO code is shown in a separate line.
            if(currency.isCurrencyHidden()){
                String text = func.getstr(R.string.currency_used) + " " +
                        currency.getIsoCode();
                textCurrencyUsed.setText(text);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            }else{
                textCurrencyUsed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Método para actualizar los meses y los años
     */

    private void updateNameMonth(){

        List<String> months = func.getListFromResource(R.array.months);

        try{

            // Month 1 to 12 maps to indices 0 to 11 and month 13 maps to "All"; for any other
            // value nameMonth keeps its prior value.
            int index = month -1;

            if(index >= 0 && index <= 11){
                nameMonth = months.get(index);
            }

            if(index == 12){
                nameMonth = func.getstr(R.string.all);
            }

        }catch(NumberFormatException e){
            e.printStackTrace();
            nameMonth = months.get(0);
            month = 1;
        }

        try{
            // Year is an int here, and only a NumberFormatException would reset it to ALL_YEARS.
            Integer.valueOf(year);
        }catch(NumberFormatException e){
            year = ALL_YEARS;
            spinnerYear.setText(R.string.all);
        }
    }

    /**********************************************************************************
     * Métodos de las clases para las appbar
     **********************************************************************************/

    private void saveChanges(){
        // All fields go through a single editor and are applied together, so the stored values are
        // written as one set.
        SharedPreferences.Editor e = preferences.edit();

        e.putString("list_name_month", nameMonth);
        e.putInt("list_month_number", month);
        e.putInt("list_year_number", year);
        e.putString("list_sign", signFilter);
        e.putString("list_order", order);
        e.putString("list_category", category);
        e.apply();
    }

    /**
     *
     * Activa o desactiva el modo búsqueda
     * @param enable Si es activo se realiza la búsqueda
     */

    private void searchModeEnable(boolean enable){

        searchMode = enable;
        // Entering or leaving search always starts from empty text; clearing the edit box also
        // runs the TextWatcher, which calls updateAdapter.
        searchText = "";
        ActivityMain.editSearch.setText("");

        if(enable){
            // Search resets the sign filter to "*", so the balance icon and formula return to the
            // full result.
            signFilter = "*";
            commander.setToolbarEnabled(false, "search");
        }else{
            commander.setToolbarEnabled(true, "search");
        }

        updateAdapter();
    }

    /**
     *
     * Mediante este método se cambia el filtro
     * y se actualiza la lista
     * @param sign Puede ser positivo, negativo o transfers
     */

    private void setSignFilter(String sign){

        signFilter = sign;
        // Changing the sign resets the category, because the offered categories depend on the sign
        // filter.
        category = func.getstr(R.string.all);
        ActivityMain.spinnerCategories.setText(category);

        if(sign.equals("*")){
            filterMode = false;
            commander.setToolbarEnabled(true, "filter");
        }else{
            filterMode = true;
            commander.setToolbarEnabled(false, "filter");
        }

        // The list refreshes before the new sign and reset category are saved.
        updateAdapter();
        saveChanges();
    }

    /**
     *
     * Mediante este método ordenamos la lista
     * @param order Puede ser ascendente o descendente
     */

    private void setOrder(String order){
        // getCursor reads the field on the next refresh to build the "date_idx" ordering.
        this.order = order;
        updateAdapter();
        saveChanges();
    }

    private void showPopupAccounts(View view){

        final List<ModelAccounts> accounts =
                func.getListRowAccounts(database);

        final PopupWindow popup = dialog.buildPopupWindow(view);

        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterAccountsSelection(context,
                func.isTablet(), accounts));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id){

                // The popup closes before the choice runs, so a dialog opened by the choice is not
                // left under it.
                popup.dismiss();

                // The adapter's last row is handled as "all accounts" and the one before it as
                // multiple selection; the rows before those are single accounts.
                if(position == (accounts.size()-1)){
                    saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                    database.selectAllAccounts();
                    setAccount("");
                }else if(position == (accounts.size()-2)){
                    // SELECTION_MULTIPLE is saved first; dialogMultiSelection downgrades it if
                    // only one account ends up selected.
                    saveAccountSelection(SELECTION_MULTIPLE);
                    dialogMultiSelection();
                }else{
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                    ModelAccounts model = accounts.get(position);
                    setAccount(model.getAccount());
                }
            }
        });

        dialog.displayPopup(popup, view, listView);
    }

    private void showPopupMenu(View view){

        final List<ModelImageText> list = getListMenu();
        final PopupWindow popup = dialog.buildPopupWindow(view);
        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterImageText(context, func.isTablet(),
                list, true));
        listView.setOnItemClickListener(new AdapterView.
                OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id){

                // Positions match the ACTION_ constants because getListMenu adds the entries in
                // that order.
                switch(position){
                    case ACTION_SHARE:
                        dialogShare();
                        break;
                    case ACTION_ORDER_ASC:
                        setOrder("ASC");
                        break;
                    case ACTION_ORDER_DES:
                        setOrder("DESC");
                        break;
                    case ACTION_FILTER_INCOME:
                        setSignFilter("+");
                        break;
                    case ACTION_FILTER_EXPENSE:
                        setSignFilter("-");
                        break;
                    case ACTION_FILTER_TRANSFER:
                        setSignFilter("transfers");
                        break;
                }

                popup.dismiss();
            }
        });

        popup.setContentView(listView);
        View view1 = popup.getContentView();
        view1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getWidth();
        // The offset aligns the popup's right edge with the anchor's: a 400-pixel anchor and a
        // 250-pixel popup give a 150-pixel shift to the right.
        int moreWidth = width - view1.getMeasuredWidth();
        popup.showAsDropDown(view, moreWidth, 0);
    }

    /**
     * Método para compartir la lista en un archivo .Xls
     */

    private void dialogShare(){

        // Exports the current cursor, which holds the filters last applied; an empty result shows
        // an attention dialog instead.
        if(cursor.getCount() > 0){
            FileShare fileShare = new FileShare(context, activity);
            fileShare.setFileExcelFromMovementList(cursor);
        }else{
            dialog.createDialog(R.string.message_attention_23, "",
                    R.layout.dialog_attention);
        }
    }

    /**
     *
     * @return Devuelve una lista con las distintas opciones del menú
     */

    private List<ModelImageText> getListMenu(){
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.action_share, R.string.popup_menu_text_03));
        list.add(new ModelImageText(R.drawable.action_order_asc, R.string.popup_menu_text_04));
        list.add(new ModelImageText(R.drawable.action_order_des, R.string.popup_menu_text_05));
        list.add(new ModelImageText(R.drawable.simple_income_enabled, R.string.popup_menu_text_06));
        list.add(new ModelImageText(R.drawable.simple_expense_enabled, R.string.popup_menu_text_07));
        list.add(new ModelImageText(R.drawable.action_transfer, R.string.popup_menu_text_08));
        return list;
    }

    /********************************************************************************************
     * Métodos y clases adicionales
     *******************************************************************************************/

    @Override
    public void onResume(){
        super.onResume();

        // Rebuilding on each resume brings in records added in ActivityAddRecords and replaces the
        // initial unfiltered cursor.
        updateAdapter();
        new SetAnalytics(context, activity, getClass().getSimpleName());
        // Mode 1 wires the single floating button and mode 2 wires the three add buttons; any
        // other value wires neither.
        final int floatingButtonMode = preferences.getInt("floating_button", 1);

        if(floatingButtonMode == 1){
            ActivityMain.floatingActionButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // The floating action menu is closed before the add screen opens.
                            ActivityMain.actionMenu.close(true);
                            changeActivity(LAST_FRAGMENT);
                        }
                    });
        }

        if(floatingButtonMode == 2){
            ActivityMain.buttonAddIncome.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            ActivityMain.actionMenu.close(true);
                            changeActivity(FRAGMENT_ADD_INCOME);
                        }
                    });

            ActivityMain.buttonAddExpense.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            ActivityMain.actionMenu.close(true);
                            changeActivity(FRAGMENT_ADD_EXPENSE);
                        }
                    });

            ActivityMain.buttonTransfer.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            ActivityMain.actionMenu.close(true);
                            changeActivity(FRAGMENT_TRANSFER);
                        }
                    });
        }
    }

    @Override
    public void onDestroy(){
        // The fragment owns the last cursor it created and closes it here.
        if(cursor != null){
            cursor.close();
        }
        super.onDestroy();
    }
}
