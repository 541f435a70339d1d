/*
 * Robolectric tests of ActivityMain's guided tours and its tablet layout. start() launches a
 * returning user the same way the shell tests do. tour() finds the TapTargetView overlay among the
 * window decor's direct children, and tapTarget() sends a touch-down and touch-up to the overlay
 * where the highlighted view lies beneath it. Tour preferences set before start() decide which
 * tour appears, and the tests check that the tour clears its flag, leaves the decor and triggers
 * its target's action.
 */
package mic.app.gastosdiarios;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.taptargetview.TapTargetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainToursTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        AppRun.prefs().edit().putBoolean("first_open", false).putBoolean("update_tables_3", true).commit();
        Intent next = shadowOf(AppRun.launch()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ActivityMain.class, next).setup();
        AppRun.idle();
        main = controller.get();
    }

    private TapTargetView tour() {
        // Only the decor view's direct children are scanned. Null means no tour is showing.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the tour's overlay at the centre of the highlighted view. */
    private void tapTarget(TapTargetView tour, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        tour.getLocationOnScreen(origin);
        // Subtracting the overlay's screen position from the target's gives overlay-local
        // coordinates, and half the target's size is added to reach its centre. For example, a
        // 48x48 target at (100, 40) on an overlay at (0, 24) gives x = 100 - 0 + 24 = 124 and y =
        // 40 - 24 + 24 = 40.
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same down time, and the up event comes 50 ms later so the pair
        // reads as a tap. Frames then run before the caller checks whether the overlay has gone.
        tour.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.frames(main, 1000);
    }

    // the drawer tour runs once and its target opens the drawer
    @Test
    public void drawerTourOpensTheDrawer() {
        AppRun.prefs().edit().putBoolean("tour_show_drawer", true).commit();
        start();
        // The flag is already false right after start, so the drawer tour runs only once.
        assertFalse(AppRun.prefs().getBoolean("tour_show_drawer", true));
        TapTargetView tour = tour();
        assertNotNull(tour);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        View navigation = null;
        // Toolbar has no public getter for its navigation button, so the test picks the
        // ImageButton whose drawable is the navigation icon object itself, compared by identity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton
                    && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                navigation = toolbar.getChildAt(i);
            }
        }
        tapTarget(tour, navigation);
        assertNull(tour());
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.LEFT));
    }

    // the add-expense tour after the intro points at the floating button, which opens the expense page
    @Test
    public void addExpenseTourLeadsToTheExpensePage() {
        AppRun.prefs().edit().putBoolean("tour_add_expense", true).putInt("floating_button", 2).commit();
        start();
        // With the add-expense tour pending, start() sets the add page to 1 and forces the
        // floating button from mode 2 to mode 1, so a single tap reaches the page. It also hides
        // the banner.
        assertEquals(1, AppRun.prefs().getInt("pager_index", -1));
        assertEquals(1, AppRun.prefs().getInt("floating_button", -1));
        assertEquals(View.GONE, main.findViewById(R.id.layoutBanner).getVisibility());

        // Tapping the highlighted floating button closes the tour, clears its flag and opens
        // ActivityAddRecords on page 1.
        tapTarget(tour(), ActivityMain.floatingActionButton);
        assertNull(tour());
        assertFalse(AppRun.prefs().getBoolean("tour_add_expense", true));
        assertEquals(ActivityAddRecords.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppRun.prefs().getInt("pager_index", -1));
    }

    // tablet in landscape: the menu is a fixed panel; turned upright it becomes a drawer again
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLayoutFollowsTheOrientation() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // In sw600dp landscape the menu list is a fixed panel: the DrawerLayout is GONE and locked
        // closed, and the toolbar has no navigation icon.
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(main.findViewById(R.id.listSliderMenu).isShown());
        AppRun.drawer(main, 2);

        // Adds the port qualifier and applies the new configuration. The drawer is looked up again
        // in case the views were rebuilt. It must then be visible and unlocked, with a navigation
        // icon, while the movement list chosen in landscape stays in the container.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        AppRun.idle();
        drawer = main.findViewById(R.id.drawerLayout);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
        assertTrue(main.findViewById(R.id.actionButtonSearch).isShown());
    }
}
