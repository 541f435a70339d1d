package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executor;

import mic.app.gastosdiarios.activities.ActivityMain;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app started as a user starts it, the drawer, dialogs, and the licence
 * package that only a test's own call installs.
 */
public final class AppRun {

    private AppRun() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Runs what is posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's posts that fall due within the given time, as the clock goes on. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the given time pass frame by frame (16 ms), drawing the activity's window at each one as
     * the screen does, so views that slide or settle while drawn (drawers, swiped rows) move.
     */
    public static void frames(Activity activity, long millis) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (long time = 0; time < millis; time += 16) {
            idleFor(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** From now on an AsyncTask's background work runs at once, where it is started; its result on idle(). */
    public static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Lays the view out again in its place, as the next frame would after its contents changed. */
    public static void relayout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Taps the row at the position of the list with the given id in the dialog shown last. */
    public static void pick(int listId, int position) {
        ListView list = latestDialog().findViewById(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    /** Installs the licence package (PRO), as a user who bought it has it on the device. */
    public static void installLicence(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "mic.app.gastosdiarios_licencia";
        info.versionName = versionName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** Starts the launcher activity from the launch intent and follows it to the activity it starts. */
    public static Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity launcher = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle();
        return launcher;
    }

    /** A returning user's start: past the intro, tables up to date; ends on the main screen. */
    public static ActivityMain startMain() {
        prefs().edit().putBoolean("first_open", false).putBoolean("update_tables_3", true).commit();
        Activity launcher = launch();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idle();
        return main;
    }

    /** Taps a row of the drawer's menu. */
    public static void drawer(ActivityMain main, int position) {
        ListView list = main.findViewById(R.id.listSliderMenu);
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        idle();
    }

    /** Builds and starts the activity that the given one started last. */
    public static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle();
        return activity;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view with the given id in the dialog shown last. */
    public static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
