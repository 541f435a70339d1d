/*
 * Schedules, cancels and checks one daily reminder broadcast to NotificationReceiver. set works
 * out the next time the given hour and minute occurs, arms the alarm, then confirms it in the log
 * and optionally in a toast. set, cancel and isSetAlarm all build the same PendingIntent from
 * getIntent with request code 0, so cancel and isSetAlarm find the alarm that set created. save
 * only writes the chosen time and on/off flag to shared preferences and schedules nothing.
 */
package mic.app.gastosdiarios.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios.R;

/// set notifications on every day at a given hour
public class AlarmNotification {

	private static final String TAG = "NOTIFICATIONS";

	private Context context;
	private Function func;
	private AlarmManager alarmManager;
	/**
	 * When false, confirmAlarm still logs the confirmation but shows no toast.
	 */
	private boolean isConfirmationVisible;

	public AlarmNotification(Context context, boolean isConfirmationVisible) {
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.context = context;
		this.func = new Function(context);
		this.isConfirmationVisible = isConfirmationVisible;
	}
	
	/**
	 * Calendar.MONTH is zero-based, so the month gets one added; March (2) is printed as 03 after
	 * doubleDigit.
	 */
	private String calendarToString(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		return func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + String.valueOf(year);
	}

	private void confirmAlarm(Calendar calendar, String word) {
		// Checks again through isSetAlarm that the PendingIntent exists before reporting the alarm
		// as enabled.
		if (isSetAlarm()) {
			String sentence = func.getstr(R.string.notifications_enabled) + "\n" +
					word + " " + calendarToString(calendar) + "\n" +
					func.doubleDigit(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
					func.doubleDigit(calendar.get(Calendar.MINUTE)) + " " + func.getstr(R.string.hrs);
			if (isConfirmationVisible) Toast.makeText(context, sentence, Toast.LENGTH_LONG).show();
			Log.i(TAG, sentence);
		} else {
			Log.i(TAG, "Alarm is not active!");
		}
	}

	/**
	 * Takes off whole days, then hours, then minutes, each time subtracting what was counted. For
	 * example, 90061000 ms gives 1 Days 1 Hours 1 Minutes 1 Seconds.
	 */
	private String getDuration(long time) {
		if (time < 0) throw new IllegalArgumentException("Duration must be greater than zero!");

		long days = TimeUnit.MILLISECONDS.toDays(time);
		time -= TimeUnit.DAYS.toMillis(days);
		long hours = TimeUnit.MILLISECONDS.toHours(time);
		time -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
		time -= TimeUnit.MINUTES.toMillis(minutes);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
		return(String.valueOf(days) + " Days " + hours + " Hours " + minutes + " Minutes " + seconds + " Seconds");
	}

	/**
	 * The same target class and action on every call let PendingIntent lookups with request code 0
	 * match one another.
	 */
	private Intent getIntent() {
		Intent intent = new Intent(this.context, NotificationReceiver.class);
		intent.setAction("NOTIFICATION_ALARM");
		return intent;
	}

	/**
	 * now and calendar are epoch milliseconds, so their durations count from the epoch. alarm is
	 * the delay until firing, and set keeps it positive so getDuration does not throw.
	 */
	private void messageLog(long now, long calendar) {
		long alarm = calendar - now;
		Log.i(TAG, "now: " + now + " = " + getDuration(now));
		Log.i(TAG, "calendar: " + calendar + " = " + getDuration(calendar));
		Log.i(TAG, "alarm: " + alarm + " = " + getDuration(alarm));
	}
	
	public void cancel() {
		// FLAG_NO_CREATE returns null instead of creating an intent when none exists. Cancelling
		// the PendingIntent itself, as well as the alarm, makes isSetAlarm report false
		// afterwards.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, getIntent(), PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public boolean isSetAlarm() {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, getIntent(), PendingIntent.FLAG_NO_CREATE);
		return pendingIntent != null;
	}
	
	/**
	 * apply() writes asynchronously; these keys hold the chosen time and whether notifications are
	 * on.
	 */
	public void save(int hour, int minutes, boolean on) {
		SharedPreferences.Editor editor = func.getSharedPreferences().edit();
		editor.putInt("notification_hours", hour);
		editor.putInt("notification_minutes", minutes);
		editor.putBoolean("notifications_enabled", on);
		editor.apply();
	}
	
	public void set(int hour, int minutes) {
		Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		long alarm = calendar.getTimeInMillis();
		String day = func.getstr(R.string.today);
		// A time that has already come today is scheduled for the same hour tomorrow. That includes
		// the alarm's own second, when NotificationReceiver re-arms it (then alarm equals now).
		if (alarm <= now) {
			// Adding a day to DAY_OF_YEAR rolls over into the next month or year as needed.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			day = func.getstr(R.string.tomorrow);
			alarm = calendar.getTimeInMillis();
		}
		messageLog(now, alarm);
		// FLAG_UPDATE_CURRENT reuses the one matching PendingIntent, so calling set again replaces
		// the earlier alarm rather than adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// setExact fires only once; the existing comment above notes that NotificationReceiver
			// re-arms it through set. Older versions use setRepeating with a one-day interval
			// instead.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm, pendingIntent);
		} else {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarm, AlarmManager.INTERVAL_DAY, pendingIntent);
		}
		confirmAlarm(calendar, day);
	}
}
