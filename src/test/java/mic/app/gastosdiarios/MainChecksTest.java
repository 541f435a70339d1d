/*
 * Checks what ActivityMain does on start and on resume. This covers a rewarded video turning ads
 * off, the floating-button offer, backup recovery, the storage permission request, the forced
 * choice of a main currency, the licence check and the home-screen widget refresh. start() sets
 * the launch prefs, lets the launcher route, and builds the main activity from the intent it
 * started, keeping the controller so a test can pause and resume it. Calling start() again
 * replaces main and controller, so a test can change the database or prefs and watch a fresh
 * launch react. events() counts the analytics hits sent through the app's tracker.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.analytics.AnalyticsGoogle;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.widgets.WidgetProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainChecksTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private Function func;

    @Before
    public void setUp() {
        // Runs background tasks at once, so their results are in place before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        func = new Function(AppRun.context());
    }

    private ActivityMain start() {
        // Skips the intro and the table update, so the launcher's next intent targets the main
        // activity.
        AppRun.prefs().edit().putBoolean("first_open", false).putBoolean("update_tables_3", true).commit();
        Intent next = shadowOf(AppRun.launch()).getNextStartedActivity();
        // setup() drives the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(ActivityMain.class, next).setup();
        AppRun.idle();
        main = controller.get();
        return main;
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** How many analytics events with this action and category were sent. */
    private int events(String action, String category) {
        int count = 0;
        for (Map<String, String> hit : ((AnalyticsGoogle) AppRun.context()).getDefaultTracker().getSentHits()) {
            // &ea and &ec hold a hit's event action and event category.
            if (action.equals(hit.get("&ea")) && category.equals(hit.get("&ec"))) {
                count++;
            }
        }
        return count;
    }

    private void watchVideo(boolean toTheEnd) {
        main.findViewById(R.id.textRewardedVideo).performClick();
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        // Ends the rewarded video, either watched to the end or closed early.
        MobileAds.getRewardedVideoAdInstance(main).finishVideo(toTheEnd);
        AppRun.idle();
    }

    // ads: no banner without a served ad; a watched video gives an hour without ads, then they return
    @Test
    public void rewardedVideoTurnsAdsOffForAnHour() {
        start();
        TextView entry = main.findViewById(R.id.textRewardedVideo);
        // No ad is served in the test, so the banner stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layoutBanner).getVisibility());
        assertTrue(entry.isEnabled());

        watchVideo(true);
        assertEquals(AppRun.context().getString(R.string.rewarded_seen), text(AppRun.latestDialog(), R.id.textLine1));
        assertFalse(AppRun.prefs().getBoolean("show_ads", true));
        // The start time was saved within the last 5 s, and the hour is counted from it.
        assertTrue(System.currentTimeMillis() - AppRun.prefs().getLong("turn_off_ads_time", 0) < 5000);
        // The countdown starts from a full hour, then runs down.
        String noAds = AppRun.context().getString(R.string.rewarded_no_ads);
        assertFalse(entry.isEnabled());
        assertTrue(entry.getText().toString(), entry.getText().toString().startsWith(noAds + " 60:0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s of looper time, the label reads 59:58, which is 3600 s minus 2.
        assertEquals(noAds + " 59:58", entry.getText().toString());

        // A full hour later the period is over: ads are back on and the entry is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        assertTrue(AppRun.prefs().getBoolean("show_ads", false));
        assertTrue(entry.isEnabled());

        // A later video closed early earns nothing.
        watchVideo(false);
        assertEquals(AppRun.context().getString(R.string.rewarded_not_seen), text(AppRun.latestDialog(), R.id.textLine1));
        assertTrue(AppRun.prefs().getBoolean("show_ads", false));

        // The next launch resumes a period still running.
        AppRun.prefs().edit().putBoolean("show_ads", false)
                .putLong("turn_off_ads_time", System.currentTimeMillis() - 600000L).commit();
        start();
        assertFalse(main.findViewById(R.id.textRewardedVideo).isEnabled());
        assertFalse(AppRun.prefs().getBoolean("show_ads", true));
    }

    // with no add buttons and no floating button, the app offers to turn the button on
    @Test
    public void offersTheFloatingButton() {
        start();
        // Hides card 7, the buttons card whose id HomeCardsTest names BUTTONS, and turns the
        // floating button off. The relaunch finds neither, so it shows the offer.
        new Database(main).setCardviewVisibility(7, false);
        AppRun.prefs().edit().putInt("floating_button", 0).commit();
        start();
        Dialog dialog = AppRun.latestDialog();
        assertEquals(AppRun.context().getString(R.string.message_information_10), text(dialog, R.id.textBody));
        AppRun.tap(dialog, R.id.buttonOk);
        // OK stores floating_button 1 and shows the static button straight away.
        assertEquals(1, AppRun.prefs().getInt("floating_button", 0));
        assertEquals(View.VISIBLE, ActivityMain.floatingActionButton.getVisibility());
    }

    // recover data: an empty app with a backup on the device offers it and restores it
    @Test
    public void recoversTheNewestBackup() throws Exception {
        start();
        Database database = new Database(main);
        String cash = AppRun.context().getString(R.string.cash);
        database.writeMovement(0, cash, "Food", "25.5", "-", "lunch", func.getDate(), "12:00:00", "");
        File folder = new File(Environment.getExternalStorageDirectory(), AppRun.context().getString(R.string.app_folder));
        folder.mkdirs();
        // Copies the live database file into the app folder as a backup, then empties
        // table_movements so the next launch finds no movements.
        Files.copy(main.getDatabasePath("database").toPath(), new File(folder, "database-2026-01-02.sqlite").toPath());
        database.getSQLiteDatabase().delete("table_movements", null, null);

        start();
        Dialog offer = AppRun.latestDialog();
        ((CheckBox) offer.findViewById(R.id.checkDontShow)).setChecked(true);
        // Ticking the box saves show_recover_data as false at once, before any button is pressed.
        assertFalse(AppRun.prefs().getBoolean("show_recover_data", true));
        AppRun.tap(offer, R.id.buttonOk);
        // The second OK confirms the restore. An information dialog follows and
        // ActivityUpdateTables is started.
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertEquals(AppRun.context().getString(R.string.message_information_02), text(AppRun.latestDialog(), R.id.textLine1));
        assertEquals(ActivityUpdateTables.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The 25.5 expense is back, so the restored rows came from the copied file.
        assertEquals(25.5, new Database(main).getSum("-", "year=" + func.getYearNumber(func.getDate())), 0.001);
    }

    // storage permission from the sixth launch: denied explains and opens the app's settings
    @Test
    public void asksForStoragePermission() {
        // The stored count 5 becomes 6 on this launch, and this launch asks for the storage
        // permission.
        AppRun.prefs().edit().putInt("open_times", 5).commit();
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(6, AppRun.prefs().getInt("open_times", 0));

        main.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = AppRun.latestDialog();
        // The "don't show" box is hidden on this explanation.
        assertEquals(View.GONE, dialog.findViewById(R.id.checkDontShow).getVisibility());
        AppRun.tap(dialog, R.id.buttonResolve);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // Resolve opens the system app-details settings for this package.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // A later grant gives a toast.
        main.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AppRun.context().getString(R.string.message_toast_12), ShadowToast.getTextOfLatestToast());
    }

    // an empty main currency must be chosen before going on; the placeholder is refused
    @Test
    public void emptyCurrencyMustBeChosen() {
        start();
        Database database = new Database(main);
        // No currency is selected and the cash account's ISO code is empty, so the next start must
        // ask for one.
        database.unSelectAllCurrencies();
        String cash = AppRun.context().getString(R.string.cash);
        database.update("table_accounts", "iso_code", "", "account='" + cash + "'");
        start();
        // The empty case is reported once to analytics.
        assertEquals(1, events("currency", "EMPTY"));
        Dialog dialog = AppRun.latestDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        // OK before choosing shows currency_message, and the dialog stays open.
        AppRun.tap(dialog, R.id.buttonOk);
        assertEquals(AppRun.context().getString(R.string.currency_message), text(AppRun.latestDialog(), R.id.textLine1));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.spinnerCurrency).performClick();
        ListView list = AppRun.latestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Picks the row whose ISO code is EUR.
            if (((ModelCurrency) list.getAdapter().getItem(i)).getIsoCode().equals("EUR")) {
                list.getOnItemClickListener().onItemClick(list, null, i, i);
            }
        }
        AppRun.tap(dialog, R.id.buttonOk);
        assertFalse(dialog.isShowing());
        // The choice is saved both as the main currency and on the cash account.
        assertEquals("EUR", database.getISOCode());
        assertEquals("EUR", database.getISOCodeFromAccount(cash));
        assertEquals(AppRun.context().getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
    }

    // licence: free without the licence app, a too-old one is refused with a warning, 1.5.10 is PRO
    @Test
    public void licenceDecidesPro() {
        start();
        // With no licence app installed, the user is free, one free_user event is sent, and the
        // PRO notice is not turned off.
        assertFalse(func.isPRO());
        assertEquals(1, events("free_user", "license"));
        assertNotEquals("no", AppRun.prefs().getString("show_about_pro", ""));

        AppRun.installLicence("1.5.9");
        // Pause and resume run the licence check again.
        controller.pause().resume();
        assertEquals(AppRun.context().getString(R.string.message_attention_34), ShadowToast.getTextOfLatestToast());
        assertFalse(func.isPRO());
        // A too-old licence also sets show_about_pro to no, next to the warning toast.
        assertEquals("no", AppRun.prefs().getString("show_about_pro", ""));

        // 1.5.10 is accepted while 1.5.9 is refused. That holds only if version parts are compared
        // as numbers, since as plain strings "1.5.10" sorts before "1.5.9".
        AppRun.installLicence("1.5.10");
        controller.pause().resume();
        assertTrue(func.isPRO());
        assertEquals(1, events("pro_user", "license"));
        // A further resume sends no second pro_user event, and free_user stays at its single
        // count.
        controller.pause().resume();
        assertEquals(1, events("pro_user", "license"));
        assertEquals(1, events("free_user", "license"));
    }

    // home-screen widgets show the month's figures again when the app comes back
    @Test
    public void resumeRefreshesTheWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppRun.context()));
        // Registers a month widget with Robolectric's widget manager before launch, so the app
        // finds it to update.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_month);
        start();
        new Database(main).writeMovement(0, AppRun.context().getString(R.string.cash), "Salary", "40", "+", "",
                func.getDate(), "09:00:00", "");
        // Resume redraws the widget. With one income of 40 and no expense, income and balance both
        // read 40.00.
        controller.pause().resume();
        View widget = widgets.getViewFor(id);
        assertEquals("40.00", ((TextView) widget.findViewById(R.id.textWidgetIncomes)).getText().toString());
        assertEquals("40.00", ((TextView) widget.findViewById(R.id.textWidgetBalance)).getText().toString());
    }
}
