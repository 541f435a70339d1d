/*
 * Hosts the app's main screen: it sets up the database, toolbar, navigation drawer, floating
 * action menu and ad views, then swaps one fragment at a time into the frame container. Drawer
 * clicks, card clicks and back presses all go through displayFragment, which hides every toolbar
 * button, shows the ones the chosen screen uses and decides whether the floating button appears.
 * Ad state is kept in SharedPreferences so that it lasts across launches: "show_ads" with
 * "turn_off_ads_time" time a one-hour ad-free period after a watched rewarded video, and
 * "interstitial_counter" with "interstitial_show" limit full-screen ads. onCreate builds the views
 * in a fixed order, and a background task finishes start-up and then opens the follow-up dialogs.
 */
package mic.app.gastosdiarios.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.adapters.AdapterDrawer;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.billing.CheckPurchasedIcons;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FrequentRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.widgets.WidgetHandler;

/**
 * Implements the callbacks that the card adapter and the movement list and settings fragments use
 * to ask this activity to switch screens, change the toolbar, rebuild the floating button or apply
 * a theme.
 */
public class ActivityMain extends AppCompatActivity implements
        AdapterCardViews.InterfaceChangeFragment,
        FragmentMovementList.InterfaceUpdateToolbar,
        FragmentSettings.InterfaceSetFloatingButton,
        FragmentSettings.InterfaceUpdateTheme {

    /**
     * Log tag for general start-up and state messages.
     */
    private final static String TAG = "INFORMATION";

    /**
     * Request code for the storage permission request; onRequestPermissionsResult handles only
     * this code and passes any other to the superclass.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;
    /**
     * Format value passed to fileManager.restoreDatabase when the recover-data dialog restores a
     * backup.
     */
    private static final int BACKUP_OLD_VERSION = 3;
    /**
     * With the counter reset to 0 on every onCreate, a value of 1 allows at most one interstitial
     * per launch.
     */
    private static final int INTERSTITIAL_MAX = 1;
    /**
     * Length of the ad-free period in seconds (one hour), used both when a reward is granted and
     * when a later launch works out the time left.
     */
    private static final int SECONDS_NO_ADS = 3600;
    /**
     * Drawer positions: each constant equals the index of its entry in listModelDrawer, and
     * displayFragment ignores the header and the two separator lines.
     */
    private static final int DRAWER_HEADER = 0;
    private static final int FRAGMENT_HOME = 1;
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_AGENDA = 3;
    private static final int FRAGMENT_ACCOUNTS = 4;
    private static final int FRAGMENT_BUDGETS = 5;
    private static final int DRAWER_LINE_01 = 6;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;
    private static final int FRAGMENT_TRENDS = 9;
    private static final int DRAWER_LINE_02 = 10;
    private static final int FRAGMENT_ICON_STORE = 11;
    private static final int FRAGMENT_FREQUENT_RECORDS = 12;
    private static final int FRAGMENT_PROJECTIONS = 13;
    private static final int FRAGMENT_SETTINGS = 14;

    /**
     * Log tag for every ad-related message, so these can be filtered apart from TAG.
     */
    private static final String ADS = "ADMOB_TEST";

    /**
     * Toolbar views are public static so that code holding no reference to this activity can reach
     * them; setToolbar assigns them again each time it runs.
     */
    public static Toolbar toolbar;
    public static TextView spinnerCategories;
    private TextView textTitle;
    private TextView textRewardedVideo;
    private TextView textFilter;

    public static EditText editSearch;
    public static ImageView imageCancelSearch;
    public static ImageView imageCancelFilter;

    private Button actionButtonIGetIt;
    public static ImageButton actionButtonAdd;
    public static ImageButton actionButtonDate;
    public static ImageButton actionButtonConfig;
    public static ImageButton actionButtonAddCategories;
    public static ImageButton actionButtonSave;
    public static ImageButton actionButtonScheduled;
    public static ImageButton actionButtonTransfer;
    public static ImageButton actionButtonSearch;
    public static ImageButton actionButtonShare;
    public static ImageButton actionButtonAccount;
    public static ImageButton actionButtonMenu;

    private RelativeLayout layoutCategories;
    private RelativeLayout layoutSearch;
    private RelativeLayout layoutDrawer;
    private LinearLayout layoutBanner;
    private LinearLayout layoutLandScape;

    /**
     * The main floating button and its radial menu with three sub-buttons; setFloatingButton
     * rebuilds all four.
     */
    public static FloatingActionButton floatingActionButton;
    public static FloatingActionMenu actionMenu;
    public static SubActionButton buttonTransfer;
    public static SubActionButton buttonAddExpense;
    public static SubActionButton buttonAddIncome;

    private ListView listDrawer;
    private AdView bannerAd;

    private RewardedVideoAd rewardedVideoAd;
    private CustomDialog dialog;
    private InterstitialAd interstitialAd;

    private Database database;
    private FileManager fileManager;
    private SharedPreferences preferences;
    private SetAnalytics analytics;
    /**
     * Shared helpers, replaced with new instances on every onCreate.
     */
    public static IconFactory iconFactory;
    public static Function func;
    private Theme appTheme;
    private Context context;

    /**
     * Drawer position of the screen now shown; only setChecked writes it, and it stays 0 until the
     * first displayFragment call.
     */
    private int currentFragment;
    /**
     * Set by onRewarded and read and cleared when the video closes, so only a fully earned reward
     * turns ads off.
     */
    private boolean isRewarded = false;
    /**
     * True only while Home, Movement list or Agenda is shown; showFloatingButton and onResume use
     * it to keep the floating button off the other screens.
     */
    private boolean isFragmentForFAB = true;
    /**
     * Seconds left in the ad-free countdown, written on each timer tick.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;

    private ArrayList<ModelDrawer> listModelDrawer;
    private AdapterDrawer adapterDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private boolean isTablet;
    private boolean isLandscape;
    /**
     * Arms the exit: a second back press on Home within two seconds closes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /*
     *      ***************** Events, listeners  section *****************
     */
    @Override
    public void changeFragment(int position) {
        // Card clicks take the same route as drawer clicks, so skipped positions and button
        // visibility are handled the same way.
        displayFragment(position);
    }

    @Override
    public void onBackPressed() {
        // The drawer is closed on every back press, whichever branch follows.
        drawerLayout.closeDrawer(layoutDrawer);

        // Leaving the movement list while its search or filter mode is on must first put the
        // toolbar back and clear those static modes; otherwise the next screen would start with a
        // locked drawer and a hidden title.
        if (currentFragment == FRAGMENT_MOVEMENT_LIST &&
                (FragmentMovementList.isSearchModeEnable() || FragmentMovementList.isFilterModeEnable())) {
            restoreToolbar();
        }

        // From any screen other than Home, back returns to Home instead of leaving the activity.
        if (currentFragment != FRAGMENT_HOME) {
            displayFragment(FRAGMENT_HOME);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                // The database is closed only on this real exit path.
                database.closeDatabase();
            } else {
                this.doubleBackToExitPressedOnce = true;

                // Closes the radial menu so it is not left open under the exit toast.
                if (actionMenu.isOpen()) {
                    actionMenu.close(true);
                }

                func.toast(R.string.message_toast_10);

                // Clears the exit flag after 2000 ms, so the two presses must fall inside that
                // window.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Keeps the drawer toggle icon in step with the new configuration.
        drawerToggle.onConfigurationChanged(config);

        // isTablet only ever becomes true here; it is never reset to false.
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTablet = true;
        }

        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // On tablets the layout is inflated again and every view reference is rebuilt, then the
        // current screen is shown again; the floating menu must exist before displayFragment reads
        // actionMenu, and the toolbar before setListDrawer binds the drawer toggle to it. Phones
        // keep their existing views.
        if (isTablet) {
            setContentView(R.layout.activity_main);

            setFloatingButton();
            setToolbar();
            setListDrawer();
            setBanner();

            displayFragment(currentFragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        // func comes first because the preferences, the tablet flags and most later steps are read
        // through it.
        func = new Function(context);
        preferences = func.getSharedPreferences();    // SharedPreferences
        fileManager = new FileManager(context, this);
        appTheme = new Theme(this, findViewById(android.R.id.content));
        dialog = new CustomDialog(this, this);
        isTablet = func.isTablet();
        isLandscape = func.isTabletLandscape();
        // analytics must exist before checkLicenseOnDevice, which sends tracker events through it.
        analytics = new SetAnalytics(this, this, getClass().getSimpleName());
        iconFactory = new IconFactory(context);

        // Seeds the week, month and year preferences once, before any screen reads them.
        updateNumericPreferences();
        // The database is opened before confirmWayToAddRecords and the background Initialize task,
        // which both query it.
        openDatabase();

        // The licence check runs before the drawer, banner and rewarded video are set up, since
        // each of them branches on func.isPRO().
        checkLicenseOnDevice();
        // setFloatingButton must come before displayFragment, which reads actionMenu, and
        // setToolbar before setListDrawer, whose drawer toggle is bound to the toolbar.
        setFloatingButton();
        setToolbar();
        setListDrawer();
        setBanner();
        setRewardedVideo();

        // Interstitial counters start at zero on each launch, so INTERSTITIAL_MAX is a per-launch
        // limit.
        resetAdsCounters();
        // Must follow setListDrawer and setBanner: if an ad-free period is still running,
        // startTimer writes to textRewardedVideo and hides layoutBanner.
        reviewConditionAds();

        // Home is shown first; its showInterstitial call finds interstitialAd still null, so no
        // full-screen ad appears on start-up.
        displayFragment(FRAGMENT_HOME);

        // Background start-up work; its onPostExecute later opens the recover-data, permission and
        // currency steps on the UI thread.
        new Initialize().execute();
        new CheckPurchasedIcons(this);

        confirmWayToAddRecords();
        fileManager.createAutomaticBackup();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its ticks no longer update textRewardedVideo after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger icon with the drawer state restored after onCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        dialogPermissions();
                    } else {
                        func.toast(R.string.message_toast_12);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    dialogPermissions();
                    e.printStackTrace();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The licence is checked again on every resume, not only at creation, and the "is_pro"
        // preference is rewritten each time.
        checkLicenseOnDevice();

        // Home-screen widgets are refreshed only when at least one is active.
        WidgetHandler widget = new WidgetHandler(this, this);
        if (widget.isActiveAnyWidget()) {
            widget.getValues();
            widget.update();
        }

        if (currentFragment == FRAGMENT_HOME) {
            setToolbarTitle(R.string.title_home);
        }

        // Shows the floating button only on screens that use it and only while its menu is closed.
        if (isFragmentForFAB && !actionMenu.isOpen()) {
            showFloatingButton();
        }

        // A one-shot flag: it is cleared before the drawer tour starts, so the tour runs once each
        // time the flag is set.
        boolean startToolShowDrawer = preferences.getBoolean("tour_show_drawer", false);
        if (startToolShowDrawer) {
            preferences.edit().putBoolean("tour_show_drawer", false).apply();
            startToolShowDrawer();
        }

        // bannerAd is null when no banner was created (PRO user or add-expense tour); if the user
        // became PRO after creation, the banner is only hidden, not destroyed.
        if (bannerAd != null) {
            bannerAd.resume();

            if (func.isPRO()) {
                layoutBanner.setVisibility(View.GONE);
            }
        }

        // Sends the theme colour to analytics at most once ever.
        setApplicationColor();
    }

    /*
     *      ***************** Private methods section *****************
     */
    private void openDatabase() {
        Log.i(TAG, "openDatabase()");

        database = new Database(context);

        // These schema checks run on every launch, before any of the emptiness checks below.
        database.verifyColumns();

        database.verifyDeleteOldTables();

        database.verifyBudgets();

        // if no exist categories and accounts create it
        if (database.isEmpty("table_categories")) {
            database.createCategories(func.getstr(R.string.cash));
            database.createAccounts(true);
            database.createBudgets();

            func.toast(R.string.message_toast_03);
            preferences.edit().putBoolean("show_update_fragment", false).apply();
            preferences.edit().putInt("floating_button", 1).apply();
            preferences.edit().putString("verify_accounts", "si").apply();
            preferences.edit().putString("verify_categories", "si").apply();
            preferences.edit().putBoolean("verify_frequent_records", true).apply();
        }

        // if no exist accounts create it
        if (database.isEmpty("table_accounts")) {
            database.createAccounts(false);
        }

        // Card views for the home screen are created only when the table is empty.
        if (database.isEmpty("table_cardviews")) {
            database.createCardviews();
        }

        // if no exist currencies create it
        if (database.isEmpty("table_currencies")) {
            database.createCurrencies();

            // set USD currency to all accounts
            database.updateCurrencyAccounts("USD");
            database.setISOCode("USD");
        }
    }

    private void checkLicenseOnDevice() {
        // A licence package on the device only counts if func.isRightVersion accepts "1.5.10";
        // otherwise the user is treated as free and shown a warning.
        boolean isPRO = func.existPackageLicence();

        if (isPRO) {
            if (func.isRightVersion("1.5.10")) {
                isPRO = true;
            } else {
                isPRO = false;
                Toast.makeText(ActivityMain.this, R.string.message_attention_34,
                        Toast.LENGTH_SHORT).show();
            }

            // The about-PRO prompt is turned off whenever the licence package exists, even when
            // the version check rejects it.
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.d(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.d(TAG, "mic.app.gastosdiarios");
        }

        // The outcome is stored in "is_pro" on every call, whether or not it changed.
        preferences.edit().putBoolean("is_pro", isPRO).apply();

        // Each user kind is reported to analytics only once; the two flags are separate, so a user
        // who moves from free to PRO is reported under both.
        boolean analyticFreeUser = preferences.getBoolean("set_analytic_free_user", false);
        boolean analyticProUser = preferences.getBoolean("set_analytic_pro_user", false);

        if (!analyticProUser && isPRO) {
            analytics.setTracker("pro_user", "license");
            preferences.edit().putBoolean("set_analytic_pro_user", true).apply();
        }

        if (!analyticFreeUser && !isPRO) {
            analytics.setTracker("free_user", "license");
            preferences.edit().putBoolean("set_analytic_free_user", true).apply();
        }
    }

    private void startToolShowDrawer() {
        // The tour is skipped in tablet landscape, where setListDrawer hides and locks the drawer.
        if (!func.isTabletLandscape()) {
            // Tapping the highlighted icon opens the drawer; dismissing the tour does nothing
            // further.
            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    drawerLayout.openDrawer(Gravity.LEFT);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            String title = func.getstr(R.string.tutor_drawer_title_01);
            String description = func.getstr(R.string.tutor_drawer_text_01);

            // The highlight is anchored to the toolbar's navigation icon, which is the hamburger
            // that opens the drawer.
            TapTarget target = TapTarget.forToolbarNavigationIcon(toolbar, title, description)
                    .id(1)
                    .outerCircleColor(R.color.blue_900)
                    .targetCircleColor(R.color.colorAccent)
                    .cancelable(true)
                    .drawShadow(true)
                    .tintTarget(false);

            TapTargetView.showFor(this, target, listener);
        }
    }

    private void resetAdsCounters() {
        // Clears the count of interstitials shown and the "loaded and waiting" flag, so a new
        // launch can show one again.
        preferences.edit().putInt("interstitial_counter", 0).apply();
        preferences.edit().putBoolean("interstitial_show", false).apply();
    }

    // Keeps ads off while the rewarded ad-free period is still running.
    private void reviewConditionAds() {
                Log.i(ADS, "Review ads conditions");

        if (preferences.getBoolean("show_ads", true)) {
                    Log.i(ADS, "Advertising is activated");
        } else {
            long start = preferences.getLong("turn_off_ads_time", 0);
            long now = System.currentTimeMillis();
            // Whole seconds since the reward; for example, a reward 1000 s ago gives 1000 < 3600,
            // so the timer restarts for the remaining 2600 s. A missing timestamp reads as 0, so
            // the difference is huge and ads are turned back on.
            long seconds = (now - start) / 1000;

            if (seconds < SECONDS_NO_ADS) {
                startTimer(SECONDS_NO_ADS - seconds);
            } else {
                preferences.edit().putBoolean("show_ads", true).apply();
                        Log.i(ADS, "Activating advertising");
            }

                    Log.i(ADS, "Advertising IS NOT activated");
                    Log.i(ADS, "startTime: " + start + ", currentTime: " + now);
                    Log.i(ADS, "seconds: " + seconds);
        }
    }

    private void dialogPermissions() {
        // showMessage turns false for good once the user ticks "don't show" in an earlier showing.
        boolean showMessage = preferences.getBoolean("message_permission_show", true);
        int counter = preferences.getInt("message_permission_counter", 1);

        Log.i(TAG, "counter: " + counter);

        // The dialog is built only while the activity is alive and the user has not opted out.
        if (!isFinishing() && showMessage) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_permissions);

            this.dialog.setTextDialog(R.id.textLine1);
            this.dialog.setTextDialog(R.id.textLine2);
            CheckBox checkBox = this.dialog.setCheckBoxDialog(R.id.checkDontShow);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        preferences.edit().putBoolean("message_permission_show", false).apply();
                    }
                }
            });

            // The counter starts at 1 and rises with each showing, so the opt-out checkbox appears
            // from the third showing on (counter 3).
            if (counter > 2) {
                checkBox.setVisibility(View.VISIBLE);
            }

            Button buttonResolve = this.dialog.setButtonDialog(R.id.buttonResolve);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            buttonResolve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();

                    // Opens this app's system details page, where the user can grant the storage
                    // permission by hand.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));

                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The counter is saved before the dialog is shown, so a showing counts even if the
            // user dismisses it at once.
            counter++;
            preferences.edit().putInt("message_permission_counter", counter).apply();

            dialog.show();
        }
    }

    /*
     *      ***************** Toolbar section *****************
     */
    private void setToolbar() {
        // The themed toolbar becomes the support action bar; every static button field is
        // reassigned here, so callers must not keep references from before a tablet rotation.
        toolbar = appTheme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        textTitle = toolbar.findViewById(R.id.textTitle);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The built-in title is turned off because textTitle, inside the toolbar layout, shows
            // the screen name.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The theme's toolbar text colour is applied by hand to the search field, its cancel icons
        // and the category spinner.
        int color = appTheme.getToolbarTextColor();

        actionButtonAccount = appTheme.setActionButton(R.id.actionButtonAccount);
        actionButtonAdd = appTheme.setActionButton(R.id.actionButtonAdd);
        actionButtonDate = appTheme.setActionButton(R.id.actionButtonDate);
        actionButtonConfig = appTheme.setActionButton(R.id.actionButtonConfig);
        actionButtonAddCategories = appTheme.setActionButton(R.id.actionButtonAddCategories);
        actionButtonSave = appTheme.setActionButton(R.id.actionButtonSave);
        actionButtonScheduled = appTheme.setActionButton(R.id.actionButtonSheduled);
        actionButtonTransfer = appTheme.setActionButton(R.id.actionButtonTransfer);
        actionButtonShare = appTheme.setActionButton(R.id.actionButtonShare);
        actionButtonSearch = appTheme.setActionButton(R.id.actionButtonSearch);
        actionButtonMenu = appTheme.setActionButton(R.id.actionButtonMenu);

        // Search element
        layoutSearch = toolbar.findViewById(R.id.layoutSearch);
        editSearch = appTheme.setEditText(R.id.editSearch);
        editSearch.setTextColor(color);
        imageCancelSearch = toolbar.findViewById(R.id.imageCancelSearch);
        appTheme.changeDrawableColor(imageCancelSearch, color);

        imageCancelFilter = toolbar.findViewById(R.id.imageCancelFilter);
        appTheme.changeDrawableColor(imageCancelFilter, color);

        // Categories element
        layoutCategories = toolbar.findViewById(R.id.layoutCategories);
        spinnerCategories = appTheme.setSpinner(R.id.spinnerCategories);
        spinnerCategories.setTextColor(color);

        textFilter = toolbar.findViewById(R.id.textFilter);
        textFilter.setTextColor(getResources().getColor(R.color.grey_500));

        actionButtonIGetIt = toolbar.findViewById(R.id.actionButtonIGetIt);
        actionButtonIGetIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayFragment(FRAGMENT_HOME);
            }
        });
    }

    private void setToolbarTitle(int id) {
        // Sets the same text on the toolbar title and on the custom textTitle view, which is the
        // one visible while the built-in title is turned off.
        toolbar.setTitle(id);
        textTitle.setText(id);
    }


    /*
     *      ***************** listDrawer menu section *****************
     */
    private void setListDrawer() {
        // 1) set elements into listDrawer
        listModelDrawer = new ArrayList<>();

        // Entry order must match the DRAWER_ and FRAGMENT_ constants, since the list index clicked
        // is passed straight to displayFragment as the position.
        listModelDrawer.add(new ModelDrawer("header"));                                            // 0
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_home,
                                            R.string.title_home, false));                   // 1
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_movement_list,
                                            R.string.title_movement_list, false));         // 2
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_agenda,
                                            R.string.title_agenda, true));           // 3
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_accounts,
                                            R.string.title_accounts, true));             // 4
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_budgets,
                                            R.string.title_budgets, true));               // 5
        listModelDrawer.add(new ModelDrawer("line"));                                            // 6
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_report_by_date,
                                            R.string.title_report_by_date, false));       // 7
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_report_by_category,
                                            R.string.title_report_by_category, false)); // 8
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_trends,
                                            R.string.title_trends, true));                       // 9
        listModelDrawer.add(new ModelDrawer("line"));                                            // 10
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_icon_store,
                                            R.string.icon_store_title, false));               // 11
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_frequent_records,
                                            R.string.title_frequent_records, false));       // 12
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_projections,
                                            R.string.title_projections, false));                   // 13
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_settings,
                                            R.string.title_settings, false));                       // 14

        // 2) set ListView
        layoutDrawer = findViewById(R.id.layoutDrawer);
        // The drawer panel and the landscape side panel take the same themed background.
        layoutDrawer.setBackgroundResource(appTheme.getDrawerBackgroundResource());

        drawerLayout = findViewById(R.id.drawerLayout);
        layoutLandScape = findViewById(R.id.layoutLandscape);
        layoutLandScape.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        LinearLayout layoutExtras = findViewById(R.id.layoutExtras);

        // Opens the PRO information screen after closing the drawer.
        TextView textGetPRO = findViewById(R.id.textGetPRO);
        textGetPRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(layoutDrawer);
                startActivity(new Intent(context, ActivityAboutPRO.class));
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Starts the rewarded-video offer; setRewardedText keeps this entry disabled until a video
        // has loaded.
        textRewardedVideo = findViewById(R.id.textRewardedVideo);
        textRewardedVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(layoutDrawer);
                dialogRewardedVideo();
            }
        });

        // PRO users never see the extras block with the PRO and rewarded-video entries.
        if (func.isPRO()) {
            layoutExtras.setVisibility(View.GONE);
        }

        listDrawer = appTheme.setListDrawer(R.id.listSliderMenu);

        // 3) listDrawer click event
        //    listDrawer item click listener
        listDrawer.setOnItemClickListener(new SlideMenuClickListener());

        // 5) show elements in listDrawer
        adapterDrawer = new AdapterDrawer(getApplicationContext(), func, listModelDrawer);
        listDrawer.setAdapter(adapterDrawer);

        // 6) Initialize actionBarDrawerToggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                showFloatingButton();

                invalidateOptionsMenu(); // Calls onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                hideFloatingButton();

                invalidateOptionsMenu(); // Calls onPrepareOptionsMenu()
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true); // draw the Drawer Toggle Indicator

        // Behaviour tablet with drawer
        if (func.isTabletLandscape()) {
            isTablet = true;
            isLandscape = true;
        }

        if (isTablet) {
            // In tablet landscape the drawer layout is hidden and locked closed and the hamburger
            // icon is removed; in tablet portrait the normal drawer with its icon comes back.
            if (isLandscape) {
                drawerLayout.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.setDrawerIndicatorEnabled(false);

                toolbar.setNavigationIcon(null);
            } else {
                drawerLayout.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerToggle.setDrawerIndicatorEnabled(true);

                toolbar.setNavigationIcon(R.drawable.ic_action_menu);
            }

            // Redraws the toggle after its indicator setting changed.
            drawerToggle.syncState();
        }
    }

    /*
     *      ***************** Display fragment section *****************
     */
    private void displayFragment(int position) {
        // it is not touchable
        if (position == DRAWER_HEADER || position == DRAWER_LINE_01 || position == DRAWER_LINE_02) {
            return;
        }

        // The icon store is a screen of its own: the container keeps its current fragment, and
        // the toolbar buttons and floating button of that fragment stay as they are.
        if (position == FRAGMENT_ICON_STORE) {
            // Closes the drawer before the store activity slides in.
            drawerLayout.closeDrawer(layoutDrawer);
            Intent icon = new Intent(this, ActivityIconStore.class);
            startActivity(icon);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            return;
        }

        // Opening any of these four screens preloads an interstitial; it is shown later, when the
        // user comes back to Home.
        if (position == FRAGMENT_MOVEMENT_LIST || position == FRAGMENT_SETTINGS ||
                position == FRAGMENT_REPORTS_BY_DATE || position == FRAGMENT_REPORTS_BY_CATEGORY) {
            requestNewInterstitial();
        }

        // Returning to Home shows the interstitial if one has loaded. For example: open Movement
        // list, the ad loads, press back, and it is shown on arriving at Home.
        if (position == FRAGMENT_HOME) {
            showInterstitial();
        }

        Fragment fragment = null;
        // Cleared before the switch so that only the Home, Movement list and Agenda cases turn it
        // back on.
        isFragmentForFAB = false;
        // Orientation is read again on each screen change, since updateFloatingButton depends on
        // it.
        isLandscape = func.isTabletLandscape();

        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        }

        // Every toolbar button is hidden first; each case below then shows only the buttons its
        // screen uses, and Settings shows none.
        actionButtonAccount.setVisibility(View.GONE);
        actionButtonAdd.setVisibility(View.GONE);
        actionButtonAddCategories.setVisibility(View.GONE);
        actionButtonDate.setVisibility(View.GONE);
        actionButtonConfig.setVisibility(View.GONE);
        actionButtonMenu.setVisibility(View.GONE);
        actionButtonSave.setVisibility(View.GONE);
        actionButtonSearch.setVisibility(View.GONE);
        actionButtonShare.setVisibility(View.GONE);
        actionButtonScheduled.setVisibility(View.GONE);
        actionButtonTransfer.setVisibility(View.GONE);
        actionButtonIGetIt.setVisibility(View.GONE);


        // showing selection mark on current item
        // updating listView
        if (position >= 0) {
            // selected item except IconStore
            if (position != FRAGMENT_ICON_STORE) {
                // setChecked also updates currentFragment and the toolbar title.
                setChecked(position);
            }

            drawerLayout.closeDrawer(layoutDrawer);
        }

        // setting fragment based on menu listDrawer item selection
        switch (position) {
            case FRAGMENT_HOME:
                isFragmentForFAB = true;
                actionButtonDate.setVisibility(View.VISIBLE);
                actionButtonConfig.setVisibility(View.VISIBLE);

                fragment = new FragmentHome();
                break;

            case FRAGMENT_MOVEMENT_LIST:
                isFragmentForFAB = true;
                actionButtonMenu.setVisibility(View.VISIBLE);
                actionButtonSearch.setVisibility(View.VISIBLE);
                actionButtonAccount.setVisibility(View.VISIBLE);

                fragment = new FragmentMovementList();
                break;

            case FRAGMENT_AGENDA:
                isFragmentForFAB = true;
                actionButtonAccount.setVisibility(View.VISIBLE);

                fragment = new FragmentAgenda();
                break;

            case FRAGMENT_ACCOUNTS:
                actionButtonMenu.setVisibility(View.VISIBLE);
                actionButtonAdd.setVisibility(View.VISIBLE);

                fragment = new FragmentAccounts();
                break;

            case FRAGMENT_BUDGETS:
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentBudgets();
                break;

            case FRAGMENT_REPORTS_BY_DATE:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByDate();
                break;

            case FRAGMENT_REPORTS_BY_CATEGORY:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByCategory();
                break;

            case FRAGMENT_TRENDS:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentTrends();
                break;

            case FRAGMENT_FREQUENT_RECORDS:
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentFrequentRecords();
                break;

            case FRAGMENT_PROJECTIONS:
                actionButtonSave.setVisibility(View.VISIBLE);
                fragment = new FragmentProjections();
                break;

            case FRAGMENT_SETTINGS:
                fragment = new FragmentSettings();
                break;
        }

        // Floating button visibility follows the flag the case set.
        if (isFragmentForFAB) {
            showFloatingButton();
        } else {
            hideFloatingButton();
        }

        if (fragment != null && toolbar != null) {
            // The toolbar menu is cleared before the new fragment arrives, so no menu items from
            // the old screen remain.
            toolbar.getMenu().clear();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameContainer, fragment);
            // commitAllowingStateLoss lets the swap go through even if the activity state was
            // already saved, at the cost of that swap not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    private void hideFloatingButton() {
        // The radial menu is closed first so its sub-buttons are not left showing without the main
        // button.
        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        }

        floatingActionButton.setVisibility(View.GONE);
    }

    private void showFloatingButton() {
        // When the setting is off, the button is hidden on every screen; when it is on but the
        // screen does not use it, the visibility is left as it is rather than forced off.
        if (func.isEnabledFloatingButton()) {
            if (isFragmentForFAB) {
                floatingActionButton.setVisibility(View.VISIBLE);
            }
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    private void setChecked(int position) {
        // Exactly one entry is marked checked; the header and separator positions never get here
        // because displayFragment returns early for them.
        for (ModelDrawer drawer : listModelDrawer) {
            drawer.setChecked(false);
        }

        ModelDrawer element = listModelDrawer.get(position);
        element.setChecked(true);
        currentFragment = position;

        // The title comes from the selected drawer entry's text.
        setToolbarTitle(element.getItem());
        adapterDrawer.notifyDataSetChanged();
    }

    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwards the clicked list index unchanged, which works because the indices match the
            // FRAGMENT_ constants.
            displayFragment(position);
        }
    }


    /*
     *      ***************** AdView Banner event *****************
     */
    private void setBanner() {
        // No banner is built for PRO users or while the add-expense tour flag is set; then
        // bannerAd stays null and layoutBanner stays hidden.
        boolean tourAddExpense = preferences.getBoolean("tour_add_expense", false);

        layoutBanner = findViewById(R.id.layoutBanner);
        // The banner area starts hidden and becomes visible only after an ad loads while ads are
        // on.
        layoutBanner.setVisibility(View.GONE);
        layoutBanner.setBackgroundResource(appTheme.getBackgroundResource());

        if (!func.isPRO() && !tourAddExpense) {
            String bannerId = func.getstr(R.string.admob_banner_id);
            MobileAds.initialize(getApplicationContext(), bannerId);

            // A banner from an earlier call (tablet rotation) is destroyed before a new AdView
            // replaces it.
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            bannerAd = new AdView(this);
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            bannerAd.setAdUnitId(bannerId);

            layoutBanner.addView(bannerAd);
            loadBanner();

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(ADS, "Banner loaded");

                    // An ad can finish loading during the ad-free period; it is then kept hidden.
                    if (preferences.getBoolean("show_ads", true)) {
                        showBanner(true);

                        // Moves the floating button above the banner once the banner has its height
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateFloatingButton();
                            }
                        }, 250);
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // Requests a new banner once the user comes back from an opened ad.
                    loadBanner();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i(ADS, "Banner failed to load: " + errorCode);
                    // A failed load hides the banner area so no empty strip is left.
                    showBanner(false);
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        } else {
            showBanner(false);
        }
    }

    private void showBanner(boolean show) {
        if (show) {
            layoutBanner.setVisibility(View.VISIBLE);
        } else {
            layoutBanner.setVisibility(View.GONE);
        }
    }

    private void loadBanner() {
        // No banner is created for PRO users or during the add-expense tour
        if (bannerAd == null) {
            return;
        }

        // Each call builds a new request; the AdView swaps in the new ad when it arrives.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        bannerAd.loadAd(request);
    }

    private void updateFloatingButton() {
        // Only outside tablet landscape, where the banner sits under the floating button.
        if (!isLandscape) {
            int fab = getResources().getDimensionPixelSize(R.dimen.action_button_size);
            int margin = getResources().getDimensionPixelSize(R.dimen.action_button_margin);
            // The bottom margin lifts the button above the banner; for example, a 16 px margin and
            // a 150 px banner give 166 px. The fallback below applies only when both are 0.
            int marginBottom = margin + bannerAd.getHeight();

            if (marginBottom == 0) {
                marginBottom = fab;
            }

            // New layout params pin the button to the bottom-right corner of its frame with the
            // computed margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fab, fab,
                    Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, marginBottom);

            floatingActionButton.setLayoutParams(params);
        }
    }


    /*
     *      ***************** Rewarded video event *****************
     */
    private void setRewardedVideo() {
        // PRO users get no rewarded video; rewardedVideoAd is set only in this branch.
        if (!func.isPRO()) {
            String appID = func.getstr(R.string.admob_app_id);
            MobileAds.initialize(getApplicationContext(), appID);

            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // During the ad-free period the countdown owns the button text, so a freshly
                    // loaded video does not re-enable the button.
                    if (preferences.getBoolean("show_ads", true)) {
                        textRewardedVideo.setText(R.string.rewarded_button);
                        setRewardedText(true);
                    }

                    Log.i(ADS,"Ad video is loaded...");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    // Do nothing
                }

                @Override
                public void onRewardedVideoStarted() {
                    // Do nothing
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // After a full view, the reward time is stored and ads are turned off for
                    // SECONDS_NO_ADS; reviewConditionAds uses that time on later launches to
                    // continue the countdown.
                    if (isRewarded) {
                        // Each reward counts for the video that earned it only.
                        isRewarded = false;
                        dialog.createDialog(R.string.rewarded_seen, "", R.layout.dialog_information);

                        long now = System.currentTimeMillis();
                        preferences.edit().putLong("turn_off_ads_time", now).apply();
                        preferences.edit().putBoolean("show_ads", false).apply();

                        startTimer(SECONDS_NO_ADS);
                    } else {
                        // Closing the video before the reward tells the user so and leaves ads on.
                        dialog.createDialog(R.string.rewarded_not_seen, "", R.layout.dialog_information);
                        preferences.edit().putBoolean("show_ads", true).apply();
                    }

                    // A new video is requested after every close, rewarded or not.
                    loadRewardedVideo();
                    Log.i(ADS,"Ad video is closed...");
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    isRewarded = true;
                    Log.i(ADS,"*** REWARDED ***");
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    // Leaving the app through the video cancels any reward flag already set.
                    isRewarded = false;
                    Log.i(ADS,"User left application!");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    isRewarded = false;
                    Log.i(ADS,"Failed to load video Ad...");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Do nothing
                }
            });

            loadRewardedVideo();
        }
    }

    private void loadRewardedVideo() {
        // The button shows a progress text and stays disabled until onRewardedVideoAdLoaded
        // enables it.
        textRewardedVideo.setText(R.string.message_progress_07);
        setRewardedText(false);

        String adId = func.getstr(R.string.admob_rewarded_video_id);
        rewardedVideoAd.loadAd(adId, new AdRequest.Builder().build());
    }

    /**
     * Asks the user to confirm before playing the video; OK closes the dialog, then plays.
     */
    private void dialogRewardedVideo() {
        if (!isFinishing()) {
            String message = getResources().getString(R.string.rewarded_message);
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm);

            TextView textBody = this.dialog.setTextDialog(R.id.textBody);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(message);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    showRewardedVideo();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setRewardedText(boolean bool) {
        // Enabled state and colour change together: orange when clickable, grey otherwise.
        textRewardedVideo.setEnabled(bool);
        textRewardedVideo.setBackgroundResource(bool ? R.color.orange_500 : R.color.grey_500);
    }

    private void showRewardedVideo() {
        // If no video has loaded yet, the call does nothing.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    private void startTimer(long seconds) {
        // While the countdown runs, the button is disabled and the banner hidden.
        setRewardedText(false);
        showBanner(false);

        // Ticks every 50 ms for smooth updates; a new timer is assigned to countDownTimer each
        // call.
        countDownTimer = new CountDownTimer(seconds * 1000L, 50L) {
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds; for example, 2,599,950 ms left gives 2599 + 1 = 2600
                // s.
                timeRemaining = (millisUntilFinished / 1000L) + 1L;

                String offline = func.getstr(R.string.rewarded_no_ads);

                // Up to 60 s the plain number is shown; above that mm:ss, so 2600 s reads "43:20".
                if (timeRemaining <= 60) {
                    textRewardedVideo.setText(offline + " " + String.valueOf(timeRemaining));
                } else {
                    long minutes = timeRemaining / 60;
                    long seconds = timeRemaining % 60;

                    textRewardedVideo.setText(offline + " " + twoDigits(minutes) + ":" + twoDigits(seconds));
                }
            }

            public void onFinish() {
                // When the period ends, ads are turned back on and the button re-enabled; the
                // banner only reappears once loadBanner's request loads and onAdLoaded shows it.
                preferences.edit().putBoolean("show_ads", true).apply();
                textRewardedVideo.setText(R.string.rewarded_button);
                setRewardedText(true);
                loadBanner();
            }
        }.start();
    }

    private String twoDigits(long n) {
        // Pads single digits with a zero: 0 gives "00", 7 gives "07", 43 gives "43"; values of 100
        // or more print in full.
        return (n == 0) ? "00" : ((n / 10) == 0) ? "0" + n : String.valueOf(n);
    }


    /*
     *      ***************** Interstitial event *****************
     */
    private void requestNewInterstitial() {
        // Each call under the limit creates a new InterstitialAd, replacing any earlier one that
        // was never shown.
        if (!func.isPRO()) {
            int counter = preferences.getInt("interstitial_counter", 0);

            if (counter < INTERSTITIAL_MAX) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(func.getstr(R.string.admob_interstitial_id));

                AdRequest request = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

                interstitialAd.loadAd(request);

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // Marks that an interstitial is loaded and waiting for showInterstitial.
                        preferences.edit().putBoolean("interstitial_show", true).apply();
                        Log.i(ADS, "interstitial has been loaded!");
                    }
                });
            } else {
                Log.i(ADS, "interstitial was already shown " + counter + " times!");
            }
        }
    }

    private void showInterstitial() {
        // Nothing is shown for PRO users or during the ad-free period.
        if (!func.isPRO() && preferences.getBoolean("show_ads", true)) {
            boolean hasChecked = preferences.getBoolean("interstitial_show", false);
            int counter = preferences.getInt("interstitial_counter", 0);

            Log.i(ADS, "show: " + hasChecked + ", counter: " + counter);

            // All four checks must pass; after a show the counter goes up and the ready flag is
            // cleared. With INTERSTITIAL_MAX 1: counter 0, show, counter 1, and later requests are
            // skipped for the rest of the launch.
            if (hasChecked && counter < INTERSTITIAL_MAX && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                preferences.edit().putInt("interstitial_counter", counter + 1).apply();
                preferences.edit().putBoolean("interstitial_show", false).apply();
            }
        }
    }

    /*
     *      ***************** Miscellaneous methods *****************
     */
    // Confirm if record can be made from the button "+"
    private void confirmWayToAddRecords() {
        boolean allowFloatingButton = func.isEnabledFloatingButton();
        // The question is asked only when the database's add buttons are off and the floating
        // button is also disabled, which would leave no way to add records.
        boolean enableButtonAdd = database.isShownViewButtonsAdd();

        if (enableButtonAdd) {
            Log.i(TAG, "Enable buttons to add records");
        } else if (!allowFloatingButton) {
            dialogWayToAddRecords();
        }
    }

    private void dialogWayToAddRecords() {
        if (!isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = this.dialog.setTextDialog(R.id.textBody);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(R.string.message_information_10);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the same value that openDatabase seeds on a first run, then asks
                    // showFloatingButton to apply it on the current screen.
                    preferences.edit().putInt("floating_button", 1).apply();
                    showFloatingButton();
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void dialogCurrency() {
        if (!isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_currency_verify);
            // Not cancelable, so the user must pick a currency before the dialog can close.
            dialog.setCancelable(false);

            this.dialog.setImageDialog(R.id.imageCurrency);
            this.dialog.setTextDialog(R.id.textBody);
            this.dialog.setTextDialog(R.id.text1);

            final TextView spinnerCurrency = this.dialog.setSpinnerDialog(R.id.spinnerCurrency);
            // Tapping the spinner opens the currency list, which writes the chosen ISO code back
            // into this text view.
            spinnerCurrency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListCurrencies(spinnerCurrency);
                }
            });

            this.dialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = spinnerCurrency.getText().toString();

                    // While the placeholder text is still showing, an attention dialog appears and
                    // this dialog stays open; otherwise only accounts with no currency get the
                    // chosen one.
                    if (!text.equals(func.getstr(R.string.spinner_text))) {
                        database.updateEmptyCurrencyAccounts(text);
                        database.setISOCode(text);

                        func.toast(R.string.message_toast_01);
                        dialog.dismiss();
                    } else {
                        ActivityMain.this.dialog.createDialog(R.string.currency_message, "",
                                R.layout.dialog_attention);
                    }
                }
            });

            dialog.show();
        }
    }

    private void dialogRecoverData() {
        boolean showMessageRestoreData = preferences.getBoolean("show_recover_data", true);

        if (showMessageRestoreData) {
            // The dialog is offered only if backups exist, the movements table is empty, the
            // activity is alive and the user has not opted out.
            final List<ModelFileBackup> backups = fileManager.getListBackups(0);

            if (!backups.isEmpty() && database.isEmpty("table_movements") && !isFinishing()) {
                final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_recover_data);
                Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

                CheckBox checkBox = this.dialog.setCheckBoxDialog(R.id.checkDontShow);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            preferences.edit().putBoolean("show_recover_data", false).apply();
                        }
                    }
                });

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restores the first entry of the list returned by getListBackups(0).
                        String path = backups.get(0).getFileName();

                        // uses 3 because it is the style of old backup
                        fileManager.restoreDatabase(path, BACKUP_OLD_VERSION);

                        dialog.dismiss();
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    private void getListCurrencies(TextView textView) {
        if (!isFinishing()) {
            final TextView finalText = textView;
            // Currency list from the database, queried with the argument "XXX".
            final List<ModelCurrency> currencies = database.getListRowCurrencies("XXX");

            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = this.dialog.setListViewDialog(R.id.listView);

            AdapterCurrencies adapterCurrencies = new AdapterCurrencies(context, currencies);
            listView.setAdapter(adapterCurrencies);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    ModelCurrency currency = currencies.get(position);
                    // Writes the chosen ISO code into the text view that the currency dialog's OK
                    // button reads.
                    finalText.setText(currency.getIsoCode());

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void verifyCurrency() {
        String isoCode = database.getISOCode();

        // An empty code triggers the currency dialog; either way the code, or "EMPTY", is sent to
        // analytics.
        if (isoCode.isEmpty()) {
            Log.i(TAG, "Currency is empty!");
            analytics.setTracker("currency", "EMPTY");

            dialogCurrency();
        } else {
            Log.i(TAG, "Currency: " + database.getISOCode());
            analytics.setTracker("currency", isoCode);
        }
    }

    private void reviewWritePermission() {
        // Launch counter read before the increment: launches 1 to 5 read 0 to 4, so the permission
        // is first requested on the sixth launch.
        int times = preferences.getInt("open_times", 0);
        Log.i(TAG, "open times: " + times);

        // Review if exists permission
        if (times >= 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_PERMISSION);
            }
        }

        // The counter goes up on every launch, asked or not.
        times++;
        preferences.edit().putInt("open_times", times).apply();
    }

    private void setApplicationColor() {
        boolean hasChecked = preferences.getBoolean("set_analytic_color", false);

        if (!hasChecked) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(appTheme.color, "application");
        }
    }

    private void updateNumericPreferences() {
        // Runs only once: the current week, month and year are written as starting values for the
        // backup, report, trend and list screens in one editor apply.
        boolean isUpdated = preferences.getBoolean("update_numeric_preferences", false);

        if (!isUpdated) {
            String date = func.getDate();
            int week = func.getWeekNumber(date);
            int month = func.getMonthNumber(date);
            int year = func.getYearNumber(date);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("update_numeric_preferences", true);
            editor.putInt("weekly_automatic_backup", week);
            editor.putInt("report_category_month_number", month);
            editor.putInt("report_date_month_number", month);
            editor.putInt("trend_month_number", month);
            editor.putInt("views_month_number", month);
            editor.putInt("monthly_automatic_backup", month);
            editor.putInt("list_month_number", month);
            editor.putInt("list_year_number", year);
            editor.apply();
        }
    }

    private FloatingActionButton FloatingButton(int image, int drawable) {
        // Builds the main floating button from an image drawable and a background drawable
        // resource.
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(image));

        return new FloatingActionButton.Builder(this)
                .setContentView(imageView)
                .setBackgroundDrawable(drawable)
                .build();
    }

    private SubActionButton NewSubActionButton(int image, int drawable) {
        // Builds a sub-button for the radial menu from a background drawable and an image.
        SubActionButton.Builder actionButtonBuilder = new SubActionButton.Builder(this);
        actionButtonBuilder.setBackgroundDrawable(getResources().getDrawable(drawable));

        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(image));

        return actionButtonBuilder.setContentView(imageView).build();
    }

    /*
     *      ***************** AsyncTask. Initializes process in background *****************
     */
    @SuppressLint("StaticFieldLeak")
    private class Initialize extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "Opening application Daily Expenses...");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Finishes the password screen if an instance of it is still open.
            Activity activity = ActivityPassword.getInstance();
            if (activity != null) {
                activity.finish();
            }

            // Landscape here means a tablet (R.bool.isTablet) held in landscape.
            isLandscape = (getResources().getBoolean(R.bool.isTablet))
                    && (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE);

            // Schedule updates and directory cleanup are wrapped so a runtime error in them does
            // not stop the alarm step below.
            try {
                FrequentRecords frequentRecords = new FrequentRecords(context);
                frequentRecords.updateSchedules();

                fileManager.cleanDirectoryBackup();
                fileManager.cleanDirectoryTemporal();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }

            // re-arm the alarm notification at the stored time
            boolean checkReminder = preferences.getBoolean("notifications_enabled", true);

            // An existing alarm is cancelled before it is set again, so only one is ever active;
            // the time defaults to 20:30 when none is stored.
            if (checkReminder) {
                AlarmNotification alarm = new AlarmNotification(context, false);

                if (alarm.isSetAlarm()) {
                    alarm.cancel();
                }
                int hour = preferences.getInt("notification_hours", 20);
                int minutes = preferences.getInt("notification_minutes", 30);

                alarm.set(hour, minutes);
            }

            // The result is not used by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Order on the UI thread: offer data recovery first, then the storage permission, then
            // the currency check.
            dialogRecoverData();

            reviewWritePermission();
            verifyCurrency();
        }
    }

    // ---------------- Interface methods section ----------------
    @Override
    public void setFloatingButton() {
        // Each call builds a new floating button and menu and points the static fields at them;
        // the old views are not reused.
        floatingActionButton = FloatingButton(R.drawable.fab_image_edit, appTheme.getFloatingButtonBackgroundDrawable());

        buttonTransfer = NewSubActionButton(R.drawable.fab_image_transfer, R.drawable.floating_button_purple);
        buttonAddIncome = NewSubActionButton(R.drawable.fab_image_income, R.drawable.floating_button_green);
        buttonAddExpense = NewSubActionButton(R.drawable.fab_image_expense, R.drawable.floating_button_red);

        // The radial menu opens from the main button with transfer, income and expense
        // sub-buttons.
        actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(buttonTransfer)
                .addSubActionView(buttonAddIncome)
                .addSubActionView(buttonAddExpense)
                .attachTo(floatingActionButton)
                .enableAnimations()
                .build();

        // Starts hidden; displayFragment or showFloatingButton decide when it appears.
        hideFloatingButton();
    }

    @Override
    public void setToolbarEnabled(boolean enabled, String button) {
        // Disabling enters a mode with a locked drawer and the account, search and menu buttons,
        // title and floating button hidden; enabling restores exactly these, which are the
        // movement list's buttons.
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            actionButtonAccount.setVisibility(View.VISIBLE);

            actionButtonSearch.setVisibility(View.VISIBLE);
            actionButtonMenu.setVisibility(View.VISIBLE);
            textTitle.setVisibility(View.VISIBLE);
            showFloatingButton();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            actionButtonAccount.setVisibility(View.GONE);

            actionButtonSearch.setVisibility(View.GONE);
            actionButtonMenu.setVisibility(View.GONE);
            textTitle.setVisibility(View.GONE);
            floatingActionButton.setVisibility(View.GONE);
        }

        // The "search" mode also shows the search field with the keyboard; leaving it hides both.
        // Drawer sync runs only for this mode.
        if (button.equals("search")) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);

            if (enabled) {
                inputMethodManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                layoutSearch.setVisibility(View.GONE);
            } else {
                inputMethodManager.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
                layoutSearch.setVisibility(View.VISIBLE);
                editSearch.requestFocus();
            }

            drawerToggle.syncState();
        }

        // The "filter" mode shows the share button and the category selector with its prompt text;
        // any other button name changes only the common parts above.
        if (button.equals("filter")) {
            if (enabled) {
                actionButtonShare.setVisibility(View.GONE);
                layoutCategories.setVisibility(View.GONE);
            } else {
                actionButtonShare.setVisibility(View.VISIBLE);
                layoutCategories.setVisibility(View.VISIBLE);
                textFilter.setText(R.string.add_category);
            }
        }
    }

    private void restoreToolbar() {
        // Clears the movement list's static search and filter flags so that onBackPressed does not
        // restore the toolbar a second time.
        FragmentMovementList.setSearchModeEnable(false);         // Reset Search mode
        FragmentMovementList.setFilterModeEnable(false);         // Reset Filter mode

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
        layoutCategories.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.GONE);

        // Shows Home's date and settings buttons, since onBackPressed next switches to Home.
        actionButtonDate.setVisibility(View.VISIBLE);
        actionButtonConfig.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        // Shows the floating button directly, without the settings check that showFloatingButton
        // makes.
        floatingActionButton.setVisibility(View.VISIBLE);
        drawerToggle.syncState();

        InputMethodManager inputMethodManager =
                (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard that search mode may have opened.
        inputMethodManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    @Override
    public void updateTheme(String name) {
        // The new theme is loaded first; every getter below then returns a resource from it.
        appTheme.setNewTheme(name);

        // Update all views that depend on the Theme
        layoutDrawer.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        layoutLandScape.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        layoutBanner.setBackgroundResource(appTheme.getBackgroundResource());

        toolbar.setBackgroundResource(appTheme.getToolbarBackgroundResource());

        listDrawer.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        // Redraws the drawer rows so they pick up the new theme.
        adapterDrawer.notifyDataSetChanged();

        floatingActionButton.setBackgroundResource(appTheme.getFloatingButtonBackgroundDrawable());
    }
}
