/*
 * Moves data from an older database layout into the current tables, then fills in the week number
 * of every movement while a progress bar and percentage track the work. onCreate renames the
 * legacy tables to old_* names, calls the database to create the cardviews and currencies tables,
 * counts old and new movement rows, makes sure table_preferences exists and starts UpdateTables.
 * UpdateTables copies each old table into new rows and, when done, starts UpdateWeekNumber. That
 * task rewrites the week column per distinct date unless a preference row says it is already done,
 * then may open the main activity and finishes. Both tasks share the counts, flags, timers and
 * progress views held in the activity's fields.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityUpdateTables extends Activity
{
    private static final String TAG = "UPDATE_TABLE";
    /**
     * Key of the table_preferences row that records whether week numbers were filled in; only the
     * value "true" counts as done, and isUpdatedWeekNumber inserts "false" when the row is
     * missing.
     */
    private static final String KEY = "week_is_updated";
    /**
     * Passed as the first argument of every write call in this class.
     */
    private static final int NEW_RECORD = 0;
    /**
     * Period given to the default button cardviews that updateTableCardviews writes when the old
     * table lacks them.
     */
    private static final int MONTHLY = 3;
    /**
     * Ids of the three button cardviews; any of them missing from old_cardviews is written after
     * the copy.
     */
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;

    private Database database;
    private Function func;
    private SharedPreferences preferences;
    private TextView textProgress;
    private ProgressBar progressBar;
    /**
     * Number of migration steps that ran, logged when UpdateTables finishes; creating default
     * cardviews after an empty old table adds a second increment in that step.
     */
    private int counter = 0;
    /**
     * Row counts of old_movements and table_movements set in onCreate; both stay zero when no
     * legacy table exists, which makes UpdateTables skip the copy.
     */
    private int countOldMovements, countTableMovements;
    /**
     * Set in onCreate only when the legacy cardviews or presupuestos table was renamed; the budget
     * and cardview steps use these flags instead of checking for a null cursor.
     */
    private boolean existCardViews, existBudgets;
    /**
     * Shared by both tasks for the timing logs; UpdateWeekNumber sets start again before its own
     * run.
     */
    private long start, end;


	/**
	 * Background task that copies every old_* table into the current tables, publishing progress
	 * only while movements are copied.
	 */
	@SuppressLint("StaticFieldLeak")
	private class UpdateTables extends AsyncTask<Void, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

            start = System.currentTimeMillis();
            Log.i(TAG, "Start updating tables...");
            progressBar.setMax(countOldMovements);
            textProgress.setText("0%");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// The copy runs only when legacy movements exist and table_movements is still empty,
			// so a later launch after a completed copy does not write the movements a second time.
			if (countOldMovements > 0 && countTableMovements == 0)
			{
				Log.i(TAG,"UPDATING...");
				
				// A RuntimeException in any step skips the remaining steps, yet the task still
				// returns true and the week number update still follows.
				try
				{
                    updateTableAccounts();
                    updateTableAutomatics();
                    updateTableBudgets();
                    updateTableCardviews();
                    updateTableCategories();
                    updateTableMovements();
                    updateTableRecords();
					
				} catch (RuntimeException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
            
            end = System.currentTimeMillis();
            Log.i(TAG, "Tables update completed... (" + (end - start) / 1000.0 + " seconds)");
            Log.i(TAG, "Tables changed: " + counter);
            // Chained here so the week numbers are computed over the movements that were just
            // copied.
            new UpdateWeekNumber().execute();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);

            // Integer arithmetic before widening: position 3 of 8 rows gives 300 / 8 = 37, so
            // 37.0; positions are zero-based, so the last of 8 rows shows 87. Only movements
            // publish progress, and that step runs only when countOldMovements is above zero.
            double percent = values[0] * 100 / countOldMovements;

            textProgress.setText(func.roundDouble(percent) + " %");
            progressBar.setProgress(values[0]);
        }

        /**
         * Maps a stored period label to its index in R.array.periods by exact match; an empty or
         * unknown label yields 0, the same as the first entry.
         */
        private int getPeriod(String period)
        {
            int index = 0;
            List<String> list;

            list = func.getListFromResource(R.array.periods);

            for (int i = 0; i < list.size(); i++)
            {
                if (list.get(i).equals(period))
                {
                    index = i;
                    break;
                }
            }

            return index;
        }

        private void updateTableAccounts()
        {
            String account, concept, sign, icon, currentAccount;
            double income, expense, balance, maximumNegative, maximumPositive;
            boolean signIsPositive, showInTotalBalance, isCurrentAccount;

            Log.i(TAG, "updating table account...");
            // Counted before the null check, so a missing old table still adds to counter.
            counter ++;

            Cursor cursor = database.getCursor("SELECT * FROM old_accounts");
            // An old database without this table has nothing to migrate for it.
            if (cursor == null) return;

            // Name of the account the app had as current; empty when never set.
            currentAccount = preferences.getString("current_account", "");

            if (cursor.moveToFirst())
            {
                do
                {
                    account = database.getString(cursor, "cuenta");
                    concept = database.getString(cursor, "detalle");
                    sign = database.getString(cursor, "signo");
                    icon = database.getString(cursor, "icono");
                    income = database.getDouble(cursor, "ingresos");
                    expense = database.getDouble(cursor, "gastos");
                    balance = database.getDouble(cursor, "saldo");
                    maximumNegative = database.getDouble(cursor, "maximo_negativo");
                    maximumPositive = database.getDouble(cursor, "maximo_positivo");
                    // Only an exact "-" makes the sign negative; any other text, including empty,
                    // counts as positive.
                    signIsPositive = !sign.equals("-");
                    showInTotalBalance = true;
                    isCurrentAccount = false;

                    // The empty check keeps an account whose name is empty from being marked
                    // current when no preference exists.
                    if (!currentAccount.isEmpty() && currentAccount.equals(account))
                        isCurrentAccount = true;

                    // The literal 0, empty string and 1 fill fields that have no old column, and
                    // every account is included in the total balance.
                    database.writeAccount(NEW_RECORD, account, concept, 0, sign, "", 1, icon, income,
                            expense, balance, maximumNegative, maximumPositive, signIsPositive,
                            showInTotalBalance, isCurrentAccount);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

            // When no account ended up selected, the localized cash account is preferred, else the
            // first listed one; an empty list leaves nothing selected.
            if (database.getListSelectedAccounts().size() == 0)
            {
                Log.i(TAG, "Not selected accounts, the app will select one...");

                List<String> list = database.getListAccounts();

                if (list.indexOf(func.getstr(R.string.cash)) == -1)
                {
                    if (list.size() >= 1) database.selectAccount(list.get(0));
                }
                else
                {
                    database.selectAccount(func.getstr(R.string.cash));
                }
            }
        }

        private void updateTableAutomatics()
        {
            // Numbers the generated titles, so the first row gets the operations title followed by
            // " 1", the second " 2", and so on.
            int count = 1;
            int repeat;
            String title, rule, period, times, account, category, detail, concept;
            String startdate, enddate, sign, date, infinite, code;
            double amount;
            boolean checked;

            Log.i(TAG, "updating table automatics...");
            counter ++;

            Cursor cursor = database.getCursor("SELECT * FROM old_automatics");
            // An old database without this table has nothing to migrate for it.
            if (cursor == null) return;

            if (cursor.moveToFirst())
            {
                do
                {
                    title = func.getstr(R.string.operations_title) + " " + count;
                    rule = database.getString(cursor, "regla");
                    period = database.getString(cursor, "periodo");
                    times = database.getString(cursor, "repetir");
                    account = database.getString(cursor, "cuenta");
                    category = database.getString(cursor, "categoria");
                    amount = database.getDouble(cursor, "cantidad");
                    concept = database.getString(cursor, "tipo");
                    detail = database.getString(cursor, "detalle");
                    // The old table has no dates here, so start and end date, and the day number,
                    // all come from today's date.
                    date = func.getDate();
                    startdate = date;
                    enddate = date;
                    sign = "+";
                    infinite = func.getstr(R.string.infinite_symbol);
                    // Each migrated automatic operation gets a freshly created code.
                    code = func.createCode();
                    checked = false;
                    repeat = 0;

                    // the infinite symbol is stored as zero repetitions
                    if (!times.equals(infinite))
                        repeat = func.strToInt(times);

                    // Sign stays "+" unless the old type equals the localized expense label.
                    if (concept.equals(func.getstr(R.string.expense)))
                        sign = "-";

                    // Rows with an empty periodo fall back to regla before getPeriod turns the
                    // label into an index.
                    if (period.isEmpty()) period = rule;

                    count ++;

                    database.writeAutomatic(NEW_RECORD, title, getPeriod(period),
                            repeat, func.getDayNumber(date), checked, account,
                            category, amount, sign, detail, code, startdate, enddate);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        private void updateTableBudgets()
        {
            // Skipped without touching counter when the legacy budgets table did not exist.
            if (!existBudgets)
            {
                Log.i(TAG, "Table budgets DOESN'T EXISTS!");
                return;
            }

            Log.i(TAG, "updating table budgets...");
            counter ++;

            String account, category, startdate, enddate;
            double amount, budget;
            int period;
            boolean show;

            Cursor cursor = database.getCursor("SELECT * FROM old_budgets");

            if (cursor.moveToFirst())
            {
                do
                {
                    account = database.getString(cursor, "cuenta");
                    category = database.getString(cursor, "categoria");
                    period = database.getInteger(cursor, "periodo");
                    amount = database.getDouble(cursor, "cantidad");
                    budget = database.getDouble(cursor, "presupuesto");
                    startdate = database.getString(cursor, "fecha_inicial");
                    enddate = database.getString(cursor, "fecha_final");
                    show = database.getBoolean(cursor, "mostrar");

                    // The old localized "all" label is replaced by the dedicated all-accounts and
                    // all-categories strings.
                    if (account.equals(func.getstr(R.string.all)))
                        account = func.getstr(R.string.account_all);

                    if (category.equals(func.getstr(R.string.all)))
                        category = func.getstr(R.string.category_all);

                    database.writeBudget(NEW_RECORD, account, category, period, amount, budget,
                            startdate, enddate, show);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        private void updateTableCardviews()
        {
            int index, id, period;
            boolean visible;
            String name, type;
            boolean cardview_01 = false;
            boolean cardview_02 = false;
            boolean cardview_03 = false;


            // Without a legacy cardviews table the default set is created instead, and counter is
            // not incremented.
            if (!existCardViews)
            {
                database.createCardviews();
                Log.i(TAG, "Table cardviews DOESN'T EXISTS!");

                return;
            }

            Log.i(TAG, "updating table cardviews...");
            counter ++;

            Cursor cursor = database.getCursor("SELECT * FROM old_cardviews");

            int count = 0;

            if (cursor.moveToFirst())
            {
                do
                {
                    // Visible only when the stored text is exactly "si".
                    visible = database.getString(cursor, "visible").equals("si");
                    id = database.getInteger(cursor, "id_card");
                    period = database.getInteger(cursor, "periodo");
                    index = database.getInteger(cursor, "indice");
                    name = database.getString(cursor, "nombre");
                    type = database.getString(cursor, "tipo");

                    // Records which of the three button cardviews the old table already held.
                    switch (id)
                    {
                        case CARD_BUTTONS_ADD_01:
                            cardview_01 = true;
                            break;

                        case CARD_BUTTONS_ADD_02:
                            cardview_02 = true;
                            break;

                        case CARD_BUTTONS_ADD_03:
                            cardview_03 = true;
                            break;
                    }

                    database.writeCardview(NEW_RECORD, id, name, period, type, visible, index);

                    count ++;
                }
                while (cursor.moveToNext());
            }

            // An empty old table gets the default set, and all three flags are set so the extra
            // button writes below are skipped.
            if (count == 0)
            {
                Log.i(TAG, "creating table cardviews...");
                counter ++;

                database.createCardviews();

                cardview_01 = true;
                cardview_02 = true;
                cardview_03 = true;
            }

            // Each missing button cardview is added hidden, with MONTHLY period, type "-" and
            // indexes 2, 3 and 4 in turn, through the write overload that takes no name.
            if (!cardview_01)
            {
                database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_01, MONTHLY, "-", false, 2);
            }

            if (!cardview_02)
            {
                database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_02, MONTHLY, "-", false, 3);
            }

            if (!cardview_03)
            {
                database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_03, MONTHLY, "-", false, 4);
            }

            cursor.close();
        }

        private void updateTableCategories()
        {
            String account, category, sign, icon;
            boolean activeIcon;

            Log.i(TAG, "updating table categories...");
            counter ++;

            Cursor cursor = database.getCursor("SELECT * FROM old_categories");
            // An old database without this table has nothing to migrate for it.
            if (cursor == null) return;

            // Older category tables may lack the icono column; then every category keeps
            // "category_empty".
            activeIcon = database.isColumnExists("old_categories", "icono");

            icon = "category_empty";

            if (cursor.moveToFirst())
            {
                do
                {
                    account = database.getString(cursor, "cuenta");
                    category = database.getString(cursor, "categoria");
                    sign = database.getString(cursor, "signo");

                    if (activeIcon)
                        icon = database.getString(cursor, "icono");

                    database.writeCategory(NEW_RECORD, account, category, icon, sign, false);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        private void updateTableMovements()
        {
            String account, category, sign, detail;
            String date, time, quantity;
            boolean active, transfer;

            Log.i(TAG, "updating table movements...");
            counter ++;

            // No null check here: this step runs only when onCreate counted rows in old_movements.
            Cursor cursor = database.getCursor("SELECT * FROM old_movements");

            if (cursor.moveToFirst())
            {
                do
                {
                    account = database.getString(cursor, "cuenta");
                    category = database.getString(cursor, "categoria");
                    // The amount is read and written as text, unchanged.
                    quantity = database.getString(cursor, "cantidad");
                    sign = database.getString(cursor, "signo");
                    detail = database.getString(cursor, "detalle");
                    date = database.getString(cursor, "fecha");
                    time = database.getString(cursor, "hora");
                    active = true;
                    // A movement is a transfer when its category equals the localized transfer
                    // label.
                    transfer = category.equals(func.getstr(R.string.transfer));

                    database.writeMovement(NEW_RECORD, account, category, quantity, sign, detail,
                            date, time, active, transfer);

                    // Reports the zero-based row position, which onProgressUpdate turns into the
                    // bar value and percentage.
                    publishProgress(cursor.getPosition());
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        private void updateTableRecords()
        {
            String account, category, detail, date, title, sign, amount;

            Log.i(TAG, "updating table records...");
            counter ++;

            Cursor cursor = database.getCursor("SELECT * FROM old_records");
            // An old database without this table has nothing to migrate for it.
            if (cursor == null) return;

            if (cursor.moveToFirst())
            {
                do
                {
                    title = database.getString(cursor, "titulo");
                    account = database.getString(cursor, "cuenta");
                    category = database.getString(cursor, "categoria");
                    amount = database.getString(cursor, "cantidad");
                    sign = database.getString(cursor, "signo");
                    detail = database.getString(cursor, "detalle");
                    date = database.getString(cursor, "fecha");

                    // The argument order puts account before title, unlike the read order above.
                    database.writeRecord(NEW_RECORD, account, title, category, amount, sign, detail, date);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
    }
	
	/**
	 * Background task that writes the week number of every movement, grouped by date, and then
	 * closes the activity.
	 */
	@SuppressLint("StaticFieldLeak")
	private class UpdateWeekNumber extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * The cursor is opened in onPreExecute, read in doInBackground and closed in
		 * onPostExecute, so all three methods depend on it.
		 */
		private SQLiteDatabase db;
		private Cursor cursor;
		private int countMovements;

		public UpdateWeekNumber()
		{
			// Built from UpdateTables.onPostExecute, after the migration has ended.
			this.db = database.getSQLiteDatabase();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

            // The force_week_update extra resets the flag to "0", which isUpdatedWeekNumber treats
            // as not done because only "true" counts.
            if (getIntent().getBooleanExtra("force_week_update", false))
                database.update("table_preferences", "value", "0", "key='week_is_updated'");

			Log.i(TAG, "Start week number update...");
			
			// One row per distinct date, in date_idx order; the row count becomes the progress
			// maximum.
			cursor = database.getCursor("SELECT DISTINCT date FROM table_movements ORDER BY date_idx");
			countMovements = cursor.getCount();

            start = System.currentTimeMillis();
            progressBar.setMax(countMovements);
            textProgress.setText("0%");
        }
		
		@Override
		protected Boolean doInBackground(Void... arg0) 
		{		
			String date, query;
			
			// Skipped entirely when the flag is "true"; a missing flag row is created as "false"
			// and the update proceeds.
			if (!isUpdatedWeekNumber())
			{
				Log.i(TAG, "Updating...");
				
				try 
				{
					if (cursor.moveToFirst())
					{
						do
						{
                            date = cursor.getString(0);
							// One statement per distinct date updates every movement sharing that
							// date, with the week number bound as text.
							query = "UPDATE table_movements SET week = ? WHERE date = ?";

							SQLiteStatement statement = db.compileStatement(query);
							statement.bindString(1, String.valueOf(func.getWeekNumber(date)));
							if (date == null)
								statement.bindNull(2);
							else
								statement.bindString(2, date);
							statement.executeUpdateDelete();

                            publishProgress(cursor.getPosition());
						}
						while (cursor.moveToNext());
					}

                    // The flag becomes "true" only after the whole loop succeeds; an exception
                    // leaves it unset so a later run repeats the work.
                    database.update("table_preferences", "value", "true", "key='week_is_updated'");
				} 
				catch (RuntimeException e)
				{
					Log.i(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
			else
			{
				Log.i(TAG, "Week number is updated, no changes were necessary...");
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);

            cursor.close();

            end = System.currentTimeMillis();
            Log.i(TAG, "Week number update completed... (" + (end - start) / 1000.0 + " seconds)");

            // Without the start_activity_main extra the activity simply finishes and returns to
            // whatever launched it.
            if (getIntent().getBooleanExtra("start_activity_main", false))
                startActivityMain();

            finish();
		}

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);

            // With no distinct dates the loop never publishes, so countMovements is never zero
            // here; the division is integer, as in UpdateTables.
            double percent = values[0] * 100 / countMovements;

            textProgress.setText(func.roundDouble(percent) + " %");
            progressBar.setProgress(values[0]);
        }
	}

	/**
	 * Reads the week flag row and returns true only for the exact value "true"; when the row is
	 * absent it writes "false" and returns false. It is called from a background thread.
	 */
	private boolean isUpdatedWeekNumber()
	{
		boolean result = false;

		Cursor cursor = database.getCursor("SELECT * FROM table_preferences WHERE key = '" + KEY + "'");

		if (cursor.moveToFirst())
		{
			String value = database.getString(cursor, "value");
			result = (value.equals("true"));
		}
		else
		{
			database.writePreference(NEW_RECORD, KEY, "false");
		}

		cursor.close();

		return result;
	}

    /**
     * Opens the main activity with a fade transition and closes this one.
     */
    private void startActivityMain()
    {
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
	
	/**
	 * Back only logs, so the user cannot leave while the tasks are running; the tasks close the
	 * activity themselves.
	 */
	@Override
	public void onBackPressed()
	{
        Log.i(TAG, "onBackPressed()");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_update_tables);
		
		database = new Database(this);
		func = new Function(this);
        preferences = func.getSharedPreferences();

		Theme theme = new Theme(this, findViewById(android.R.id.content));
		theme.setLayoutMain(R.id.layoutMain);
		theme.setTextView(R.id.textAppName);
		theme.setTextView(R.id.textMessage1);
		theme.setTextView(R.id.textMessage2);
        progressBar = theme.setProgressDrawable(R.id.progressBar, R.drawable.progressbar_dark_blue);
        textProgress = theme.setTextView(R.id.textProgress);
		
		// The presence of movimientos marks the legacy layout that needs migrating.
		if (database.isTableExists("movimientos"))
		{
		    Log.i(TAG, "creating new tables");

            // The old balances table has no migration step and is deleted.
            database.deleteTable("balances");

			if (database.isTableExists("automaticas"))
                database.renameTable("automaticas", "old_automatics");

			if (database.isTableExists("cardviews"))
            {
                database.renameTable("cardviews", "old_cardviews");
                existCardViews = true;
            }

			if (database.isTableExists("categorias"))
                database.renameTable("categorias", "old_categories");

			if (database.isTableExists("cuentas"))
                database.renameTable("cuentas", "old_accounts");

			if (database.isTableExists("movimientos"))
                database.renameTable("movimientos", "old_movements");

			if (database.isTableExists("presupuestos"))
            {
                database.renameTable("presupuestos", "old_budgets");
                existBudgets = true;
            }

			if (database.isTableExists("registros"))
                database.renameTable("registros", "old_records");

            database.createTableCardviews();
            database.createTableCurrencies();

            // These counts decide in UpdateTables whether the copy runs at all.
            countOldMovements = database.getCount("old_movements", "rows");
            countTableMovements = database.getCount("table_movements", "rows");

            Log.i(TAG, "Version: " + database.getVersion());
            Log.i(TAG, "old_movements: " + countOldMovements + ", table_movements: " + countTableMovements);
		}
		else
        {
            countOldMovements = 0;
            countTableMovements = 0;
        }
		
		// Created here because UpdateWeekNumber reads and writes the week flag in this table.
		if (!database.isTableExists("table_preferences"))
            database.createTablePreferences();

        // Starts the chain: UpdateTables, then UpdateWeekNumber, which finishes the activity.
        new UpdateTables().execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key is not passed on to the superclass, matching the onBackPressed override
		// that ignores it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
            return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
} // end class ActivityUpdateTables
