/*
 * Checks the icon-pack store through BillingStore, whose owned purchases are set with
 * markPurchased and cleared after each test. One test proves that a pack owned at launch is
 * restored into preferences and that its icons can be stored for a category. The other opens the
 * store, checks which packs are drawn as owned, and shows that a purchase which is not paid
 * changes neither preferences nor the cards.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import standin.billing.BillingStore;

import static mic.app.gastosdiarios.AccountsTest.pick;
import static mic.app.gastosdiarios.AccountsTest.pickIcon;
import static mic.app.gastosdiarios.AccountsTest.tapRow;
import static mic.app.gastosdiarios.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IconStoreTest {

    @After
    public void tearDown() {
        // Without this, purchases marked in one test would still be owned in the next.
        BillingStore.clear();
    }

    private View card(Activity store, int position) {
        RecyclerView cards = store.findViewById(R.id.recyclerView);
        AppRun.idle();
        // Idles first, so the store's list is laid out and the holder exists.
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    // restore the owned icon packs at start; an owned pack's icons can be chosen
    @Test
    public void restoreOwnedPacks() {
        // The pack is marked before launch, so the start-up restore has to find it.
        BillingStore.markPurchased(AppRun.context().getPackageName(), "icon_pack_travel");
        ActivityMain main = AppRun.startMain();
        assertTrue(AppRun.prefs().getBoolean("icon_pack_travel", false));
        assertFalse(AppRun.prefs().getBoolean("icon_pack_home", true));

        // Drawer item 14 and settings row 1 lead to the editor activity. The icon chosen there is
        // checked on the Clothing category by the query below.
        AppRun.drawer(main, 14);
        ListView settings = main.findViewById(R.id.listSettings);
        settings.getOnItemClickListener().onItemClick(settings, null, 1, 1);
        Activity editor = AppRun.followStarted(main);
        tapRow((ListView) editor.findViewById(R.id.listView), 0);
        pick(3);
        RecyclerView gallery = AppRun.latestDialog().findViewById(R.id.recyclerView);
        assertEquals(2 + 4 + 19, gallery.getAdapter().getItemCount());
        // The icon at gallery position 2 is stored as travel_02.
        pickIcon(2);
        Database db = new Database(main);
        Cursor cursor = db.getCursorWhere("table_categories", "icon", "category='Clothing'", "");
        assertTrue(cursor.moveToFirst());
        assertEquals("travel_02", cursor.getString(0));
        cursor.close();
    }

    // browse the store: an owned pack is checked; buying another is not paid, so nothing changes
    @Test
    public void buyPackUnpaid() {
        BillingStore.markPurchased(AppRun.context().getPackageName(), "icon_pack_home");
        ActivityMain main = AppRun.startMain();
        AppRun.drawer(main, 11);
        Activity store = AppRun.followStarted(main);
        AppRun.idle();

        assertEquals("Travel icons", text(card(store, 0), R.id.textTitle));
        assertEquals(View.INVISIBLE, card(store, 0).findViewById(R.id.imageCheck).getVisibility());
        assertEquals(View.VISIBLE, card(store, 1).findViewById(R.id.imageCheck).getVisibility());
        assertFalse(card(store, 1).findViewById(R.id.buttonBuy).isEnabled());

        card(store, 0).findViewById(R.id.buttonBuy).performClick();
        AppRun.idle();
        // The last ICON_STORE log line reports the purchase error.
        assertTrue(ShadowLog.getLogsForTag("ICON_STORE").get(ShadowLog.getLogsForTag("ICON_STORE").size() - 1)
                .msg.startsWith("Error purchasing"));
        // Nothing is saved as owned or as a pending sku. The travel card stays unchecked and its
        // buy button stays enabled.
        assertFalse(AppRun.prefs().getBoolean("icon_pack_travel", false));
        assertEquals(null, AppRun.prefs().getString("purchase_sku", null));
        assertEquals(View.INVISIBLE, card(store, 0).findViewById(R.id.imageCheck).getVisibility());
        assertTrue(card(store, 0).findViewById(R.id.buttonBuy).isEnabled());
    }
}
