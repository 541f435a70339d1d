/*
 * Shows the home list of fixed card views in a reorderable RecyclerView, with a header card naming
 * the account or accounts the cards summarize. The header opens an account popup that saves one of
 * three modes under "account_selection" and updates the selected accounts in the database. Toolbar
 * buttons from ActivityMain open a period popup stored as "views_period" and a card configuration
 * dialog, and each of these ends by redrawing the cards. onAttach and onCreateView must run first,
 * since they set the activity, context, preferences, database and adapter that the other methods
 * use.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.AdapterCardsConfig;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchCallback;
import mic.app.gastosdiarios.adapters.recyclerview.OnStartDragListener;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Fragmento que muestra la lista de elementos de las vistas fijas.
 */


public class FragmentHome extends Fragment implements OnStartDragListener {

    /**
     * Passed to changeActivity to open the add-records screen without rewriting "pager_index", so
     * it reopens on the page stored last; the values 0 to 2 also save that page first.
     */
    private static final int LAST_FRAGMENT = 3;
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;

    /**
     * Modes saved under "account_selection": one account, several accounts picked in the
     * multi-selection dialog, or all accounts. Any mode other than one account shows the
     * multi-account icon in the header.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    protected RecyclerView recyclerView;
    private AdapterCardViews adapterCardViews;
    private Database database;
    private TextView textSelectedAccount;
    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;

    /**
     * Static copy of the latest adapterCardViews, returned by getAdapterCardviews; it is null
     * until onCreateView first runs and is replaced each time the view is recreated.
     */
    private static AdapterCardViews adapter;
    private ItemTouchHelper mItemTouchHelper;
    private SharedPreferences preferences;
    /**
     * Label returned by func.getSelectedAccounts for the current database selection, shown in the
     * header card.
     */
    private String selectedAccount;


    /**
     * Inicio cuadro de diálogo para elegir el período de la cuenta de ingresos y gastos.
     */

    private void dialogChooseDate(final View v) {
        // Closes the floating action menu first so the popup does not open over it.
        if (ActivityMain.actionMenu.isOpen()) {
            ActivityMain.actionMenu.close(true);
        }
        // Only entry 0 and the entries from index 3 onward become choices; entries 1 and 2 are
        // skipped. With eight strings the list is text[0], then text[3] to text[7], six items in
        // all.
        String text[] = context.getResources().getStringArray(R.array.reports_02);
        List<ModelImageText> items = new ArrayList<>();
        for (int i = 0; i < text.length; i++) {
            if (i == 0) {
                items.add(new ModelImageText(text[i], 0));
            }
            if (i >= 3) {
                items.add(new ModelImageText(text[i], 0));
            }
        }
        // The stored value is a position in this filtered list, not an index into the string
        // array, and it must be lower than the list size; the default 3 checks the fourth item,
        // text[5].
        items.get(preferences.getInt("views_period", 3)).setChecked(true);

        final PopupWindow popupWindow = new CustomDialog(context, activity).buildPopupWindow(v);

        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterImageText(context, func.isTablet(), items, false));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Saves the clicked position as is, matching how it is read above, then redraws
                // the cards for the new period.
                preferences.edit().putInt("views_period", position).apply();
                adapterCardViews.update();
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(listView);

        // Measuring with UNSPECIFIED specs gives the list its natural width before it is shown,
        // which the offset below needs.
        View container = popupWindow.getContentView();
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // showAsDropDown offsets from the anchor's left edge, so this lines the popup's right edge
        // up with the anchor's right edge; an anchor 1080 px wide and a list 400 px wide give x =
        // 680.
        int x = v.getWidth() - container.getMeasuredWidth();
        int y = 0;

        popupWindow.showAsDropDown(v, x, y);

    }

    /**
     * Fin cuadro de diálogo para elegir el período de la cuenta de ingresos y gastos.
     */


    /**
     * Inicio cuadro de diálogo que muestra las vistas fijas.
     */

    private void dialogCardviewControl() {
        // Avoids showing a window on an activity that is closing.
        if (!activity.isFinishing()) {

            // Writes each card's title, resolved through func.getstr, into the database before the
            // configuration adapter, which is given that database, is built.
            updateCardNames(adapterCardViews.getArrayList());
            CustomDialog dialog = new CustomDialog(context, activity);
            final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_cardview_control);
            RecyclerView recyclerView = (RecyclerView) dialog.setRecyclerViewDialog(R.id.recyclerView);
            Button buttonReset = dialog.setButtonDialog(R.id.buttonReset);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // This adapter and the recyclerView above are locals of the dialog and shadow the
            // fields of the same names; the home list keeps adapterCardViews.
            AdapterCardsConfig adapter = new AdapterCardsConfig(
                    context,
                    database,
                    func,
                    ActivityMain.iconFactory);

            recyclerView.setAdapter(adapter);

            buttonReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the reset confirmation and closes this dialog; the cards are redrawn
                    // only if the reset is confirmed there.
                    resetCardviews();
                    alertDialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Redraws the home list so changes made in the dialog show once it closes.
                    adapterCardViews.update();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Fin cuadro de diálogo que muestra las vistas fijas.
     */


    /**
     * Inicio cuadro de diálogo que muestra listado de cuentas para seleccionar varias de ellas.
     */

    private void dialogMultiSelection() {
        if (!activity.isFinishing()) {

            final List<ModelAccounts> itemList = database.getListRowAccounts(false, false);
            final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_list_accounts);

            ListView listView = dialog.setListViewDialog(R.id.listView);
            final AdapterAccountsSelection adapter = new AdapterAccountsSelection(
                    context,
                    func.isTablet(),
                    itemList);
            listView.setAdapter(adapter);
            // Each tap toggles the account in the database at once and mirrors the flag on the row
            // so the check marks redraw; no pending state is kept to roll back.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ModelAccounts item = itemList.get(position);
                    String account = item.getAccount();
                    if (item.isSelected()) {
                        database.unSelectAccount(account);
                        item.setSelected(false);
                    } else {
                        database.selectAccount(account);
                        item.setSelected(true);
                    }
                    itemList.set(position, item);
                    adapter.notifyDataSetChanged();
                }
            });


            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> items = database.getListSelectedAccounts();
                    // With nothing selected the dialog stays open, since it cannot be cancelled
                    // and only the other branch dismisses it.
                    if (items.isEmpty()) {
                        // Si no hay cuentas seleccionadas avisa que debe seleccionar alguna.
                        dialog.createDialog(R.string.message_attention_37, "",
                                R.layout.dialog_attention);
                    } else {
                        // Si hay cuentas seleccionadas actualiza el nombre de la cuenta seleccionada en cada cardview.
                        if (items.size() == 1) {
                            // showPopupAccounts saved the multiple mode before opening this
                            // dialog; picking exactly one account switches back to one-account
                            // mode so the header shows that account's own icon.
                            saveAccountSelection(SELECTION_ONE_ACCOUNT);
                        }
                        // An empty name keeps the selection made in this dialog and only refreshes
                        // the label, header and cards.
                        setAccount("");
                        alertDialog.dismiss();
                    }
                }
            });
            // Back and outside taps are ignored, so the dialog closes only through OK with at
            // least one account selected.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Fin cuadro de diálogo que muestra listado de cuentas para seleccionar varias de ellas.
     */


    // Devuelve el parámetro configurado en las preferencias de la aplicación.
    private int getAccountSelection() {
        return preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    }

    /**
     * Returns null before onCreateView of this fragment has run.
     */
    public static AdapterCardViews getAdapterCardviews() {
        return adapter;
    }

    /**
     * Restablecer cardviews.
     */

    private void resetCardviews() {
        if (!activity.isFinishing()) {
            CustomDialog dialog = new CustomDialog(context, activity);
            final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(R.string.message_question_15);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, R.string.message_toast_15, Toast.LENGTH_LONG).show();
                    // Clears the cards table and then refills it through createCardviews, so the
                    // list is redrawn from the recreated rows.
                    database.resetTable("table_cardviews");
                    database.createCardviews();
                    adapterCardViews.update();
                    alertDialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }


    // Guarda el parámetro configurado en las preferencias.
    private void saveAccountSelection(int value) {
        preferences.edit().putInt("account_selection", value).apply();
    }

    // Cambia el texto de la cuenta actualmente seleccionada.
    private void setAccount(String selected) {

        // A non-empty name makes that account the only selected one; an empty name leaves the
        // database selection untouched, as dialogMultiSelection and the all-accounts choice need.
        if (!selected.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(selected);
        }

        // The label is rebuilt from the database rather than from the argument, so it also covers
        // several or all selected accounts.
        selectedAccount = func.getSelectedAccounts(database);
        updateTextAccount(selectedAccount);
        adapterCardViews.update();
    }


    private void showPopupAccounts(View v) {
        // Click handling treats the last row as all accounts and the row before it as the
        // multi-selection entry; every earlier row is a single account. With five rows, positions
        // 0 to 2 pick one account, 3 opens the multi-selection dialog and 4 selects all.
        final List<ModelAccounts> accountList = func.getListRowAccounts(database);

        // In all-accounts mode only the row whose name equals the account_all string is checked,
        // overriding the flags the list came with.
        if (getAccountSelection() == SELECTION_ALL_ACCOUNTS && !accountList.isEmpty()) {
            for (int i = 0; i < accountList.size(); i++) {
                ModelAccounts item = accountList.get(i);
                if (item.getAccount().equals(func.getstr(R.string.account_all))) {
                    // Si la cuenta actual es todas las cuentas la marca como seleccionada.
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }

        final PopupWindow pw = dialog.buildPopupWindow(v);
        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), accountList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Dismisses the popup before acting so the multi-selection dialog does not open
                // under it.
                pw.dismiss();
                if (position == accountList.size() - 1) {
                    // Cuentas todas.
                    saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                    // Marks every account selected in the database before setAccount("") reads the
                    // label back.
                    database.selectAllAccounts();
                    setAccount("");
                } else if (position == accountList.size() - 2) {
                    // Multiselección de cuentas para configurar en las vistas fijas.
                    saveAccountSelection(SELECTION_MULTIPLE);
                    dialogMultiSelection();
                } else {
                    // Una sola cuenta.
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                    setAccount(accountList.get(position).getAccount());
                }
            }
        });
        dialog.displayPopup(pw, v, listView);
    }


    /**
     * Runs only while the "tour_add_expense" flag is true, and then points the floating button at
     * the expense page.
     */
    private void startTourAddExpense() {

        // Si el tour está pendiente muestra un consejo sobre cómo agregar gastos.

        if (preferences.getBoolean("tour_add_expense", false)) {

            // Both keys are set to the expense page, so the next onResume wires the floating
            // button to open ActivityAddRecords on that page.
            preferences.edit().putInt("pager_index", FRAGMENT_ADD_EXPENSE).apply();
            preferences.edit().putInt("floating_button", FRAGMENT_ADD_EXPENSE).apply();

            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    // Tapping the highlighted button opens the add-records screen on the expense
                    // page.
                    changeActivity(FRAGMENT_ADD_EXPENSE);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                    // Clearing the flag on dismissal keeps the tip from showing again on later
                    // onResume calls.
                    preferences.edit().putBoolean("tour_add_expense", false).apply();
                }
            };


            String title = func.getstr(R.string.tutor_add_expenses_title_01);
            String desc = func.getstr(R.string.tutor_add_expenses_text_01);

            // Highlights ActivityMain's floating button, which must already exist when this runs.
            TapTargetView.showFor(activity,
                    TapTarget.forView(ActivityMain.floatingActionButton, title, desc)
                            .outerCircleColor(R.color.blue_900)      // Specify a color for the outer circle
                            .targetCircleColor(R.color.colorAccent)   // Specify a color for the target circle
                            .cancelable(true)               // Whether tapping outside the outer circle dismisses the view
                            .drawShadow(true)               // Whether to draw a drop shadow or not
                            .tintTarget(false)               // Whether to tint the target view's color
                    , listener);
        }
    }

    /**
     * Actualiza los nombres de vistas fijas que puede haber cambiado por el usuario.
     */

    private void updateCardNames(ArrayList<ModelCardview> list) {
        // Each card's title is passed to func.getstr, as string resource ids are elsewhere, and
        // the resulting text is stored by card id; an empty list writes nothing.
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                int idCard = list.get(i).getIdCard();
                String title = func.getstr(list.get(i).getTitle());
                database.setCardviewName(idCard, title);
            }
        }
    }

    // Actualiza el nombre y el icono del cuadro que muestra la cuenta actualmente seleccionada.
    private void updateTextAccount(String account) {

        // Names as long as func.getMaxLength() or longer are cut to that length and get "...";
        // with a limit of 15, a 20-character name shows its first 15 characters plus "...", and a
        // name of exactly 15 also gets the dots.
        if (account.length() >= func.getMaxLength()) {
            textSelectedAccount.setText(account.substring(0, func.getMaxLength()) + "...");
        } else {
            textSelectedAccount.setText(account);
        }

        // Looks up the icon for the label text; in multiple or all-accounts mode that result is
        // replaced below.
        int icon = database.getAccountIcon(account);

        // Si no hay una sola cuenta seleccionada usa el ícono de varias cuentas.
        if (getAccountSelection() != SELECTION_ONE_ACCOUNT) {
            icon = R.drawable.acc_cards;
        }
        // Puts the account icon on the left and a down arrow on the right of the header text.
        textSelectedAccount.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.down_simple, 0);
    }


    /**
     * Opens ActivityAddRecords; codes 0 to 2 first save the page to show under "pager_index",
     * while 3 keeps the stored page. The guard skips the call when a listener fires after the
     * fragment has left its activity, where startActivity throws.
     */
    private void changeActivity(int typeAccount) {
        if (activity != null && isAdded()) {
            Class activityClass = null;
            switch (typeAccount) {
                case 0:
                    preferences.edit().putInt("pager_index", typeAccount).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case 1:
                    preferences.edit().putInt("pager_index", typeAccount).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case 2:
                    preferences.edit().putInt("pager_index", typeAccount).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case 3:
                    activityClass = ActivityAddRecords.class;
                    break;
            }
            startActivity(new Intent(activity, activityClass));
            // Applies the slide animations to the transition just started, so it must follow
            // startActivity.
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captures the host activity that onCreateView later hands to the dialog helper and the
        // card adapter.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Retener los valores en la rotación de pantalla.
        setRetainInstance(true);

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The context comes from the container, so this fragment must be inflated into a parent
        // view.
        context = container.getContext();
        dialog = new CustomDialog(context, activity);
        // func is shared through ActivityMain and must be set there before this view is created;
        // preferences are read from it below.
        func = ActivityMain.func;
        database = new Database(context);
        Theme theme = new Theme(context, rootView);
        preferences = func.getSharedPreferences();

        selectedAccount = func.getSelectedAccounts(database);

        theme.setRelativeLayout(R.id.relativeLayoutMain);

        CardView cardCurrentAccount = (CardView) rootView.findViewById(R.id.cardCurrentAccount);
        cardCurrentAccount.setCardBackgroundColor(theme.getCardviewBackgroundColor());


        // Muestra un popup con las cuentas para seleccionar cualquiera de ellas.
        cardCurrentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });

        textSelectedAccount = (TextView) cardCurrentAccount.findViewById(R.id.textCurrentAccount);
        textSelectedAccount.setTextColor(theme.getCardviewTextColor());
        updateTextAccount(selectedAccount);

        adapterCardViews = new AdapterCardViews(activity, context, database, func);
        // Publishes the new adapter through the static field read by getAdapterCardviews.
        adapter = adapterCardViews;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapterCardViews);
        recyclerView.setHasFixedSize(true);

        // The callback wraps the card adapter so touch gestures on the list act on it; onStartDrag
        // uses the helper attached here.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapterCardViews);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Se ejecuta al pulsar el elemento de menú Periods en ActivityMain.
        ActivityMain.actionButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChooseDate(ActivityMain.toolbar);
            }
        });

        // Se ejecuta al pulsar el elemento de menú Config en ActivityMain.
        ActivityMain.actionButtonConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCardviewControl();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the cards each time this screen returns to the front.
        adapterCardViews.update();
        // Reports this screen by class name on every resume.
        new SetAnalytics(context, activity, this.getClass().getSimpleName());

        // Mode of the floating button, defaulting to the single-action value 1.
        int fragment = preferences.getInt("floating_button", FRAGMENT_ADD_EXPENSE);


        // Si se seleccionó una solo ítem del menú del FAB entonces ejecuta ActivityAddRecords
        // para realizar la acción config previamente guardada.

        if (fragment == FRAGMENT_ADD_EXPENSE) {
            // The button closes the menu and opens ActivityAddRecords on the page last stored in
            // "pager_index".
            ActivityMain.floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(LAST_FRAGMENT);
                }
            });
        }


        // Si se seleccionó varios ítems del menú del FAB entonces configura la barra de
        // acciones para seleccionar entre los 3 ítems del menú.
        if (fragment == 2) {

            // Here 2 is a mode read from "floating_button": each of the three menu buttons closes
            // the menu and opens its own page. Other values leave the buttons' listeners as they
            // were.
            ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_INCOME);
                }
            });

            ActivityMain.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_EXPENSE);
                }
            });

            ActivityMain.buttonTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_TRANSFER);
                }
            });
        }

        // Runs after the wiring above, so the keys it writes take effect on the next onResume.
        startTourAddExpense();

    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts dragging the given row through the helper attached in onCreateView, which must
        // have run first.
        mItemTouchHelper.startDrag(viewHolder);
    }

}
