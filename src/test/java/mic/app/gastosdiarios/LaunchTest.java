package mic.app.gastosdiarios;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityWelcome;
import mic.app.gastosdiarios.fragments.FragmentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstOpenShowsTheIntro() {
        Activity launcher = AppRun.launch();
        assertEquals(ActivityWelcome.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppRun.prefs().getBoolean("first_open", true));
    }

    @Test
    public void returningUserGetsTheHomeScreen() {
        ActivityMain main = AppRun.startMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
    }
}
