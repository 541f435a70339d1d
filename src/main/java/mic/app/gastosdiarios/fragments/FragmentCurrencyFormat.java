/*
 * Shows a settings screen for how money amounts are displayed and for the list of currencies
 * stored in the database. Format choices are the separator style, symbol side, decimal count and
 * whether the symbol and ISO code show. Every choice redraws a sample amount through updateSample,
 * which also saves all choices to SharedPreferences, so nothing waits for an explicit save. The
 * currency list and the edit, delete and select dialogs share one cursor field. A row click stores
 * the row id in pointer and its position in pointerPosition, and the chosen action repositions the
 * cursor before reading from it. onAttach must run before onCreateView, which uses activity, and
 * onCreateView before onResume, which uses context.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.adapters.AdapterCurrenciesCursor;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterSimpleText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.utils.AddNewCurrencies;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentCurrencyFormat extends Fragment {

    /**
     * GRAVITY_LEFT and GRAVITY_RIGHT serve as values for both gravity (which side the symbol and
     * ISO code go) and format (0 means dot decimal with comma grouping, 1 means comma decimal with
     * dot grouping).
     */
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;
    /**
     * These values must match the order of the three items built in showListActions, because the
     * clicked position is compared against them.
     */
    private static final int CURRENCY_EDIT = 0;
    private static final int CURRENCY_DELETE = 1;
    private static final int CURRENCY_APPLY = 2;

    private Function func;
    private Activity activity;
    private Context context;
    private Database database;
    private Cursor cursor;
    private AdapterCurrenciesCursor adapter;
    private CustomDialog dialog;
    private SharedPreferences preferences;

    private TextView textSample, textFormat1, textFormat2;
    private TextView textLeft, textRight, spinnerDecimals;

    private String symbol, isoCode;
    /**
     * pointer holds the database _id of the last clicked currency row, used by saveCurrency and
     * delete.
     */
    private int decimals, gravity, format, pointer;
    private int pointerPosition;
    private boolean isVisibleSymbol, isVisibleIsoCode;

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_currency_format, container, false);

        // context is only assigned here, so onResume and every dialog depend on this view having
        // been created first.
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);

        preferences = func.getSharedPreferences();
        database = new Database(context);

        Theme theme = new Theme(context, rootView);
        theme.setLayoutMain(R.id.layoutMain);

        // Defaults when nothing is saved yet: symbol and ISO code hidden, symbol on the left,
        // dot-decimal format and 2 decimals.
        isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);
        gravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        format = preferences.getInt("currency_format", 0);

        decimals = preferences.getInt("decimals_number", 2);

        // The instance is not kept; it is constructed only for whatever its constructor does with
        // the context before the stored ISO code is read.
        new AddNewCurrencies(context);

        isoCode = database.getISOCode();
        symbol = database.getSymbol();

        // With no stored ISO code, USD and $ become the working currency, and USD is written back
        // as the only selected one.
        if (isoCode.isEmpty()) {
            isoCode = "USD";
            symbol = "$";
            database.unSelectAllCurrencies();
            database.setISOCode(isoCode);
        }

        textSample = theme.setTextView(R.id.textSample);
        textSample.setTextColor(theme.getAccentColor());
        // Runs before the selectors exist; it only needs textSample and the fields loaded above,
        // and it saves the loaded or default values straight away.
        updateSample();
        ((LinearLayout) rootView.findViewById(R.id.layoutFormat)).setBackgroundResource(R.color.grey_500);
        textFormat1 = setSelector(rootView, R.id.textFormat1);
        textFormat2 = setSelector(rootView, R.id.textFormat2);
        ((LinearLayout) rootView.findViewById(R.id.layoutDirection)).setBackgroundResource(R.color.grey_500);
        textLeft = setSelector(rootView, R.id.textLeft);
        textRight = setSelector(rootView, R.id.textRight);

        // The gravities array must hold at least two entries, the left label first and the right
        // label second.
        List<String> listItems = func.getListFromResource(R.array.gravities);
        textLeft.setText(listItems.get(0));
        textRight.setText(listItems.get(1));
        updateSelectors();

        theme.setTextView(R.id.textDecimals);
        spinnerDecimals = theme.setSpinner(R.id.spinnerDecimals);
        spinnerDecimals.setText(String.valueOf(decimals));

        Switch switchSymbol = theme.setSwitch(R.id.switchSymbol);
        Switch switchIsoCode = theme.setSwitch(R.id.switchIsoCode);

        switchSymbol.setChecked(isVisibleSymbol);
        switchIsoCode.setChecked(isVisibleIsoCode);

        textFormat1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The format field reuses the gravity constants, so this selects the dot-decimal
                // style.
                FragmentCurrencyFormat.this.format = FragmentCurrencyFormat.GRAVITY_LEFT;
                updateSelectors();
                updateSample();
            }
        });

        textFormat2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Selects the comma-decimal style, shown as 6.785,00 with two decimals.
                FragmentCurrencyFormat.this.format = FragmentCurrencyFormat.GRAVITY_RIGHT;
                updateSelectors();
                updateSample();
            }
        });

        textLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gravity = GRAVITY_LEFT;
                updateSelectors();
                updateSample();
            }
        });

        textRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gravity = GRAVITY_RIGHT;
                updateSelectors();
                updateSample();
            }
        });

        spinnerDecimals.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showListDecimals(view);
            }
        });

        switchSymbol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isVisibleSymbol = b;
                updateSample();
            }
        });

        switchIsoCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isVisibleIsoCode = b;
                updateSample();
            }
        });

        final ListView listCurrencies = theme.setListView(R.id.listCurrencies);
        // This cursor is the one bound to the list and the one the action dialogs read from, so
        // its position is shared state.
        cursor = getCursor();

        adapter = new AdapterCurrenciesCursor(context, cursor, database);
        listCurrencies.setAdapter(adapter);
        scrollListCurrencies(listCurrencies);

        listCurrencies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View current, int position, long id) {
                // pointer holds the clicked row's id and is what edit and delete write back with.
                // pointerPosition is used to move the shared cursor to the clicked row before the
                // iso_code, symbol and selected values are read.
                pointer = (int) id;
                pointerPosition = position;
                showListActions(current);
            }
        });

        // The add button belongs to the hosting activity and is reached through its static field;
        // a new currency is saved with id 0.
        ActivityCurrencyFormat.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editCurrency(true);
            }
        });

        return rootView;
    }

    /**
     * For an edit, the fields are prefilled from the cursor's current row, which showListActions
     * has already moved to pointerPosition.
     */
    private void editCurrency(final boolean isNew) {

        final Dialog dialog0 = dialog.buildDialog(R.layout.dialog_edit_currency);

        TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
        titleDialog.setText(isNew ? R.string.currency_new : R.string.currency_edit);

        dialog.setTextDialog(R.id.text1);
        dialog.setTextDialog(R.id.text2);

        final EditText editIsoCode = dialog.setEditDialog(R.id.editISOCode);
        final EditText editSymbol = dialog.setEditDialog(R.id.editSymbol);

        Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        if (isNew) {
            editIsoCode.setText("");
            editSymbol.setText("");
        } else {
            editIsoCode.setText(database.getString(cursor, "iso_code"));
            editSymbol.setText(database.getString(cursor, "symbol"));
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCurrency(isNew, editIsoCode, editSymbol, dialog0);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog0.dismiss();
            }
        });

        dialog0.show();
    }

    /**
     * Both fields must be non-empty; the ISO code is checked first, so only one warning shows at a
     * time. On failure the edit dialog stays open.
     */
    private void saveCurrency(boolean isNew, EditText isoCode, EditText symbol, Dialog dialog) {
        boolean mb = true;
        // id 0 creates a new currency
        int id = 0;

        String textIsoCode = isoCode.getText().toString();
        String textSymbol = symbol.getText().toString();

        if (textIsoCode.isEmpty()) {
            mb = false;
            this.dialog.createDialog(R.string.message_attention_43, "", R.layout.dialog_attention);
        } else if (textSymbol.isEmpty()){
            mb = false;
            this.dialog.createDialog(R.string.message_attention_44, "", R.layout.dialog_attention);
        }

        if (mb) {
            if (!isNew) {
                // For an edit, the id of the clicked row is passed so that row is written instead
                // of a new one.
                id = pointer;
            }

            database.writeCurrency(id, textIsoCode, textSymbol, "");

            // The list is requeried so the new or changed currency appears, then the edit dialog
            // closes.
            updateAdapter();
            dialog.dismiss();
        }
    }

    /**
     * Runs only when the user confirms the prompt from dialogUpdateCurrencyAccounts, passing the
     * ISO code captured there.
     */
    private void updateCurrencyAccounts(String isoCode, Dialog dialog) {
        database.updateCurrencyAccounts(isoCode);

        Toast toast = Toast.makeText(context, R.string.message_toast_01, Toast.LENGTH_LONG);
        toast.show();

        dialog.dismiss();
    }

    /**
     * Opens a popup anchored at the clicked row offering edit, delete and select, unless the
     * activity is finishing.
     */
    private void showListActions(View current) {
        if (!activity.isFinishing()) {

            final View view = current;
            final Dialog dialog = this.dialog.buildPopupDialog(R.layout.dialog_listview);

            List<ModelImageText> list = new ArrayList<>();
            list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
            list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
            list.add(new ModelImageText(R.drawable.option_change_icon, R.string.select_currency));

            ListView listView = (ListView) dialog.findViewById(R.id.listView);

            AdapterImageText adapter = new AdapterImageText(activity, func.isTablet(), list, true);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View current, int position, long id) {

                    // The cursor is shared with list binding and with scrollListCurrencies, which
                    // leaves it past the last row. It must be moved back to the clicked row before
                    // any action reads iso_code, symbol or selected.
                    cursor.moveToPosition(pointerPosition);
                    switch (position) {
                        case CURRENCY_EDIT:
                            editCurrency(false);
                            break;
                        case CURRENCY_DELETE:
                            deleteCurrency(view);
                            break;
                        case CURRENCY_APPLY:
                            applyCurrency();
                            break;
                    }

                    // The popup closes after any choice; edit and delete open their own dialogs,
                    // which stay up.
                    dialog.dismiss();
                }
            });

            this.dialog.setPositionChange(dialog, current);
            dialog.show();
        }
    }

    /**
     * The row's values are read before the selection is rewritten, so they still belong to the
     * clicked currency. The new ISO code is then stored as selected and the user is asked about
     * updating accounts. Finally the list is refreshed to show the new selection, and the sample
     * is redrawn and saved.
     */
    private void applyCurrency() {
        isoCode = database.getString(cursor, "iso_code");
        symbol = database.getString(cursor, "symbol");
        database.unSelectAllCurrencies();
        database.setISOCode(isoCode);
        dialogUpdateCurrencyAccounts(isoCode);
        updateAdapter();
        updateSample();
    }

    /**
     * The selected currency cannot be deleted; that case only shows a warning. Any other row is
     * deleted after a yes/no confirmation.
     */
    private void deleteCurrency(final View view) {
        if (database.getBoolean(cursor, "selected")) {
            dialog.createDialog(R.string.message_attention_45, "", R.layout.dialog_attention);
        } else {
            if (!activity.isFinishing()) {
                final Dialog dialog1 = dialog.buildDialog(R.layout.dialog_confirm);

                TextView bodyMessage = dialog.setTextDialog(R.id.textBody);
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

                bodyMessage.setText(R.string.message_question_01);

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog1.dismiss();
                        // The confirmation closes first, then the row is deleted and its list view
                        // animated.
                        delete(view);
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                dialog1.show();
            }
        }
    }

    /**
     * isoCode is copied into a final local so the OK listener can pass it to
     * updateCurrencyAccounts.
     */
    private void dialogUpdateCurrencyAccounts(String isoCode) {
        if (!activity.isFinishing()) {
            final String isoCode0 = isoCode;
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm);

            TextView bodyMessage = this.dialog.setTextDialog(R.id.textBody);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            bodyMessage.setText(R.string.message_question_17);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateCurrencyAccounts(isoCode0, dialog);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Deletes by the stored row id, not by cursor position.
     */
    private void delete(View view) {
        final String sql = "_id='" + pointer + "'";
        database.delete("table_currencies", sql);

        func.toast(R.string.message_toast_02);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.delete));
        // The list is requeried only after the animation delay, so the row stays visible while the
        // delete animation plays.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                updateAdapter();
            }
        }, func.getAnimationDelay());
    }

    /**
     * The choices are 0 and 2 through 6; there is no option for 1 decimal. Each row is marked
     * checked when it equals the current value.
     */
    private void showListDecimals(View v) {
        if (!activity.isFinishing()) {
            final View view = v;
            final Dialog dialog = this.dialog.buildPopupDialog(R.layout.dialog_listview);

            List<ModelSimpleText> list = new ArrayList<>();

            list.add(new ModelSimpleText("0", decimals == 0));
            list.add(new ModelSimpleText("2", decimals == 2));
            list.add(new ModelSimpleText("3", decimals == 3));
            list.add(new ModelSimpleText("4", decimals == 4));
            list.add(new ModelSimpleText("5", decimals == 5));
            list.add(new ModelSimpleText("6", decimals == 6));

            ListView listView = (ListView) dialog.findViewById(R.id.listView);
            AdapterSimpleText adapter = new AdapterSimpleText(context, list);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to values offset by the missing 1, for example position 1
                    // gives 2 decimals and position 5 gives 6.
                    switch (position) {
                        case 0:
                            decimals = 0;
                            break;
                        case 1:
                            decimals = 2;
                            break;
                        case 2:
                            decimals = 3;
                            break;
                        case 3:
                            decimals = 4;
                            break;
                        case 4:
                            decimals = 5;
                            break;
                        case 5:
                            decimals = 6;
                            break;
                    }
                    spinnerDecimals.setText(String.valueOf(decimals));
                    updateSample();
                    dialog.dismiss();
                }
            });

            this.dialog.setPositionChange(dialog, view);
            dialog.show();
        }
    }

    /**
     * Builds a DecimalFormat from the chosen separators, decimals and symbol side and formats the
     * fixed amount 6785. It then adds the ISO code on the chosen side and shows the result before
     * saving preferences.
     */
    private void updateSample() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        char decimalSeparator, groupSeparator;
        String pattern;

        if (FragmentCurrencyFormat.this.format == GRAVITY_RIGHT) {
            decimalSeparator = ',';
            groupSeparator = '.';
        } else {
            decimalSeparator = '.';
            groupSeparator = ',';
        }

        // getDecimals returns one zero more than decimals, so 2 gives "#,##0.000". The maximum
        // fraction digits set below also lowers the minimum, so 6785 prints as 6,785.00.
        pattern = "#,##0." + getDecimals(decimals);

        // The ¤ placeholder is replaced by the stored symbol, for example "$ 6,785.00" on the left
        // or "6,785.00 $" on the right.
        if (isVisibleSymbol) {
            symbols.setCurrencySymbol(symbol);
            pattern = gravity == GRAVITY_RIGHT
                    ? "#,##0." + getDecimals(decimals) + " ¤"
                    : "¤ #,##0." + getDecimals(decimals);
        }

        symbols.setGroupingSeparator(groupSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        // Patterns with ¤ use the monetary decimal separator, so it is set as well as the plain
        // one to keep the chosen style for both kinds of pattern.
        symbols.setMonetaryDecimalSeparator(decimalSeparator);

        DecimalFormat format = new DecimalFormat(pattern, symbols);

        // For 0 decimals the pattern is "#,##0.00", and a maximum of 0 drops the fraction and the
        // separator, giving 6,785.
        if (decimals > 0) {
            format.setMaximumFractionDigits(decimals);
        } else {
            format.setMaximumFractionDigits(0);
        }

        double number = 6785.0;
        String sampleCurrency = format.format(number);

        // The ISO code goes outside any symbol, for example "USD $ 6,785.00" with both shown on
        // the left, or "6.785,00 $ USD" with comma format on the right.
        if (isVisibleIsoCode) {
            if (gravity == GRAVITY_RIGHT) {
                sampleCurrency = format.format(number) + " " + isoCode;
            } else {
                sampleCurrency = isoCode + " " + format.format(number);
            }
        }

        textSample.setText(sampleCurrency);
        savePreferences();
    }

    /**
     * Loops from 0 through total, so it always yields total + 1 zeros; for 0 it returns "00"
     * instead of "0".
     */
    private String getDecimals(int total) {
        String decimals = "";
        for (int i = 0; i <= total; i++) {
            decimals += "0";
        }

        if (total == 0) {
            return "00";
        }

        return decimals;
    }

    /**
     * apply() writes asynchronously; since updateSample calls this on every change, the stored
     * values always match the screen.
     */
    private void savePreferences() {
        SharedPreferences.Editor prefEdit = preferences.edit();

        prefEdit.putInt("decimals_number", decimals);
        prefEdit.putBoolean("symbol_visible", isVisibleSymbol);
        prefEdit.putBoolean("iso_code_visible", isVisibleIsoCode);
        prefEdit.putInt("currency_gravity", gravity);
        prefEdit.putInt("currency_format", format);

        prefEdit.apply();
    }

    /**
     * Reads all columns of every currency, ordered by ISO code.
     */
    private Cursor getCursor() {
        return database.getCursorOrder("table_currencies", "*", "iso_code");
    }

    /**
     * The cursor field is closed with the view; updateAdapter replaces that field, so the cursor
     * closed is the latest one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Waits 500 ms so the list can lay out, then walks the shared cursor and scrolls to any row
     * marked selected. The walk leaves the cursor past the last row.
     */
    private void scrollListCurrencies(final ListView listView) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (cursor.moveToFirst()) {
                    do {
                        if (database.getBoolean(cursor, "selected")) {
                            listView.smoothScrollToPosition(cursor.getPosition());
                        }
                    } while (cursor.moveToNext());
                }
            }
        }, 500L);
    }

    /**
     * The field is replaced along with the adapter's cursor so later dialogs read the refreshed
     * data.
     */
    private void updateAdapter() {
        cursor = getCursor();
        adapter.changeCursor(cursor);
    }

    /**
     * Highlights the chosen format and gravity buttons; background 0 removes the highlight from
     * the other of each pair.
     */
    private void updateSelectors() {
        if (format == GRAVITY_LEFT) {
            textFormat1.setBackgroundResource(R.drawable.button_gradient_light_blue);
            textFormat2.setBackgroundResource(0);
        } else {
            textFormat1.setBackgroundResource(0);
            textFormat2.setBackgroundResource(R.drawable.button_gradient_light_blue);
        }

        if (gravity == GRAVITY_LEFT) {
            textLeft.setBackgroundResource(R.drawable.button_gradient_light_blue);
            textRight.setBackgroundResource(0);
        } else {
            textLeft.setBackgroundResource(0);
            textRight.setBackgroundResource(R.drawable.button_gradient_light_blue);
        }
    }

    /**
     * Starts each selector unhighlighted; updateSelectors sets the highlight afterwards.
     */
    private TextView setSelector(View rootView, int id) {
        TextView textView = (TextView) rootView.findViewById(id);
        textView.setBackgroundResource(0);
        return textView;
    }

}
