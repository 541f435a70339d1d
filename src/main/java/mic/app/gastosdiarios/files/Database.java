/*
 * Stores the app's accounts, movements, categories, budgets, scheduled operations, card views,
 * currencies, preferences and records in one SQLite file, creating any missing tables and seeding
 * sample rows. Writes pass a ContentValues to save, which inserts when the id is 0 and otherwise
 * updates the row with that _id. Reads either build SQL text from the constants below and return
 * raw cursors, or use the typed getString, getInteger, getDouble and getBoolean helpers, which
 * return a default value after a failed read. The selected and include_total flags in the accounts
 * table decide which accounts enter totals, and the single selected currency row gives the base
 * ISO code. When the "account_selection" preference is not the one-account value, totals convert
 * accounts in another currency by their stored rate. Many failures are caught and reported through
 * a toast and the error log rather than thrown.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelField;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;

public class Database extends SQLiteOpenHelper {

    /**
     * Tag for most info and error log lines written by this class; the sum queries log under their
     * own "DATABASE_SUM" tag instead.
     */
    private static final String TAG = "INFORMATION";

    /**
     * Passed as the fields argument of getCursorOrder and getCursorWhere, where it is pasted after
     * SELECT to read every column.
     */
    public static final String ALL_FIELDS = "*";

    // API logical values
    private static final int FALSE = 0;
    /**
     * TRUE and FALSE are pasted into WHERE text as quoted values such as selected='1', and they
     * match the 1 and 0 that boolean ContentValues are stored as.
     */
    private static final int TRUE = 1;
    /**
     * Default for the "account_selection" preference. Whenever the stored value equals this, the
     * multi-currency totals skip rate conversion and add each amount unchanged.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;

    // API general keywords
    public static final String TYPE_INTEGER = "INTEGER";
    /**
     * These type words are pasted verbatim after column names in CREATE TABLE and ALTER TABLE
     * statements, so each must be a type SQLite accepts.
     */
    public static final String TYPE_REAL = "REAL";
    public static final String TYPE_TEXT = "TEXT";

    // table names
    public static final String TABLE_ACCOUNTS = "table_accounts";
    /**
     * Table names are concatenated unquoted into SQL. reset drops the tables by literal names, so
     * renaming a constant here also means changing the DROP statements in reset.
     */
    public static final String TABLE_AUTOMATICS = "table_automatics";
    public static final String TABLE_BUDGETS = "table_budgets";
    public static final String TABLE_CARDVIEWS = "table_cardviews";
    public static final String TABLE_CATEGORIES = "table_categories";
    public static final String TABLE_CURRENCIES = "table_currencies";
    public static final String TABLE_MOVEMENTS = "table_movements";
    public static final String TABLE_PREFERENCES = "table_preferences";
    public static final String TABLE_RECORDS = "table_records";

    // field names (global)
    public static final String FIELD_ID = "_id";
    /**
     * Column names shared by several tables. FIELD_ID is the autoincrement key that createTable
     * adds to every table, and save uses it to pick the row to update.
     */
    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_BUDGET = "budget";
    public static final String FIELD_BALANCE = "balance";
    public static final String FIELD_BALANCE_INITIAL = "initial_balance";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_CONFIRMED = "confirmed";
    public static final String FIELD_COUNTER = "counter";
    public static final String FIELD_DAY = "day";
    public static final String FIELD_DETAIL = "detail";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_EXPENSE = "expense";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_INCLUDE_TOTAL = "include_total";
    public static final String FIELD_INCOME = "income";
    public static final String FIELD_ISO_CODE = "iso_code";
    public static final String FIELD_MONTH = "month";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_RATE = "rate";
    public static final String FIELD_SELECTED = "selected";
    public static final String FIELD_SIGN = "sign";
    public static final String FIELD_SHOW = "show";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_TYPE_VALUE = "value_type";

    // field names (automatics table)
    public static final String FIELD_DATE_INITIAL = "initial_date";
    public static final String FIELD_DATE_NEXT = "next_date";
    public static final String FIELD_EACH = "each";
    public static final String FIELD_REPEAT = "repeat";

    // field names (budgets table)
    public static final String FIELD_DATE_FINAL = "final_date";
    public static final String FIELD_PERIOD = "period";

    // field names (movements table)
    public static final String FIELD_DATE = "date";
    /**
     * Holds the sortable key that func.getDateIdx builds from date and time. getDates orders by
     * this column rather than by the date text.
     */
    public static final String FIELD_DATE_IDX = "date_idx";
    public static final String FIELD_PICTURE = "picture";
    public static final String FIELD_TRANSFER = "transfer";
    public static final String FIELD_WEEK = "week";
    public static final String FIELD_FORTNIGHT = "fortnight";
    /**
     * The day, week, fortnight, month and year columns are filled by writeMovement from the
     * movement date, so queries can filter by period without parsing date text.
     */
    public static final String FIELD_YEAR = "year";

    // field names (card views table)
    public static final String FIELD_ID_CARD = "id_card";

    // field names (currencies and preferences tables)
    public static final String FIELD_KEY = "key";
    public static final String FIELD_SYMBOL = "symbol";

    // field name (accounts table)
    public static final String FIELD_NEGATIVE_MAX = "negative_max";
    public static final String FIELD_POSITIVE_MAX = "positive_max";

    // cardviews id
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    /**
     * Values stored in the id_card column. A card's position is kept separately in the number
     * column, so an id and its place can differ: createCardviews puts CARD_BUTTONS_ADD_01 (6) at
     * position 2.
     */
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAINING = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;

    // periods
    private static final int BUDGET_BY_MONTH = 4;
    /**
     * Period codes written into the period column of budgets, scheduled operations and card views.
     */
    private static final int MONTHLY = 3;

    // categories (values for strings will be taken in runtime)
    private static final int CATEGORY_SALARY = 0;
    /**
     * Indexes into string-array resources. SALARY, SALES and LOAN index categories_income and all
     * the others index categories_expense, so DRINKS and SALES both being 1 point into different
     * arrays. The expense array needs at least 16 entries and the income array at least 3, or
     * getListCategories throws an out-of-bounds error.
     */
    private static final int CATEGORY_SALES = 1;
    private static final int CATEGORY_LOAN = 2;
    private static final int CATEGORY_FUN = 3;
    private static final int CATEGORY_EDUCATION = 4;
    private static final int CATEGORY_FUEL = 5;
    private static final int CATEGORY_HOTEL = 6;
    private static final int CATEGORY_PETS = 7;
    private static final int CATEGORY_MERCHANDISE = 8;
    private static final int CATEGORY_OTHER = 9;
    private static final int CATEGORY_PERSONAL = 10;
    private static final int CATEGORY_TIPS = 11;
    private static final int CATEGORY_RESTAURANT = 12;
    private static final int CATEGORY_CLOTHING= 13;
    private static final int CATEGORY_HEALTH = 14;
    private static final int CATEGORY_TRANSPORT = 15;
    private static final int CATEGORY_DRINKS = 1;
    private static final int CATEGORY_FOOD = 2;
    private static final int CATEGORY_HIGHWAY = 0;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time the database opens, and
     * lowering it calls onDowngrade. Both re-run onCreate.
     */
    private static final int DATABASE_VERSION = 37;
    /**
     * Used for resources, toasts, shared preferences and building a fallback IconFactory.
     */
    private Context context;
    /**
     * Supplies localized strings, date parts, date indexes, shared preferences and unique codes.
     */
    private Function func;

    /**
     * Only stores the helpers. SQLiteOpenHelper opens or creates the file named "database" on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public Database(Context context) {
        super(context, "database", null, DATABASE_VERSION);
        this.context = context;
        this.func = new Function(context);
    }

    /**
     * An empty value adds a plain column; otherwise the clause carries a default so existing rows
     * get that value. Failures, such as the column already existing, are toasted and logged
     * instead of thrown.
     */
    private void addColumn(SQLiteDatabase database, String table, String column, String type, String value) {
        try {
            if (value.isEmpty()) {
                database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type );
            } else {
                database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + " TEXT DEFAULT '" + value + "'");
            }
        } catch (SQLiteException | IllegalStateException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * Adds two disabled monthly examples on the cash account. Both start today, and their next run
     * is one month later on the same day number, or on that month's last day when it is shorter.
     */
    private void createAutomatics() {
        // creating two automatic examples
        String date = func.getDate();
        // Day, month and year numbers of today's date as returned by func.getDate.
        int day = func.getDayNumber(date);
        int month = func.getMonthNumber(date);
        int year = func.getYearNumber(date);
        // Rolls to the following month, wrapping month 12 to month 1 of the next year.
        if (month < 12) {
            month++;
        } else {
            month = 1;
            year++;
        }
        // Worked example: day 31 moving into a month whose last day is 28 becomes 28, while day 15
        // stays 15.
        day = Math.min(day, func.getMaxDayOfMonth(month, year));

        String nextDate = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;

        // prepare data
        String account = func.getstr(R.string.cash);
        // Category names come from the expense resource array by index, so the samples use the
        // device language.
        String category = func.getElementFromResource(CATEGORY_FUN, R.array.categories_expense);
        String title = func.getstr(R.string.operations_title);
        String detail = func.getstr(R.string.operations_automatic);

        // operation 1
        int idx = func.getDayNumber(date);
        writeAutomatic(0, title + " 1", MONTHLY, 0, idx, false, account, category, 300.00,"-", detail, func.createCode(), date, nextDate);

        // operation 2
        category = func.getElementFromResource(CATEGORY_FOOD, R.array.categories_expense);
        writeAutomatic(0, title + " 2", MONTHLY, 12, idx, false, account, category, 200.00,"-", detail, func.createCode(), date, nextDate);
    }

    /**
     * Worked example: fields account TEXT and detail TEXT produce "CREATE TABLE IF NOT EXISTS t
     * (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, detail TEXT)". IF NOT EXISTS makes
     * repeat calls harmless, which onUpgrade and onDowngrade rely on. An empty field list runs
     * nothing.
     */
    private void createTable(SQLiteDatabase database, String table, List<ModelField> list_fields) {
        String fields = "";
        for (ModelField field : list_fields) {
            fields = fields + field.getName() + " " + field.getType() + ", ";
        }
        try {
            int length = fields.length();
            if (length > 0) {
                // Drops the trailing ", " (two characters) left by the loop before wrapping the
                // list in parentheses.
                length = length - 2;
                String sql = "CREATE TABLE IF NOT EXISTS " + table + " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + fields.substring(0, length) + ")";

                database.execSQL(sql);

                Log.i(TAG, sql);
            }
        } catch (SQLiteException | IllegalStateException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * value_type decides whether the initial balance is added or subtracted in getInitialBalance.
     * rate and iso_code drive currency conversion, and include_total with selected decide which
     * accounts enter totals.
     */
    private void createTableAccounts(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        list.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        list.add(new ModelField(FIELD_BALANCE_INITIAL, TYPE_REAL));
        list.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        list.add(new ModelField(FIELD_ICON, TYPE_TEXT));
        list.add(new ModelField(FIELD_INCOME, TYPE_REAL));
        list.add(new ModelField(FIELD_EXPENSE, TYPE_REAL));
        list.add(new ModelField(FIELD_BALANCE, TYPE_REAL));
        list.add(new ModelField(FIELD_MONTH, TYPE_TEXT));
        list.add(new ModelField(FIELD_YEAR, TYPE_TEXT));
        list.add(new ModelField(FIELD_NEGATIVE_MAX, TYPE_TEXT));
        list.add(new ModelField(FIELD_POSITIVE_MAX, TYPE_TEXT));
        list.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
        list.add(new ModelField(FIELD_RATE, TYPE_REAL));
        list.add(new ModelField(FIELD_INCLUDE_TOTAL, TYPE_INTEGER));
        list.add(new ModelField(FIELD_TYPE_VALUE, TYPE_INTEGER));
        list.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));

        createTable(database, TABLE_ACCOUNTS, list);
    }

    /**
     * amount holds the spent total written by setTotalSpent, and budget holds the limit.
     */
    private void createTableBudgets(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        list.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        list.add(new ModelField(FIELD_PERIOD, TYPE_INTEGER));
        list.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        list.add(new ModelField(FIELD_BUDGET, TYPE_REAL));
        list.add(new ModelField(FIELD_DATE_INITIAL, TYPE_TEXT));
        list.add(new ModelField(FIELD_DATE_FINAL, TYPE_TEXT));
        list.add(new ModelField(FIELD_SHOW, TYPE_TEXT));
        list.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
        list.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));

        createTable(database, TABLE_BUDGETS, list);
    }

    /**
     * Card settings keyed by id_card, with number as the display position and show as the
     * visibility flag.
     */
    private void createTableCardviews(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_ID_CARD, TYPE_INTEGER));
        list.add(new ModelField(FIELD_NAME, TYPE_TEXT));
        list.add(new ModelField(FIELD_PERIOD, TYPE_TEXT));
        list.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        list.add(new ModelField(FIELD_SHOW, TYPE_TEXT));
        list.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));

        createTable(database, TABLE_CARDVIEWS, list);
    }

    /**
     * A category row belongs to one account and one sign, so the same name can appear once per
     * account and sign.
     */
    private void createTableCategories(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        list.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        list.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        list.add(new ModelField(FIELD_ICON, TYPE_TEXT));
        list.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
        list.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));

        createTable(database, TABLE_CATEGORIES, list);
    }

    /**
     * Exactly one row is expected to have selected set; getISOCode and getSymbol read the first
     * such row.
     */
    private void createTableCurrencies(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
        list.add(new ModelField(FIELD_SYMBOL, TYPE_TEXT));
        list.add(new ModelField(FIELD_ICON, TYPE_TEXT));
        list.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));

        createTable(database, TABLE_CURRENCIES, list);
    }

    /**
     * Movements carry their own iso_code, copied from the account when written, and sign separates
     * the "+" and "-" totals in getSum.
     */
    private void createTableMovements(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        list.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        list.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        list.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        list.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        list.add(new ModelField(FIELD_DATE, TYPE_TEXT));
        list.add(new ModelField(FIELD_TIME, TYPE_TEXT));
        list.add(new ModelField(FIELD_CONFIRMED, TYPE_INTEGER));
        list.add(new ModelField(FIELD_TRANSFER, TYPE_INTEGER));
        list.add(new ModelField(FIELD_DATE_IDX, TYPE_TEXT));
        list.add(new ModelField(FIELD_DAY, TYPE_TEXT));
        list.add(new ModelField(FIELD_WEEK, TYPE_TEXT));
        list.add(new ModelField(FIELD_FORTNIGHT, TYPE_TEXT));
        list.add(new ModelField(FIELD_MONTH, TYPE_TEXT));
        list.add(new ModelField(FIELD_YEAR, TYPE_TEXT));
        list.add(new ModelField(FIELD_CODE, TYPE_TEXT));
        list.add(new ModelField(FIELD_PICTURE, TYPE_TEXT));
        list.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
        list.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));

        createTable(database, TABLE_MOVEMENTS, list);
    }

    /**
     * Key and value text pairs written by writePreference.
     */
    private void createTablePreferences(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_KEY, TYPE_TEXT));
        list.add(new ModelField(FIELD_VALUE, TYPE_TEXT));

        createTable(database, TABLE_PREFERENCES, list);
    }

    /**
     * Records are filtered through date_idx, which writeRecord fills using the current time.
     */
    private void createTableRecords(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_TITLE, TYPE_TEXT));
        list.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        list.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        list.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        list.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        list.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        list.add(new ModelField(FIELD_DATE, TYPE_TEXT));
        list.add(new ModelField(FIELD_DATE_IDX, TYPE_TEXT));
        list.add(new ModelField(FIELD_CODE, TYPE_TEXT));
        list.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));

        createTable(database, TABLE_RECORDS, list);
    }

    /**
     * Uses the IconFactory held statically by ActivityMain. If that is not set, the call throws
     * NullPointerException and a new factory built from this context is used instead.
     */
    private int getAccountResource(String name) {
        int value;
        try {
            value = ActivityMain.iconFactory.getAccountResource(name);
        } catch (NullPointerException error) {
            value = new IconFactory(context).getAccountResource(name);
        }
        return value;
    }

    /**
     * Same fallback as getAccountResource, for category icon names.
     */
    private int getCategoryResource(String name) {
        int value;
        try {
            value = ActivityMain.iconFactory.getCategoryResource(name);
        } catch (NullPointerException error) {
            value = new IconFactory(context).getCategoryResource(name);
        }
        return value;
    }

    /**
     * Reads only the column header of SELECT *: an index of -1 means the column is absent. Any
     * failure, including a missing table, yields false.
     */
    private boolean isColumnExists(SQLiteDatabase database, String table, String column) {
        boolean result = false;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
            int index = cursor.getColumnIndex(column);
            cursor.close();
            if (index != -1) {
                result = true;
            }
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Counts matching rows in sqlite_master with bound parameters. A null name, a null database or
     * a closed database returns false without querying.
     */
    private boolean isTableExists(SQLiteDatabase database, String table) {
        boolean result = false;
        if(table == null || database == null || !database.isOpen()) {
            return false;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM SQLITE_MASTER WHERE TYPE = ? AND NAME = ?", new String[] {"table", table} );
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            result = count > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * Shows the message as a long toast and also logs it at error level, so failures caught in
     * this class reach both the user and the log.
     */
    private void logMessage(String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
        Log.e(TAG, info);
    }

    /**
     * Id 0 inserts a new row; any other id updates the row whose _id matches and affects nothing
     * if there is none. SQLiteException is only logged, without a toast.
     */
    private void save(String table, int id, ContentValues contentValues) {
        SQLiteDatabase database = getSQLiteDatabase();
        try {
            if (id == 0) {
                database.insert(table, null, contentValues);
            } else {
                // Builds a WHERE such as _id='5'.
                String where = Database.FIELD_ID + "='" + id + "'";
                database.update(table, contentValues, where, null);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Closes the old cursor and hands back the new one. Because arguments are evaluated first, a
     * failing new query never reaches this method and the old cursor stays open with the caller.
     */
    private Cursor replaceCursor(Cursor previous, Cursor result) {
        previous.close();
        return result;
    }

    /**
     * Linear scan by category name that returns the first matching position or -1.
     * getListRowCategories uses it to keep only the first row for each name.
     */
    private int search(String element, List<ModelCategories> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategory().equals(element)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fetches the writable handle only to close it; a later getter call reopens the file.
     */
    public void closeDatabase() {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database != null) {
            database.close();
        }
    }

    /**
     * The cash account is always created with value_type, include_total and selected all true,
     * plus a positive_max of 5000. Samples add a card account with value_type false, so its
     * initial balance counts negatively, and a savings account; both start unselected. Accounts
     * take the currently selected ISO code, so a currency must already be selected or they get an
     * empty code.
     */
    public void createAccounts(boolean sample) {
        String iso_code = getISOCode();
        String detail = func.getstr(R.string.account_detail_01);
        writeAccount(0, func.getstr(R.string.cash), detail,0.00,"+", iso_code, 1.000, "cash", 0.00, 0.00, 0, 0, 5000, true, true, true);
        if (sample) {
            // accounts samples
            writeAccount(0, func.getstr(R.string.account_name_01), "1234-5678-9876-5432", 0.00, "-", iso_code, 1.000, "credicard_blue", 0.00, 0.00, 0.00, 20000, 0.00, false, true, false);
            detail = func.getstr(R.string.account_detail_02);
            writeAccount(0, func.getstr(R.string.account_name_02), detail, 0.00, "+", iso_code, 1.000, "piggy_bank", 0.00, 0.00, 0.00, 0.00, 200000, true, true, false);
        }
        selectAccount(func.getstr(R.string.cash));
    }

    /**
     * Three monthly budgets under the account_all name with limits of 1900, 2500 and 1000, nothing
     * spent, no dates and hidden.
     */
    public void createBudgets() {
        // prepare budgets data
        String[] categories = context.getResources().getStringArray(R.array.categories_expense);
        String account = func.getstr(R.string.account_all);
        writeBudget(0, account, categories[CATEGORY_FOOD], BUDGET_BY_MONTH, 0.00, 1900.00, "", "", false);
        writeBudget(0, account, categories[CATEGORY_FUEL], BUDGET_BY_MONTH, 0.00, 2500.00, "", "", false);
        writeBudget(0, account, categories[CATEGORY_HEALTH], BUDGET_BY_MONTH, 0.00, 1000.00, "", "", false);
    }

    /**
     * The last argument sets display positions 0 to 8. Only BUTTONS_ADD_02, BALANCE_REMAINING,
     * SUMMARY_BY_CATEGORY and LAST_TEN_RECORDS start visible.
     */
    public void createCardviews() {
        writeCardview(0, CARD_FLOW_RECENT_DAYS, MONTHLY, "-", false, 0);
        writeCardview(0, CARD_BALANCE, MONTHLY, "-", false, 1);
        writeCardview(0, CARD_BUTTONS_ADD_01, MONTHLY, "-", false, 2);
        writeCardview(0, CARD_BUTTONS_ADD_02, MONTHLY, "-", true, 3);
        writeCardview(0, CARD_BUTTONS_ADD_03, MONTHLY, "-", false, 4);
        writeCardview(0, CARD_BALANCE_REMAINING, MONTHLY, "-", true, 5);
        writeCardview(0, CARD_SUMMARY_BY_CATEGORY, MONTHLY, "-", true, 6);
        writeCardview(0, CARD_LAST_TEN_RECORDS, MONTHLY, "-", true, 7);
        writeCardview(0, CARD_CHART_PIE, MONTHLY, "-", false, 8);
    }

    /**
     * Fetches the expense and income lists separately rather than using "*", so each row can be
     * written with the sign of its own list. All rows go to the given account and start
     * unselected.
     */
    public void createCategories(String account) {
        List<ModelCategoryIcon> list;
        // categories for expenses
        list = getListCategories("-");
        for (ModelCategoryIcon item : list) {
            writeCategory(0, account, item.getCategory(), item.getIcon(), "-", false);
        }
        // categories for income
        list = getListCategories("+");
        for (ModelCategoryIcon item : list) {
            writeCategory(0, account, item.getCategory(), item.getIcon(), "+", false);
        }
    }

    /**
     * Seeds every currency row unselected, because writeCurrency sets selected to 0 on insert; the
     * active currency is chosen later through setISOCode. The insertion order does not matter to
     * getListRowCurrencies, which sorts by ISO code.
     */
    public void createCurrencies() {
        writeCurrency(0, "AED", "\u062f.\u0625", "flag_aed");  // United Arab Emirates
        writeCurrency(0, "AKZ", "Kz", "flag_akz");  // Angola
        writeCurrency(0, "AFS", "Af", "flag_afs");  // Afghanistan
        writeCurrency(0, "ARS", "$", "flag_ars");   // Argentina Ar$
        writeCurrency(0, "AUD", "$", "flag_aud");   // Australia
        writeCurrency(0, "AZN", "\u043c\u0430\u043d.", "flag_azn");   // Azerbaijan
        writeCurrency(0, "BAM", "KM", "flag_bam");  // Bosnia and Herzegovina
        writeCurrency(0, "BDT", "\u09f3", "flag_bdt");  // Bangladesh
        writeCurrency(0, "BGN", "\u043b\u0432.", "flag_bgn");  // Bulgaria
        writeCurrency(0, "BHD", "\t.\u062f.\u0628", "flag_bhd");  // Bahrain
        writeCurrency(0, "BOB", "Bs.", "flag_bob");  // Bolivia
        writeCurrency(0, "BTC", "\u0243", "flag_btc");  // Bitcoin
        writeCurrency(0, "BRL", "R$", "flag_brl");  // Brazil R$
        writeCurrency(0, "CAD", "C$", "flag_cad");  // Canada
        writeCurrency(0, "CHF", "Fr.", "flag_chf");  // Switzerland, Liechtenstein
        writeCurrency(0, "CLP", "$", "flag_clp");   // Chile
        writeCurrency(0, "CNY", "\u00a5", "flag_cny");  // China
        writeCurrency(0, "COP", "$", "flag_cop");   // Colombia
        writeCurrency(0, "CRC", "\u20a1", "flag_crc");  // Costa Rica
        writeCurrency(0, "CZK", "K\u010d", "flag_czk");  // Czech Republic
        writeCurrency(0, "DKK", "kr", "flag_dkk");   // Denmark
        writeCurrency(0, "DOP", "RD$", "flag_dop");  // Dominican Republic
        writeCurrency(0, "EGP", "\u062c.\u0645", "flag_egp");  // Egypt
        writeCurrency(0, "EUR", "\u20ac", "flag_eur");  // EURO Union
        writeCurrency(0, "GBP", "\u00a3", "flag_gbp");  // United Kingdom
        writeCurrency(0, "GTQ", "Q", "flag_gtq");  // Guatemala
        writeCurrency(0, "HKD", "$", "flag_hkd");  // Hong Kong
        writeCurrency(0, "HNL", "L", "flag_huf");  // Honduras
        writeCurrency(0, "HRK", "kn", "flag_hrk");  // Croatia
        writeCurrency(0, "HUF", "Ft", "flag_huf");  // Hungary
        writeCurrency(0, "IDR", "Rp", "flag_idr");  // Indonesia
        writeCurrency(0, "ILS", "\u20aa", "flag_ils");  // Israel
        writeCurrency(0, "INR", "\u20b9", "flag_inr");  // India
        writeCurrency(0, "JPY", "\u00a5", "flag_jpy");  // Japan
        writeCurrency(0, "KES", "KSh", "flag_kes");  // Kenya
        writeCurrency(0, "KRW", "\u20a9", "flag_krw");  // Korea
        writeCurrency(0, "KWD", "\t\u062f.\u0643", "flag_kwd");  // Kuwait
        writeCurrency(0, "KZT", "T", "flag_kzt");  // Kazakhstan
        writeCurrency(0, "MAD", "\u062f\u0631\u0647\u0645", "flag_mad");  // Morocco
        writeCurrency(0, "LBP", "\u0644.\u0644.", "flag_lbp");  // Lebanon
        writeCurrency(0, "LKR", "Rs", "flag_lkr");  // Sri Lanka
        writeCurrency(0, "MXN", "$", "flag_mxn");  // Mexico
        writeCurrency(0, "MYR","RM", "flag_myr");  // Malaysia
        writeCurrency(0, "NGN", "\u20a6", "flag_ngn");  // Nigeria
        writeCurrency(0, "NIO", "C$", "flag_nio");  // Nicaragua
        writeCurrency(0, "NOK", "kr", "flag_nok");  // Norway
        writeCurrency(0, "NZD", "$", "flag_nzd");  // New Zealand
        writeCurrency(0, "OMR", "\u0631.\u0639.", "flag_omr");  // Oman
        writeCurrency(0, "PAB", "$", "flag_pab");  // Panama
        writeCurrency(0, "PEN", "S/.", "flag_pen");  // Peru
        writeCurrency(0, "PHP", "\u20b1", "flag_php");  // Philippines
        writeCurrency(0, "PKR", "Rs", "flag_pkr");  // Pakistan
        writeCurrency(0, "PLN", "z\u0142", "flag_pln");  // Poland
        writeCurrency(0, "PYG", "Gs.", "flag_pyg");  // Paraguay
        writeCurrency(0, "RON", "lei", "flag_ron");  // Romania
        writeCurrency(0, "RUB", "\u20bd", "flag_rub");  // Russia
        writeCurrency(0, "RWF", "R\u20a3", "flag_rwf");  // Rwanda
        writeCurrency(0, "SAR", "\u0631.\u0633", "flag_sar");  // Saudi Arabia
        writeCurrency(0, "SEK", "kr", "flag_sek");  // Sweden
        writeCurrency(0, "SGD", "$", "flag_sgd");  // Singapore
        writeCurrency(0, "SVC", "\u20a1", "flag_svd");  // El Salvador
        writeCurrency(0, "THB", "\u0e3f", "flag_thb");  // Thailand
        writeCurrency(0, "TND", "\u062f.\u062a", "flag_tnd");  // Tunisia
        writeCurrency(0, "TRY", "\u20ba", "flag_try");  // Turkey
        writeCurrency(0, "TWD", "$", "flag_twd");  // Taiwan
        writeCurrency(0, "TZS", "Tsh", "flag_tzs"); // Tanzania
        writeCurrency(0, "UAH", "\u20b4", "flag_uah");  // Ukraine
        writeCurrency(0, "USD", "$", "flag_usd");  // United States
        writeCurrency(0, "UYU", "$U", "flag_uyu");  // Uruguay
        writeCurrency(0, "VEF", "Bs.", "flag_vef");  // Venezuela
        writeCurrency(0, "VND", "\u20ab", "flag_vnd");  // Viet Nam
        writeCurrency(0, "XOF", "CFA", "flag_xof");  // West African Financial Community
        writeCurrency(0, "ZAR", "R", "flag_zar");  // South Africa
    }

    /**
     * Public, unlike the other table builders. Databases made before the counter column existed
     * get it from verifyColumns, since onCreate never alters existing tables.
     */
    public void createTableAutomatics(SQLiteDatabase database) {
        List<ModelField> list = new ArrayList<>();
        list.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        list.add(new ModelField(FIELD_TITLE, TYPE_TEXT));
        list.add(new ModelField(FIELD_PERIOD, TYPE_INTEGER));
        list.add(new ModelField(FIELD_EACH, TYPE_INTEGER));
        list.add(new ModelField(FIELD_REPEAT, TYPE_INTEGER));
        list.add(new ModelField(FIELD_COUNTER, TYPE_INTEGER));
        list.add(new ModelField(FIELD_DATE_INITIAL, TYPE_TEXT));
        list.add(new ModelField(FIELD_DATE_NEXT, TYPE_TEXT));
        list.add(new ModelField(FIELD_CODE, TYPE_TEXT));
        list.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        list.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        list.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        list.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        list.add(new ModelField(FIELD_ENABLED, TYPE_INTEGER));
        list.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));

        createTable(database, TABLE_AUTOMATICS, list);
    }

    /**
     * These public wrappers run the private builders on the writable handle and only create a
     * table that is missing.
     */
    public void createTableCardviews() {
        createTableCardviews(getSQLiteDatabase());
    }

    public void createTableCurrencies() {
        createTableCurrencies(getSQLiteDatabase());
    }

    public void createTablePreferences() {
        createTablePreferences(getSQLiteDatabase());
    }

    /**
     * The where text is used raw. A null or empty clause removes every row, and failures are
     * toasted and logged.
     */
    public void delete(String table, String where) {
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            database.delete(table, where, null);
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * Quotes the name and uses IF EXISTS, so dropping a table that is absent is not an error.
     */
    public void deleteTable(String table) {
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            database.execSQL("DROP TABLE IF EXISTS '" + table + "'");
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * The "all" string maps to a shared icon. A name with no account row falls back to the cash
     * icon, and the name is escaped before being placed in SQL.
     */
    public int getAccountIcon(String account) {
        int value;
        // getting the icon for this account
        if (account.equals(context.getResources().getString(R.string.all))) {
            value = R.drawable.acc_cards;
        } else {
            Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account), "");
            if (cursor.moveToFirst()) {
                value = getAccountResource(getString(cursor, FIELD_ICON));
            } else {
                value = R.drawable.acc_cash_01;
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Returns true only when the column holds exactly 1. Any other value, or a read that fails
     * such as for a missing column, returns false, and a failure also shows a toast.
     */
    public boolean getBoolean(Cursor cursor, String field) {
        try {
            int value = cursor.getInt(cursor.getColumnIndex(field));
            if (value == 1) {
                return true;
            }
        } catch (IllegalStateException | SQLiteException ex) {
            logMessage(field + ": " + ex.getMessage());
        }
        return false;
    }

    /**
     * Lists distinct names from rows whose account column equals '1', ordered by name. When none
     * match, the list holds one empty string, so it is never empty.
     */
    public ArrayList<String> getCategories() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        String sql = "SELECT DISTINCT " + FIELD_CATEGORY + " FROM " + TABLE_CATEGORIES + " WHERE " + FIELD_ACCOUNT + "='1' ORDER BY " + FIELD_CATEGORY;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String name = getString(cursor, FIELD_CATEGORY);
                list.add(name);
            } while (cursor.moveToNext());
        } else {
            list.add("");
        }
        cursor.close();
        return list;
    }

    /**
     * Worked example: account "Cash" and sign "-" give account='Cash' AND sign='-'. For the "all"
     * string only " sign='-'" remains, and names repeated across accounts are kept once through
     * indexOf.
     */
    public ArrayList<String> getCategories(String account, String sign) {
        ArrayList<String> list = new ArrayList<>();

        // with a particular filter for the account
        String where;
        if (account.equals(func.getstr(R.string.all))) {
            where = "";
        } else {
            where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account) + " AND";
        }

        // filter per sign
        where = where + " " + FIELD_SIGN + "=" + DatabaseUtils.sqlEscapeString(sign);

        Cursor cursor = getCursorWhere(TABLE_CATEGORIES, FIELD_CATEGORY, where, FIELD_CATEGORY);

        if (cursor.moveToFirst()) {
            do {
                String item = cursor.getString(0);
                if (list.indexOf(item) == -1) {
                    list.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Transfers always get the transfer icon without a query. The account filter is skipped for
     * both the "all" and "account_all" strings, and a category with no row falls back to the
     * cat_zzz icon.
     */
    public int getCategoryIcon(String category, String sign, String account, boolean transfer) {
        int value;
        // getting the icon for this category
        if (transfer) {
            value = R.drawable.cat_transfer;
        } else {
            String where = FIELD_CATEGORY + "=" + DatabaseUtils.sqlEscapeString(category) + " AND " + FIELD_SIGN + "=" + DatabaseUtils.sqlEscapeString(sign) + " ";

            // filter per account
            if (!account.equals(func.getstr(R.string.all)) && !account.equals(func.getstr(R.string.account_all))) {
                where = where + "AND " + FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
            }

            Cursor cursor = getCursorWhere(TABLE_CATEGORIES, ALL_FIELDS, where, FIELD_CATEGORY);
            if (cursor.moveToFirst()) {
                value = getCategoryResource(getString(cursor, FIELD_ICON));
            } else {
                value = R.drawable.cat_zzz;
            }
            cursor.close();
        }
        return value;
    }

    /**
     * "rows" returns the table's row count; any other option returns its column count. Both read
     * the whole table through SELECT *.
     */
    public int getCount(String table, String option) {
        int count;
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
        if (option.equals("rows")) {
            count = cursor.getCount();
        } else {
            count = cursor.getColumnCount();
        }
        cursor.close();
        return count;
    }

    /**
     * Returns null when the SQL fails, so callers have to check before using the cursor.
     */
    public Cursor getCursor(String sql) {
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (SQLiteException | IllegalStateException e) {
            logMessage(e.getMessage());
        }
        return cursor;
    }

    /**
     * Starts with a SELECT * cursor. If the ordered query throws, replaceCursor is never reached
     * and that full-table cursor is what gets returned. An empty order omits ORDER BY.
     */
    public Cursor getCursorOrder(String table, String fields, String order) {
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
        try {
            if (order.isEmpty()) {
                cursor = replaceCursor(cursor, database.rawQuery("SELECT " + fields + " FROM " + table, null));
                Log.i(TAG, "SELECT " + fields + " FROM " + table);
            } else {
                cursor = replaceCursor(cursor, database.rawQuery("SELECT " + fields + " FROM " + table + " ORDER BY " + order, null));
                Log.i(TAG, "SELECT " + fields + " FROM " + table + " ORDER BY " + order);
            }
        } catch (IllegalStateException | SQLiteException ex) {
            logMessage(ex.getMessage());
        }
        return cursor;
    }

    /**
     * An empty where omits WHERE and an empty order omits ORDER BY. On a failing query the caller
     * receives the initial SELECT * cursor over the whole table, with no filter applied.
     */
    public Cursor getCursorWhere(String table, String fields, String where, String order) {
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
        String sql = "";
        try {
            if(!where.isEmpty()) {
                sql = " WHERE " + where;
            }
            if (order.isEmpty()) {
                Log.i(TAG, "SELECT " + fields + " FROM " + table + sql);
                cursor = replaceCursor(cursor, database.rawQuery("SELECT " + fields + " FROM " + table + sql, null));
            } else {
                Log.i(TAG, "SELECT " + fields + " FROM " + table + sql + " ORDER BY " + order);
                cursor = replaceCursor(cursor, database.rawQuery("SELECT " + fields + " FROM " + table + sql + " ORDER BY " + order, null));
            }
        } catch (IllegalStateException | SQLiteException ex) {
            logMessage(ex.getMessage());
        }
        return cursor;
    }

    /**
     * sqlAccounts is a WHERE fragment such as the one from getSqlAccounts; an empty fragment
     * covers all movements. Dates come back in date_idx order, each listed once.
     */
    public ArrayList<String> getDates(String sqlAccounts) {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor;
        if (sqlAccounts.isEmpty()) {
            String sql = "SELECT DISTINCT " + FIELD_DATE + " FROM " + TABLE_MOVEMENTS + " ORDER BY " + FIELD_DATE_IDX;
            cursor = database.rawQuery(sql, null);
        } else {
            String sql = "SELECT DISTINCT " + FIELD_DATE + " FROM " + TABLE_MOVEMENTS + " WHERE " + sqlAccounts + " ORDER BY " + FIELD_DATE_IDX;
            cursor = database.rawQuery(sql, null);
        }
        if (cursor.moveToFirst()) {
            do {
                String date = getString(cursor, FIELD_DATE);
                list.add(date);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Adds, year by year, the number of distinct values of field. Worked example: field month over
     * two years with 3 and 2 distinct months gives 5. Because getYears falls back to the current
     * year, an empty table still runs one query and returns 0.
     */
    public int getDistinctField(String field, String sqlAccounts) {
        ArrayList<String> list = getYears("ASC");
        SQLiteDatabase database = getSQLiteDatabase();
        int count = 0;
        Cursor cursor = null;
        for (String year : list) {
            if (sqlAccounts.isEmpty()) {
                String sql = "SELECT DISTINCT " + field + " FROM " + TABLE_MOVEMENTS + " WHERE " + FIELD_YEAR + " ='" + year + "'";
                cursor = database.rawQuery(sql, null);
            } else {
                String sql = "SELECT DISTINCT " + field + " FROM " + TABLE_MOVEMENTS + " WHERE " + FIELD_YEAR + " ='" + year + "' AND " + sqlAccounts;
                cursor = database.rawQuery(sql, null);
            }
            if (cursor.moveToFirst()) {
                count = count + cursor.getCount();
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Counts distinct years in movements, limited by the optional account fragment.
     */
    public int getDistinctYears(String sqlAccounts) {
        SQLiteDatabase database = getSQLiteDatabase();
        int count = 0;
        Cursor cursor;
        if (sqlAccounts.isEmpty()) {
            String sql = "SELECT DISTINCT " + FIELD_YEAR + " FROM " + TABLE_MOVEMENTS;
            cursor = database.rawQuery(sql, null);
        } else {
            String sql = "SELECT DISTINCT " + FIELD_YEAR + " FROM " + TABLE_MOVEMENTS + " WHERE " + sqlAccounts;
            cursor = database.rawQuery(sql, null);
        }
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns 0 when the read fails.
     */
    public double getDouble(Cursor cursor, String field) {
        double value = 0;
        try {
            value = cursor.getDouble(cursor.getColumnIndex(field));
        } catch (IllegalStateException | SQLiteException ex) {
            logMessage(field + ": " + ex.getMessage());
        }
        return value;
    }

    /**
     * Returns the alphabetically first selected account that is included in totals, or "" when
     * there is none.
     */
    public String getFirstSelectedAccount() {
        String selection = "";
        List<String> list = getListSelectedAccounts();
        if (!list.isEmpty()) {
            selection = list.get(0);
        }
        return selection;
    }

    /**
     * Reads the first currency row marked selected and returns "" when none is selected.
     */
    public String getISOCode() {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_ISO_CODE + " FROM " + TABLE_CURRENCIES + " WHERE " + FIELD_SELECTED + "='" + TRUE + "'";
        Cursor cursor = database.rawQuery(sql, null);
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * The account name is bound as a parameter; returns "" when no account matches.
     */
    public String getISOCodeFromAccount(String account) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_ISO_CODE + " FROM " + TABLE_ACCOUNTS + " WHERE " + FIELD_ACCOUNT + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{account});
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Sums signed initial balances of accounts that are both selected and included in totals.
     * Worked example: with the preference not set to one account, a foreign account with rate 0.5
     * and initial 200 adds 100, or subtracts 100 if its value_type is false. Rows in the base
     * currency, with an empty code or with a rate of 0 are added unconverted.
     */
    public double getInitialBalance() {
        SharedPreferences settings = func.getSharedPreferences();
        int selection = settings.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String iso_code = getISOCode();

        double buffer = 0, rate = 0;
        String iso_buffer = "";
        Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_SELECTED + "='" + TRUE + "' AND " + FIELD_INCLUDE_TOTAL + "='" + TRUE + "'", "");
        if (cursor.moveToFirst()) {
            do {
                boolean value = getBoolean(cursor, FIELD_TYPE_VALUE);
                rate = getDouble(cursor, FIELD_RATE);
                iso_buffer = getString(cursor, FIELD_ISO_CODE);
                double amount = getDouble(cursor, FIELD_BALANCE_INITIAL);

                // multi-currency adjust
                if (iso_buffer != null) {
                    if (selection != SELECTION_ONE_ACCOUNT && !iso_code.equals(iso_buffer) && !iso_buffer.isEmpty() && rate > 0) {
                        amount = amount * rate;
                    }
                }

                if (value) {
                    buffer = buffer + amount;
                } else {
                    buffer = buffer + (amount * -1);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return buffer;
    }

    /**
     * Unlike the overload above, conversion happens once after the loop, using the rate and code
     * of the last row read. With no matching row the code stays "" and the result is 0.
     */
    public double getInitialBalance(String account) {
        SharedPreferences settings = func.getSharedPreferences();
        int selection = settings.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String iso_code = getISOCode();

        double buffer = 0, rate = 0;
        String iso_buffer = "";
        Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account), "");
        if (cursor.moveToFirst()) {
            do {
                boolean value = getBoolean(cursor, FIELD_TYPE_VALUE);
                rate = getDouble(cursor, FIELD_RATE);
                iso_buffer = getString(cursor, FIELD_ISO_CODE);

                if (value) {
                    buffer = buffer + getDouble(cursor, FIELD_BALANCE_INITIAL);
                } else {
                    buffer = buffer + (getDouble(cursor, FIELD_BALANCE_INITIAL) * -1);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        // multi-currency adjust
        if (selection != SELECTION_ONE_ACCOUNT && !iso_code.equals(iso_buffer) && !iso_buffer.isEmpty() && rate > 0) {
            buffer = buffer * rate;
        }
        return buffer;
    }

    /**
     * Returns 0 when the read fails.
     */
    public int getInteger(Cursor cursor, String field) {
        int value = 0;
        try {
            value = cursor.getInt(cursor.getColumnIndex(field));
        } catch (IllegalStateException | SQLiteException ex) {
            logMessage(field + ": " + ex.getMessage());
        }
        return value;
    }

    /**
     * Returns the highest ROWID, or 0 for an empty table.
     */
    public int getLastId(String table) {
        SQLiteDatabase database = getSQLiteDatabase();
        String sql = "SELECT ROWID FROM " + table + " ORDER BY ROWID DESC LIMIT 1";
        Cursor cursor = database.rawQuery(sql, null);
        int key = 0;
        if (cursor != null && cursor.moveToFirst()) {
            key = cursor.getInt(0);
        }
        assert cursor != null;
        cursor.close();
        return key;
    }

    /**
     * Account names sorted by name, including accounts left out of totals.
     */
    public ArrayList<String> getListAccounts() {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, FIELD_ACCOUNT, FIELD_ACCOUNT);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);
                list.add(name);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * "-" yields the 16 expense categories, "+" the 3 income ones, "*" both with expenses first,
     * and any other sign an empty list. Each item pairs a localized name with an icon key.
     */
    public List<ModelCategoryIcon> getListCategories(String sign) {
        List<ModelCategoryIcon> list = new ArrayList<>();
        String[] categories;

        if (sign.equals("-") || sign.equals("*")) {
            categories = context.getResources().getStringArray(R.array.categories_expense);
            list.add(new ModelCategoryIcon(categories[CATEGORY_HIGHWAY], "vehicles_11"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_DRINKS], "drinks_01"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_FOOD], "activity_02"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_FUN], "activity_15"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_EDUCATION], "activity_07"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_FUEL], "vehicles_13"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_HOTEL], "building_07"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_PETS], "pet_02"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_MERCHANDISE], "money_11"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_OTHER], "symbol_10"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_PERSONAL], "humans_21"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_TIPS], "money_01"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_RESTAURANT], "food_03"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_CLOTHING], "clothes_01"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_HEALTH], "activity_04"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_TRANSPORT], "vehicles_03"));
        }

        if (sign.equals("+") || sign.equals("*")) {
            categories = context.getResources().getStringArray(R.array.categories_income);
            list.add(new ModelCategoryIcon(categories[CATEGORY_SALARY], "money_04"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_SALES], "symbol_02"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_LOAN], "money_06"));
        }
        return list;
    }

    /**
     * Marks only the account whose name equals the argument as selected, overriding the stored
     * flags. The "some" and "all" entries are not added.
     */
    public ArrayList<ModelAccounts> getListRowAccounts(String account) {
        ArrayList<ModelAccounts> list;
        list = getListRowAccounts(false, false);
        ModelAccounts item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            item.setSelected(account.equals(item.getAccount()));
            list.set(i, item);
        }
        return list;
    }

    /**
     * Accounts with include_total false are left out. The "some" then "all" entries are appended
     * after the sorted accounts and are never selected.
     */
    public ArrayList<ModelAccounts> getListRowAccounts(boolean some, boolean all) {
        ArrayList<ModelAccounts> list = new ArrayList<>();
        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ACCOUNT);
        if (cursor.moveToFirst()) {
            do {
                String icon = getString(cursor, FIELD_ICON);
                String account = getString(cursor, FIELD_ACCOUNT);
                boolean selected = getBoolean(cursor, FIELD_SELECTED);
                boolean totals = getBoolean(cursor, FIELD_INCLUDE_TOTAL);
                if (totals) {
                    int resource = getAccountResource(icon);
                    list.add(new ModelAccounts(account, resource, selected));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (some) {
            list.add(new ModelAccounts(func.getstr(R.string.account_some), R.drawable.acc_cards, false));
        }
        if (all) {
            list.add(new ModelAccounts(func.getstr(R.string.account_all), R.drawable.acc_cards, false));
        }
        return list;
    }

    /**
     * Rows are read ordered by name and the first row for each name wins, which keeps its icon.
     * The "all" entry goes last and is selected when category equals either the "all" or
     * "category_all" string.
     */
    public ArrayList<ModelCategories> getListRowCategories(String category, String sign, String account, boolean all) {
        ArrayList<ModelCategories> list = new ArrayList<>();
        String where = FIELD_SIGN + "=" + DatabaseUtils.sqlEscapeString(sign) + " ";

        // filter per account
        if (!account.equals(func.getstr(R.string.all)) && !account.equals(func.getstr(R.string.account_all))) {
            where = where + "AND " + FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
        }

        // getting the categories with their icons
        Cursor cursor = getCursorWhere(TABLE_CATEGORIES, ALL_FIELDS, where, FIELD_CATEGORY);
        if (cursor.moveToFirst()) {
            do {
                String item = getString(cursor, FIELD_CATEGORY);
                String icon = getString(cursor, FIELD_ICON);
                if (search(item, list) == -1) {
                    boolean selected = item.equals(category);
                    int resource =  getCategoryResource(icon);
                    list.add(new ModelCategories(item, sign, account, resource, selected));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (all) {
            boolean selected = category.equals(func.getstr(R.string.all)) || category.equals(func.getstr(R.string.category_all));
            list.add(new ModelCategories(func.getstr(R.string.all), sign, account, R.drawable.cat_all, selected));
        }
        return list;
    }

    /**
     * One entry per currency sorted by ISO code, with an empty icon, marked selected when its code
     * equals the argument.
     */
    public List<ModelCurrency> getListRowCurrencies(String iso_code_selection) {
        List<ModelCurrency> list = new ArrayList<>();
        Cursor cursor = getCursorOrder(TABLE_CURRENCIES, ALL_FIELDS, FIELD_ISO_CODE);
        if (cursor.moveToFirst()) {
            do {
                String iso_code = getString(cursor, FIELD_ISO_CODE);
                String symbol = getString(cursor, FIELD_SYMBOL);
                boolean selected = false;
                if (iso_code_selection.equals(iso_code)) {
                    selected = true;
                }
                list.add(new ModelCurrency(iso_code, symbol, "", selected));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Names of accounts that are both selected and included in totals, sorted by name; the list is
     * empty when none qualify.
     */
    public List<String> getListSelectedAccounts() {
        List<String> list = new ArrayList<>();

        String where = FIELD_SELECTED + "='" + TRUE + "' AND " + FIELD_INCLUDE_TOTAL + "='" + TRUE + "'";
        Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, FIELD_ACCOUNT, where, FIELD_ACCOUNT);

        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Months are stored as text and read back with getInteger; the year is matched as quoted text.
     */
    public ArrayList<Integer> getMonths(int year) {
        ArrayList<Integer> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor = database.rawQuery("SELECT DISTINCT " + FIELD_MONTH + " FROM " + TABLE_MOVEMENTS + " WHERE " + FIELD_YEAR + "='" + year + "' ORDER BY " + FIELD_MONTH, null);
        if (cursor.moveToFirst()) {
            do {
                Log.i(TAG, FIELD_MONTH);
                int rec = getInteger(cursor, Database.FIELD_MONTH);
                list.add(rec);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns 0 when the account does not exist.
     */
    public double getRateFromAccount(String account) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_RATE + " FROM " + TABLE_ACCOUNTS + " WHERE " + FIELD_ACCOUNT + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{account});
        double value = 0;
        if (cursor.moveToFirst()) {
            value = cursor.getDouble(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Most reads and writes share this writable handle; SQLiteOpenHelper keeps it open and returns
     * the same one on later calls.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return getWritableDatabase();
    }

    /**
     * Worked example: Bank and Cash give "Bank, Cash", with the two-character separator trimmed
     * from the end. With nothing selected it returns the cash account's name.
     */
    public String getSelectedAccounts() {
        String accounts = "";
        List<String> list = getListSelectedAccounts();
        if(!list.isEmpty()) {
            for (String item : list) {
                accounts = accounts + item + ", ";
            }
            int length = accounts.length();
            accounts = accounts.substring(0, length - 2);
            if (accounts.isEmpty()) {
                accounts = list.get(0);
            }
        } else {
            accounts = func.getstr(R.string.cash);
        }
        return accounts;
    }

    /**
     * Worked example: Bank and Cash give (account='Bank' OR account='Cash'). With nothing selected
     * it gives (account <> '*'), which passes any account name other than "*".
     */
    public String getSqlAccounts() {
        String accounts = FIELD_ACCOUNT + " <> '*'";

        List<String> list = getListSelectedAccounts();
        if (!list.isEmpty()) {
            String temp = "";
            for (String item : list) {
                temp = temp + Database.FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(item) + " OR ";
            }
            // Strips the final " OR " (four characters).
            accounts = temp.substring(0, temp.length() - 4);
        }
        return "(" + accounts + ")";
    }

    /**
     * Returns "" when the read fails; a NULL column value comes back as null from
     * Cursor.getString.
     */
    public String getString(Cursor cursor, String field) {
        String value = "";
        try {
            value = cursor.getString(cursor.getColumnIndex(field));
        } catch (IllegalStateException | SQLiteException  ex) {
            logMessage(field + ": " + ex.getMessage());
        }
        return value;
    }

    /**
     * An empty sign adds no sign filter, and the where fragment is used raw. Worked example: where
     * month='3' and sign "-" add AND sign='-'. Errors are toasted and give 0.
     */
    public double getSum(String sign, String where) {
        SQLiteDatabase database = getSQLiteDatabase();
        double total = 0;
        String sql;
        Cursor cursor;

        try {
            if (where.isEmpty()) {
                sql = "SELECT SUM(" + Database.FIELD_AMOUNT + ") FROM " + Database.TABLE_MOVEMENTS;
                if (!sign.isEmpty()) {
                    sql = sql + " WHERE " + Database.FIELD_SIGN + "=" + DatabaseUtils.sqlEscapeString(sign);
                }
                cursor = database.rawQuery(sql, null);
            } else {
                sql = "SELECT SUM(" + Database.FIELD_AMOUNT + ") FROM " + Database.TABLE_MOVEMENTS + " WHERE " + where;
                if (!sign.isEmpty()) {
                    sql = sql + " AND " + Database.FIELD_SIGN + "=" + DatabaseUtils.sqlEscapeString(sign);
                }
                cursor = database.rawQuery(sql, null);
            }
            Log.i("DATABASE_SUM", sql);

            if (cursor.moveToFirst()) {
                total = cursor.getDouble(0);
            }
            cursor.close();
        } catch (SQLiteException | IllegalStateException e) {
            logMessage(e.getMessage());
        }
        return total;
    }

    /**
     * Unlike the two-argument overload, the sign filter is always added, even for an empty sign.
     */
    public double getSum(String sign, String where, String accounts) {
        SQLiteDatabase database = getSQLiteDatabase();
        double value = 0;

        String sql;
        Cursor cursor;

        try {
            if (where.isEmpty()) {
                sql = "SELECT SUM(amount) FROM table_movements WHERE sign=" + DatabaseUtils.sqlEscapeString(sign);
                Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements " + accounts);
                cursor = database.rawQuery(sql, null);
            } else {
                sql = "SELECT SUM(amount) FROM table_movements WHERE " + where + " AND sign=" + DatabaseUtils.sqlEscapeString(sign);
                Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements WHERE " + where + " " + accounts);
                cursor = database.rawQuery(sql, null);
            }

            if (cursor.moveToFirst()) {
                value = cursor.getDouble(0);
            }
            cursor.close();
        } catch (SQLiteException | IllegalStateException e) {
            logMessage(e.getMessage());
        }
        return value;
    }

    /**
     * Sums each selected, included account separately, then converts it. Worked example: with the
     * preference not set to one account, a foreign account with rate 0.05 and sum 1000 adds 50,
     * while a base-currency account with sum 300 adds 300. The info text only goes to the log.
     */
    public double getSumMultiCurrency(String sign, String where, String info) {
        SharedPreferences settings = func.getSharedPreferences();
        int selection = settings.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String iso_code = getISOCode();

        Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_SELECTED + "='" + TRUE + "' AND " + FIELD_INCLUDE_TOTAL + "='" + TRUE + "'", FIELD_ACCOUNT);
        Log.i("DATABASE_SUM", "getSumMultiCurrency()" + " - " + info);

        double value = 0, sum = 0, rate = 0;
        String account = "", iso_buffer = "";

        if (cursor.moveToFirst()) {
            do {
                account = getString(cursor, FIELD_ACCOUNT);
                iso_buffer = getString(cursor, FIELD_ISO_CODE);
                rate = getDouble(cursor, FIELD_RATE);

                if (where.isEmpty()) {
                    sum = getSum(sign, FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account));
                } else {
                    sum = getSum(sign, FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account) + " AND " + where);
                }
                if (selection != SELECTION_ONE_ACCOUNT && !iso_code.equals(iso_buffer) && !iso_buffer.isEmpty() && rate > 0) {
                    value = value + (sum * rate);
                } else {
                    value = value + sum;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return value;
    }

    /**
     * Symbol of the selected currency, or "" when none is selected.
     */
    public String getSymbol() {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_SYMBOL + " FROM " + TABLE_CURRENCIES + " WHERE " + FIELD_SELECTED + "='" + TRUE + "'";
        Cursor cursor = database.rawQuery(sql, null);
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Looks up the account's ISO code, then that code's symbol; returns "" when the account is
     * unknown.
     */
    public String getSymbolFromAccount(String account) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_ISO_CODE + " FROM " + TABLE_ACCOUNTS + " WHERE " + FIELD_ACCOUNT + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{account});
        String value = "";
        if (cursor.moveToFirst()) {
            String iso_code = cursor.getString(0);
            value = getSymbolFromIsoCode(iso_code);
        }
        cursor.close();
        return value;
    }

    /**
     * Returns "" when no currency row has this code.
     */
    public String getSymbolFromIsoCode(String iso_code) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_SYMBOL + " FROM " + TABLE_CURRENCIES + " WHERE " + FIELD_ISO_CODE + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{iso_code});
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Reports the schema version SQLite stores for the open file.
     */
    public int getVersion() {
        return getReadableDatabase().getVersion();
    }

    /**
     * The order text, such as ASC or DESC, is pasted after ORDER BY. With no movements the list
     * holds the current year, so it is never empty.
     */
    public ArrayList<String> getYears(String order) {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor = database.rawQuery("SELECT DISTINCT " + FIELD_YEAR + " FROM " + TABLE_MOVEMENTS + " ORDER BY " + FIELD_YEAR + " " + order, null);
        if (cursor.moveToFirst()) {
            do {
                String year = getString(cursor, FIELD_YEAR);
                list.add(year);
            } while (cursor.moveToNext());
        } else {
            list.add(String.valueOf(func.getYearNumber(func.getDate())));
        }
        cursor.close();
        return list;
    }

    /**
     * Same header check as the private overload, but opens the writable handle itself.
     */
    public boolean isColumnExists(String table, String column) {
        boolean result = false;
        SQLiteDatabase database = getSQLiteDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
            int index = cursor.getColumnIndex(column);
            cursor.close();
            if (index != -1) {
                result = true;
            }
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Returns true only when the query succeeds and finds no rows; a failing query, for example a
     * missing table, gives false.
     */
    public boolean isEmpty(String table) {
        boolean result = false;
        Cursor cursor = null;
        SQLiteDatabase database =  getReadableDatabase();
        try {
            cursor = database.rawQuery("SELECT * FROM " + table, null);
            if (cursor.getCount() <= 0) {
                result = true;
            }
        } catch (SQLiteException sqle) {
            Log.e(TAG, sqle.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Exact, escaped name match; true when at least one account row exists.
     */
    public boolean isExistAccount(String account) {
        String where = Database.FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
        Cursor cursor = getCursorWhere(Database.TABLE_ACCOUNTS, Database.FIELD_ACCOUNT, where, Database.FIELD_ACCOUNT);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Scans only cards whose show column equals '1'. The first add-button card found ends the loop
     * with true; if none is shown the result stays false.
     */
    public boolean isShownViewButtonsAdd() {
        boolean result = false;
        String where = FIELD_SHOW + "='" + TRUE + "'";
        Cursor cursor = getCursorWhere(Database.TABLE_CARDVIEWS, ALL_FIELDS, where, "");
        if (cursor.moveToFirst()) {
            do {
                int id_card = getInteger(cursor, Database.FIELD_ID_CARD);
                if (id_card == CARD_BUTTONS_ADD_01) {
                    result = getBoolean(cursor, Database.FIELD_SHOW);
                    break;
                }
                if (id_card == CARD_BUTTONS_ADD_02) {
                    result = getBoolean(cursor, Database.FIELD_SHOW);
                    break;
                }
                if (id_card == CARD_BUTTONS_ADD_03) {
                    result = getBoolean(cursor, Database.FIELD_SHOW);
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public boolean isTableExists(String table) {
        boolean result = false;
        SQLiteDatabase database = getReadableDatabase();
        if (table != null && database != null && database.isOpen()) {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM SQLITE_MASTER WHERE TYPE = ? AND NAME = ?", new String[]{"table", table});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                result = count > 0;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The tables do not depend on each other, so their creation order is free. IF NOT EXISTS lets
     * this also run on an existing database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Asks for a writable handle when the one passed in is read-only, since every builder runs
        // CREATE statements.
        if (database.isReadOnly()) {
            database = this.getWritableDatabase();
        }
        createTableAccounts(database);
        createTableAutomatics(database);
        createTableBudgets(database);
        createTableCategories(database);
        createTableCardviews(database);
        createTableCurrencies(database);
        createTableMovements(database);
        createTablePreferences(database);
        createTableRecords(database);
    }

    /**
     * Called before onCreate when the version changes; it only writes a log line.
     */
    public void onDatabaseChanged(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "onDatabaseChanged()");
    }

    /**
     * Like onUpgrade, this ends with onCreate, so existing tables and their data are kept, missing
     * tables are added, and no column is changed.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {
        if (newV < oldV) {
            onDatabaseChanged(sqLiteDatabase);
            Log.i(TAG, "onDowngrade()");
        }
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {
        if (newV > oldV) {
            onDatabaseChanged(sqLiteDatabase);
            Log.i(TAG, "onUpgrade()");
        }
        onCreate(sqLiteDatabase);
    }

    /**
     * Quotes both names; failures are toasted and logged.
     */
    public void renameTable(String oldTable, String newTable) {
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            database.execSQL("ALTER TABLE '" + oldTable + "' RENAME TO '" + newTable + "'");
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * The preferences table is not dropped. All drops share one try, so a failure skips the
     * remaining drops, and onCreate then recreates whatever is missing. The selected ISO code is
     * read before the drop and reapplied after the currencies are reseeded, which has to happen
     * before createAccounts because new accounts copy the selected code.
     */
    public void reset() {
        // getting backup of critical data (not to be deleted) for its later restore
        String selected_iso_code = getISOCode();

        // let's delete all tables
        SQLiteDatabase database = getSQLiteDatabase();
        try {
            database.execSQL("DROP TABLE IF EXISTS table_accounts");
            database.execSQL("DROP TABLE IF EXISTS table_automatics");
            database.execSQL("DROP TABLE IF EXISTS table_budgets");
            database.execSQL("DROP TABLE IF EXISTS table_cardviews");
            database.execSQL("DROP TABLE IF EXISTS table_categories");
            database.execSQL("DROP TABLE IF EXISTS table_currencies");
            database.execSQL("DROP TABLE IF EXISTS table_movements");
            database.execSQL("DROP TABLE IF EXISTS table_records");
        } catch (SQLiteException | IllegalStateException e) {
            logMessage(e.getMessage());
        }

        // let's create all tables
        onCreate(database);

        // restoring critical data to its original table
        createCurrencies();
        setISOCode(selected_iso_code);

        // filling some auxiliary tables
        createAccounts(true);
        createBudgets();
        createCardviews();
        createCategories(func.getstr(R.string.cash));
        createAutomatics();
    }

    /**
     * Removes all rows but keeps the table. SQLite does not reset the AUTOINCREMENT sequence on
     * DELETE, so new ids continue from the old highest value.
     */
    public void resetTable(String table) {
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            database.delete(table, null, null);
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * Sets the flag without clearing other accounts, so several can be selected at once; call
     * unSelectAllAccounts first to keep just one.
     */
    public void selectAccount(int id) {
        String where = FIELD_ID + "='" + id + "'";
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "1", where);
    }

    public void selectAccount(String account) {
        String where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "1", where);
    }

    /**
     * Sets every currently unselected account to selected.
     */
    public void selectAllAccounts() {
        String where = FIELD_SELECTED + "='" + FALSE + "'";
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "1", where);
    }

    /**
     * Like selectAccount, this leaves other categories' flags unchanged.
     */
    public void selectCategory(int id) {
        String where = FIELD_ID + "='" + id + "'";
        update(TABLE_CATEGORIES, FIELD_SELECTED, "1", where);
    }

    /**
     * Rows are matched by id_card, not by _id.
     */
    public void setCardviewIndex(int id, int index) {
        update(TABLE_CARDVIEWS, FIELD_NUMBER, String.valueOf(index), FIELD_ID_CARD + "='" + id + "'");
    }

    /**
     * Matched by id_card; the name is stored as given.
     */
    public void setCardviewName(int card, String name) {
        update(TABLE_CARDVIEWS, FIELD_NAME, name, FIELD_ID_CARD + "='" + card + "'");
    }

    /**
     * Writes "1" or "0" into the show column of the card with this id_card.
     */
    public void setCardviewVisibility(int id_card, boolean state) {
        String value = "0";
        if(state) {
            value = "1";
        }
        update(Database.TABLE_CARDVIEWS, FIELD_SHOW, value, FIELD_ID_CARD + "='" + id_card + "'");
    }

    /**
     * Does not clear the previous selection. getISOCode reads only the first selected row, so
     * unSelectAllCurrencies should run first to keep a single selection.
     */
    public void setISOCode(String iso_code) {
        String where = FIELD_ISO_CODE + "=" + DatabaseUtils.sqlEscapeString(iso_code);
        update(TABLE_CURRENCIES, FIELD_SELECTED, "1", where);
    }

    /**
     * Overwrites the spent amount of the budget with this _id; failures are not caught here.
     */
    public void setTotalSpent(int id, double total) {
        SQLiteDatabase database = getSQLiteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_AMOUNT, total);
        database.update(TABLE_BUDGETS, contentValues, Database.FIELD_ID + "='" + id + "'", null);
    }

    /**
     * Clears the flag for the account with this exact name.
     */
    public void unSelectAccount(String account) {
        String where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "0", where);
    }

    /**
     * Clears the selection flag on every selected account.
     */
    public void unSelectAllAccounts() {
        String where = FIELD_SELECTED + "='" + TRUE + "'";
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "0", where);
    }

    /**
     * Usually paired with setISOCode so that one currency stays selected.
     */
    public void unSelectAllCurrencies() {
        String where = FIELD_SELECTED + "='" + TRUE + "'";
        update(TABLE_CURRENCIES, FIELD_SELECTED, "0", where);
    }

    /**
     * Clears the flag on the category with this _id.
     */
    public void unSelectCategory(int id) {
        String where = FIELD_ID + "='" + id + "'";
        update(TABLE_CATEGORIES, FIELD_SELECTED, "0", where);
    }

    /**
     * Stores the value as text in one column; the where clause is used raw, and a null clause
     * updates every row. Failures are not caught here.
     */
    public void update(String table, String field, String value, String where) {
        SQLiteDatabase database = getSQLiteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, value);
        database.update(table, contentValues, where, null);
    }

    /**
     * Goes through save, so id must be a real row id; id 0 would insert a new row holding only the
     * counter.
     */
    public void updateAutomaticCounter(int id, int counter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Database.FIELD_COUNTER, counter);
        save(Database.TABLE_AUTOMATICS, id, contentValues);
    }

    /**
     * Same precondition as updateAutomaticCounter: id must name an existing row.
     */
    public void updateAutomaticSchedule(int id, String nextDate, int counter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Database.FIELD_DATE_NEXT, nextDate);
        contentValues.put(Database.FIELD_COUNTER, counter);
        save(Database.TABLE_AUTOMATICS, id, contentValues);
    }

    /**
     * Renames a category and sets its icon in every row that uses the old name, across all
     * accounts and signs.
     */
    public void updateCategories(String oldCategory, String category, String icon) {
        SQLiteDatabase database = getSQLiteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_CATEGORY, category);
        contentValues.put(FIELD_ICON, icon);
        String where = Database.FIELD_CATEGORY + "=?";
        database.update(TABLE_CATEGORIES, contentValues, where, new String[]{oldCategory});
    }

    /**
     * Gives every account this ISO code with rate 1, then rewrites the ISO code of all that
     * account's movements to match.
     */
    public void updateCurrencyAccounts(String iso_code) {
        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ISO_CODE);
        SQLiteDatabase database = getSQLiteDatabase();
        if (cursor.moveToFirst()) {
            do {
                // update all accounts adding iso code and rate 1 (one).
                String account = getString(cursor, FIELD_ACCOUNT);
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD_ACCOUNT, account);
                contentValues.put(FIELD_ISO_CODE, iso_code);
                contentValues.put(FIELD_RATE, 1);
                database.update(TABLE_ACCOUNTS, contentValues, FIELD_ACCOUNT + "=?", new String[]{account});

                // update accounts in all movements
                update(TABLE_MOVEMENTS, FIELD_ISO_CODE, iso_code, FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Like updateCurrencyAccounts, but only touches accounts whose code is empty and leaves their
     * rate unchanged.
     */
    public void updateEmptyCurrencyAccounts(String iso_code) {
        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ISO_CODE);
        SQLiteDatabase database = getSQLiteDatabase();
        if (cursor.moveToFirst()) {
            do {
                String account = getString(cursor, FIELD_ACCOUNT);
                String code = getString(cursor, FIELD_ISO_CODE);
                if(code.isEmpty()) {
                    // update all accounts adding iso code
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(FIELD_ACCOUNT, account);
                    contentValues.put(FIELD_ISO_CODE, iso_code);
                    database.update(TABLE_ACCOUNTS, contentValues, FIELD_ACCOUNT + "=?", new String[]{account});

                    // update accounts in all movements
                    update(TABLE_MOVEMENTS, FIELD_ISO_CODE, iso_code, FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Renames budgets stored under the plain "all" string to the account_all and category_all
     * strings. The preference flag makes this run only once.
     */
    public void verifyBudgets() {
        // this method is for backward compatibility and is for running only one time.
        SharedPreferences settings = func.getSharedPreferences();
        boolean flag = settings.getBoolean("verify_budgets", true);
        if (flag) {
            String temp = func.getstr(R.string.all);
            String word_one = func.getstr(R.string.account_all);
            String where = Database.FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(temp);
            update(Database.TABLE_BUDGETS, Database.FIELD_ACCOUNT, word_one, where);

            word_one = func.getstr(R.string.category_all);
            where = Database.FIELD_CATEGORY + "=" + DatabaseUtils.sqlEscapeString(temp);
            update(Database.TABLE_BUDGETS, Database.FIELD_CATEGORY, word_one, where);

            settings.edit().putBoolean("verify_budgets", false).apply();
        }
    }

    /**
     * Each flag is cleared only when its column was found missing and addColumn was called. If the
     * column already exists the flag stays true, so the check repeats on every call.
     */
    public void verifyColumns() {
        // this method is for backward compatibility and is for run only one time.
        SharedPreferences settings = func.getSharedPreferences();
        boolean check_counter = settings.getBoolean("verify_counter_3", true);
        boolean check_sign = settings.getBoolean("verify_sign_3", true);
        boolean check_transfer = settings.getBoolean("verify_transfer_3", true);

        SQLiteDatabase database;

        if (check_counter) {
            database = getSQLiteDatabase();
            if(!isColumnExists(database, Database.TABLE_AUTOMATICS, Database.FIELD_COUNTER)) {
                String value = "0";
                addColumn(database, Database.TABLE_AUTOMATICS, Database.FIELD_COUNTER, Database.TYPE_INTEGER, value);
                settings.edit().putBoolean("verify_counter_3", false).apply();
            }
        }
        if (check_sign) {
            database = getSQLiteDatabase();
            if(!isColumnExists(database, Database.TABLE_MOVEMENTS, Database.FIELD_SIGN)) {
                String value = "-";
                addColumn(database, Database.TABLE_MOVEMENTS, Database.FIELD_SIGN, Database.TYPE_TEXT, value);
                settings.edit().putBoolean("verify_sign_3", false).apply();
            }
        }
        if (check_transfer) {
            database = getSQLiteDatabase();
            if(!isColumnExists(database, Database.TABLE_MOVEMENTS, Database.FIELD_TRANSFER)) {
                String value = "0";
                addColumn(database, Database.TABLE_MOVEMENTS, Database.FIELD_TRANSFER, Database.TYPE_TEXT, value);
                settings.edit().putBoolean("verify_transfer_3", false).apply();
            }
        }
    }

    /**
     * Drops any leftover old_* tables, then clears the flag even if none existed, so this runs
     * once.
     */
    public void verifyDeleteOldTables() {
        SharedPreferences settings = func.getSharedPreferences();
        boolean check = settings.getBoolean("verify_delete_old_tables", true);
        if (check) {
            if(isTableExists("old_automatics")) {
                deleteTable("old_automatics");
            }
            if(isTableExists("old_cardviews")) {
                deleteTable("old_cardviews");
            }
            if(isTableExists("old_categories")) {
                deleteTable("old_categories");
            }
            if(isTableExists("old_accounts")) {
                deleteTable("old_accounts");
            }
            if(isTableExists("old_movements")) {
                deleteTable("old_movements");
            }
            if(isTableExists("old_budgets")) {
                deleteTable("old_budgets");
            }
            if(isTableExists("old_records")) {
                deleteTable("old_records");
            }
            settings.edit().putBoolean("verify_delete_old_tables", false).apply();
        }
    }

    /**
     * Boolean arguments go into ContentValues as booleans, which SQLite stores as 1 or 0; id 0
     * inserts and any other id updates through save.
     */
    public void writeAccount(int id, String account, String detail, double initial_balance, String sign, String iso_code, double rate, String icon, double income, double expense, double balance, double negative_max, double positive_max, boolean value_type, boolean totals, boolean selected) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ACCOUNT, account);
        contentValues.put(FIELD_DETAIL, detail);
        contentValues.put(FIELD_BALANCE_INITIAL, initial_balance);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_ICON, icon);
        contentValues.put(FIELD_INCOME, income);
        contentValues.put(FIELD_EXPENSE, expense);
        contentValues.put(FIELD_BALANCE, balance);
        contentValues.put(FIELD_NEGATIVE_MAX, negative_max);
        contentValues.put(FIELD_POSITIVE_MAX, positive_max);
        contentValues.put(FIELD_ISO_CODE, iso_code);
        contentValues.put(FIELD_RATE, rate);
        contentValues.put(FIELD_TYPE_VALUE, value_type);
        contentValues.put(FIELD_INCLUDE_TOTAL, totals);
        contentValues.put(FIELD_SELECTED, selected);
        save(TABLE_ACCOUNTS, id, contentValues);
    }

    /**
     * Updates the running totals of the account with this name and creates nothing when the name
     * is unknown.
     */
    public void writeAccount(String account, double income, double expense, double balance) {
        SQLiteDatabase database = getSQLiteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Database.FIELD_ACCOUNT, account);
        contentValues.put(Database.FIELD_INCOME, income);
        contentValues.put(Database.FIELD_EXPENSE, expense);
        contentValues.put(Database.FIELD_BALANCE, balance);
        database.update(Database.TABLE_ACCOUNTS, contentValues, FIELD_ACCOUNT + "=?", new String[]{account});
    }

    /**
     * selected is always written as 0, and counter is never set here, so an update keeps the
     * stored counter.
     */
    public void writeAutomatic(int id, String title, int period, int repeat, int each, boolean enabled, String account, String category, double amount, String sign, String detail, String code, String initialDate, String nextDate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_TITLE, title);
        contentValues.put(FIELD_PERIOD, period);
        contentValues.put(FIELD_REPEAT, repeat);
        contentValues.put(FIELD_EACH, each);
        contentValues.put(FIELD_ENABLED, enabled);

        contentValues.put(FIELD_ACCOUNT, account);
        contentValues.put(FIELD_CATEGORY, category);
        contentValues.put(FIELD_AMOUNT, amount);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_DETAIL, detail);
        contentValues.put(FIELD_CODE, code);
        contentValues.put(FIELD_DATE_INITIAL, initialDate);
        contentValues.put(FIELD_DATE_NEXT, nextDate);
        contentValues.put(FIELD_SELECTED, 0);
        save(TABLE_AUTOMATICS, id, contentValues);
    }

    /**
     * number and selected are reset to 0 on every save, including edits.
     */
    public void writeBudget(int id, String account, String category, int period, double amount, double budget, String initial, String expiration, boolean show) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ACCOUNT, account);
        contentValues.put(FIELD_CATEGORY, category);
        contentValues.put(FIELD_PERIOD, period);
        contentValues.put(FIELD_AMOUNT, amount);
        contentValues.put(FIELD_BUDGET, budget);
        contentValues.put(FIELD_DATE_INITIAL, initial);
        contentValues.put(FIELD_DATE_FINAL, expiration);
        contentValues.put(FIELD_SHOW, show);

        contentValues.put(FIELD_NUMBER, 0);
        contentValues.put(FIELD_SELECTED, 0);
        save(TABLE_BUDGETS, id, contentValues);
    }

    /**
     * Stores an empty name; use the next overload to keep a custom name.
     */
    public void writeCardview(int id, int id_card, int period, String sign, boolean show, int number) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ID_CARD, id_card);
        contentValues.put(FIELD_NAME, "");
        contentValues.put(FIELD_PERIOD, period);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_SHOW, show);
        contentValues.put(FIELD_NUMBER, number);
        save(TABLE_CARDVIEWS, id, contentValues);
    }

    /**
     * Same as the previous overload, but stores the given name.
     */
    public void writeCardview(int id, int id_card, String name, int period, String sign, boolean show, int number) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ID_CARD, id_card);
        contentValues.put(FIELD_NAME, name);
        contentValues.put(FIELD_PERIOD, period);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_SHOW, show);
        contentValues.put(FIELD_NUMBER, number);
        save(TABLE_CARDVIEWS, id, contentValues);
    }

    // using SQLiteDatabase instead of int index
    public void writeCardview(SQLiteDatabase database, int id_card, int period, String sign, boolean show, int number) {
        // Always inserts, writing through the handle the caller passes in rather than through
        // save.
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ID_CARD, id_card);
        contentValues.put(FIELD_NAME, "");
        contentValues.put(FIELD_PERIOD, period);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_SHOW, show);
        contentValues.put(FIELD_NUMBER, number);
        database.insert(TABLE_CARDVIEWS, null, contentValues);
    }

    /**
     * number is always written as 0, and the state argument becomes the selected flag.
     */
    public void writeCategory(int id, String account, String category, String icon, String sign, boolean state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ACCOUNT, account);
        contentValues.put(FIELD_CATEGORY, category);
        contentValues.put(FIELD_ICON, icon);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_NUMBER, 0);
        contentValues.put(FIELD_SELECTED, state);
        save(TABLE_CATEGORIES, id, contentValues);
    }

    /**
     * New currencies start unselected; an edit keeps whether the currency is the selected one.
     */
    public void writeCurrency(int id, String iso_code, String symbol, String icon) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ISO_CODE, iso_code);
        contentValues.put(FIELD_SYMBOL, symbol);
        contentValues.put(FIELD_ICON, icon);
        if (id == 0) {
            contentValues.put(FIELD_SELECTED, 0);
        }
        save(TABLE_CURRENCIES, id, contentValues);
    }

    /**
     * Derives the date index and the day, week, fortnight, month and year columns from the date.
     * The ISO code is copied from the account, so writing for an unknown account stores "".
     * confirmed and transfer are written as false.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail, String date, String time, String code) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ACCOUNT, account);
        contentValues.put(FIELD_CATEGORY, category);
        contentValues.put(FIELD_AMOUNT, amount);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_DETAIL, detail);
        contentValues.put(FIELD_DATE, date);
        contentValues.put(FIELD_TIME, time);
        contentValues.put(FIELD_CODE, code);

        contentValues.put(FIELD_CONFIRMED, false);
        contentValues.put(FIELD_TRANSFER, false);

        String date_idx = func.getDateIdx(date, time);
        contentValues.put(FIELD_DATE_IDX, date_idx);
        contentValues.put(FIELD_DAY, func.getDayNumber(date));
        contentValues.put(FIELD_WEEK, func.getWeekNumber(date));
        contentValues.put(FIELD_FORTNIGHT, func.getBiweekNumber(date));
        contentValues.put(FIELD_MONTH, func.getMonthNumber(date));
        contentValues.put(FIELD_YEAR, func.getYearNumber(date));
        String iso_code = getISOCodeFromAccount(account);
        contentValues.put(FIELD_ISO_CODE, iso_code);
        contentValues.put(FIELD_PICTURE, "");

        contentValues.put(FIELD_SELECTED, 0);
        save(TABLE_MOVEMENTS, id, contentValues);
    }

    /**
     * Takes confirmed and transfer from the caller but always stores an empty code, unlike the
     * overload above.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail, String date, String time, boolean confirmed, boolean transfer) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ACCOUNT, account);
        contentValues.put(FIELD_CATEGORY, category);
        contentValues.put(FIELD_AMOUNT, amount);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_DETAIL, detail);
        contentValues.put(FIELD_DATE, date);
        contentValues.put(FIELD_TIME, time);

        contentValues.put(FIELD_CONFIRMED, confirmed);
        contentValues.put(FIELD_TRANSFER, transfer);

        String date_idx = func.getDateIdx(date, time);
        contentValues.put(FIELD_DATE_IDX, date_idx);
        contentValues.put(FIELD_DAY, func.getDayNumber(date));
        contentValues.put(FIELD_WEEK, func.getWeekNumber(date));
        contentValues.put(FIELD_FORTNIGHT, func.getBiweekNumber(date));
        contentValues.put(FIELD_MONTH, func.getMonthNumber(date));
        contentValues.put(FIELD_YEAR, func.getYearNumber(date));
        String iso_code = getISOCodeFromAccount(account);
        contentValues.put(FIELD_ISO_CODE, iso_code);
        contentValues.put(FIELD_PICTURE, "");
        contentValues.put(FIELD_CODE, "");

        contentValues.put(FIELD_SELECTED, 0);
        save(TABLE_MOVEMENTS, id, contentValues);
    }

    /**
     * Id 0 adds a new key and value pair; any other id overwrites that row.
     */
    public void writePreference(int id, String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_KEY, key);
        contentValues.put(FIELD_VALUE, value);
        save(TABLE_PREFERENCES, id, contentValues);
    }

    /**
     * Records carry no time, so date_idx is built from the given date and the current time read
     * when the record is saved.
     */
    public void writeRecord(int id, String account, String title, String category, String amount, String sign, String detail, String date) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_TITLE, title);
        contentValues.put(FIELD_ACCOUNT, account);
        contentValues.put(FIELD_CATEGORY, category);
        contentValues.put(FIELD_AMOUNT, amount);
        contentValues.put(FIELD_SIGN, sign);
        contentValues.put(FIELD_DETAIL, detail);
        contentValues.put(FIELD_DATE, date);

        // this column is used for records filtering
        String date_idx = func.getDateIdx(date, func.getTime());
        contentValues.put(FIELD_DATE_IDX, date_idx);

        contentValues.put(FIELD_CODE, "");
        contentValues.put(FIELD_SELECTED, 0);
        save(TABLE_RECORDS, id, contentValues);
    }
}
