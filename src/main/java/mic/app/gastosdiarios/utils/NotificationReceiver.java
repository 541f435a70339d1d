/*
 * Shows the daily reminder each time the alarm broadcast arrives, then schedules the next one.
 * onReceive first builds and posts the notification through showNotification, which on Android 8
 * and later also creates the notification channel. It then reads the stored reminder time and
 * hands it to AlarmNotification. The two steps are independent: when no NotificationManager is
 * available the notification is skipped, but the alarm is still set again.
 */
package mic.app.gastosdiarios.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityPassword;

/**
 * Receives the daily "NOTIFICATION_ALARM" that AlarmNotification schedules, shows the reminder
 * (a tap opens the app) and arms the alarm again. setExact fires only once, so the next day's
 * alarm is set here at the stored time.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NOTIFICATIONS";
    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id, so each day's reminder replaces the previous one if it is still in the shade,
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive(): " + intent.getAction());

        Function func = new Function(context);
        showNotification(context, func);

        // Default reminder time is 20:30 when none is stored, as in ActivityMain.
        SharedPreferences preferences = func.getSharedPreferences();
        // The time is read on every broadcast, so a time changed in the settings applies from the
        // next alarm on.
        int hour = preferences.getInt("notification_hours", 20);
        int minutes = preferences.getInt("notification_minutes", 30);
        new AlarmNotification(context, false).set(hour, minutes);
    }

    private void showNotification(Context context, Function func) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a notification is not shown without a channel; creating a
            // channel whose id already exists only updates its name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    func.getstr(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, ActivityPassword.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(func.getstr(R.string.app_name))
                .setContentText(func.getstr(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
