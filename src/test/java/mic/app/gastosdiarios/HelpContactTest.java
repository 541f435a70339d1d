/*
 * Robolectric tests of the help, contact and purchase screens reached from the settings list. Each
 * test starts ActivityMain, opens drawer entry 14, taps a row of that list and follows the
 * activity it started. Results are read from views, dialogs, preferences and the intents the
 * screens start. mail() unpacks the chooser that each send path goes through and checks the fixed
 * type and recipient.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpContactTest {

    private ActivityMain main;
    private Function func;

    @Before
    public void setUp() {
        // Every test starts from a fresh main showing the settings list; licenceAlreadyBought
        // replaces it after installing the licence.
        main = AppRun.startMain();
        func = new Function(main);
        AppRun.drawer(main, 14);
    }

    /**
     * SettingsTest.row taps the given row. In these tests, 18 opens the help, 14 the contact
     * screen and 15 the purchase screen.
     */
    private Activity open(int row) {
        SettingsTest.row(main, row);
        return AppRun.followStarted(main);
    }

    /**
     * Clicks directly and idles only once at the end, so the taps arrive back to back, as the
     * help's hidden switch needs.
     */
    private static void tapTimes(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
        AppRun.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The mail handed to the chooser last. */
    private static Intent mail(Activity screen) {
        // getNextStartedActivity consumes the intent, so each call checks the next activity
        // started.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail travels inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(AppRun.context().getString(R.string.developer_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail;
    }

    // open the help from Settings, H1 read it: the sections of PRO screens are hidden from a free user
    @Test
    public void helpHidesProSections() {
        // The user is free because no licence app is installed.
        Activity help = open(18);
        assertEquals(View.VISIBLE, help.findViewById(R.id.text_add_expense).getVisibility());
        for (int id : new int[]{R.id.layoutBudgets, R.id.layoutTrends, R.id.layoutAgenda, R.id.layoutAccounts}) {
            assertEquals(View.GONE, help.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, help.findViewById(R.id.text_movement_list).getVisibility());
    }

    // H2 hidden option: turn the movement-list filters off
    @Test
    public void hiddenFilterSwitch() {
        Activity help = open(18);
        // Two taps open nothing and the third opens the dialog. After that dialog is closed with
        // cancel, filters_enabled reads false.
        tapTimes(help, R.id.text_movement_list, 2);
        assertFalse(AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        tapTimes(help, R.id.text_movement_list, 1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonCancel);
        assertFalse(AppRun.prefs().getBoolean("filters_enabled", true));

        // Drawer entry 2 then opens with a notice that the filters are off.
        AppRun.drawer(main, 2);
        assertEquals("The filters are disabled", text(AppRun.latestDialog(), R.id.textLine2));
    }

    // C1 open the FAQ
    @Test
    public void faqOpens() {
        Activity contact = open(14);
        contact.findViewById(R.id.buttonFAQ).performClick();
        // The FAQ opens as a plain view intent on the faq_url string.
        Intent faq = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(main.getString(R.string.faq_url), faq.getDataString());
    }

    // C2 send a suggestion
    @Test
    public void sendSuggestion() {
        Activity contact = open(14);
        contact.findViewById(R.id.buttonSuggestions).performClick();
        AppRun.idle();
        // An intro dialog comes first, and OK leads to the compose dialog.
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        Dialog compose = AppRun.latestDialog();
        Button send = compose.findViewById(R.id.buttonSend);
        // Send stays disabled while the body is empty.
        assertFalse(send.isEnabled());
        ((EditText) compose.findViewById(R.id.editBody)).setText("More charts please");
        assertTrue(send.isEnabled());
        AppRun.tap(compose, R.id.buttonSend);

        Intent mail = mail(contact);
        assertEquals(func.getAppNameAndVersion(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the typed text, a " \n" separator line, and the device info.
        assertEquals("More charts please\n \n" + func.getDeviceInfo(), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(compose.isShowing());
    }

    // C3 suggest a translation; refused when empty or unchanged
    @Test
    public void suggestTranslation() {
        Activity contact = open(14);
        contact.findViewById(R.id.buttonTranslations).performClick();
        AppRun.idle();
        Dialog translate = AppRun.latestDialog();
        // Opens the list of the app's strings and picks the first, which then fills the edit box.
        AppRun.tap(translate, R.id.spinnerString);
        ListView strings = AppRun.latestDialog().findViewById(R.id.listView);
        String original = (String) strings.getItemAtPosition(0);
        strings.getOnItemClickListener().onItemClick(strings, null, 0, 0);
        AppRun.idle();
        EditText edit = translate.findViewById(R.id.editString);
        assertEquals(original, edit.getText().toString());

        // Unchanged text is refused with attention 15 and emptied text with attention 36, and
        // neither starts an activity.
        AppRun.tap(translate, R.id.buttonSend);
        assertEquals(main.getString(R.string.message_attention_15), text(AppRun.latestDialog(), R.id.textLine1));
        edit.setText("");
        AppRun.tap(translate, R.id.buttonSend);
        assertEquals(main.getString(R.string.message_attention_36), text(AppRun.latestDialog(), R.id.textLine1));
        assertNull(shadowOf(contact).peekNextStartedActivity());

        edit.setText("Better words");
        AppRun.tap(translate, R.id.buttonSend);
        Intent mail = mail(contact);
        assertEquals(func.getAppNameAndVersion() + " translation suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body holds the language name, then the old and new text in quotes joined by an arrow
        // line.
        assertEquals(main.getString(R.string.language) + "\n'" + original + "' \n->\n'Better words'",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(translate.isShowing());
    }

    // C4 see the contributors
    @Test
    public void contributors() {
        Activity contact = open(14);
        ListView list = contact.findViewById(R.id.listContributions);
        // The list holds nine contributors, and the first row reads "Collaborator" with "testing
        // and ideas".
        assertEquals(9, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Collaborator", ((TextView) first.findViewById(R.id.textName)).getText().toString());
        assertEquals("testing and ideas", ((TextView) first.findViewById(R.id.textContribution)).getText().toString());
    }

    // P1 buy the licence: a free user is sent to the store page of the licence
    @Test
    public void buyLicence() {
        Activity about = open(15);
        // Without the licence the message stays hidden and buy opens the store page of the licence
        // package.
        assertEquals(View.GONE, about.findViewById(R.id.textMessage).getVisibility());
        about.findViewById(R.id.buttonBuy).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mic.app.gastosdiarios_licencia", store.getDataString());
    }

    // P1 a user who has the licence is told so and can't buy it again
    @Test
    public void licenceAlreadyBought() {
        // The licence is installed before main starts again, so the screens built afterward see
        // it.
        AppRun.installLicence("1.5.10");
        main = AppRun.startMain();
        AppRun.drawer(main, 14);
        Activity about = open(15);
        assertEquals(View.VISIBLE, about.findViewById(R.id.textMessage).getVisibility());
        assertFalse(about.findViewById(R.id.buttonBuy).isEnabled());
    }
}
