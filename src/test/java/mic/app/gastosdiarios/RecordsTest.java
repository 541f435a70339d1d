/*
 * Drives the add-record screen through Robolectric: the income, expense and transfer pages, their
 * account and category pickers, date and time pickers, calculator, currency conversion, rate
 * prompt and guided tour. openAddScreen() starts the main activity, taps the floating button and
 * builds ActivityAddRecords from the intent it fired, and the controller field is kept so a test
 * can pause and resume that screen. Helpers find views inside the attached page fragments, type
 * and tap them, save through the screen's static save button, and read table_movements back in
 * insertion order to check what was written. Every test runs async tasks inline, so results are in
 * place once the main looper is idled.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.exchange.ExchangeRateServer;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.taptargetview.TapTargetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-record screen: income, expense and transfer forms, their pickers and prompts. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private ActivityMain main;
    /**
     * Kept so a test can drive the add screen's lifecycle, as pause and resume after returning
     * from the categories screen.
     */
    private ActivityController<ActivityAddRecords> controller;
    private Activity add;

    @Before
    public void setUp() {
        AppRun.runAsyncTasksInline();
    }

    /** Starts the app and taps the floating button, which opens the add screen on the page last used. */
    private void openAddScreen(int page) {
        main = AppRun.startMain();
        // The page is written to preferences before the tap because the floating button opens the
        // add screen on the page stored under pager_index.
        AppRun.prefs().edit().putInt("pager_index", page).commit();
        ActivityMain.floatingActionButton.performClick();
        // Robolectric does not start the next activity by itself; the intent fired by the button
        // is taken and built into a real activity with setup().
        controller = Robolectric.buildActivity(ActivityAddRecords.class, shadowOf(main).getNextStartedActivity()).setup();
        add = controller.get();
        AppRun.idle();
    }

    private View view(Class<? extends Fragment> page, int id) {
        // Only fragments attached to the add screen are searched, so a page the pager has not
        // created makes this throw with the page's simple name.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new IllegalStateException(page.getSimpleName());
    }

    private String text(Class<? extends Fragment> page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private void tap(Class<? extends Fragment> page, int id) {
        view(page, id).performClick();
        AppRun.idle();
    }

    private void type(Class<? extends Fragment> page, int id, String text) {
        ((EditText) view(page, id)).setText(text);
    }

    private void save() {
        ActivityAddRecords.actionButtonSave.performClick();
        AppRun.idle();
    }

    private static Cursor movements() {
        // Rows come back in _id order, the order they were inserted, so a transfer's debit is read
        // before its credit.
        return new Database(AppRun.context()).getCursor(
                "SELECT account, category, amount, sign, detail, date, time, transfer FROM table_movements ORDER BY _id");
    }

    private static String row(Cursor c) {
        // The time at index 6 is left out because it depends on when the test runs; callers that
        // need it read it directly.
        return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|"
                + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(7);
    }

    private static String today() {
        // The app's own date function gives today's date in the same format the movements are
        // stored with.
        return new mic.app.gastosdiarios.utils.Function(AppRun.context()).getDate();
    }

    // open the add screen on a chosen page
    @Test
    public void floatingButtonsOpenTheAddScreenOnTheirPage() {
        main = AppRun.startMain();
        AppRun.prefs().edit().putInt("floating_button", 2).commit();
        AppRun.drawer(main, 2);
        // The transfer button stores pager_index 2 before starting the add screen.
        ActivityMain.buttonTransfer.performClick();
        assertEquals(2, AppRun.prefs().getInt("pager_index", -1));
        Activity screen = AppRun.followStarted(main);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());

        // The page shown is kept, so the single floating button opens it again.
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppRun.idle();
        // Selecting a tab saves its index, so the single floating button later opens that same
        // page.
        assertEquals(1, AppRun.prefs().getInt("pager_index", -1));
        AppRun.prefs().edit().putInt("floating_button", 1).commit();
        AppRun.drawer(main, 2);
        ActivityMain.floatingActionButton.performClick();
        assertEquals(1, ((ViewPager) AppRun.followStarted(main).findViewById(R.id.viewPager)).getCurrentItem());
    }

    // add an expense
    @Test
    public void savingAnExpenseWritesOneMovement() {
        openAddScreen(1);
        // The comma is accepted as a decimal separator and stored as "12.5".
        type(FragmentAddExpense.class, R.id.editAmount, "12,5");
        type(FragmentAddExpense.class, R.id.editDetail, "Lunch");
        tap(FragmentAddExpense.class, R.id.spinnerCategory);
        AppRun.pick(R.id.listView, 0);
        // The category name is read back from the picker rather than assumed, since the seeded
        // list is not known here.
        String category = text(FragmentAddExpense.class, R.id.spinnerCategory);
        save();

        Cursor c = movements();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Cash|" + category + "|12.5|-|Lunch|" + today() + "|0", row(c));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The form is cleared once the card has rolled out.
        AppRun.idleFor(200);
        assertEquals("", text(FragmentAddExpense.class, R.id.editAmount));
        assertEquals("Choose a category", text(FragmentAddExpense.class, R.id.spinnerCategory));
    }

    // add an income
    @Test
    public void savingAnIncomeWritesAPlusMovementWithAnIncomeCategory() {
        openAddScreen(0);
        type(FragmentAddIncome.class, R.id.editAmount, "1500");
        tap(FragmentAddIncome.class, R.id.spinnerCategory);
        AppRun.pick(R.id.listView, 0);
        String category = text(FragmentAddIncome.class, R.id.spinnerCategory);
        save();

        Cursor c = movements();
        c.moveToFirst();
        assertEquals("Cash|" + category + "|1500|+||" + today() + "|0", row(c));
        // The chosen category is one of Cash's income categories.
        assertTrue(new Database(add).getCategories("Cash", "+").contains(category));
    }

    // transfer in one currency
    @Test
    public void aTransferWritesADebitAndACreditPair() {
        openAddScreen(2);
        type(FragmentTransfer.class, R.id.editAmount, "30");
        type(FragmentTransfer.class, R.id.editDetail, "Rent");
        tap(FragmentTransfer.class, R.id.spinnerSource);
        AppRun.pick(R.id.listView, 0);
        tap(FragmentTransfer.class, R.id.spinnerTarget);
        // Positions 0 and 2 of the account list give Cash and Savings, as the stored rows show.
        AppRun.pick(R.id.listView, 2);
        save();

        String detail = "Rent (Transfer from Cash -> to Savings)";
        Cursor c = movements();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // A transfer writes two rows in the category Transfer with flag 1: a minus on the source
        // and a plus on the target, both carrying the detail extended with the account names.
        assertEquals("Cash|Transfer|30|-|" + detail + "|" + today() + "|1", row(c));
        c.moveToNext();
        assertEquals("Savings|Transfer|30|+|" + detail + "|" + today() + "|1", row(c));
        AppRun.idleFor(200);
        assertEquals("From account", text(FragmentTransfer.class, R.id.spinnerSource));
    }

    // transfer with conversion
    @Test
    public void aTransferBetweenCurrenciesTakesTheConvertedAmount() throws Exception {
        // A local exchange-rate server is started on a free port; the finally block stops it even
        // when an assertion fails.
        ExchangeRateServer server = ExchangeRateServer.start(0);
        try {
            openAddScreen(2);
            // Making Savings hold EUR gives the two accounts different currencies, so saving opens
            // the converter instead of writing at once.
            new Database(add).update("table_accounts", "iso_code", "EUR", "account='Savings'");
            // The app reads the exchange-rate host from preferences, which points it at the local
            // server.
            AppRun.prefs().edit().putString("exchange_rate_host", "http://127.0.0.1:" + server.getPort()).commit();
            type(FragmentTransfer.class, R.id.editAmount, "100,50");
            tap(FragmentTransfer.class, R.id.spinnerSource);
            AppRun.pick(R.id.listView, 0);
            tap(FragmentTransfer.class, R.id.spinnerTarget);
            AppRun.pick(R.id.listView, 2);
            save();

            Dialog converter = AppRun.latestDialog();
            EditText target = converter.findViewById(R.id.editTargetAmount);
            assertEquals("USD", ((TextView) converter.findViewById(R.id.textSourceIsoCode)).getText().toString());
            // The converter fills the target amount from the rate served and enables OK only while
            // that field holds a value.
            assertEquals("92.46", target.getText().toString());
            View ok = converter.findViewById(R.id.buttonOk);
            assertTrue(ok.isEnabled());
            target.setText("");
            assertFalse(ok.isEnabled());
            target.setText("92,46");
            AppRun.tap(converter, R.id.buttonOk);

            Cursor c = movements();
            c.moveToFirst();
            // The debit keeps the typed amount, 100,50 stored as 100.5, and the credit takes the
            // converted 92.46.
            assertEquals("Cash|100.5|-", c.getString(0) + "|" + c.getString(2) + "|" + c.getString(3));
            c.moveToNext();
            assertEquals("Savings|92.46|+", c.getString(0) + "|" + c.getString(2) + "|" + c.getString(3));
        } finally {
            server.stop();
        }
    }

    // pick account and category, or create a category when none exist
    @Test
    public void anAccountWithoutCategoriesLeadsToCreatingOne() {
        openAddScreen(1);
        tap(FragmentAddExpense.class, R.id.spinnerCategory);
        AppRun.pick(R.id.listView, 1);
        tap(FragmentAddExpense.class, R.id.spinnerAccount);
        // Choosing Savings clears the category chosen for Cash, because categories belong to an
        // account and Savings has none.
        AppRun.pick(R.id.listView, 2);
        assertEquals("Savings", text(FragmentAddExpense.class, R.id.spinnerAccount));
        assertEquals("Choose a category", text(FragmentAddExpense.class, R.id.spinnerCategory));

        tap(FragmentAddExpense.class, R.id.spinnerCategory);
        // With no category in the account, the picker offers a dialog whose OK opens the
        // categories editor.
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        Activity categories = AppRun.followStarted(add);
        assertTrue(categories instanceof ActivityEditCategories);
        categories.findViewById(R.id.actionButtonAdd).performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        ((EditText) edit.findViewById(R.id.editCategory)).setText("Gifts");
        AppRun.tap(edit, R.id.buttonSave);
        categories.finish();
        // Pausing and resuming lets the expense page pick up the category just created and select
        // it.
        controller.pause().resume();
        AppRun.idle();

        assertEquals("Gifts", text(FragmentAddExpense.class, R.id.spinnerCategory));
        type(FragmentAddExpense.class, R.id.editAmount, "20");
        save();
        Cursor c = movements();
        c.moveToFirst();
        assertEquals("Savings|Gifts|20|-", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        // The new_category preference is emptied once the record is saved.
        assertEquals("", AppRun.prefs().getString("new_category", "?"));
    }

    // set the date and time of a record
    @Test
    public void thePickedDateAndTimeAreSaved() {
        openAddScreen(1);
        tap(FragmentAddExpense.class, R.id.textDate);
        Dialog calendar = AppRun.latestDialog();
        ((DatePicker) calendar.findViewById(R.id.datePicker)).updateDate(2023, 4, 17);
        AppRun.tap(calendar, R.id.buttonOk);
        assertEquals("17/05/2023", text(FragmentAddExpense.class, R.id.textDate));
        assertEquals("17/05/2023", AppRun.prefs().getString("real_date", ""));

        tap(FragmentAddExpense.class, R.id.textTime);
        // The time picker is a framework fragment found by its tag, and its dialog holds number
        // pickers inside a RadialPickerLayout.
        TimePickerDialog picker = (TimePickerDialog) add.getFragmentManager().findFragmentByTag("TimePickerDialog");
        AlertDialog clock = (AlertDialog) picker.getDialog();
        RadialPickerLayout layout = find(clock.getWindow().getDecorView(), RadialPickerLayout.class);
        ((NumberPicker) layout.getChildAt(0)).setValue(9);
        ((NumberPicker) layout.getChildAt(2)).setValue(5);
        ((NumberPicker) layout.getChildAt(3)).setValue(1);
        // Hour 9, minute 5 and the value 1 at child 3 give "09:05 pm", stored in 24-hour form as
        // 21:05:00.
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("09:05 pm", text(FragmentAddExpense.class, R.id.textTime));

        type(FragmentAddExpense.class, R.id.editAmount, "8");
        tap(FragmentAddExpense.class, R.id.spinnerCategory);
        AppRun.pick(R.id.listView, 0);
        save();
        Cursor c = movements();
        c.moveToFirst();
        assertEquals("17/05/2023 21:05:00", c.getString(5) + " " + c.getString(6));
    }

    private void saveAnExpense(String amount) {
        type(FragmentAddExpense.class, R.id.editAmount, amount);
        tap(FragmentAddExpense.class, R.id.spinnerCategory);
        AppRun.pick(R.id.listView, 0);
        save();
    }

    private static String string(int id) {
        return AppRun.context().getString(id);
    }

    // ask the user to rate the app after a number of expenses
    @Test
    public void theTwentiethExpenseAsksForARatingThatOpensTheStore() {
        openAddScreen(1);
        // Starting the count at 20 makes the next saved expense reach 21 and show the rate prompt.
        AppRun.prefs().edit().putInt("saved_expenses", 20).commit();
        saveAnExpense("4");
        Dialog rate = AppRun.latestDialog();
        assertTrue(rate.isShowing());
        AppRun.tap(rate, R.id.buttonOk);

        Intent store = shadowOf(add).getNextStartedActivity();
        // OK opens the store page for the app's package and turns further prompts off.
        assertEquals("market://details?id=mic.app.gastosdiarios", store.getDataString());
        assertFalse(AppRun.prefs().getBoolean("ask_rate", true));
        assertEquals(21, AppRun.prefs().getInt("saved_expenses", 0));
    }

    // Rate prompt: "don't show again" and Cancel; below the goal no prompt
    @Test
    public void theRatePromptIsPostponedOrTurnedOff() {
        openAddScreen(1);
        AppRun.prefs().edit().putInt("saved_expenses", 19).commit();
        saveAnExpense("4");
        // From 19 the first save reaches 20 and shows no prompt; the latest dialog lacks the heart
        // image of the rate dialog.
        assertEquals(null, AppRun.latestDialog().findViewById(R.id.imageHeart));
        // The clock is advanced so the form clears before the second expense is typed.
        AppRun.idleFor(200);
        saveAnExpense("5");
        Dialog rate = AppRun.latestDialog();
        // Ticking "don't show again" clears ask_rate at once, before any button is pressed.
        rate.findViewById(R.id.checkDontShow).performClick();
        assertFalse(AppRun.prefs().getBoolean("ask_rate", true));
        AppRun.tap(rate, R.id.buttonCancel);
        // Cancel closes the prompt and leaves the next goal at 40.
        assertEquals(40, AppRun.prefs().getInt("goal_to_ask", 0));
        assertFalse(rate.isShowing());
    }

    // Refusals of the forms, in their order: amount, category, a number; source, target, two accounts
    @Test
    public void incompleteRecordsAreRefused() {
        openAddScreen(1);
        // An empty amount and a zero amount give the same refusal; a valid amount without a
        // category gives the next one.
        save();
        assertEquals(string(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
        type(FragmentAddExpense.class, R.id.editAmount, "0");
        save();
        assertEquals(string(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
        type(FragmentAddExpense.class, R.id.editAmount, "5");
        save();
        assertEquals(string(R.string.message_attention_11), ShadowToast.getTextOfLatestToast());
        // An amount with two points is refused with a dialog rather than a toast.
        saveAnExpense("1.2.3");
        TextView message = AppRun.latestDialog().findViewById(R.id.textLine2);
        assertEquals(string(R.string.message_attention_46), message.getText().toString());

        ((ViewPager) add.findViewById(R.id.viewPager)).setCurrentItem(2);
        type(FragmentTransfer.class, R.id.editAmount, "5");
        save();
        assertEquals(string(R.string.message_attention_16), ShadowToast.getTextOfLatestToast());
        tap(FragmentTransfer.class, R.id.spinnerSource);
        AppRun.pick(R.id.listView, 1);
        save();
        // A source alone is still refused for lacking a target, and picking the same account twice
        // gives a third refusal.
        assertEquals(string(R.string.message_attention_17), ShadowToast.getTextOfLatestToast());
        tap(FragmentTransfer.class, R.id.spinnerTarget);
        AppRun.pick(R.id.listView, 1);
        save();
        assertEquals(string(R.string.message_attention_18), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts wrote a movement.
        assertEquals(0, movements().getCount());
    }

    /** Taps the tour's overlay at the centre of the view it points at. */
    private static void tapTour(Activity activity, View target) {
        TapTargetView tour = find(activity.getWindow().getDecorView(), TapTargetView.class);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        tour.getLocationOnScreen(origin);
        // Touch coordinates are relative to the overlay, so the overlay's screen origin is
        // subtracted from the target's and half the target's size is added to reach its centre.
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap the overlay can handle.
        tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    // guided first-expense tour
    @Test
    public void theTourLeadsThroughTheFirstExpense() {
        // Turning the expense tour on before start makes the main screen show the overlay on the
        // floating button.
        AppRun.prefs().edit().putBoolean("tour_add_expense", true).commit();
        main = AppRun.startMain();
        tapTour(main, ActivityMain.floatingActionButton);
        controller = Robolectric.buildActivity(ActivityAddRecords.class, shadowOf(main).getNextStartedActivity()).setup();
        add = controller.get();
        AppRun.idle();
        // The pager's adapter gives the expense fragment at page 1, the page the tour opens.
        assertEquals(FragmentAddExpense.class, ((ViewPager) add.findViewById(R.id.viewPager)).getAdapter()
                .instantiateItem((ViewPager) add.findViewById(R.id.viewPager), 1).getClass());
        assertTrue(find(add.getWindow().getDecorView(), TextView.class, string(R.string.tutor_add_expenses_title_02)).isShown());

        type(FragmentAddExpense.class, R.id.editAmount, "2");
        // The amount is typed twice so the text changes after the first step; the next tour step
        // then appears.
        type(FragmentAddExpense.class, R.id.editAmount, "25");
        assertTrue(find(add.getWindow().getDecorView(), TextView.class, string(R.string.tutor_add_expenses_title_03)) != null);
        tap(FragmentAddExpense.class, R.id.spinnerCategory);
        AppRun.pick(R.id.listView, 0);
        // Tapping the tour over the save button saves the record and sets tour_show_drawer.
        tapTour(add, ActivityAddRecords.actionButtonSave);
        assertEquals(1, movements().getCount());
        assertTrue(AppRun.prefs().getBoolean("tour_show_drawer", false));

        // "Got it" ends the expense tour by clearing tour_add_expense; tapping the back button
        // through the overlay then finishes the screen.
        AppRun.tap(AppRun.latestDialog(), R.id.textGotIt);
        assertFalse(AppRun.prefs().getBoolean("tour_add_expense", true));
        tapTour(add, ActivityAddRecords.actionButtonGoBack);
        assertTrue(add.isFinishing());
    }

    private void keys(Dialog calculator, int... ids) {
        for (int id : ids) {
            calculator.findViewById(id).performClick();
        }
    }

    private static String result(Dialog calculator) {
        return ((TextView) calculator.findViewById(R.id.textResult)).getText().toString();
    }

    // work out an amount with the calculator
    @Test
    public void theCalculatorPutsItsResultInTheAmount() {
        openAddScreen(0);
        tap(FragmentAddIncome.class, R.id.imageCalculator);
        Dialog calculator = AppRun.latestDialog();
        // 12 + 3 = shows 15.00, results are formatted with two decimals.
        keys(calculator, R.id.button1, R.id.button2, R.id.buttonAdd, R.id.button3, R.id.buttonResult);
        assertEquals("15.00", result(calculator));
        // 15 x 2 is worked out when Yes is pressed; 30.00 goes into the amount and the calculator
        // closes.
        keys(calculator, R.id.buttonMultiply, R.id.button2, R.id.buttonYes);
        assertEquals("30.00", text(FragmentAddIncome.class, R.id.editAmount));
        assertFalse(calculator.isShowing());
    }

    // Calculator keys: "=" with nothing pending, divide, sign, delete, and No
    @Test
    public void calculatorKeysWorkOnTheShownNumber() {
        openAddScreen(1);
        type(FragmentAddExpense.class, R.id.editAmount, "7");
        tap(FragmentAddExpense.class, R.id.imageCalculator);
        Dialog calculator = AppRun.latestDialog();
        // The calculator opens on the amount already typed, and "=" with nothing pending leaves it
        // as it is.
        assertEquals("7", result(calculator));
        keys(calculator, R.id.buttonResult);
        assertEquals("7", result(calculator));
        keys(calculator, R.id.buttonDivide, R.id.button2, R.id.buttonResult);
        assertEquals("3.50", result(calculator));
        keys(calculator, R.id.buttonSign);
        assertEquals("-3.50", result(calculator));
        keys(calculator, R.id.imageDelete);
        // Delete removes the last character of the shown text, turning -3.50 into -3.5.
        assertEquals("-3.5", result(calculator));
        keys(calculator, R.id.buttonDeduct, R.id.button1, R.id.buttonPoint, R.id.button5, R.id.buttonResult);
        // -3.5 - 1.5 = -5.00.
        assertEquals("-5.00", result(calculator));
        keys(calculator, R.id.buttonClear);
        assertEquals("", result(calculator));
        // deleting the operator drops it, and the sign works out a pending operation first
        keys(calculator, R.id.button8, R.id.buttonAdd, R.id.imageDelete, R.id.buttonResult);
        assertEquals("8", result(calculator));
        keys(calculator, R.id.buttonAdd, R.id.button3, R.id.buttonSign);
        // The sign key first works out 8 + 3 and then negates it, giving -11.00; No closes without
        // changing the amount.
        assertEquals("-11.00", result(calculator));
        keys(calculator, R.id.buttonNo);
        assertEquals("7", text(FragmentAddExpense.class, R.id.editAmount));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type under view, with the text when one is given. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The search is depth-first and returns the first match in child order; when text is
        // given, the type must be a TextView or the cast fails.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view under the root matched.
        return null;
    }
}
