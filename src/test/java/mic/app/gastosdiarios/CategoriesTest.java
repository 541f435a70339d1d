/*
 * Drives the categories editor under Robolectric by acting on its list, tabs, dialogs and buttons,
 * then checks the result in the database tables, the list adapter and shared preferences. Each
 * test calls openEditor first, because it sets the main, db, editor and list fields that every
 * private helper reads. The list and dialog helpers (pick, pickIcon, tapRow, type, text,
 * attention) come from AccountsTest, while AppRun starts activities, idles the main looper and
 * reads preferences. The counts and row names assume the categories a fresh start seeds: the
 * editor opens on 16 expense rows of Cash, with Clothing first.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

import static mic.app.gastosdiarios.AccountsTest.attention;
import static mic.app.gastosdiarios.AccountsTest.pick;
import static mic.app.gastosdiarios.AccountsTest.pickIcon;
import static mic.app.gastosdiarios.AccountsTest.tapRow;
import static mic.app.gastosdiarios.AccountsTest.text;
import static mic.app.gastosdiarios.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Set by openEditor; db opens a Database on the main activity and is used to seed rows and to
     * read what the editor wrote.
     */
    private ActivityMain main;
    private Database db;
    private Activity editor;
    private ListView list;

    @Before
    public void setUp() {
        // Runs before each test and before any activity is created, so the tasks the activities
        // launch are handled the way this AppRun call sets up.
        AppRun.runAsyncTasksInline();
    }

    /** Opens the categories editor from Settings, on the expense tab of Cash. */
    private void openEditor() {
        main = AppRun.startMain();
        db = new Database(main);
        // Drawer entry 14 shows the settings list, and its row 1 starts the categories editor; the
        // click listener is called directly with a null view and with id equal to position.
        AppRun.drawer(main, 14);
        ListView settings = main.findViewById(R.id.listSettings);
        settings.getOnItemClickListener().onItemClick(settings, null, 1, 1);
        // Must follow the click at once, because followStarted turns the activity main just
        // started into the live editor that the tests act on.
        editor = AppRun.followStarted(main);
        list = editor.findViewById(R.id.listView);
    }

    private String rowText(int position) {
        // Idles first so the list has laid out its children after an adapter change; getChildAt
        // counts only children on screen, so position means a visible row.
        AppRun.idle();
        return text(list.getChildAt(position), R.id.textCategory);
    }

    private String icon(String account, String category) {
        // The where clause is built by concatenation; the result is the icon of the first matching
        // row, or null when none match, which tests use to prove a category is gone.
        Cursor cursor = db.getCursorWhere("table_categories", "icon", "account='" + account + "' AND category='" + category + "'", "");
        String icon = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return icon;
    }

    private int count(String table, String where) {
        // Counts every row of the table that matches the where clause, closing the cursor before
        // it returns.
        Cursor cursor = db.getCursorWhere(table, "*", where, "");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Opens the account chooser and picks a row; in these tests position 2 shows Savings and
     * position 3 the all-accounts view, where rows carry their account in parentheses.
     */
    private void chooseAccount(int position) {
        editor.findViewById(R.id.buttonAccount).performClick();
        AppRun.idle();
        pick(position);
    }

    /** Edits the category at row: a new name, the account at accountPosition in the dialog, then Save. */
    private void renameInAccount(int row, String name, int accountPosition) {
        // tapRow opens the row's menu and option 0 is edit, as renameCategory shows by reading the
        // prefilled name.
        tapRow(list, row);
        pick(0);
        Dialog edit = AppRun.latestDialog();
        type(edit, R.id.editCategory, name);
        AppRun.tap(edit, R.id.spinnerAccount);
        pick(accountPosition);
        AppRun.tap(edit, R.id.buttonSave);
    }

    private void longPress(int position) {
        // Calls the long-click listener directly with the visible child and the adapter id, which
        // is how the tests enter selection mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppRun.idle();
    }

    // browse the categories of one account or of all accounts, by income and expense tab
    @Test
    public void browseByAccountAndTab() {
        AppRun.startMain();
        // Marks a category selected before the editor opens; the first assertion then shows that
        // opening the editor clears every selected flag.
        new Database(AppRun.context()).selectCategory(1);
        openEditor();
        assertEquals(0, count("table_categories", "selected=1"));
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("Clothing", rowText(0));

        TabLayout tabs = editor.findViewById(R.id.tabLayout);
        // Tab 0 is the income tab; the chosen tab is kept in preferences under
        // fragment_categories_list, so the default of 1 in the read proves it was written.
        tabs.getTabAt(0).select();
        AppRun.idle();
        assertEquals(0, AppRun.prefs().getInt("fragment_categories_list", 1));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Loan", rowText(0));

        chooseAccount(2);
        assertEquals("Savings", text(editor.getWindow().getDecorView(), R.id.buttonAccount));
        // Savings has no income categories, so its list is empty.
        assertEquals(0, list.getAdapter().getCount());
        chooseAccount(3);
        assertEquals("Loan - (Cash)", rowText(0));
    }

    // add a category with an icon to one account, then to all accounts
    @Test
    public void addCategory() {
        openEditor();
        editor.findViewById(R.id.actionButtonAdd).performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        // The trailing spaces are dropped on save, so the row is stored and found as Gifts.
        type(edit, R.id.editCategory, "Gifts  ");
        AppRun.tap(edit, R.id.imageCategory);
        // Icon 8 of the picker is stored as food_03, and the preferences keep both the new name
        // and the drawable id.
        pickIcon(8);
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("food_03", icon("Cash", "Gifts"));
        assertEquals("Gifts", AppRun.prefs().getString("new_category", ""));
        assertEquals(R.drawable.cat_food_03, AppRun.prefs().getInt("icon_category", 0));
        // Adding Gifts raises the Cash expense list from 16 to 17 rows.
        assertEquals(17, list.getAdapter().getCount());

        editor.findViewById(R.id.actionButtonAdd).performClick();
        AppRun.idle();
        edit = AppRun.latestDialog();
        type(edit, R.id.editCategory, "Taxes");
        AppRun.tap(edit, R.id.spinnerAccount);
        // Saving with account position 3, the all-accounts choice, writes three expense rows named
        // Taxes.
        pick(3);
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals(3, count("table_categories", "category='Taxes' AND sign='-'"));
    }

    // a name is refused with a leading space, an apostrophe, or when it exists in the account
    @Test
    public void addCategoryRefusals() {
        openEditor();
        editor.findViewById(R.id.actionButtonAdd).performClick();
        AppRun.idle();
        Dialog edit = AppRun.latestDialog();
        // The same dialog is reused for each refused name; each refusal leaves it open with its
        // message, and the list stays at 16 rows.
        type(edit, R.id.editCategory, " Gifts");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("The category is not valid: choose one, and don't start its name with a space", attention());
        type(edit, R.id.editCategory, "Kid's");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("The name cannot contain an apostrophe (')", attention());
        // Food already exists in Cash, so the name is refused as a duplicate.
        type(edit, R.id.editCategory, "Food");
        AppRun.tap(edit, R.id.buttonSave);
        assertEquals("That name already exists", attention());
        assertTrue(edit.isShowing());
        assertEquals(16, list.getAdapter().getCount());
    }

    // rename a category: its movements, budgets, schedules and records follow, in that account only
    @Test
    public void renameCategory() {
        openEditor();
        String today = ActivityMain.func.getDate();
        // Seeds one Cash row named Food in each table that refers to categories, plus a Savings
        // movement that the rename must leave alone.
        db.writeMovement(0, "Cash", "Food", "12", "-", "", today, "10:00", true, false);
        db.writeMovement(0, "Savings", "Food", "7", "-", "", today, "10:00", true, false);
        db.writeBudget(0, "Cash", "Food", 4, 0, 300, "", "", false);
        db.writeRecord(0, "Cash", "Lunch", "Food", "9", "-", "", today);
        db.writeAutomatic(0, "Weekly", 1, 0, 1, true, "Cash", "Food", 20, "-", "", "", today, today);

        // Row 4 is Food, as the prefilled name checked below confirms.
        tapRow(list, 4);
        pick(0);
        Dialog edit = AppRun.latestDialog();
        assertEquals("Food", text(edit, R.id.editCategory));
        type(edit, R.id.editCategory, "Groceries");
        AppRun.tap(edit, R.id.buttonSave);

        // The renamed category keeps its icon, and the old name no longer has a row.
        assertEquals("activity_02", icon("Cash", "Groceries"));
        assertEquals(null, icon("Cash", "Food"));
        for (String table : new String[]{"table_movements", "table_budgets", "table_records", "table_automatics"}) {
            assertEquals(table, 1, count(table, "account='Cash' AND category='Groceries'"));
        }
        // Only the edited account's records are renamed; the Savings movement still says Food.
        assertEquals(1, count("table_movements", "account='Savings' AND category='Food'"));

        // renamed for all accounts, every account's row and records take the new name
        db.writeCategory(0, "Savings", "Groceries", "food_03", "-", false);
        renameInAccount(5, "Market", 3);
        assertEquals(2, count("table_categories", "category='Market'"));
        assertEquals(1, count("table_movements", "account='Cash' AND category='Market'"));

        // moved to another account while renamed, the records of the account it leaves follow
        db.writeMovement(0, "Cash", "Clothing", "15", "-", "", today, "10:00", true, false);
        assertEquals("Clothing", rowText(0));
        // Renaming Clothing to Shop while choosing account position 2 moves the category row to
        // Savings, but the movement keeps its Cash account and takes the new name.
        renameInAccount(0, "Shop", 2);
        assertEquals(1, count("table_categories", "account='Savings' AND category='Shop'"));
        assertEquals(1, count("table_movements", "account='Cash' AND category='Shop'"));
    }

    // delete a category
    @Test
    public void deleteCategory() {
        openEditor();
        tapRow(list, 0);
        // Menu option 1 deletes, after the OK of its confirmation.
        pick(1);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        // Advances the clock a second so the work scheduled after the confirmation has run before
        // the checks.
        AppRun.idleFor(1000);
        assertEquals(null, icon("Cash", "Clothing"));
        // After a deletion the new_category preference holds the marker delete_category rather
        // than a name.
        assertEquals("delete_category", AppRun.prefs().getString("new_category", ""));
        assertEquals(15, list.getAdapter().getCount());
        // With Clothing gone, 15 rows remain and Drinks moves to the top.
        assertEquals("Drinks", rowText(0));
    }

    // remove a category's icon
    @Test
    public void removeCategoryIcon() {
        openEditor();
        tapRow(list, 1);
        // Menu option 2 removes the icon: the row stays, with its icon set to empty_image.
        pick(2);
        AppRun.tap(AppRun.latestDialog(), R.id.buttonOk);
        assertEquals("empty_image", icon("Cash", "Drinks"));
    }

    // change a category's icon
    @Test
    public void changeCategoryIcon() {
        openEditor();
        tapRow(list, 1);
        // Menu option 3 opens the icon picker straight away, and icon 1 is stored as activity_02.
        pick(3);
        pickIcon(1);
        assertEquals("activity_02", icon("Cash", "Drinks"));
    }

    // select categories and copy them to another account (PRO)
    @Test
    public void copySelectedCategories() {
        // The licence is installed before the editor opens, so the copy button is offered.
        AppRun.installLicence("1.5.10");
        openEditor();
        // Savings already has Drinks, so the copy must not add a second one; the count below stays
        // at 1.
        db.writeCategory(0, "Savings", "Drinks", "drinks_01", "-", false);
        // The long press selects Clothing, tapping row 1 adds Drinks, and tapping row 4 twice
        // turns Food on and off again, leaving two selected.
        longPress(0);
        tapRow(list, 1);
        tapRow(list, 4);
        tapRow(list, 4);
        assertEquals(2, count("table_categories", "selected=1"));

        editor.findViewById(R.id.actionButtonCopy).performClick();
        AppRun.idle();
        Dialog paste = AppRun.latestDialog();
        // The dialog lists the selected names, comma-separated, in list order.
        assertEquals("Clothing, Drinks", text(paste, R.id.textBody));
        AppRun.tap(paste, R.id.spinnerTarget);
        pick(1);
        AppRun.tap(paste, R.id.buttonOk);

        // After pasting, the editor shows the target account (spinner position 1, Savings), whose
        // list now has exactly the two copied categories.
        assertEquals("Savings", text(editor.getWindow().getDecorView(), R.id.buttonAccount));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("clothes_01", icon("Savings", "Clothing"));
        assertEquals(1, count("table_categories", "account='Savings' AND category='Drinks'"));
        // The copy clears every selected flag.
        assertEquals(0, count("table_categories", "selected=1"));
    }

    // without the licence the copy button is not offered; the all-accounts view refuses selection
    @Test
    public void copyNeedsLicenceAndOneAccount() {
        openEditor();
        longPress(0);
        // Selection shows the button bar, but without the licence the copy button stays hidden.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutButtons).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.actionButtonCopy).getVisibility());
        // Undo leaves selection mode before the account is changed.
        editor.findViewById(R.id.actionButtonUndo).performClick();
        AppRun.idle();
        chooseAccount(3);
        // In the all-accounts view a long press neither shows the buttons nor marks anything
        // selected.
        longPress(0);
        assertEquals(View.GONE, editor.findViewById(R.id.layoutButtons).getVisibility());
        assertEquals(0, count("table_categories", "selected=1"));
    }

    // delete several selected categories
    @Test
    public void deleteSelectedCategories() {
        openEditor();
        // Selects Drinks by long press and adds Education by tap, so the confirmation body ends
        // with those two names.
        longPress(1);
        tapRow(list, 2);
        editor.findViewById(R.id.actionButtonDelete).performClick();
        AppRun.idle();
        Dialog confirm = AppRun.latestDialog();
        assertTrue(text(confirm, R.id.textBody).endsWith("Drinks, Education"));
        AppRun.tap(confirm, R.id.buttonOk);
        // Deleting two of the 16 rows leaves 14.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals(null, icon("Cash", "Drinks"));
        assertEquals(null, icon("Cash", "Education"));
    }
}
