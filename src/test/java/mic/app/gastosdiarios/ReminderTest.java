/*
 * Robolectric tests that start the app through AppRun and inspect the shadowed AlarmManager and
 * NotificationManager. setUp keeps the alarm shadow, which each test reads after AppRun.startMain.
 * next() turns the earliest scheduled trigger into "hour:minute" text. The first test fires the
 * pending intent by hand, then checks that the notification is shown and that exactly one alarm is
 * still scheduled.
 */
package mic.app.gastosdiarios;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.utils.NotificationReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder: armed at each start, shown when it fires, then armed for the next day. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        AppRun.runAsyncTasksInline();
        // The shadow is taken once per test and stays live, so later reads see every alarm
        // scheduled after this point.
        alarms = shadowOf((AlarmManager) AppRun.context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Hour and minute at which the next alarm goes off. */
    private String next() {
        Calendar at = Calendar.getInstance();
        // triggerAtTime is in epoch milliseconds. Calendar reads it in the default time zone, so
        // the hour matches the local hour that was stored in the preferences.
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        // The alarm must lie in the future. A reminder hour that has already passed today must
        // therefore be armed for a later day.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        // Minutes are not zero-padded, so 7:05 would read "7:5"; the stored 7 and 45 read "7:45".
        return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
    }

    // set, change and switch off the daily reminder
    @Test
    public void theReminderIsArmedShownAndArmedAgain() throws Exception {
        // commit() writes synchronously, so the hour and minute are stored before startMain reads
        // them.
        AppRun.prefs().edit().putInt("notification_hours", 7).putInt("notification_minutes", 45).commit();
        AppRun.startMain();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("7:45", next());
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // send() fires the PendingIntent as if the alarm had gone off. idle() then lets the
        // broadcast reach NotificationReceiver.
        alarms.peekNextScheduledAlarm().operation.send();
        AppRun.idle();
        NotificationManager manager = (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(AppRun.context().getString(R.string.notification_text),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The count is still one after firing, so arming for the next day replaced the alarm
        // rather than adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("7:45", next());

        // Opening the app again keeps the reminder.
        AppRun.startMain();
        // A second start must not add a duplicate alarm; the count stays one and the time stays
        // 7:45.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("7:45", next());
    }

    // A reminder switched off is not armed at start
    @Test
    public void aReminderSwitchedOffStaysOff() {
        AppRun.prefs().edit().putBoolean("notifications_enabled", false).commit();
        AppRun.startMain();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
