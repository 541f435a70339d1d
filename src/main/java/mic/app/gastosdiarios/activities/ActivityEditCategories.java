/*
 * Manages the income and expense categories kept in table_categories, for one account at a time or
 * for all accounts together. A tab picks the sign ("+" income, "-" expense) through the shared
 * index field, and a text spinner picks the account through accountName; getCursor combines both,
 * and updateAdapter re-runs it after every change. Tapping a row stores its _id in pointer and
 * either opens an action popup (edit, delete, remove icon, change icon) or, in select mode,
 * toggles the row's stored "selected" flag. Select mode is entered by a long press and offers
 * copying or deleting all selected rows. The edit dialog and the icon gallery share iconName,
 * iconResource, imageCategory and accountEdit, so the gallery must be opened from within an open
 * edit dialog when its preview is to be updated.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterEditCategories;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.Section;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Selection lives in the database's "selected" column rather than in memory, so every method that
 * reads or changes it goes through a cursor query and then refreshes the list.
 */
public class ActivityEditCategories extends AppCompatActivity {

    private ImageButton actionButtonAdd, actionButtonCopy;
    private AdapterEditCategories adapter;
    private Database database;
    private CustomDialog dialog;
    private Function func;
    private IconFactory iconFactory;
    private LinearLayout layoutButtons;
    private SharedPreferences preferences;
    private TextView spinnerAccount, textTitle;
    /**
     * When true, a tap toggles the row's selection instead of opening the action popup; it is
     * changed only through setSelectMode so that the visible buttons follow it.
     */
    private boolean selectMode = false;

    /**
     * Preview image of the edit dialog that is currently open; the gallery writes into it when
     * called with enable true.
     */
    private ImageView imageCategory;
    /**
     * Account chosen inside the edit dialog. It is kept apart from accountName so that picking an
     * account there does not change which categories are listed.
     */
    private String accountEdit;

    /**
     * Icon chosen for the edit dialog: the name is what gets stored in the icon column, and the
     * resource is only used for display and the "icon_category" preference.
     */
    private String iconName;
    private int iconResource;

    /**
     * Account whose categories are listed. It may equal the localized R.string.account_all text,
     * which drops the account filter from getCursor and blocks select mode.
     */
    private String accountName;
    /**
     * Name the row had when the edit dialog opened; saveCategory passes it to updateRecords so
     * linked records are renamed from it.
     */
    private String oldCategory;
    private static final String TAG = "ICON_STORE";

    /**
     * Current tab position, restored from and saved to the "fragment_categories_list" preference;
     * getSign maps 0 to "+" and any other value to "-".
     */
    private int index;
    /**
     * _id of the row last tapped or long-pressed, or 0 while a new category is being created;
     * every single-row read, write and delete uses it.
     */
    private int pointer;

    /**
     * Positions in the popup list built by showListActions: the last two match the entries it
     * appends after func.getListActions(false), and the first two rely on the order of that list.
     */
    private static final int CATEGORY_EDIT = 0;
    private static final int CATEGORY_DELETE = 1;
    private static final int CATEGORY_ICON_REMOVE = 2;
    private static final int CATEGORY_CHANGE_ICON = 3;
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;
    /**
     * Modes of the two-argument getListAccounts: NORMAL adds the "all" entry and switches the
     * listed account, SHORT removes the current account and only fills the target text.
     */
    private static final int GET_ACCOUNT_NORMAL = 0;
    private static final int GET_ACCOUNT_SHORT = 1;

    /**
     * Overload taking a View so the toolbar listener and onKeyDown can share it; the activity's
     * own back handling runs first, then the right_in/right_out transition is applied.
     */
    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_categories);

        func = new Function(this);
        dialog = new CustomDialog(this, this);
        database = new Database(this);
        iconFactory = new IconFactory(this);

        // accountName and index must be set before getCursor is first called when the adapter is
        // built below.
        preferences = func.getSharedPreferences();
        accountName = database.getFirstSelectedAccount();
        // Without a saved value the screen opens on tab 1, the expense categories.
        index = preferences.getInt("fragment_categories_list", 1);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(theme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        textTitle = (TextView) findViewById(R.id.textTitle);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.text1);

        layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);
        actionButtonCopy = theme.setActionButton(R.id.actionButtonCopy);
        ImageButton actionButtonDelete = theme.setActionButton(R.id.actionButtonDelete);
        ImageButton actionButtonUndo = theme.setActionButton(R.id.actionButtonUndo);
        spinnerAccount = theme.setSpinner(R.id.buttonAccount);

        TabLayout tabLayout = theme.setTabLayout(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.income));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.expense));

        ListView listView = theme.setListView(R.id.listView);
        adapter = new AdapterEditCategories(this, getCursor(), database, iconFactory);
        listView.setAdapter(adapter);

        spinnerAccount.setText(accountName);
        // Selection flags may be left over in the table from an earlier visit, so they are cleared
        // for every row before the user can interact.
        setSelectMode(false);
        unSelectAllCategories();

        actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCategory(true);
            }
        });

        actionButtonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCopy();
            }
        });

        actionButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete();
            }
        });

        actionButtonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectMode(false);
                unSelectAllCategories();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts(spinnerAccount, GET_ACCOUNT_NORMAL);
            }
        });

        // The saved tab is selected before the listener at the end of onCreate is attached, so
        // restoring it neither rewrites the preference nor re-queries; the cursor already uses the
        // same index.
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        assert tab != null;
        tab.select();

        // Hiding the tabs leaves the restored tab selected, so the sign stays fixed at the saved
        // value.
        if (preferences.getBoolean("hide_tab_layout", false)) {
            tabLayout.setVisibility(View.GONE);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // index is updated before updateAdapter because getSign reads it when the new
                // cursor is built.
                index = tab.getPosition();
                preferences.edit().putInt("fragment_categories_list", index).apply();
                updateAdapter();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The item id is used as the table's _id by every later query on pointer.
                pointer = (int) id;
                if (selectMode) {
                    selectCategory();
                } else {
                    showListActions(v);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int arg2, long id) {
                pointer = (int) id;

                // While all accounts are listed, a long press only logs, so select mode and its
                // copy and delete buttons stay unavailable.
                if (accountName.equals(func.getstr(R.string.account_all))) {
                    Log.e(TAG, "Selection is not possible!");
                } else {
                    setSelectMode(true);
                    selectCategory();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to the overload with the transition; the method returns false for
        // every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics object is created on each resume, passing the class's simple name.
        new SetAnalytics(this, this, this.getClass().getSimpleName());
    }

    /**
     * Copies the selected rows of the current sign into another account and then shows that
     * account. Each selected row is written only if isExist finds no row with the same name and
     * sign there; for example, with "Food" and "Rent" selected and "Rent" already in the target,
     * only "Food" is written, count becomes 1 and the toast appears.
     */
    private void copyItems(String account) {
        Cursor cursor = getCursor();
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                String category = database.getString(cursor, "category");
                String icon = database.getString(cursor, "icon");
                String sign = database.getString(cursor, "sign");
                boolean selected = database.getBoolean(cursor, "selected");

                if (selected && !isExist(category, account)) {
                    count++;
                    // Written with id 0, the same id editCategory uses for a new category, and
                    // with the selected flag false.
                    database.writeCategory(0, account, category, icon, sign, false);
                }
            }
            while (cursor.moveToNext());

        } else {
            // An empty cursor means the current account has no categories of this sign, so an
            // attention dialog is shown and nothing is written.
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        cursor.close();
        // The list switches to the target account before selections are cleared and the list
        // re-queried, so the copied rows are what the user sees next.
        accountName = account;
        spinnerAccount.setText(accountName);
        unSelectAllCategories();
        setSelectMode(false);
        updateAdapter();

        if (count > 0) {
            func.toast(R.string.message_toast_01);
        }
    }

    /**
     * Opens the create or edit dialog. It fills the shared fields iconName, iconResource,
     * accountEdit and, for edits, oldCategory and pointer, which the gallery and saveCategory read
     * later.
     */
    private void editCategory(final boolean newCategory) {
        if (!this.isFinishing()) {
            final Dialog dialogEdit = dialog.buildDialog(R.layout.dialog_edit_category);
            TextView titleDialog = (TextView) dialogEdit.findViewById(R.id.titleDialog);
            imageCategory = (ImageView) dialogEdit.findViewById(R.id.imageCategory);
            final EditText categoryName = dialog.setEditDialog(R.id.editCategory);
            final TextView spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            if (newCategory) {
                // pointer is reset to 0 so that saveCategory's writeCategory call receives id 0
                // for the new row.
                pointer = 0;
                iconName = "empty_image";
                iconResource = R.drawable.category_empty;
                categoryName.setText("");
                accountEdit = accountName;
                // Save starts disabled because the name is empty; the text watcher attached below
                // is given the button.
                buttonSave.setEnabled(false);
                titleDialog.setText(R.string.category_new);
            } else {
                // Both reads filter on the current sign as well as the _id, so they return "" if
                // the row does not have the sign of the active tab.
                oldCategory = getCategory(pointer, "category");
                iconName = getCategory(pointer, "icon");

                // "empty_image" is the marker remove() stores. The placeholder is shown and
                // iconName keeps the marker, so saving without picking an icon stores it again.
                if (iconName.equals("empty_image")) {
                    iconResource = R.drawable.category_empty;
                } else {
                    iconResource = iconFactory.getCategoryResource(iconName);
                }

                categoryName.setText(oldCategory);
                accountEdit = getCategory(pointer, "account");
                titleDialog.setText(R.string.category_edit);
            }

            imageCategory.setImageResource(iconResource);
            YoYo.with(Techniques.RubberBand).duration(1000).playOn(imageCategory);

            // The dialog's own spinner (which shadows the field of the same name) shows
            // accountEdit, and the one-argument getListAccounts updates only accountEdit, never
            // the listed account.
            spinnerAccount.setText(accountEdit);
            categoryName.addTextChangedListener(func.getWatcher(categoryName, buttonSave));

            imageCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With enable true the gallery only changes the preview and the shared icon
                    // fields; nothing reaches the database until Save.
                    getListCategoryIcons(true);
                }
            });

            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListAccounts(spinnerAccount);
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCategory(newCategory, categoryName, dialogEdit);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogEdit.dismiss();
                }
            });

            dialogEdit.show();
        }
    }

    /**
     * Deletes the row at pointer and animates the tapped row view. The list is re-queried only
     * after func.getAnimationDelay() so that the animation plays on the old row before the cursor
     * is replaced.
     */
    private void delete(View view) {
        // The "new_category" preference is set to the value "delete_category" here, while
        // saveCategory stores a category name under the same key.
        preferences.edit().putString("new_category", "delete_category").apply();
        database.delete("table_categories", "_id='" + pointer + "'");
        func.toast(R.string.message_toast_02);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.delete);
        view.startAnimation(animation);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                updateAdapter();
            }
        }, func.getAnimationDelay());
    }

    /**
     * Asks for confirmation and only then calls delete with the tapped row's view, which it needs
     * for the animation.
     */
    private void deleteCategory(final View view) {
        if (!this.isFinishing()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(R.string.message_question_01);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                    delete(view);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                }
            });

            dialogConfirm.show();
        }
    }

    /**
     * Deletes every selected row in the current cursor, which covers only the listed account and
     * the current sign; then it leaves select mode and re-queries.
     */
    private void deleteItems() {
        Cursor cursor = getCursor();
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                int id = database.getInteger(cursor, "_id");
                boolean selected = database.getBoolean(cursor, "selected");

                if (selected) {
                    count++;
                    database.delete("table_categories", "_id='" + id + "'");
                }
            }
            while (cursor.moveToNext());
        } else {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        cursor.close();
        setSelectMode(false);
        updateAdapter();

        if (count > 0) {
            func.toast(R.string.message_toast_02);
        }
    }

    /**
     * getSelectedItems returns "" and shows its own attention dialog when nothing is selected, so
     * the paste dialog opens only when at least one name is listed.
     */
    private void dialogCopy() {
        final String selectedItems = getSelectedItems();

        if (!this.isFinishing() && !selectedItems.isEmpty()) {
            final Dialog dialogPaste = dialog.buildDialog(R.layout.dialog_paste);
            final TextView spinnerTarget = dialog.setSpinnerDialog(R.id.spinnerTarget);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            dialog.setTextDialog(R.id.text1);
            textBody.setText(selectedItems);

            spinnerTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListAccounts(spinnerTarget, GET_ACCOUNT_SHORT);
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String account = spinnerTarget.getText().toString();

                    // If the target still shows the R.string.spinner_text placeholder, no account
                    // was chosen, so an attention dialog is shown and the paste dialog stays open.
                    if (account.equals(func.getstr(R.string.spinner_text))) {
                        dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
                    } else {
                        // The paste dialog is dismissed only after copyItems has written the rows
                        // and switched the listed account.
                        copyItems(account);
                        dialogPaste.dismiss();
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPaste.dismiss();
                }
            });

            dialogPaste.show();
        }
    }

    /**
     * Shows the confirmation question followed by a blank line and the comma-separated names from
     * getSelectedItems; deletion happens only on OK.
     */
    private void dialogDelete() {
        final String selectedItems = getSelectedItems();

        if (!this.isFinishing() && !selectedItems.isEmpty()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            textBody.setText(func.getstr(R.string.message_question_11) + " \n \n" + selectedItems);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItems();
                    dialogConfirm.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                }
            });

            dialogConfirm.show();
        }
    }

    /**
     * Returns one column of the row whose _id equals position and whose sign matches the active
     * tab, or "" when no row matches; for example getCategory(12, "icon") gives row 12's stored
     * icon name.
     */
    private String getCategory(int position, String field) {
        String str = "_id='" + position + "'";

        Cursor cursor = database.getCursorWhere("table_categories", field, str + " AND sign='" + getSign() + "'", "");
        String result = "";

        if (cursor.moveToFirst()) {
            // Only the requested column is selected, so it is at index 0.
            result = cursor.getString(0);
        }

        cursor.close();
        return result;
    }

    /**
     * Builds the list cursor with all columns, filtered by the current sign and, unless the "all"
     * entry is listed, by accountName; rows are ordered by category and then by account.
     */
    private Cursor getCursor() {
        String sign = getSign();
        String all = func.getstr(R.string.account_all);
        Cursor cursor;

        if (accountName.equals(all)) {
            cursor = database.getCursorWhere("table_categories", "*", "sign='" + sign + "'", "category, account");
        } else {
            cursor = database.getCursorWhere("table_categories", "*", "account='" + accountName + "' AND sign='" + sign + "'", "category, account");
        }

        return cursor;
    }

    /**
     * Account picker for the edit dialog. The "all" entry is appended last and shown as selected
     * when accountEdit already equals it; a choice sets accountEdit and the dialog's text.
     */
    private void getListAccounts(final TextView target) {
        final List<ModelAccounts> accountList = database.getListRowAccounts(accountEdit);

        String all = func.getstr(R.string.account_all);
        boolean selected = accountEdit.equals(all);

        accountList.add(new ModelAccounts(all, R.drawable.acc_cards, selected));

        if (!this.isFinishing()) {
            final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterAccountsSelection(this, func.isTablet(), accountList));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    ModelAccounts account = accountList.get(position);
                    accountEdit = account.getAccount();
                    target.setText(accountEdit);
                    listDialog.dismiss();
                }
            });

            listDialog.show();
        }
    }

    /**
     * Account picker for the main spinner (GET_ACCOUNT_NORMAL) or for the paste target
     * (GET_ACCOUNT_SHORT); the list is fetched with accountName.
     */
    private void getListAccounts(final TextView target, final int option) {
        final List<ModelAccounts> accountList = database.getListRowAccounts(accountName);

        if (!this.isFinishing()) {
            final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview);

            if (option == GET_ACCOUNT_NORMAL) {
                accountList.add(new ModelAccounts(func.getstr(R.string.account_all), R.drawable.acc_cards, false));
            }

            // the copy target list leaves out the current account
            if (option == GET_ACCOUNT_SHORT) {
                // search returns -1 when accountName is not in the list, in which case the list is
                // left as it is.
                int position = search(accountList);

                if (position > -1) {
                    accountList.remove(position);
                }
            }

            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterAccountsSelection(this, func.isTablet(), accountList));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    ModelAccounts account = accountList.get(position);

                    // Only the NORMAL mode changes accountName and re-queries; the SHORT mode just
                    // writes the chosen name into the paste dialog's spinner, where the OK handler
                    // reads it.
                    if (option == GET_ACCOUNT_NORMAL) {
                        accountName = account.getAccount();
                        target.setText(accountName);
                        updateAdapter();
                    } else {
                        target.setText(account.getAccount());
                    }

                    listDialog.dismiss();
                }
            });

            listDialog.show();
        }
    }

    /**
     * Shows the icon gallery in a five-column grid, with sections from purchased packs first and
     * the free pack appended last. A choice always updates iconName and iconResource; with enable
     * true it only refreshes the edit dialog's preview, otherwise it writes the icon name to row
     * pointer at once and re-queries.
     */
    private void getListCategoryIcons(final boolean enable) {
        if (!this.isFinishing()) {
            final Dialog galleryDialog = dialog.buildDialog(R.layout.dialog_gallery);

            List<Section> sections = iconFactory.getSectionsFromPurchasedPacks();
            sections.add(new Section(func.getstr(R.string.pack_free), iconFactory.getListCategoryModel()));

            RecyclerView recyclerView = dialog.setRecyclerViewDialog(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            recyclerView.setHasFixedSize(true);
            final AdapterGallerySectioned adapter = new AdapterGallerySectioned(this, sections, recyclerView);
            recyclerView.setAdapter(adapter);

            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    ModelIcon category = adapter.getItem(position);
                    iconName = category.getName();
                    iconResource = category.getResource();

                    if (enable) {
                        imageCategory.setImageResource(iconResource);
                    } else {
                        database.update("table_categories", "icon", iconName, "_id='" + pointer + "'");
                        updateAdapter();
                    }

                    galleryDialog.dismiss();
                }
            });

            galleryDialog.show();
        }
    }

    /**
     * Collects the selected names of the listed account and sign as a comma-separated string. For
     * "Food" and "Rent" the loop builds "Food, Rent, " and the last two characters are cut off,
     * which gives "Food, Rent"; with none selected, or an empty cursor, it shows an attention
     * dialog and returns "".
     */
    private String getSelectedItems() {
        Cursor cursor = getCursor();
        int count = 0;
        String str = "";

        if (cursor.moveToFirst()) {
            do {
                boolean selected = database.getBoolean(cursor, "selected");

                if (selected) {
                    count++;
                    String category = database.getString(cursor, "category");
                    str += category + ", ";
                }
            }
            while (cursor.moveToNext());

            cursor.moveToFirst();
        }

        cursor.close();

        if (count == 0) {
            dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
        } else if (count > 0) {
            str = str.substring(0, str.length() - 2);
            return str;
        }

        return "";
    }

    // tab 0 holds income categories, the other tab expense categories
    private String getSign() {
        return index == 0 ? "+" : "-";
    }

    /**
     * True when at least one row has the given account, name and the current sign; only the first
     * row of the cursor is checked.
     */
    private boolean isExist(String item, String account) {
        String str = "account='" + account + "' AND category='" + item + "' AND sign='" + getSign() + "'";
        Cursor cursor = database.getCursorWhere("table_categories", "category", str, "");
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Stores the "empty_image" marker instead of an icon name; editCategory recognizes that marker
     * and shows the placeholder.
     */
    private void remove() {
        database.update("table_categories", "icon", "empty_image", "_id='" + pointer + "'");
        func.toast(R.string.message_toast_01);
        updateAdapter();
    }

    /**
     * Asks for confirmation before remove clears the icon of row pointer.
     */
    private void removeIcon() {
        if (!this.isFinishing()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(R.string.message_question_06);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                    dialogConfirm.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                }
            });

            dialogConfirm.show();
        }
    }

    /**
     * Writes one new row (id 0, not selected) for each account returned by
     * database.getListAccounts(), all with the same name, icon and current sign. Unlike the
     * single-account path, it writes no preferences.
     */
    private void addCategoryAllAccounts(String category, String icon) {
        String sign = getSign();
        List<String> listAccounts = database.getListAccounts();

        for (String account : listAccounts) {
            database.writeCategory(0, account, category, icon, sign, false);
        }
    }

    /**
     * Validates the name and then creates or updates the category. The checks run in order and
     * only the first failure is reported: a leading space, an apostrophe, then, for new categories
     * only, an existing name in accountEdit. On any failure the dialog stays open for correction.
     */
    private void saveCategory(boolean newCategory, EditText categoryName, Dialog editDialog) {
        boolean allAccounts = accountEdit.equals(func.getstr(R.string.account_all));
        boolean okSave = true;
        String text = categoryName.getText().toString();
        // apostrophes are rejected anywhere in the name
        boolean symbol = text.indexOf("'") > -1;
        String space = "";

        // A name of zero length leaves space empty, so the leading-space check cannot throw on
        // substring.
        if (text.length() >= 1) {
            space = text.substring(0, 1);
        }

        if (space.equals(" ")) {
            dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
            okSave = false;
        } else if (symbol) {
            dialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
            okSave = false;
        } else if (newCategory && isExist(text, accountEdit)) {
            dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
            okSave = false;
        }

        if (okSave) {
            if (newCategory) {
                // Only new names have trailing whitespace removed by func.trimEnd; edited names
                // are saved as typed.
                text = func.trimEnd(text);

                if (allAccounts) {
                    addCategoryAllAccounts(text, iconName);
                } else {
                    database.writeCategory(pointer, accountEdit, text, iconName, getSign(), false);
                    // The new name and icon resource id are remembered in preferences only on the
                    // single-account path.
                    preferences.edit().putString("new_category", text).apply();
                    preferences.edit().putInt("icon_category", iconResource).apply();
                }
            } else {
                // The row's original account is read before writeCategory can change it; with
                // "all" the "all" text itself is passed so updateRecords drops its account filter.
                String oldAccount = allAccounts ? accountEdit : getCategory(pointer, "account");
                if (allAccounts) {
                    // With "all", every category named oldCategory is renamed through
                    // database.updateCategories instead of writing only the row at pointer.
                    database.updateCategories(oldCategory, text, iconName);
                } else {
                    database.writeCategory(pointer, accountEdit, text, iconName, getSign(), false);
                }

                // Linked records in other tables keep the category by name, so they are renamed
                // here after the category row itself.
                updateRecords(oldCategory, text, oldAccount);
            }

            func.toast(R.string.message_toast_01);
            updateAdapter();
            editDialog.dismiss();
        }
    }

    /**
     * Returns the index of the first entry whose account equals accountName, or -1 when there is
     * none or the list is empty.
     */
    private int search(List<ModelAccounts> list) {
        int position = -1;

        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ModelAccounts account = list.get(i);
                if (accountName.equals(account.getAccount())) {
                    return i;
                }
            }
        }

        return position;
    }

    /**
     * Toggles the selected flag of row pointer; if the row no longer exists, nothing changes and
     * the list is not re-queried.
     */
    private void selectCategory() {
        Cursor cursor = database.getCursorWhere("table_categories", "*", "_id='" + pointer + "'", "");

        if (cursor.moveToFirst()) {
            int id = database.getInteger(cursor, "_id");
            boolean selected = database.getBoolean(cursor, "selected");

            if (selected) {
                database.unSelectCategory(id);
            } else {
                database.selectCategory(id);
            }

            updateAdapter();
        }

        cursor.close();
    }

    /**
     * Switches between the normal layout (title and add button) and the selection bar. The account
     * spinner is disabled during selection so the listed rows, and with them the selection, cannot
     * change underneath the user.
     */
    private void setSelectMode(boolean enable) {
        selectMode = enable;

        if (selectMode) {
            textTitle.setVisibility(View.GONE);
            actionButtonAdd.setVisibility(View.GONE);
            // The copy button is hidden in select mode unless func.isPRO() is true.
            if (!func.isPRO()) {
                actionButtonCopy.setVisibility(View.GONE);
            }
            layoutButtons.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);
        } else {
            textTitle.setVisibility(View.VISIBLE);
            actionButtonAdd.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);
        }
    }

    /**
     * Shows the row actions in a popup positioned against the tapped view; the chosen position is
     * compared with the CATEGORY_ constants and the popup closes after any tap.
     */
    private void showListActions(final View view) {
        if (!this.isFinishing()) {
            final Dialog popupDialog = dialog.buildPopupDialog(R.layout.dialog_listview);
            List<ModelImageText> listActions = func.getListActions(false);
            listActions.add(new ModelImageText(R.drawable.option_remove_icon, R.string.remove_icon));
            listActions.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

            ListView listView = (ListView) popupDialog.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(this, func.isTablet(), listActions, true));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    switch (position) {
                        case CATEGORY_EDIT:
                            editCategory(false);
                            break;

                        case CATEGORY_DELETE:
                            deleteCategory(view);
                            break;

                        case CATEGORY_ICON_REMOVE:
                            removeIcon();
                            break;

                        case CATEGORY_CHANGE_ICON:
                            getListCategoryIcons(false);
                            break;
                    }

                    popupDialog.dismiss();
                }
            });

            dialog.setPositionChange(popupDialog, view);
            popupDialog.show();
        }
    }

    private void unSelectAllCategories() {
        // The empty where clause clears the flag in every row of the table, across all accounts
        // and both signs.
        database.update("table_categories", "selected", "0", "");
        updateAdapter();
    }

    private void updateAdapter() {
        // The adapter is told whether all accounts are listed before it receives the new cursor.
        boolean allAccounts = accountName.equals(func.getstr(R.string.account_all));
        adapter.setAllAccounts(allAccounts);
        adapter.changeCursor(getCursor());
    }

    /**
     * The accountName parameter here is the edited row's original account, not the field of the
     * same name.
     * With "all", the rename is applied in every account.
     */
    private void updateRecords(String oldCategory, String newCategory, String accountName) {
        // For example, renaming "Food" to "Groceries" with original account "Cash" updates each
        // table where category='Food' AND account='Cash'; with "all" only category='Food' is
        // matched.
        String filter = "";

        if (!accountName.equals(func.getstr(R.string.account_all))) {
            filter = " AND account='" + accountName + "'";
        }

        // The same rename and filter are applied to movements, budgets, automatic entries and
        // records, in that order.
        database.update("table_movements", "category", newCategory, "category='" + oldCategory + "'" + filter);
        database.update("table_budgets", "category", newCategory, "category='" + oldCategory + "'" + filter);
        database.update("table_automatics", "category", newCategory, "category='" + oldCategory + "'" + filter);
        database.update("table_records", "category", newCategory, "category='" + oldCategory + "'" + filter);
    }
}
