/*
 * Checks how ActivityUpdateTables migrates an older database layout into the current tables, and
 * when week numbers in table_movements are recomputed. setUp makes background tasks run inline and
 * opens a Database on the test context. Tests write old or current rows through the raw
 * SQLiteDatabase or Database methods, then start the update screen, either directly or through the
 * launcher. value() reads single results back for the assertions.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.files.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTablesTest {

    /**
     * Opened in setUp on the application context; every test both seeds and reads rows through it.
     */
    private Database db;

    @Before
    public void setUp() {
        // Background tasks run on the calling thread, so the migration has finished before the
        // assertions query the tables.
        AppRun.runAsyncTasksInline();
        db = new Database(AppRun.context());
    }

    private String value(String sql) {
        Cursor cursor = db.getCursor(sql);
        // Returns the first column of the first row as text, or null when the query has no rows;
        // comparisons in SQL come back as 1 or 0.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private static String str(int id) {
        return AppRun.context().getString(id);
    }

    // U1 the tables of an old version are migrated at the first start of this one, then the app opens
    @Test
    public void oldTablesMigratedAtFirstStart() {
        SQLiteDatabase sql = db.getSQLiteDatabase();
        // Every old table, with its old column names, gets one or two rows, and the migrated form
        // of each is checked below.
        sql.execSQL("CREATE TABLE balances (saldo REAL)");
        sql.execSQL("CREATE TABLE cuentas (cuenta TEXT, detalle TEXT, signo TEXT, icono TEXT, ingresos REAL, gastos REAL,"
                + " saldo REAL, maximo_negativo REAL, maximo_positivo REAL)");
        sql.execSQL("INSERT INTO cuentas VALUES ('Bank', 'main', '+', 'bank', 100, 30, 70, 0, 0), ('Wallet', '', '-', 'wallet', 0, 0, 0, 0, 0)");
        sql.execSQL("CREATE TABLE categorias (cuenta TEXT, categoria TEXT, signo TEXT)");
        sql.execSQL("INSERT INTO categorias VALUES ('Bank', 'Food', '-'), ('Bank', 'Salary', '+')");
        sql.execSQL("CREATE TABLE movimientos (cuenta TEXT, categoria TEXT, cantidad REAL, signo TEXT, detalle TEXT, fecha TEXT, hora TEXT)");
        // The third movement's category is the localized transfer string, bound as a parameter;
        // after migration it must carry transfer=1.
        sql.execSQL("INSERT INTO movimientos VALUES ('Bank', 'Salary', 100, '+', 'pay', '06/01/2024', '09:00:00'),"
                + " ('Bank', 'Food', 30, '-', 'lunch', '07/01/2024', '13:00:00'), ('Bank', ?, 5, '-', '', '07/01/2024', '14:00:00')",
                new Object[]{str(R.string.transfer)});
        sql.execSQL("CREATE TABLE presupuestos (cuenta TEXT, categoria TEXT, periodo INTEGER, cantidad REAL, presupuesto REAL,"
                + " fecha_inicial TEXT, fecha_final TEXT, mostrar INTEGER)");
        // The localized all in both account and category must become account_all and category_all
        // in table_budgets.
        sql.execSQL("INSERT INTO presupuestos VALUES (?, ?, 3, 30, 500, '01/01/2024', '31/01/2024', 1)", new Object[]{str(R.string.all), str(R.string.all)});
        sql.execSQL("CREATE TABLE automaticas (regla TEXT, periodo TEXT, repetir TEXT, cuenta TEXT, categoria TEXT, cantidad REAL, tipo TEXT, detalle TEXT)");
        // Checked below as period 3, repeat 12 and sign -, the expense type giving the minus sign.
        sql.execSQL("INSERT INTO automaticas VALUES ('', 'Monthly', '12', 'Bank', 'Food', 40, ?, 'rent')", new Object[]{str(R.string.expense)});
        sql.execSQL("CREATE TABLE registros (titulo TEXT, cuenta TEXT, categoria TEXT, cantidad REAL, signo TEXT, detalle TEXT, fecha TEXT)");
        sql.execSQL("INSERT INTO registros VALUES ('Coffee', 'Bank', 'Food', 2.5, '-', '', '07/01/2024')");
        // With first_open false, the launcher's next activity is the update screen, and its intent
        // carries start_activity_main true.
        AppRun.prefs().edit().putBoolean("first_open", false).commit();

        Activity launcher = AppRun.launch();
        Intent next = shadowOf(launcher).peekNextStartedActivity();
        assertTrue(next.getBooleanExtra("start_activity_main", false));
        Activity update = AppRun.followStarted(launcher);
        assertTrue(update.isFinishing());
        // Once migration is done, the update screen finishes and starts ActivityMain, because the
        // extra was true.
        assertEquals(ActivityMain.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());

        // The old movimientos and balances tables are gone, while an old_movements table now
        // exists.
        assertFalse(db.isTableExists("movimientos") || db.isTableExists("balances"));
        assertTrue(db.isTableExists("old_movements"));
        assertEquals("3", value("SELECT COUNT(*) FROM table_movements"));
        // Worked example: 6 January 2024 is a Saturday and 7 January a Sunday, so they fall in
        // weeks 1 and 2, with each week starting on Sunday.
        assertEquals("1", value("SELECT week FROM table_movements WHERE date='06/01/2024'"));
        assertEquals("2", value("SELECT week FROM table_movements WHERE detail='lunch'"));
        assertEquals("1", value("SELECT transfer FROM table_movements WHERE amount=5"));
        // The old balance of 70 is carried over as it was, and a category with no old icon gets
        // category_empty.
        assertEquals("1", value("SELECT balance = 70 FROM table_accounts WHERE account='Bank'"));
        assertEquals("category_empty", value("SELECT icon FROM table_categories WHERE category='Food'"));
        assertEquals(str(R.string.account_all) + "|" + str(R.string.category_all),
                value("SELECT account || '|' || category FROM table_budgets"));
        assertEquals("3|12|-", value("SELECT period || '|' || repeat || '|' || sign FROM table_automatics"));
        assertEquals("Coffee", value("SELECT title FROM table_records"));
        // no current account was kept by the old version: the first one is selected
        assertEquals("Bank", value("SELECT account FROM table_accounts WHERE selected=1"));
        // The migration stores week_is_updated as the text true in table_preferences.
        assertEquals("true", value("SELECT value FROM table_preferences WHERE key='week_is_updated'"));
    }

    // an old database without some of the old tables: the tables it has are still migrated
    @Test
    public void missingOldTablesDoNotStopTheMigration() {
        // Only movimientos exists here, and the update screen starts without the
        // start_activity_main extra; its row must still reach table_movements.
        SQLiteDatabase sql = db.getSQLiteDatabase();
        sql.execSQL("CREATE TABLE movimientos (cuenta TEXT, categoria TEXT, cantidad REAL, signo TEXT, detalle TEXT, fecha TEXT, hora TEXT)");
        sql.execSQL("INSERT INTO movimientos VALUES ('Bank', 'Food', 30, '-', 'lunch', '07/01/2024', '13:00:00')");
        Robolectric.buildActivity(ActivityUpdateTables.class, new Intent(AppRun.context(), ActivityUpdateTables.class)).setup();
        AppRun.idle();
        assertEquals("lunch", value("SELECT detail FROM table_movements"));
    }

    /**
     * Leaves data that tells a recompute apart from none. The 07/01/2024 movement is forced to
     * week 9 instead of 2, a second movement is added on 01/01/2024, and week_is_updated is set to
     * true.
     */
    private void wrongWeek() {
        db.writeMovement(0, "Cash", "Food", "12", "-", "", "07/01/2024", "10:00:00", true, false);
        db.update("table_movements", "week", "9", "date='07/01/2024'");
        db.writeMovement(0, "Cash", "Food", "1", "-", "", "01/01/2024", "10:00:00", true, false);
        db.writePreference(0, "week_is_updated", "true");
    }

    // U1 rule: after a restore the week numbers are kept once they were marked up to date
    @Test
    public void weekNumbersKeptWhenMarkedUpToDate() {
        wrongWeek();
        // With start_activity_main false, the screen must finish without starting the main screen.
        Intent intent = new Intent(AppRun.context(), ActivityUpdateTables.class).putExtra("start_activity_main", false);
        Activity update = Robolectric.buildActivity(ActivityUpdateTables.class, intent).setup().get();
        AppRun.idle();
        assertTrue(update.isFinishing());
        assertNull(shadowOf(update).getNextStartedActivity());
        // Week 9 survives, so the flag stopped the recompute.
        assertEquals("9", value("SELECT week FROM table_movements WHERE date='07/01/2024'"));
    }

    // H3 hidden help option: recompute the week numbers (help section shown with the licence)
    @Test
    public void hiddenWeekRecompute() {
        wrongWeek();
        // The licence makes the help row, position 18 in settings, available.
        AppRun.installLicence("1.5.10");
        ActivityMain main = AppRun.startMain();
        AppRun.drawer(main, 14);
        SettingsTest.row(main, 18);
        Activity help = AppRun.followStarted(main);
        // Three taps on the budgets help text open a confirmation dialog. Its OK sets
        // force_week_update and starts the update screen.
        for (int i = 0; i < 3; i++) {
            help.findViewById(R.id.text_budgets).performClick();
        }
        AppRun.idle();
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertTrue(AppRun.prefs().getBoolean("force_week_update", false));

        Activity update = AppRun.followStarted(help);
        assertTrue(update.isFinishing());
        // After the forced recompute, the wrong week 9 becomes 2 again, and 1 January 2024, a
        // Monday, is in week 1.
        assertEquals("2", value("SELECT week FROM table_movements WHERE date='07/01/2024'"));
        assertEquals("1", value("SELECT week FROM table_movements WHERE date='01/01/2024'"));
        // Started from help, the update screen starts nothing once it finishes.
        assertNull(shadowOf(update).getNextStartedActivity());
    }
}
