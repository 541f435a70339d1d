/*
 * Robolectric tests of ActivityMain's outer shell. Each test calls start() to launch the app as a
 * returning user, follows the launcher's intent into a fresh ActivityMain, and then drives it
 * through the drawer, toolbar buttons, back key and Settings dialogs. The tests check which
 * fragment fills R.id.frameContainer, which toolbar buttons are visible, the stored preferences
 * and the intents that were started. Every start() overwrites controller and main, so a test that
 * starts twice inspects only the newest activity.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityIconStore;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityPassword;
import mic.app.gastosdiarios.analytics.AnalyticsGoogle;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void setUp() {
        // Makes AsyncTask work run on the calling thread as soon as it is submitted, so work done
        // in tasks has finished before the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A returning user's start, keeping the controller to pause and resume the screen. */
    private ActivityMain start() {
        // Marks the first run as done and the table update as applied before launching, so the
        // launcher passes straight on to the main screen. commit() writes synchronously, so the
        // launch reads these values.
        AppRun.prefs().edit().putBoolean("first_open", false).putBoolean("update_tables_3", true).commit();
        // The launcher does not stay open. The Intent it starts is taken from its shadow and used
        // to build ActivityMain, so the main screen receives the same extras it would get in the
        // app.
        Intent next = shadowOf(AppRun.launch()).getNextStartedActivity();
        // setup() drives the activity through create, start, resume and visible. The controller is
        // kept so tests can later pause, resume or change the configuration.
        controller = Robolectric.buildActivity(ActivityMain.class, next).setup();
        // Runs what startup posted to the main looper, such as fragment transactions, before
        // anything is inspected.
        AppRun.idle();
        main = controller.get();
        return main;
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.textTitle)).getText().toString();
    }

    private boolean keyboard() {
        // Reads the shadow InputMethodManager's record of whether the soft keyboard was last shown
        // or hidden.
        return shadowOf((InputMethodManager) main.getSystemService(ActivityMain.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    private String started() {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each launch is
        // seen once. Null means nothing was started since the last call.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // start the main screen: seeded data and preferences, home with its buttons, launcher closed
    @Test
    public void startBuildsTheMainScreen() {
        start();
        Database database = new Database(main);
        // Startup must have seeded the category and card-view tables, set USD, and chosen the
        // localized cash account as the only selected account.
        assertFalse(database.isEmpty("table_categories"));
        assertFalse(database.isEmpty("table_cardviews"));
        assertEquals("USD", database.getISOCode());
        assertEquals(AppRun.context().getString(R.string.cash), database.getSelectedAccounts());
        Function func = new Function(main);
        // The list year and the views month must equal today's values, computed with the app's own
        // Function helpers. A floating_button value of 1 is the default simple mode.
        assertEquals(func.getYearNumber(func.getDate()), AppRun.prefs().getInt("list_year_number", 0));
        assertEquals(func.getMonthNumber(func.getDate()), AppRun.prefs().getInt("views_month_number", 0));
        assertEquals(1, AppRun.prefs().getInt("floating_button", 0));

        assertTrue(screen() instanceof FragmentHome);
        assertEquals(AppRun.context().getString(R.string.title_home), title());
        assertTrue(shown(R.id.actionButtonDate) && shown(R.id.actionButtonConfig) && !shown(R.id.actionButtonSearch));
        assertEquals(View.VISIBLE, ActivityMain.floatingActionButton.getVisibility());
        // Once the launcher has handed over to the main screen, its ActivityPassword instance must
        // be finishing.
        assertTrue(ActivityPassword.getInstance().isFinishing());

        // each screen is reported by its name
        List<String> screens = new ArrayList<>();
        // The application object is the AnalyticsGoogle instance, and its tracker keeps the sent
        // hits as maps. In these maps "&t" holds the hit type and "&cd" the screen name, as in
        // Google Analytics' measurement protocol.
        for (Map<String, String> hit : ((AnalyticsGoogle) main.getApplication()).getDefaultTracker().getSentHits()) {
            if ("screenview".equals(hit.get("&t"))) {
                screens.add(hit.get("&cd"));
            }
        }
        assertTrue(screens.toString(), screens.contains("ActivityMain") && screens.contains("FragmentHome"));
    }

    // switch screens from the drawer (PRO rows hidden for a free user)
    @Test
    public void drawerSwitchesScreens() {
        start();
        ListView list = main.findViewById(R.id.listSliderMenu);
        // Row 3 of the slider menu is a PRO entry. For a free user, the adapter builds it with
        // layoutItem GONE, which hides the entry.
        View agenda = list.getAdapter().getView(3, null, list);
        assertEquals(View.GONE, agenda.findViewById(R.id.layoutItem).getVisibility());

        // Drawer row 2 opens the movement list, whose toolbar replaces the date button with
        // search, menu and account buttons.
        AppRun.drawer(main, 2);
        assertTrue(screen() instanceof FragmentMovementList);
        assertEquals(AppRun.context().getString(R.string.title_movement_list), title());
        assertTrue(shown(R.id.actionButtonSearch) && shown(R.id.actionButtonMenu) && shown(R.id.actionButtonAccount));
        assertFalse(shown(R.id.actionButtonDate));
        assertEquals(View.VISIBLE, ActivityMain.floatingActionButton.getVisibility());

        // Row 14 opens Settings, which hides both the floating button and the search button.
        AppRun.drawer(main, 14);
        assertTrue(screen() instanceof FragmentSettings);
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());
        assertFalse(shown(R.id.actionButtonSearch));

        // The icon store is a screen of its own: back from it, home keeps its buttons.
        AppRun.drawer(main, 1);
        // Row 11 starts ActivityIconStore instead of swapping the fragment. Pause and resume stand
        // in for coming back from it, after which home and its buttons must still be in place.
        AppRun.drawer(main, 11);
        assertEquals(ActivityIconStore.class.getName(), started());
        controller.pause().resume();
        AppRun.idle();
        assertTrue(screen() instanceof FragmentHome);
        assertTrue(shown(R.id.actionButtonDate) && shown(R.id.actionButtonConfig));
        assertEquals(View.VISIBLE, ActivityMain.floatingActionButton.getVisibility());
    }

    // get PRO: the drawer's link opens the PRO page; a PRO user has no such link (and sees the PRO rows)
    @Test
    public void getProOpensThePage() {
        start();
        // A free user sees layoutExtras, which holds the Get PRO link.
        assertTrue(shown(R.id.layoutExtras));
        main.findViewById(R.id.textGetPRO).performClick();
        assertEquals(ActivityAboutPRO.class.getName(), started());

        // After a licence is installed, a second start() builds a new activity. In it the extras
        // area disappears and PRO row 3 becomes visible.
        AppRun.installLicence("1.5.10");
        start();
        assertFalse(shown(R.id.layoutExtras));
        ListView list = main.findViewById(R.id.listSliderMenu);
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.layoutItem).getVisibility());
    }

    // back: from another screen to home, on home twice within 2 s to leave
    @Test
    public void backGoesHomeThenLeaves() {
        start();
        // Row 7 opens a screen other than home, and a single back press returns to home instead of
        // leaving.
        AppRun.drawer(main, 7);
        main.onBackPressed();
        AppRun.idle();
        assertTrue(screen() instanceof FragmentHome);

        // On home, the first back press only shows the message_toast_10 toast and keeps the
        // activity. The second press, right after, finishes it.
        main.onBackPressed();
        assertEquals(AppRun.context().getString(R.string.message_toast_10), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // search mode of the movement list: locks the drawer, shows the field and the keyboard; back restores
    @Test
    public void searchModeTakesOverTheToolbar() {
        start();
        AppRun.drawer(main, 2);
        // Search mode swaps the title and search button for layoutSearch and locks the drawer
        // closed so a swipe cannot open it. It also hides the floating button and raises the
        // keyboard.
        main.findViewById(R.id.actionButtonSearch).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertTrue(shown(R.id.layoutSearch));
        assertFalse(shown(R.id.textTitle) || shown(R.id.actionButtonSearch));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());
        assertTrue(keyboard());

        // Back in search mode goes all the way to home and undoes each change: the field is
        // hidden, the title returns, the drawer unlocks, the static search flag is cleared and the
        // keyboard is hidden.
        main.onBackPressed();
        AppRun.idle();
        assertTrue(screen() instanceof FragmentHome);
        assertFalse(shown(R.id.layoutSearch));
        assertTrue(shown(R.id.textTitle));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertFalse(FragmentMovementList.isSearchModeEnable());
        assertFalse(keyboard());
    }

    // a new colour theme from Settings repaints the toolbar and the drawer at once
    @Test
    public void newThemeRepaintsTheShell() {
        start();
        AppRun.drawer(main, 14);
        ListView settings = main.findViewById(R.id.listSettings);
        // Settings row 6 opens the colour dialog. The listener is called directly with position 6
        // and a null view instead of a simulated tap.
        settings.getOnItemClickListener().onItemClick(settings, null, 6, 6);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonDarkWhite);
        assertEquals("dark_white", AppRun.prefs().getString("color_app", ""));

        // A Theme built on the same activity after the change gives the colour resources to
        // expect. The casts require the toolbar and drawer backgrounds to be ColorDrawables.
        Theme theme = new Theme(main, main.findViewById(android.R.id.content));
        assertEquals(ContextCompat.getColor(main, theme.getToolbarBackgroundResource()),
                ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(main, theme.getDrawerBackgroundResource()),
                ((ColorDrawable) main.findViewById(R.id.layoutDrawer).getBackground()).getColor());
    }

    // rebuild the floating button after the Settings choice; "hidden" keeps it hidden on home
    @Test
    public void floatingButtonFollowsTheSetting() {
        start();
        View old = ActivityMain.floatingActionButton;
        AppRun.drawer(main, 14);
        ListView settings = main.findViewById(R.id.listSettings);
        // Settings row 7 opens the floating-button dialog, where radio1 stores mode 0, the hidden
        // setting.
        settings.getOnItemClickListener().onItemClick(settings, null, 7, 7);
        Dialog dialog = AppRun.latestDialog();
        dialog.findViewById(R.id.radio1).performClick();
        AppRun.tap(dialog, R.id.buttonClose);
        assertEquals(0, AppRun.prefs().getInt("floating_button", -1));
        // Choosing a mode rebuilds the button, so the static field must now hold a different view
        // object.
        assertNotSame(old, ActivityMain.floatingActionButton);

        AppRun.drawer(main, 1);
        // Back on home, mode 0 keeps the new button GONE.
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());
    }

    // add from the floating button: simple mode opens the last page, menu mode picks the page
    @Test
    public void floatingButtonOpensAddRecords() {
        // Page index 2 is set before start, so the test can check that the simple mode's tap
        // reuses it unchanged.
        AppRun.prefs().edit().putInt("pager_index", 2).commit();
        start();
        ActivityMain.floatingActionButton.performClick();
        assertEquals(ActivityAddRecords.class.getName(), started());
        assertEquals(2, AppRun.prefs().getInt("pager_index", -1));

        // Mode 2 is the menu mode. start() runs again so the new activity builds its button from
        // this mode.
        AppRun.prefs().edit().putInt("floating_button", 2).commit();
        start();
        ActivityMain.floatingActionButton.performClick();
        AppRun.idle();
        // In menu mode the tap opens the action menu instead of starting an activity. The income
        // button then starts ActivityAddRecords on page 0 and closes the menu.
        assertTrue(ActivityMain.actionMenu.isOpen());
        ActivityMain.buttonAddIncome.performClick();
        assertEquals(ActivityAddRecords.class.getName(), started());
        assertEquals(0, AppRun.prefs().getInt("pager_index", -1));
        assertFalse(ActivityMain.actionMenu.isOpen());
    }
}
