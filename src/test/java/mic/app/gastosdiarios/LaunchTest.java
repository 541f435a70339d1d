/*
 * Tests the launcher's routing and its password screen. First open goes to the intro, a returning
 * user goes to the main screen or to the table update first, and a protected app asks for its
 * password. Each test sets preferences, launches, and then reads the next started activity, the
 * toasts and the preferences to see what the launcher did. Password recovery is followed through
 * the mail activity to the file it leaves in MailOutbox's folder, and a padlock reset is checked.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.activities.ActivityWelcome;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.gmail.GmailApi;
import standin.mail.MailOutbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        // Background tasks run as they are started, so their results are there when the test looks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A protected app: the launcher shows the password screen. */
    private static Activity protectedLaunch(String password) {
        // Marks first open and the table update as done and stores the password, so the launcher
        // takes the protection path.
        AppRun.prefs().edit().putBoolean("first_open", false).putBoolean("update_tables_3", true)
                .putString("protection", "si").putString("password", password).commit();
        Activity launcher = AppRun.launch();
        assertNotNull(launcher.findViewById(R.id.editPassword));
        // Nothing is started yet, because the launcher waits on its own password screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        return launcher;
    }

    private static void enter(Activity launcher, String text) {
        ((EditText) launcher.findViewById(R.id.editPassword)).setText(text);
        launcher.findViewById(R.id.buttonOk).performClick();
        AppRun.idle();
    }

    // route the launch: first open goes to the intro, and back from the intro leaves the app
    @Test
    public void firstOpenShowsTheIntro() {
        Activity launcher = AppRun.launch();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), intent.getComponent().getClassName());
        // On this path the launcher clears first_open and sets the tour and table-update flags.
        assertFalse(AppRun.prefs().getBoolean("first_open", true));
        assertTrue(AppRun.prefs().getBoolean("tour_add_expense", false));
        assertTrue(AppRun.prefs().getBoolean("update_tables_3", false));
        // The launcher has no screen of its own on this path: it must not stay behind the intro.
        assertTrue(launcher.isFinishing());
    }

    // route the launch: a returning user gets the main screen, or the table update first
    @Test
    public void returningUserGetsTheHomeScreen() {
        ActivityMain main = AppRun.startMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);

        // With the flag cleared, the launch goes through ActivityUpdateTables. The extras ask it
        // to go on to the main screen and to force a week update, and the launcher sets the flag
        // again.
        AppRun.prefs().edit().putBoolean("update_tables_3", false).commit();
        Intent intent = shadowOf(AppRun.launch()).getNextStartedActivity();
        assertEquals(ActivityUpdateTables.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("start_activity_main", false));
        assertTrue(intent.getBooleanExtra("force_week_update", false));
        assertTrue(AppRun.prefs().getBoolean("update_tables_3", false));
    }

    // unlock with the password: a wrong one is refused, the right one opens the app, Close leaves
    @Test
    public void passwordUnlocks() {
        Activity launcher = protectedLaunch("secret");
        enter(launcher, "guess");
        assertEquals(AppRun.context().getString(R.string.message_toast_07), ShadowToast.getTextOfLatestToast());
        // A wrong password gives a toast and starts nothing.
        assertNull(next(launcher));

        enter(launcher, "secret");
        assertEquals(ActivityMain.class.getName(), next(launcher));

        Activity other = protectedLaunch("secret");
        other.findViewById(R.id.buttonClose).performClick();
        assertTrue(other.isFinishing());
    }

    // email a forgotten password: the mail goes to the recovery address with the password
    @Test
    public void forgottenPasswordIsMailed() throws Exception {
        AppRun.prefs().edit().putString("password_email", "owner@example.com").commit();
        Activity launcher = protectedLaunch("secret");
        launcher.findViewById(R.id.textRecover).performClick();
        AppRun.idle();
        Dialog confirm = AppRun.latestDialog();
        // Confirming closes the dialog and starts GmailApi, which finishes after sending.
        AppRun.tap(confirm, R.id.buttonOk);
        assertFalse(confirm.isShowing());

        Activity gmail = AppRun.followStarted(launcher);
        assertTrue(gmail instanceof GmailApi);
        AppRun.idle();
        assertTrue(gmail.isFinishing());
        assertEquals(AppRun.context().getString(R.string.message_mail_sent), ShadowToast.getTextOfLatestToast());

        // Exactly one mail file is expected in the outbox folder.
        File[] mails = MailOutbox.getFolder(AppRun.context()).listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.US_ASCII);
        assertTrue(mail.contains("To: owner@example.com"));
        // The body follows the first blank line (CRLF CRLF) and is base64. Decoded, it holds the
        // password line.
        String body = mail.substring(mail.indexOf("\r\n\r\n") + 4).trim();
        assertEquals("Password: secret", new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
    }

    // hidden reset: the wrong passwords 1, 2 and 3 free the padlock, three taps remove the password
    @Test
    public void padlockResetsTheProtection() {
        Activity launcher = protectedLaunch("secret");
        ImageView padlock = launcher.findViewById(R.id.imagePadlock);
        // Entering 3 and then 1 leaves the padlock unclickable, and entering 2 makes it clickable.
        enter(launcher, "3");
        enter(launcher, "1");
        assertFalse(padlock.isClickable());
        enter(launcher, "2");
        assertTrue(padlock.isClickable());

        // Two taps start nothing. The third clears protection and the password, shows a toast and
        // opens the main screen.
        padlock.performClick();
        padlock.performClick();
        assertNull(next(launcher));
        padlock.performClick();
        assertEquals(AppRun.context().getString(R.string.message_toast_08), ShadowToast.getTextOfLatestToast());
        assertEquals("no", AppRun.prefs().getString("protection", ""));
        assertEquals("", AppRun.prefs().getString("password", "x"));
        assertEquals(ActivityMain.class.getName(), next(launcher));
    }
}
