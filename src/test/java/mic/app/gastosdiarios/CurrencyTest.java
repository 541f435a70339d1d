/*
 * Drives the currency format screen end to end under Robolectric on a tall screen. Each test
 * starts the main screen, goes from Settings to the currency list, acts through the screen's views
 * and dialogs, and checks the sample text, the shared preferences and the currency table. The
 * helpers build on one another. openCurrencies fills the main, db, screen and list fields;
 * position and act rely on that list, and count relies on db, so openCurrencies must run first in
 * every test.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

import static mic.app.gastosdiarios.AccountsTest.attention;
import static mic.app.gastosdiarios.AccountsTest.pick;
import static mic.app.gastosdiarios.AccountsTest.text;
import static mic.app.gastosdiarios.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The currencies are listed under the format options: a tall screen shows several of them.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CurrencyTest {

    private ActivityMain main;
    private Database db;
    private Activity screen;
    private ListView list;

    @Before
    public void setUp() {
        // Set before any screen starts, so async work launched by the screens in openCurrencies
        // runs inline with the test.
        AppRun.runAsyncTasksInline();
    }

    /** Opens the currency format screen from Settings. */
    private void openCurrencies() {
        main = AppRun.startMain();
        db = new Database(main);
        // Opens the Settings drawer item, then clicks the settings row at position 2, which leads
        // to the currency format screen that followStarted returns.
        AppRun.drawer(main, 14);
        ListView settings = main.findViewById(R.id.listSettings);
        settings.getOnItemClickListener().onItemClick(settings, null, 2, 2);
        screen = AppRun.followStarted(main);
        list = screen.findViewById(R.id.listCurrencies);
        // Lets 1000 ms of idle time pass before the tests read the list; deleteCurrency does the
        // same after a delete.
        AppRun.idleFor(1000);
    }

    private String sample() {
        return text(screen.getWindow().getDecorView(), R.id.textSample);
    }

    /**
     * Scans the list rows, each a Cursor on the currency table, and returns the first position
     * whose iso_code equals the code, or -1 when none does.
     */
    private int position(String isoCode) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (isoCode.equals(db.getString(row, "iso_code"))) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the currency to the top of the list and taps it, then the action at action. */
    private void act(String isoCode, int action) {
        int position = position(isoCode);
        // Brings the row to the top before tapping it. The action index is then picked from what
        // the tap opens: 0 edits, 1 deletes and 2 makes the currency the main one, as the tests
        // below use them.
        list.setSelection(position);
        AccountsTest.tapRow(list, position);
        pick(action);
    }

    private int count(String where) {
        // Counts the matching rows in table_currencies and closes the cursor each time, so
        // repeated checks leave no cursor open.
        Cursor cursor = db.getCursorWhere("table_currencies", "*", where, "");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // choose how amounts look: separators, symbol side, decimals, symbol and ISO code
    @Test
    public void amountFormat() {
        openCurrencies();
        // The default sample has comma thousands, point decimals, two places and no symbol or ISO
        // code.
        assertEquals("6,785.00", sample());
        screen.findViewById(R.id.textFormat2).performClick();
        screen.findViewById(R.id.textRight).performClick();
        // Opening the decimals spinner and picking position 3 stores decimals_number 4, which the
        // four zeros in the sample show.
        screen.findViewById(R.id.spinnerDecimals).performClick();
        AppRun.idle();
        pick(3);
        screen.findViewById(R.id.switchIsoCode).performClick();
        // Format 2 swaps the separators, and the right side puts the ISO code after the amount.
        assertEquals("6.785,0000 USD", sample());
        screen.findViewById(R.id.switchSymbol).performClick();
        // With the symbol also on, it comes before the ISO code on the right, so only the tail of
        // the sample is checked.
        assertTrue(sample().endsWith(",0000 $ USD"));
        assertEquals(4, AppRun.prefs().getInt("decimals_number", 0));
        assertEquals(1, AppRun.prefs().getInt("currency_format", 0));
        assertEquals(1, AppRun.prefs().getInt("currency_gravity", 0));

        // the app's amounts follow
        AppRun.installLicence("1.5.10");
        // With the licence installed and the main screen restarted, a 1234.5 income shows as the
        // drawer item 4 total in the same form.
        db.writeMovement(0, "Cash", "Salary", "1234.5", "+", "", ActivityMain.func.getDate(), "10:00", true, false);
        main = AppRun.startMain();
        AppRun.drawer(main, 4);
        assertEquals("1.234,5000 $ USD", text(main.getWindow().getDecorView(), R.id.textTotal1));
    }

    // set the main currency and move every account and its movements to it
    @Test
    public void setMainCurrency() {
        openCurrencies();
        db.writeMovement(0, "Savings", "Salary", "10", "+", "", ActivityMain.func.getDate(), "10:00", true, false);
        // Gives Savings a rate of 1.5, so the currency switch below has a rate other than 1 to
        // reset.
        db.update("table_accounts", "rate", "1.5", "account='Savings'");
        act("EUR", 2);
        // Picking the action already makes EUR the main currency and the only row with selected=1,
        // before the dialog that follows is confirmed.
        assertEquals("EUR", db.getISOCode());
        assertEquals(1, count("selected=1"));
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);

        // After confirming, no account keeps another ISO code or a rate other than 1, and the
        // Savings movement now carries EUR.
        Cursor cursor = db.getCursorWhere("table_accounts", "*", "iso_code<>'EUR' OR rate<>1", "");
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertEquals("EUR", db.getISOCodeFromAccount("Savings"));
        cursor = db.getCursorWhere("table_movements", "*", "iso_code='EUR'", "");
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    // add a currency; the ISO code and the symbol are both needed
    @Test
    public void addCurrency() {
        openCurrencies();
        int before = list.getCount();
        ActivityCurrencyFormat.actionButtonAdd.performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        AppRun.tap(edit, R.id.buttonSave);
        // Saving empty is refused with the ISO code message first; the symbol is checked only once
        // an ISO code is typed.
        assertEquals("Enter the ISO code of the currency", attention());
        type(edit, R.id.editISOCode, "XAU");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("Enter the symbol of the currency", attention());
        type(edit, R.id.editSymbol, "oz");
        AppRun.tap(edit, R.id.buttonSave);

        // A full entry closes the dialog and adds one unselected XAU row, and the list grows by
        // exactly that row.
        assertFalse(edit.isShowing());
        assertEquals(1, count("iso_code='XAU' AND symbol='oz' AND selected=0"));
        assertEquals(before + 1, list.getCount());
    }

    // edit a currency, the main one included: it stays the main currency
    @Test
    public void editCurrency() {
        openCurrencies();
        act("USD", 0);
        Dialog edit = AppRun.latestDialog();
        assertEquals("USD", text(edit, R.id.editISOCode));
        assertEquals("$", text(edit, R.id.editSymbol));
        type(edit, R.id.editSymbol, "US$");
        AppRun.tap(edit, R.id.buttonSave);

        assertEquals(1, count("iso_code='USD' AND symbol='US$'"));
        // After the edit, USD is still the main currency and the main symbol follows the new
        // value.
        assertEquals("USD", db.getISOCode());
        assertEquals("US$", db.getSymbol());
    }

    // delete a currency; the one in use is kept
    @Test
    public void deleteCurrency() {
        openCurrencies();
        act("USD", 1);
        // The currency in use is refused with an attention message, which is dismissed before the
        // next action.
        assertEquals("The currency in use cannot be deleted", attention());
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);

        act("EUR", 1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        AppRun.idleFor(1000);
        // After the confirmed EUR delete and the idle wait, EUR is gone and USD remains.
        assertEquals(0, count("iso_code='EUR'"));
        assertEquals(1, count("iso_code='USD'"));
    }
}
