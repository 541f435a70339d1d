/*
 * Robolectric tests of the accounts screen, driven through its real dialogs, lists and menus.
 * setUp runs background tasks inline, starts a local exchange-rate server on a free port and
 * points the app's exchange_rate_host preference at it, installs a licence and opens ActivityMain,
 * whose three default accounts (Cash, Credit card and Savings) the tests build on. Each test seeds
 * rows through Database, opens the accounts page from the drawer, acts through the static tap and
 * pick helpers, and checks the stored columns through field, number and count. tearDown stops the
 * server after each test.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import standin.exchange.ExchangeRateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private ActivityMain main;
    private Database db;
    private ExchangeRateServer server;

    /** Taps the row at position in the list, as a finger does on its view. */
    static void tapRow(ListView list, int position) {
        AppRun.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRun.idle();
    }

    /** Picks the item at position of the list shown by the dialog opened last. */
    static void pick(int position) {
        ListView list = AppRun.latestDialog().findViewById(R.id.listView);
        // Calls the listener directly with a null view, so the listener must not rely on the
        // clicked view.
        list.getOnItemClickListener().onItemClick(list, null, position, list.getItemIdAtPosition(position));
        AppRun.idle();
    }

    /** Taps the icon at adapter position in the gallery dialog opened last. */
    static void pickIcon(int position) {
        RecyclerView grid = AppRun.latestDialog().findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null until the grid is laid out, hence the idle
        // before it.
        AppRun.idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        // A dialog has no root view of its own, so the search starts at its window's decor view.
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The message of the attention dialog shown last. */
    static String attention() {
        return text(AppRun.latestDialog(), R.id.textLine1);
    }

    /** Picks the item at position of the menu popup shown last. */
    static void pickMenu(int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is taken to be a ListView, and the position also serves as the item
        // id.
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        AppRun.idle();
    }

    @Before
    public void setUp() throws Exception {
        // Set first, before ActivityMain starts any background task.
        AppRun.runAsyncTasksInline();
        // Port 0 lets the system choose a free port, which is read back through getPort for the
        // preference.
        server = ExchangeRateServer.start(0);
        // commit, unlike apply, writes the host synchronously, so it is in place when ActivityMain
        // starts.
        AppRun.prefs().edit().putString("exchange_rate_host", "http://127.0.0.1:" + server.getPort()).commit();
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        db = new Database(main);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String field(String account, String column) {
        // The name is put between single quotes in the where clause. Returns null when no row
        // matches, which the rename and delete tests use to prove that an account is gone.
        Cursor cursor = db.getCursorWhere("table_accounts", column, "account='" + account + "'", "");
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private double number(String account, String column) {
        // The account must exist: a missing row yields null, which parseDouble rejects with an
        // exception.
        return Double.parseDouble(field(account, column));
    }

    private void chooseCurrency(Dialog edit, String isoCode) {
        AppRun.tap(edit, R.id.spinnerCurrency);
        ListView currencies = AppRun.latestDialog().findViewById(R.id.listView);
        int position = 0;
        // The loop has no bound, so isoCode must be in the currency list or the lookup runs past
        // its end.
        while (!((ModelCurrency) currencies.getItemAtPosition(position)).getIsoCode().equals(isoCode)) {
            position++;
        }
        pick(position);
    }

    private ListView openAccounts() {
        // Drawer entry 4 shows the accounts list returned here.
        AppRun.drawer(main, 4);
        return main.findViewById(R.id.listAccounts);
    }

    // see every account's balance and totals per currency
    @Test
    public void balancesAndTotalsPerCurrency() {
        String today = ActivityMain.func.getDate();
        db.update("table_accounts", "initial_balance", "10", "account='Credit card'");
        db.writeAccount(0, "Euro", "", 200, "+", "EUR", 1.1, "bank", 0, 0, 0, 0, 1000, true, true, false);
        db.writeAccount(0, "Hidden", "", 500, "+", "USD", 1, "wallet", 0, 0, 0, 0, 1000, true, false, false);
        db.writeMovement(0, "Cash", "Food", "100", "+", "", today, "10:00", true, false);
        db.writeMovement(0, "Cash", "Food", "30", "-", "", today, "10:00", true, false);
        db.writeMovement(0, "Credit card", "Food", "40", "-", "", today, "10:00", true, false);
        db.writeMovement(0, "Euro", "Food", "20", "-", "", today, "10:00", true, false);

        ListView list = openAccounts();

        // Cash 70, Credit card -10 - 40, Savings 0; Euro 180; Hidden is left out of the totals
        assertEquals("20.00", text(main.getWindow().getDecorView(), R.id.textTotal1));
        assertEquals("180.00", text(main.getWindow().getDecorView(), R.id.textTotal2));
        assertEquals(70, number("Cash", "balance"), 0.001);
        // The initial balance of 10 is subtracted, which shows that the default Credit card
        // account has sign minus.
        assertEquals(-50, number("Credit card", "balance"), 0.001);
        // Hidden has no movements, so its balance equals its initial 500.
        assertEquals(500, number("Hidden", "balance"), 0.001);
        // Five rows: the three default accounts plus Euro and Hidden, which stays listed even
        // though it is excluded from the totals.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Cash", text(list.getChildAt(0), R.id.textAccount));
        assertEquals("70.00", text(list.getChildAt(0), R.id.textBalance));
    }

    // create an account in another currency, with its type, balance, limit, switches and icon
    @Test
    public void createAccount() {
        openAccounts();
        ActivityMain.actionButtonAdd.performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        type(edit, R.id.editAccountName, "Travel");
        type(edit, R.id.editDescription, "trips");
        AppRun.tap(edit, R.id.spinnerType);
        // Type entry 1 stores sign '-' (asserted below), which turns the initial 250 into a
        // balance of -250.
        pick(1);
        chooseCurrency(edit, "EUR");
        type(edit, R.id.editInitialBalance, "250");
        type(edit, R.id.editLimitNegative, "900");
        AppRun.tap(edit, R.id.imageAccount);
        // Gallery position 2 stores 'bank', the second name in IconFactory's account list, and
        // position 6 gives 'wallet', the sixth, so positions run one ahead of that list.
        pickIcon(2);
        // The include-total switch starts on, so one tap stores include_total 0.
        AppRun.tap(edit, R.id.switchIncludeTotal);
        AppRun.tap(edit, R.id.buttonSave);
        AppRun.idleFor(1000);

        assertEquals("trips", field("Travel", "detail"));
        assertEquals("-", field("Travel", "sign"));
        assertEquals("EUR", field("Travel", "iso_code"));
        assertEquals(250, number("Travel", "initial_balance"), 0.001);
        assertEquals(900, number("Travel", "negative_max"), 0.001);
        assertEquals("bank", field("Travel", "icon"));
        assertEquals("0", field("Travel", "include_total"));
        // The rate is stored inverted: the server's 0.92 EUR per home unit becomes about 1.087
        // home units per euro.
        assertEquals(1 / 0.92, number("Travel", "rate"), 1e-4);
        assertEquals(-250, number("Travel", "balance"), 0.001);
    }

    private int count(String table, String where) {
        Cursor cursor = db.getCursorWhere(table, "*", where, "");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // an account is refused without a name, with an apostrophe, or with a name in use
    @Test
    public void createAccountRefusals() {
        openAccounts();
        ActivityMain.actionButtonAdd.performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        // Save starts disabled while the name is empty. Typing even blanks enables it, and the
        // blank name is then refused on save.
        assertFalse(edit.findViewById(R.id.buttonSave).isEnabled());
        type(edit, R.id.editAccountName, "  ");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("Enter a name for the account", attention());
        type(edit, R.id.editAccountName, "Bob's");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("The account name cannot contain an apostrophe (')", attention());
        type(edit, R.id.editAccountName, "Savings ");
        // The trailing space is trimmed before the duplicate check, so 'Savings ' clashes with the
        // default Savings.
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("That name already exists", attention());
        // Each refusal keeps the dialog open and writes nothing, so only the three default
        // accounts remain.
        assertTrue(edit.isShowing());
        assertEquals(3, count("table_accounts", ""));
    }

    // edit and rename an account: the new name reaches its categories, movements, records and budgets
    @Test
    public void renameAccount() {
        String today = ActivityMain.func.getDate();
        db.writeMovement(0, "Credit card", "Food", "40", "-", "", today, "10:00", true, false);
        db.writeCategory(0, "Credit card", "Fees", "money_01", "-", false);
        db.writeBudget(0, "Credit card", "Food", 4, 0, 300, "", "", false);
        db.writeRecord(0, "Credit card", "Rent", "Home", "500", "-", "", today);
        ListView list = openAccounts();

        // Row 1 is Credit card, since the list shows Cash, Credit card and Savings in that order;
        // menu entry 0 opens the edit dialog.
        tapRow(list, 1);
        pick(0);
        Dialog edit = AppRun.latestDialog();
        assertEquals("Credit card", text(edit, R.id.editAccountName));
        type(edit, R.id.editAccountName, "Visa");
        type(edit, R.id.editLimitNegative, "1500");
        chooseCurrency(edit, "EUR");
        AppRun.tap(edit, R.id.buttonSave);
        AppRun.idleFor(1000);

        assertEquals(null, field("Credit card", "account"));
        assertEquals(1500, number("Visa", "negative_max"), 0.001);
        // The detail of the default Credit card account carries over, because the rename leaves it
        // unchanged.
        assertEquals("1234-5678-9876-5432", field("Visa", "detail"));
        // Changing the currency also rewrites the account's movements to iso_code EUR.
        assertEquals(1, count("table_movements", "account='Visa' AND iso_code='EUR'"));
        assertEquals(1, count("table_categories", "account='Visa'"));
        assertEquals(1, count("table_budgets", "account='Visa'"));
        assertEquals(1, count("table_records", "account='Visa'"));
        // Visa now comes after Savings, at position 2, which matches rows kept in name order.
        assertEquals("Visa", text(list.getChildAt(2), R.id.textAccount));
    }

    // delete an account together with its categories, movements and records
    @Test
    public void deleteAccount() {
        String today = ActivityMain.func.getDate();
        db.writeMovement(0, "Credit card", "Food", "40", "-", "", today, "10:00", true, false);
        db.writeMovement(0, "Cash", "Food", "5", "-", "", today, "10:00", true, false);
        db.writeCategory(0, "Credit card", "Fees", "money_01", "-", false);
        db.writeRecord(0, "Credit card", "Rent", "Home", "500", "-", "", today);
        ListView list = openAccounts();

        tapRow(list, 1);
        pick(1);
        Dialog confirm = AppRun.latestDialog();
        // The option to delete the related data is offered only because Credit card has movements.
        // Ticking it asks for the account's categories, movements and records to be removed as
        // well.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.checkDelete).getVisibility());
        AppRun.tap(confirm, R.id.checkDelete);
        AppRun.tap(confirm, R.id.buttonOk);
        AppRun.idleFor(1000);

        assertEquals(null, field("Credit card", "account"));
        assertEquals(0, count("table_movements", "account='Credit card'"));
        assertEquals(0, count("table_categories", "account='Credit card'"));
        assertEquals(0, count("table_records", "account='Credit card'"));
        assertEquals(1, count("table_movements", "account='Cash'"));
        // Two rows remain, Cash and Savings, so row 1 below is Savings, which has no movements.
        assertEquals(2, list.getAdapter().getCount());

        // an account without movements is deleted without the offer
        tapRow(list, 1);
        pick(1);
        assertEquals(View.GONE, AppRun.latestDialog().findViewById(R.id.checkDelete).getVisibility());
    }

    // see one account's incomes and expenses by day, week, month and year, and its limit
    @Test
    public void accountDetails() {
        String today = ActivityMain.func.getDate();
        db.writeMovement(0, "Cash", "Salary", "100", "+", "", today, "10:00", true, false);
        db.writeMovement(0, "Cash", "Food", "30", "-", "", today, "10:00", true, false);
        db.writeMovement(0, "Cash", "Salary", "500", "+", "", "01/01/2001", "10:00", true, false);
        ListView list = openAccounts();

        tapRow(list, 0);
        // The 2001 salary lies outside both period 1 and period 4, so each of them shows 100 - 30
        // = 70.00.
        pick(2);
        Dialog details = AppRun.latestDialog();
        assertEquals("Cash", text(details, R.id.textAccount));
        assertEquals("100.00", text(details, R.id.details_incomes_1));
        assertEquals("30.00", text(details, R.id.details_expenses_1));
        assertEquals("70.00", text(details, R.id.details_balance_1));
        assertEquals("70.00", text(details, R.id.details_balance_4));
        // textValue3 is textValue1 minus textValue2: 5,000 minus the all-time balance of 100 + 500
        // - 30 = 570 gives 4,430.
        assertEquals("5,000.00", text(details, R.id.textValue1));
        assertEquals("570.00", text(details, R.id.textValue2));
        assertEquals("4,430.00", text(details, R.id.textValue3));
    }

    // reset an account: its movements go, the account stays
    @Test
    public void resetAccount() {
        String today = ActivityMain.func.getDate();
        db.writeMovement(0, "Credit card", "Food", "40", "-", "", today, "10:00", true, false);
        db.writeMovement(0, "Cash", "Food", "5", "-", "", today, "10:00", true, false);
        ListView list = openAccounts();
        assertEquals(-40, number("Credit card", "balance"), 0.001);

        tapRow(list, 1);
        // Menu entry 3 resets the account. The confirmation's OK clears its movements, and the
        // balance falls from -40 to 0.
        pick(3);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);

        assertEquals(0, count("table_movements", "account='Credit card'"));
        assertEquals(1, count("table_movements", "account='Cash'"));
        assertEquals(0, number("Credit card", "balance"), 0.001);
    }

    // change an account's icon from its row
    @Test
    public void changeAccountIcon() {
        ListView list = openAccounts();
        tapRow(list, 2);
        // Menu entry 4 opens the icon gallery directly, and the picked icon is saved without a
        // further dialog.
        pick(4);
        pickIcon(6);
        assertEquals("wallet", field("Savings", "icon"));
    }

    private Dialog openTransfer() {
        openAccounts();
        ActivityMain.actionButtonMenu.performClick();
        AppRun.idle();
        // Entry 0 of the accounts menu opens the transfer dialog; entry 1 refreshes the rates.
        pickMenu(0);
        return AppRun.latestDialog();
    }

    /** Picks source and target accounts by their positions in the accounts picker. */
    private void chooseAccounts(Dialog transfer, int source, int target) {
        AppRun.tap(transfer, R.id.spinnerSource);
        pick(source);
        AppRun.tap(transfer, R.id.spinnerTarget);
        pick(target);
    }

    // transfer between two accounts in the same currency
    @Test
    public void transferSameCurrency() {
        Dialog transfer = openTransfer();
        type(transfer, R.id.editAmount, "25.5");
        type(transfer, R.id.editDetail, "savings");
        // Picker positions 0 and 2 are Cash and Savings.
        chooseAccounts(transfer, 0, 2);
        AppRun.tap(transfer, R.id.buttonSave);

        // The transfer writes one expense on the source and one income on the target. Both have
        // category Transfer, transfer=1 and a detail that appends the route to the user's text.
        String where = "transfer=1 AND category='Transfer' AND detail='savings (Transfer from Cash -> to Savings)'";
        assertEquals(25.5, db.getSum("-", where + " AND account='Cash'"), 0.001);
        assertEquals(25.5, db.getSum("+", where + " AND account='Savings'"), 0.001);
        assertEquals(2, count("table_movements", ""));
        assertEquals(25.5, number("Savings", "balance"), 0.001);
    }

    // a transfer is refused without an amount, a source, a target, two different accounts, a number
    @Test
    public void transferRefusals() {
        Dialog transfer = openTransfer();
        type(transfer, R.id.editAmount, "0");
        AppRun.tap(transfer, R.id.buttonSave);
        // Checks run in this order: amount, source, target, distinct accounts. An amount such as
        // 1.2.3 that does not parse is refused with the same message as 0.
        assertEquals("Enter a valid amount", attention());
        type(transfer, R.id.editAmount, "10");
        AppRun.tap(transfer, R.id.buttonSave);
        assertEquals("Choose the account the money comes from", attention());
        AppRun.tap(transfer, R.id.spinnerSource);
        pick(0);
        AppRun.tap(transfer, R.id.buttonSave);
        assertEquals("Choose the account the money goes to", attention());
        AppRun.tap(transfer, R.id.spinnerTarget);
        pick(0);
        AppRun.tap(transfer, R.id.buttonSave);
        assertEquals("The two accounts must be different", attention());
        AppRun.tap(transfer, R.id.spinnerTarget);
        pick(1);
        type(transfer, R.id.editAmount, "1.2.3");
        AppRun.tap(transfer, R.id.buttonSave);
        assertEquals("Enter a valid amount", attention());
        assertEquals(0, count("table_movements", ""));
    }

    // transfer to an account in another currency, with the converted amount fetched
    @Test
    public void transferWithConversion() {
        db.writeAccount(0, "Euro", "", 0, "+", "EUR", 1, "bank", 0, 0, 0, 0, 1000, true, true, false);
        Dialog transfer = openTransfer();
        type(transfer, R.id.editAmount, "100");
        // Euro, added before the list opens, sits at picker position 2, between Credit card and
        // Savings.
        chooseAccounts(transfer, 0, 2);
        AppRun.tap(transfer, R.id.buttonSave);

        Dialog converter = AppRun.latestDialog();
        assertEquals("EUR", text(converter, R.id.textTargetIsoCode));
        // The suggested target amount is 100 × 0.92 = 92.00, from the server's EUR quote.
        assertEquals("92.00", text(converter, R.id.editTargetAmount));
        type(converter, R.id.editTargetAmount, "");
        assertFalse(converter.findViewById(R.id.buttonOk).isEnabled());
        // The user may override the suggestion: the stored income is the typed 91.50, not 92.
        type(converter, R.id.editTargetAmount, "91.50");
        AppRun.tap(converter, R.id.buttonOk);

        assertFalse(transfer.isShowing());
        assertEquals(100, db.getSum("-", "account='Cash' AND transfer=1"), 0.001);
        assertEquals(91.5, db.getSum("+", "account='Euro' AND transfer=1"), 0.001);
    }

    // refresh the exchange rates of the accounts in other currencies
    @Test
    public void refreshRates() {
        db.writeAccount(0, "Euro", "", 0, "+", "EUR", 1, "bank", 0, 0, 0, 0, 1000, true, true, false);
        db.writeAccount(0, "Pounds", "", 0, "+", "GBP", 1, "bank", 0, 0, 0, 0, 1000, true, true, false);
        db.writeAccount(0, "Krona", "", 0, "+", "ISK", 2, "bank", 0, 0, 0, 0, 1000, true, true, false);
        openAccounts();
        ActivityMain.actionButtonMenu.performClick();
        AppRun.idle();
        pickMenu(1);
        Dialog progress = AppRun.latestDialog();
        // Three seconds let the refresh task fetch all the rates and close its progress dialog.
        AppRun.idleFor(3000);

        assertFalse(progress.isShowing());
        assertEquals(1 / 0.92, number("Euro", "rate"), 1e-4);
        assertEquals(1 / 0.79, number("Pounds", "rate"), 1e-4);
        // Euro and Pounds become 1/0.92 ≈ 1.087 and 1/0.79 ≈ 1.266, while Cash keeps exactly 1.
        assertEquals(1, number("Cash", "rate"), 1e-9);
        // the service doesn't know the currency: the rate stays
        assertEquals(2, number("Krona", "rate"), 1e-9);

        // offline: nothing is asked, the user is told
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityMain.actionButtonMenu.performClick();
        AppRun.idle();
        pickMenu(1);
        assertEquals("No internet connection: the exchange rate cannot be fetched", attention());
    }
}
