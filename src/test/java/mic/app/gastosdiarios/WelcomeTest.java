/*
 * Exercises the three-page intro that the launcher opens on a first run. It covers paging with the
 * arrow and with back, choosing the default currency from a list dialog, and the start button.
 * After a short delay, that button schedules the daily reminder and opens the main screen. setUp
 * follows the launcher into ActivityWelcome with background tasks run inline, and keeps the
 * ViewPager so tests can read the current page.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityWelcome;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private ActivityWelcome welcome;
    private ViewPager pager;

    @Before
    public void setUp() {
        // Background tasks run as soon as they are submitted, so their database writes have
        // happened before any assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        welcome = (ActivityWelcome) AppRun.followStarted(AppRun.launch());
        pager = welcome.findViewById(R.id.viewPager);
    }

    private void next() {
        welcome.findViewById(R.id.imageContinue).performClick();
        AppRun.idle();
    }

    private int points() {
        // Gives the resource id the page-dots image was created from, which tells which page the
        // indicator shows.
        return shadowOf(((ImageView) welcome.findViewById(R.id.imagePoints)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the currency list of the first page and picks the row with the ISO code. */
    private void pickCurrency(String iso) {
        welcome.findViewById(R.id.spinnerCurrency).performClick();
        AppRun.idle();
        Dialog dialog = AppRun.latestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // Taps every row whose ISO code matches; if no row matched, the dialog stays open and the
        // check below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ModelCurrency) list.getAdapter().getItem(i)).getIsoCode().equals(iso)) {
                list.getOnItemClickListener().onItemClick(list, null, i, i);
            }
        }
        AppRun.idle();
        assertFalse(dialog.isShowing());
    }

    // page through the intro: the arrow moves on and is hidden on the last page, back goes back
    @Test
    public void arrowAndBackPageThroughTheIntro() {
        assertEquals(0, pager.getCurrentItem());
        next();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.points_02, points());
        next();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.points_03, points());
        assertEquals(View.GONE, welcome.findViewById(R.id.imageContinue).getVisibility());

        welcome.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.imageContinue).getVisibility());
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }

    // choose the default currency: it stays chosen through paging, and the accounts take it
    @Test
    public void chosenCurrencyBecomesTheDefault() {
        Database database = new Database(welcome);
        // The default is USD, and a pick writes the new code to the database at once, not only at
        // the end of the intro.
        assertEquals("USD", database.getISOCode());
        pickCurrency("ZAR");
        assertEquals("ZAR", ((TextView) welcome.findViewById(R.id.spinnerCurrency)).getText().toString());
        assertEquals("ZAR", database.getISOCode());

        // To the last page and back: the first page is made again and must keep the choice.
        next();
        next();
        welcome.onBackPressed();
        welcome.onBackPressed();
        AppRun.idle();
        assertEquals("ZAR", ((TextView) welcome.findViewById(R.id.spinnerCurrency)).getText().toString());
        assertEquals("ZAR", database.getISOCode());

        // The list marks the current choice only.
        welcome.findViewById(R.id.spinnerCurrency).performClick();
        ListView list = AppRun.latestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ModelCurrency row = (ModelCurrency) list.getAdapter().getItem(i);
            // The ISO code is the failure message, so a wrongly marked row names itself.
            assertEquals(row.getIsoCode(), row.getIsoCode().equals("ZAR"), row.isSelected());
        }
        AppRun.latestDialog().dismiss();

        next();
        next();
        welcome.findViewById(R.id.imageButton).performClick();
        // Moves the main looper's clock ahead one second, so the start button's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.followStarted(welcome);
        // The cash account created at the end of the intro takes the chosen currency.
        assertEquals("ZAR", database.getISOCodeFromAccount(AppRun.context().getString(R.string.cash)));
    }

    // finish the intro: the start button sets the daily reminder and opens the main screen
    @Test
    public void startButtonSetsTheReminderAndOpensMain() {
        next();
        next();
        welcome.findViewById(R.id.imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) welcome.getSystemService(Activity.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The reminder is scheduled for 20:30 without the user choosing a time.
        assertEquals(20, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(java.util.Calendar.MINUTE));

        // The main screen's start keeps the reminder (launch after launch).
        Activity main = AppRun.followStarted(welcome);
        assertTrue(main instanceof ActivityMain);
        // Starting the main screen, and then a second launch, must both leave the alarm scheduled.
        assertNotNull(alarms.getNextScheduledAlarm());
        AppRun.followStarted(AppRun.launch());
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    // leave the intro during the start button's delay: no crash, and the main screen isn't opened
    @Test
    public void leavingDuringTheStartDelayOpensNothing() {
        ActivityController<ActivityWelcome> controller = Robolectric.buildActivity(ActivityWelcome.class).setup();
        ActivityWelcome left = controller.get();
        ((ViewPager) left.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        AppRun.idle();
        left.findViewById(R.id.imageButton).performClick();
        // The activity is destroyed before the delay ends; after the clock moves on, nothing may
        // be started.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(left).getNextStartedActivity());
    }
}
