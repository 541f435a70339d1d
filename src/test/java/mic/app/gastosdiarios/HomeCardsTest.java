/*
 * Drives the home screen of ActivityMain under Robolectric and checks its cards. It covers the
 * figures the cards show for the chosen period and accounts, where a tap on each card leads, how
 * swipes step the period and stop at the years that hold data, how a long-press drag reorders
 * cards and keeps the order, and which cards the Config dialog shows. Tests write movements
 * straight through Database and then launch the main activity again, so the cards are built from
 * those rows. Helpers find a card by matching the adapter's view type to its card id, scroll it
 * into view and return its holder. Other helpers send synthetic touch streams to the RecyclerView
 * for swipes and drags, and preferences are read back to prove what a tap or gesture changed.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.holders.HolderBalanceRemainings;
import mic.app.gastosdiarios.holders.HolderButtonsAdd02;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    // Card ids (table_cardviews.id_card)
    private static final int FLOW = 0, REMAINING = 2, LAST_TEN = 3, SUMMARY = 4, PIE = 5, BUTTONS = 7;

    private ActivityMain main;
    private Function func;
    private Database database;
    private String today;
    private String cash;

    @Before
    public void setUp() {
        // Runs each AsyncTask on the thread that starts it, so card data loaded in the background
        // is in place when the assertions look.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        func = new Function(AppRun.context());
        database = new Database(AppRun.context());
        // Records written with this date fall in the current month, which the cards show in the
        // first test.
        today = func.getDate();
        cash = AppRun.context().getString(R.string.cash);
    }

    /**
     * Launches the main screen again and keeps the new activity. Every helper below reads from
     * whichever activity start() stored last, so it is called again after rows or prefs change.
     */
    private void start() {
        main = AppRun.startMain();
    }

    private String str(int id) {
        return AppRun.context().getString(id);
    }

    private RecyclerView cards() {
        return main.findViewById(R.id.recyclerView);
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** Scrolls the home list to the card and gives its holder. */
    @SuppressWarnings("unchecked")
    private <T> T card(int idCard) {
        // Each row's view type is its card id, so the loop finds the card's position by type. The
        // holder is fetched only after scrolling and running frames, because a RecyclerView
        // returns no holder for a position it has not laid out. When no row has the id, the test
        // fails with "no card".
        RecyclerView list = cards();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == idCard) {
                list.scrollToPosition(i);
                AppRun.frames(main, 100);
                return (T) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no card " + idCard);
    }

    /**
     * Card ids in display order, read from the view types. The tests expect the entry 99 to stay
     * at the end of this array.
     */
    private int[] cardOrder() {
        RecyclerView.Adapter adapter = cards().getAdapter();
        int[] ids = new int[adapter.getItemCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = adapter.getItemViewType(i);
        }
        return ids;
    }

    private ListView popupList() {
        // Robolectric keeps the latest PopupWindow shown. The popups opened in these tests hold a
        // ListView as their content.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void pick(ListView list, int position) {
        // Calls the item listener directly instead of tapping, passing the position as the row id
        // too. It then idles so the work posted by the choice can run.
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        AppRun.idle();
    }

    private void touch(View target, int action, long downTime, float x, float y) {
        // Every event of one gesture carries the same down time, so the list reads them as a
        // single touch sequence.
        target.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger swipe across the card, to the right (back) or to the left (forward). */
    private void swipe(View card, boolean toTheRight) {
        RecyclerView list = cards();
        // Vertical middle of the card, so the whole gesture stays on it.
        float y = card.getTop() + card.getHeight() / 2f;
        // A right swipe starts at 20% of the width and a left swipe at 80%. Eight moves of 7% each
        // carry the finger 56% across, ending at 76% or at 24%.
        float from = list.getWidth() * (toTheRight ? 0.2f : 0.8f);
        float step = list.getWidth() * 0.07f * (toTheRight ? 1 : -1);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, from, y);
        for (int i = 1; i <= 8; i++) {
            // Advances the clock between moves, so each event has a later time than the one before
            // it.
            AppRun.idleFor(16);
            touch(list, MotionEvent.ACTION_MOVE, down, from + step * i, y);
        }
        touch(list, MotionEvent.ACTION_UP, down, from + step * 8, y);
        // Lets the swipe handling and its animation finish before the caller reads prefs or
        // holders.
        AppRun.frames(main, 1000);
    }

    /** A long press on the card, then a drag down by the given distance. */
    private void drag(View card, float distance) {
        RecyclerView list = cards();
        float x = list.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, x, y);
        // The finger stays down for 700 ms of frames before moving, so the press becomes a long
        // press that can start the drag.
        AppRun.frames(main, 700);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps. For example, with distance 200 the moves go to y+20, y+40 and so on
            // up to y+200.
            touch(list, MotionEvent.ACTION_MOVE, down, x, y + distance * i / 10);
            AppRun.frames(main, 32);
        }
        touch(list, MotionEvent.ACTION_UP, down, x, y + distance);
        AppRun.frames(main, 1000);
    }

    private void record(String account, String category, String amount, String sign, String date, String time) {
        // Fixes the arguments these tests do not vary at 0 and empty strings. Dates use the
        // day/month/year form built below.
        database.writeMovement(0, account, category, amount, sign, "", date, time, "");
    }

    // the home cards show this month's figures, and tapping a card opens its screen
    @Test
    public void cardsShowTheMonthAndLeadOn() {
        // The activity from this first launch is dropped. start() relaunches after the three rows
        // are written, so the cards are built from them.
        AppRun.startMain();
        record(cash, "Salary", "100", "+", today, "08:00:00");
        record(cash, "Food", "30", "-", today, "09:00:00");
        record(cash, "Rent", "20", "-", today, "10:00:00");
        start();
        assertEquals(BUTTONS, cardOrder()[0]);
        assertEquals(99, cardOrder()[cardOrder().length - 1]);

        // Income 100 is the salary. Expense 50 is Food 30 plus Rent 20, and the balance is 100 -
        // 50 = 50.
        HolderBalanceRemainings balance = card(REMAINING);
        assertEquals(str(R.string.card_balance_remainings_monthly), balance.textTitle.getText().toString());
        assertEquals(func.getMonthName(today) + ", " + func.getYearNumber(today), balance.textSubTitle.getText().toString());
        assertEquals("100.00", balance.textIncome.getText().toString());
        assertEquals("50.00", balance.textExpense.getText().toString());
        assertEquals("50.00", balance.textBalance.getText().toString());
        // The tap opens the date report and leaves its period and month in prefs, where the
        // assertions read them.
        balance.cardView.performClick();
        AppRun.idle();
        assertTrue(screen() instanceof FragmentReportByDate);
        assertEquals(5, AppRun.prefs().getInt("report_date_period", -1));
        assertEquals(func.getMonthNumber(today), AppRun.prefs().getInt("report_date_month_number", -1));

        // Back returns to the home list. Each card is fetched again through card() rather than
        // reusing an earlier holder.
        main.onBackPressed();
        AppRun.idle();
        HolderSummaryByCategory summary = card(SUMMARY);
        // Food, with 30, is in the first row and Rent, with 20, in the second.
        assertEquals("Food", summary.listDescriptions.get(0).getText().toString());
        assertEquals("30.00", summary.listAmounts.get(0).getText().toString());
        assertEquals("Rent", summary.listDescriptions.get(1).getText().toString());
        summary.cardView.performClick();
        AppRun.idle();
        assertTrue(screen() instanceof FragmentReportByCategory);
        assertEquals(4, AppRun.prefs().getInt("report_category_period", -1));

        main.onBackPressed();
        AppRun.idle();
        HolderLastTenRecords last = card(LAST_TEN);
        // Rent was written at 10:00 and comes first. There are only three movements, so the fourth
        // row, at index 3, is hidden.
        assertEquals("Rent", last.listCategories.get(0).getText().toString());
        assertEquals(View.GONE, last.listLayouts.get(3).getVisibility());
        last.cardView.performClick();
        AppRun.idle();
        assertTrue(screen() instanceof FragmentMovementList);
        // Opening the list from this card leaves list_order set to DESC.
        assertEquals("DESC", AppRun.prefs().getString("list_order", ""));

        main.onBackPressed();
        AppRun.idle();
        HolderButtonsAdd02 buttons = card(BUTTONS);
        // The Add Expense button starts ActivityAddRecords and stores pager_index 1.
        buttons.textAddExpense.performClick();
        assertEquals(ActivityAddRecords.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppRun.prefs().getInt("pager_index", -1));
    }

    // the Date button's popup sets the period all cards show
    @Test
    public void periodPopupChangesTheCards() {
        start();
        main.findViewById(R.id.actionButtonDate).performClick();
        // The second popup row stores views_period 1. The balance card then shows the weekly
        // title, and its subtitle becomes the week range and the year.
        pick(popupList(), 1);
        assertEquals(1, AppRun.prefs().getInt("views_period", -1));
        HolderBalanceRemainings balance = card(REMAINING);
        int year = func.getYearNumber(today);
        assertEquals(str(R.string.card_balance_remainings_weekly), balance.textTitle.getText().toString());
        assertEquals(func.getWeekPeriod(func.getWeekNumber(today), year) + ", " + year,
                balance.textSubTitle.getText().toString());
    }

    // swiping a card steps the period back and forth, and the figures follow
    @Test
    public void swipingACardStepsTheMonth() {
        AppRun.startMain();
        int month = func.getMonthNumber(today);
        int year = func.getYearNumber(today);
        // Worked example: in January (month 1) the month before is December, so previousMonth is
        // 12 and previousYear is year - 1.
        int previousMonth = month > 1 ? month - 1 : 12;
        int previousYear = month > 1 ? year : year - 1;
        String previous = "10/" + func.doubleDigit(previousMonth) + "/" + previousYear;
        record(cash, "Salary", "70", "+", previous, "08:00:00");
        // An income in January of the year before keeps that year among the years with data, so a
        // swipe back from January is not stopped.
        record(cash, "Gift", "5", "+", "01/01/" + (year - 1), "08:00:00");
        start();

        // A right swipe steps one month back, stored as views_month_number and views_year. The
        // card then shows the 70 income recorded on the 10th of that month.
        swipe(((HolderBalanceRemainings) card(REMAINING)).itemView, true);
        assertEquals(previousMonth, AppRun.prefs().getInt("views_month_number", -1));
        assertEquals(previousYear, AppRun.prefs().getInt("views_year", -1));
        HolderBalanceRemainings balance = card(REMAINING);
        assertEquals(func.getMonthName(previous) + ", " + previousYear, balance.textSubTitle.getText().toString());
        assertEquals("70.00", balance.textIncome.getText().toString());

        // A left swipe returns to the current month. No rows are written in it, so its income is
        // 0.00.
        swipe(balance.itemView, false);
        assertEquals(month, AppRun.prefs().getInt("views_month_number", -1));
        assertEquals("0.00", ((HolderBalanceRemainings) card(REMAINING)).textIncome.getText().toString());
    }

    // rules: every period stops at the first and last of the years that hold data
    @Test
    public void swipesStopAtTheYearsOfTheData() {
        start();
        // Takes the adapter from FragmentHome's static accessor and feeds swipes straight to
        // onItemSwiped, skipping touch handling.
        AdapterCardViews adapter = FragmentHome.getAdapterCardviews();
        int year = func.getYearNumber(today);
        String[] last = {"31/12/" + year, func.getWeekDate(func.getMaxWeeksOfYear(year), year), "16/12/" + year,
                "01/12/" + year, "31/12/" + year};
        String[] first = {"01/01/" + year, "01/01/" + year, "01/01/" + year, "01/01/" + year, "31/12/" + year};
        // Each count is larger than the number of times its period fits into a year; for example,
        // 370 daily swipes exceed the days of any year. The loop must therefore reach the limit
        // and then stay on it.
        int[] steps = {370, 60, 30, 15, 3};
        for (int period = 0; period <= 4; period++) {
            // commit() writes synchronously, so update() sees the new period.
            AppRun.prefs().edit().putInt("views_period", period).commit();
            adapter.update();
            // Direction 16 moves forward and ends on the year's last period, while 32 moves back
            // and ends on its first, as the asserted end dates show. For period 4 both ends are
            // 31/12 of the year, because only the current year holds data.
            for (int direction : new int[]{16, 32}) {
                String[] end = direction == 16 ? last : first;
                for (int i = 0; i <= steps[period]; i++) {
                    adapter.onItemSwiped(0, direction);
                }
                assertEquals("period " + period, end[period], AppRun.prefs().getString("views_date", ""));
                assertEquals(year, AppRun.prefs().getInt("views_year", -1));
            }
        }
        // The backward pass ran last for every period, so the week and biweek counters are left at
        // 1.
        assertEquals(1, AppRun.prefs().getInt("views_week", -1));
        assertEquals(1, AppRun.prefs().getInt("views_biweek", -1));
    }

    // rule: back from week 1 lands on the last week of the year before (1999 has 53 weeks, 2000 has 54)
    @Test
    public void weekSwipeBackEntersTheLastWeekOfTheYearBefore() {
        AppRun.startMain();
        record(cash, "Gift", "5", "+", "31/12/1999", "08:00:00");
        record(cash, "Gift", "5", "+", "01/01/2000", "08:00:00");
        AppRun.prefs().edit().putInt("views_period", 4).commit();
        start();
        AdapterCardViews adapter = FragmentHome.getAdapterCardviews();
        // Steps the year period back until views_year is no longer above 2000, with at most 100
        // swipes.
        for (int i = 0; i < 100 && AppRun.prefs().getInt("views_year", 0) > 2000; i++) {
            adapter.onItemSwiped(0, 32);
        }
        // Switches to weeks and steps back while the week number is above 1, with at most 60
        // swipes. This lands on week 1 of 2000, dated 01/01/2000.
        AppRun.prefs().edit().putInt("views_period", 1).commit();
        adapter.update();
        for (int i = 0; i < 60 && AppRun.prefs().getInt("views_week", 0) > 1; i++) {
            adapter.onItemSwiped(0, 32);
        }
        assertEquals("01/01/2000", AppRun.prefs().getString("views_date", ""));
        // One more step back crosses into 1999.
        adapter.onItemSwiped(0, 32);
        assertEquals(1999, AppRun.prefs().getInt("views_year", -1));
        assertEquals(53, AppRun.prefs().getInt("views_week", -1));
        assertEquals("26/12/1999", AppRun.prefs().getString("views_date", ""));
    }

    // a long-press drag reorders the cards, and the order is kept; the last empty place stays last
    // (a tall screen, so that no drag reaches the list's edge)
    @Test
    @Config(qualifiers = "h1500dp")
    public void dragReordersTheCards() {
        start();
        assertEquals(BUTTONS, cardOrder()[0]);
        assertEquals(REMAINING, cardOrder()[1]);
        View first = ((HolderButtonsAdd02) card(BUTTONS)).itemView;
        View second = ((HolderBalanceRemainings) card(REMAINING)).itemView;
        // Drags the buttons card down by the span from its own top to the second card's bottom.
        drag(first, second.getBottom() - first.getTop());
        assertEquals(REMAINING, cardOrder()[0]);
        assertEquals(BUTTONS, cardOrder()[1]);

        // A relaunch shows that the new order was stored, not only drawn.
        start();
        assertEquals(REMAINING, cardOrder()[0]);
        assertEquals(BUTTONS, cardOrder()[1]);
        // Index of the place just before the trailing 99 entry.
        int lastIndex = cardOrder().length - 2;
        View lastCard = ((HolderLastTenRecords) card(LAST_TEN)).itemView;
        // Drags the last-ten card to 2 px above the list's bottom edge. It must settle just before
        // the 99 entry.
        drag(lastCard, cards().getHeight() - lastCard.getBottom() - 2);
        assertEquals(LAST_TEN, cardOrder()[lastIndex]);
        assertEquals(99, cardOrder()[lastIndex + 1]);
    }

    // the account card picks which accounts the cards add up: one, all, or several
    @Test
    public void accountPopupChoosesTheAccounts() {
        AppRun.startMain();
        // Cash and the second account, from account_name_02, each get one income dated today.
        String savings = str(R.string.account_name_02);
        record(cash, "Salary", "100", "+", today, "08:00:00");
        record(savings, "Interest", "40", "+", today, "08:00:00");
        start();
        TextView label = main.findViewById(R.id.textCurrentAccount);
        assertEquals(cash, label.getText().toString());

        main.findViewById(R.id.cardCurrentAccount).performClick();
        ListView list = popupList();
        // The popup has five rows, and row 4 is the all-accounts entry.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(str(R.string.account_all), ((ModelAccounts) list.getAdapter().getItem(4)).getAccount());
        pick(list, 4);
        // All accounts is stored as account_selection 3. The label is cut to ten characters plus
        // "...", and income adds both accounts: 100 + 40 = 140.
        assertEquals(3, AppRun.prefs().getInt("account_selection", -1));
        assertEquals("All accoun...", label.getText().toString());
        assertEquals("140.00", ((HolderBalanceRemainings) card(REMAINING)).textIncome.getText().toString());

        main.findViewById(R.id.cardCurrentAccount).performClick();
        // Row 2 picks the savings account alone, stored as selection 1, so income is its 40.
        pick(popupList(), 2);
        assertEquals(1, AppRun.prefs().getInt("account_selection", -1));
        assertEquals(savings, label.getText().toString());
        assertEquals("40.00", ((HolderBalanceRemainings) card(REMAINING)).textIncome.getText().toString());

        // Several: the dialog refuses to close with no account, then keeps the chosen ones.
        main.findViewById(R.id.cardCurrentAccount).performClick();
        pick(popupList(), 3);
        Dialog several = AppRun.latestDialog();
        // The dialog cannot be dismissed by back or by a tap outside it.
        assertFalse(shadowOf(several).isCancelable());
        ListView accounts = several.findViewById(R.id.listView);
        // With savings the current account, this tap leaves no account checked. OK therefore shows
        // the attention message and the dialog stays open.
        pick(accounts, 2);
        AppRun.tap(several, R.id.buttonOk);
        assertEquals(str(R.string.message_attention_37),
                ((TextView) AppRun.latestDialog().findViewById(R.id.textLine1)).getText().toString());
        assertTrue(several.isShowing());
        // Checks Cash and savings again. OK closes the dialog, selection becomes 2, and income is
        // 100 + 40 = 140.
        pick(accounts, 0);
        pick(accounts, 2);
        AppRun.tap(several, R.id.buttonOk);
        assertFalse(several.isShowing());
        assertEquals(2, AppRun.prefs().getInt("account_selection", -1));
        assertEquals("Cash, Savi...", label.getText().toString());
        assertEquals("140.00", ((HolderBalanceRemainings) card(REMAINING)).textIncome.getText().toString());
    }

    // The remaining card takes each account's opening balance at that account's own rate
    @Test
    public void remainingTakesEachOpeningBalanceAtItsRate() {
        AppRun.startMain();
        // Cash opens at 50, and the new Euro account opens at 100 with rate 1.1. With the popup's
        // last row chosen, the remaining figure is 50 + 100 × 1.1 = 160.
        database.update("table_accounts", "initial_balance", "50", "account='" + cash + "'");
        database.writeAccount(0, "Euro", "", 100, "+", "EUR", 1.1, "bank", 0, 0, 0, 0, 1000, true, true, false);
        start();
        main.findViewById(R.id.cardCurrentAccount).performClick();
        ListView list = popupList();
        pick(list, list.getAdapter().getCount() - 1);
        assertEquals("160.00", ((HolderBalanceRemainings) card(REMAINING)).textRemaining.getText().toString());
    }

    // the Config button lists every card with a switch naming it; a switch shows the card, reset restores
    @Test
    public void configChoosesTheCardsShown() {
        start();
        main.findViewById(R.id.actionButtonConfig).performClick();
        Dialog dialog = AppRun.latestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The dialog lists nine cards, whether or not each is shown on the home list.
        assertEquals(9, list.getAdapter().getItemCount());
        int[] ids = {FLOW, LAST_TEN, SUMMARY, PIE};
        int[] names = {R.string.card_flow_recent_days, R.string.card_last_ten_records,
                R.string.card_summary_by_category_monthly, R.string.card_chart_pie_monthly};
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int id = list.getAdapter().getItemViewType(i);
            list.scrollToPosition(i);
            AppRun.frames(main, 100);
            // Each row is scrolled into view and given frames before its holder and switch are
            // read.
            Switch toggle = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.switchTitle);
            for (int k = 0; k < ids.length; k++) {
                if (ids[k] == id) {
                    assertEquals(str(names[k]), toggle.getText().toString());
                }
            }
            // The pie card starts switched off. Turning its switch on makes the card appear once
            // the dialog closes.
            if (id == PIE) {
                assertFalse(toggle.isChecked());
                toggle.performClick();
            }
        }
        AppRun.tap(dialog, R.id.buttonClose);
        HolderChartPie pie = card(PIE);
        assertEquals(str(R.string.card_chart_pie_monthly), pie.textTitle.getText().toString());

        main.findViewById(R.id.actionButtonConfig).performClick();
        // Reset asks for confirmation. After OK, a toast appears and the home list holds neither
        // the pie nor the flow card.
        AppRun.tap(AppRun.latestDialog(), R.id.buttonReset);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertEquals(str(R.string.message_toast_15), ShadowToast.getTextOfLatestToast());
        for (int id : cardOrder()) {
            assertTrue(id != PIE && id != FLOW);
        }
    }
}
