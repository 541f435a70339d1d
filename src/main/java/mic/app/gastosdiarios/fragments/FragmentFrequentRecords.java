/*
 * Backs the schedules screen with a title-ordered cursor over table_automatics shown through
 * AdapterFrequentRecords. All actions share one set of fields that describe a single schedule.
 * Tapping a row copies it into those fields with readSchedule and then opens the action menu; the
 * add button instead resets the fields in editSchedule(true). The list pickers and the save, pause
 * and reset handlers change the fields. Each of those handlers ends the same way: writeSchedule,
 * then createPendingRecords, then updateAdapter.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterFrequentRecords;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FrequentRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Lists the schedules of table_automatics and lets the user add, edit, pause or resume, restart
 * and delete them. The records themselves are written by FrequentRecords: a new schedule catches
 * up from its start date, while a resumed, restarted or rescheduled one goes on from today.
 */
public class FragmentFrequentRecords extends Fragment {

    /**
     * Position of the weekly period in R.array.frequent_list, the one period whose "each" is a
     * weekday. The other periods keep the day of the month.
     */
    private static final int PERIOD_WEEKLY = 1;
    /**
     * Monthly is the default period of a new schedule.
     */
    private static final int PERIOD_MONTHLY = 3;
    /**
     * Repeat 0 means no limit; positions 1 to REPEAT_MAX are counts. That gives 51 entries in the
     * repetitions list.
     */
    private static final int REPEAT_FOREVER = 0;
    private static final int REPEAT_MAX = 50;

    /**
     * Positions in the action menu built in showMenuActions: the two entries of
     * getListActions(false), then the ones appended there.
     */
    private static final int SCHEDULE_EDIT = 0;
    private static final int SCHEDULE_DELETE = 1;
    private static final int SCHEDULE_ENABLE = 2;
    private static final int SCHEDULE_RESET = 3;

    /**
     * Used as the shake's duration in milliseconds.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private FrequentRecords frequentRecords;
    private SharedPreferences preferences;

    /**
     * The adapter outlives its cursors: updateAdapter swaps a fresh cursor into it.
     */
    private AdapterFrequentRecords adapter;
    private Cursor cursor;
    /**
     * Both lists are indexed by the values stored in the table, so a list position and a stored
     * value are the same number.
     */
    private List<String> listPeriods;
    private List<String> listRepetitions;

    /**
     * These widgets are looked up again each time editSchedule builds a dialog. The pickers and
     * saveSchedule always act on the dialog opened last.
     */
    private EditText editTitle, editAmount, editDetail;
    private TextView spinnerSign, spinnerAccount, spinnerCategory, spinnerPeriod, spinnerRepeat;
    private ImageView imageAccount, imageCategory;

    /**
     * The schedule being handled. pointer is its _id, or 0 while a new one is being written.
     */
    private int pointer, period, repeat, each;
    /**
     * The remaining schedule columns. They are filled by readSchedule or by editSchedule(true),
     * changed by the pickers, and stored by writeSchedule.
     */
    private boolean enabled;
    private String title, accountName, category, sign, detail, code, initialDate, nextDate;
    private double amount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the isFinishing checks that guard every dialog.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance survives configuration changes, so the schedule fields keep their values.
        // onCreateView still runs again and builds a new cursor and adapter.
        setRetainInstance(true);
        View root = inflater.inflate(R.layout.fragment_frequent_records, container, false);

        // Taken from ActivityMain's static field, which must already be set when this view is
        // built.
        func = ActivityMain.func;
        context = container.getContext();
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        frequentRecords = new FrequentRecords(context);
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(context, root);
        theme.setLayoutMain(R.id.layoutMain);

        listPeriods = func.getListFromResource(R.array.frequent_list);
        listRepetitions = getRepetitions();

        // Rows are ordered by title. A tapped position indexes into this order.
        cursor = getSchedulesCursor();
        adapter = new AdapterFrequentRecords(context, cursor, database, func);
        ListView listSchedules = theme.setListView(R.id.listSchedules);
        listSchedules.setAdapter(adapter);

        // The add button belongs to ActivityMain's toolbar and is rewired each time this view is
        // created.
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editSchedule(true);
            }
        });

        listSchedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // readSchedule must run first: the menu reads enabled to choose between pause and
                // resume, and every action uses the loaded fields.
                readSchedule(position);
                showMenuActions(v);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    ///////////////////////////////////////////////////////////
    // LOCAL METHODS ////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * Writes the pending records of the schedule, from its start date until today, when it is
     * enabled. A fresh FrequentRecords is used, because it fixes "today" when it is built.
     */
    private void createPendingRecords() {
        if (enabled) {
            new FrequentRecords(context).createRecordsFromSpecificSchedule(initialDate, code);
        }
    }

    /**
     * Deletes the schedule in pointer after a confirmation. The records it already wrote stay.
     */
    private void deleteSchedule(final View v) {
        // No dialog is built while the activity is finishing.
        if (!activity.isFinishing()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            textBody.setText(R.string.message_question_01);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Deletes only the row whose _id is pointer.
                    database.getSQLiteDatabase().delete(Database.TABLE_AUTOMATICS, "_id=?",
                            new String[]{String.valueOf(pointer)});
                    func.toast(R.string.message_toast_02);
                    dialogConfirm.dismiss();
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    // The delete animation plays on the tapped row's view.
                    v.startAnimation(animation);
                    // The list is requeried after the row has played its delete animation.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            updateAdapter();
                        }
                    }, func.getAnimationDelay());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogConfirm.dismiss();
                }
            });
            dialogConfirm.show();
        }
    }

    /**
     * Opens the add or edit dialog. A new schedule starts today as a monthly expense repeated
     * forever, on the first selected account, enabled.
     */
    private void editSchedule(final boolean isNew) {
        if (!activity.isFinishing()) {
            if (isNew) {
                pointer = 0;
                title = "";
                // An empty result means no account is selected, so the cash label is used instead.
                accountName = database.getFirstSelectedAccount();
                if (accountName.isEmpty()) {
                    accountName = func.getstr(R.string.cash);
                }
                // The placeholder label, which saveSchedule rejects as a category.
                category = func.getstr(R.string.spinner_category);
                amount = 0;
                sign = "-";
                detail = "";
                period = PERIOD_MONTHLY;
                repeat = REPEAT_FOREVER;
                enabled = true;
                // Stays empty until the save, where a new schedule gets a code from createCode.
                code = "";
                initialDate = func.getDate();
                nextDate = initialDate;
            }

            // Kept to find out on save whether the timing changed or the schedule was resumed.
            final int oldPeriod = period;
            final String oldInitialDate = initialDate;
            final boolean oldEnabled = enabled;

            final Dialog dialogEdit = dialog.buildDialog(R.layout.dialog_edit_frequent_record);
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            editTitle = dialog.setEditDialog(R.id.editScheduleTitle);
            editAmount = dialog.setEditDialog(R.id.editAmount);
            editDetail = dialog.setEditDialog(R.id.editDetail);
            spinnerSign = dialog.setSpinnerDialog(R.id.spinnerScheduleSign);
            spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
            spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);
            spinnerRepeat = dialog.setSpinnerDialog(R.id.spinnerScheduleRepeat);
            final TextView textDate = dialog.setDateTimeDialog(R.id.textDate);
            final CheckBox checkEnabled = dialog.setCheckBoxDialog(R.id.checkScheduleEnabled);
            imageAccount = (ImageView) dialogEdit.findViewById(R.id.imageAccount);
            imageCategory = (ImageView) dialogEdit.findViewById(R.id.imageCategory);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textTitle.setText(isNew ? R.string.frequent_new : R.string.frequent_edit);
            editTitle.setText(title);
            // A new schedule shows an empty amount, not "0", which the save would reject anyway.
            editAmount.setText(isNew ? "" : func.roundDouble(amount));
            editDetail.setText(detail);
            spinnerSign.setText(getSignName(sign));
            spinnerAccount.setText(accountName);
            imageAccount.setImageResource(database.getAccountIcon(accountName));
            spinnerCategory.setText(category);
            if (isNew) {
                // A new schedule has only the placeholder category, so the empty icon is shown. A
                // stored one looks up its icon by category, sign and account.
                imageCategory.setImageResource(R.drawable.category_empty);
            } else {
                imageCategory.setImageResource(database.getCategoryIcon(category, sign, accountName, false));
            }
            // The stored period and repeat index the label lists, so they must lie inside them.
            spinnerPeriod.setText(listPeriods.get(period));
            spinnerRepeat.setText(listRepetitions.get(repeat));
            checkEnabled.setChecked(enabled);

            // The date picker writes "real_date", which is read back on save.
            dialog.updateRealDate(initialDate);
            // The field shows the display form of the date, while the stored DD/MM/YYYY form goes
            // to the preference.
            textDate.setText(func.getDateToDisplay(initialDate));

            spinnerSign.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListSigns();
                }
            });
            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListAccounts();
                }
            });
            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListCategories();
                }
            });
            spinnerPeriod.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListPeriods();
                }
            });
            spinnerRepeat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListRepetitions();
                }
            });
            textDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.Calendar(textDate);
                }
            });
            buttonSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // enabled is read only on save. The pickers have already written their fields,
                    // and Cancel does not undo them.
                    enabled = checkEnabled.isChecked();
                    // Falls back to today when the picker has left no date.
                    String startDate = preferences.getString("real_date", func.getDate());
                    // The dialog stays open when validation fails, so the user can correct the
                    // input.
                    if (saveSchedule(isNew, startDate, oldPeriod, oldInitialDate, oldEnabled)) {
                        dialogEdit.dismiss();
                    }
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogEdit.dismiss();
                }
            });
            dialogEdit.show();
        }
    }

    /**
     * The weekly period keeps the weekday of the start date (a Calendar.DAY_OF_WEEK value), every
     * other period keeps its day of the month.
     */
    private int getEach(String date, int period) {
        if (period == PERIOD_WEEKLY) {
            // Calendar numbers the weekdays from Sunday as 1 to Saturday as 7, so a start on a
            // Monday gives 2.
            return frequentRecords.stringToCalendar(date).get(Calendar.DAY_OF_WEEK);
        }
        // A start on the 31st gives 31.
        return func.getDayNumber(date);
    }

    /**
     * Steps the date through the schedule's period until it is today or later. Occurrences before
     * today are skipped, not written.
     */
    private String getFirstDateFromToday(String date, int period, int each) {
        // Dates are compared as numbers, because DD/MM/YYYY strings do not sort in date order.
        int today = getDateNumber(func.getDate());
        while (getDateNumber(date) < today) {
            String following = frequentRecords.getNextDate(date, period, each);
            // If getNextDate returns the same date, the loop stops instead of spinning, and that
            // date is returned even though it is before today.
            if (following.equals(date)) {
                break;
            }
            date = following;
        }
        return date;
    }

    /**
     * DD/MM/YYYY as the number YYYYMMDD, whose order is the date order.
     */
    private int getDateNumber(String date) {
        // Needs the exact zero-padded ten-character form: year at characters 6 to 9, month at 3 to
        // 4, day at 0 to 1. The year leads, so a later date always gives a larger number.
        return func.strToInt(date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2));
    }

    private void getListAccounts() {
        // The current account is passed along with the list request.
        final List<ModelAccounts> accounts = database.getListRowAccounts(accountName);

        if (!activity.isFinishing()) {
            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), accounts));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ModelAccounts item = accounts.get(position);
                    accountName = item.getAccount();
                    spinnerAccount.setText(accountName);
                    imageAccount.setImageResource(item.getResource());
                    // Categories are listed per account, so the chosen one is dropped.
                    resetSpinnerCategory();
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        }
    }

    /**
     * Lists the categories of the chosen account and sign, or offers to create some when there
     * are none.
     */
    private void getListCategories() {
        String current = spinnerCategory.getText().toString();
        // The list is filtered by the current sign and account. The label shown now is passed
        // along, so a placeholder is sent when nothing is chosen yet.
        final List<ModelCategories> categories = database.getListRowCategories(current, sign, accountName, false);

        if (!categories.isEmpty()) {
            if (!activity.isFinishing()) {
                final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListViewDialog(R.id.listView);
                listView.setAdapter(new AdapterCategoriesSelection(context, func.isTablet(), categories));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ModelCategories item = categories.get(position);
                        spinnerCategory.setText(item.getCategory());
                        imageCategory.setImageResource(item.getResource());
                        dialogList.dismiss();
                    }
                });
                dialogList.show();
            }
        } else {
            // With no category for this account and sign, the dialog to create categories opens
            // instead.
            dialog.dialogCreateCategories(accountName);
        }
    }

    /**
     * period takes the list position, which is also the stored period value.
     */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
            // The current label is passed so the list can mark the entry in use.
            ListView listView = func.createListToChoose(dialogList, listPeriods.get(period), listPeriods);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    period = position;
                    spinnerPeriod.setText(listPeriods.get(position));
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        }
    }

    /**
     * repeat takes the list position: 0 is forever, any other is the number of times.
     */
    private void getListRepetitions() {
        if (!activity.isFinishing()) {
            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = func.createListToChoose(dialogList, listRepetitions.get(repeat), listRepetitions);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    repeat = position;
                    spinnerRepeat.setText(listRepetitions.get(position));
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        }
    }

    /**
     * Income or expense. Categories belong to one sign, so a change drops the chosen category.
     */
    private void getListSigns() {
        if (!activity.isFinishing()) {
            final List<String> signs = new ArrayList<>();
            signs.add(func.getstr(R.string.income));
            signs.add(func.getstr(R.string.expense));
            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = func.createListToChoose(dialogList, getSignName(sign), signs);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Position 0 is income, "+", and 1 is expense, "-", in the order the list was
                    // built.
                    String newSign = position == 0 ? "+" : "-";
                    // Choosing the same sign again keeps the category.
                    if (!newSign.equals(sign)) {
                        sign = newSign;
                        resetSpinnerCategory();
                    }
                    spinnerSign.setText(signs.get(position));
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        }
    }

    /**
     * Same labels as AdapterFrequentRecords: the index is the stored repeat value.
     */
    private List<String> getRepetitions() {
        List<String> list = new ArrayList<>();
        list.add(func.getstr(R.string.forever));
        // The singular label is used for 1, and "times" for 2 to REPEAT_MAX.
        list.add("1 " + func.getstr(R.string.time));
        for (int i = 2; i <= REPEAT_MAX; i++) {
            list.add(String.valueOf(i) + " " + func.getstr(R.string.times));
        }
        return list;
    }

    private Cursor getSchedulesCursor() {
        // All columns are read, so readSchedule can take every field from the row.
        return database.getCursorOrder(Database.TABLE_AUTOMATICS, "*", "title");
    }

    private String getSignName(String sign) {
        // Any sign other than "+" is shown as expense.
        return func.getstr(sign.equals("+") ? R.string.income : R.string.expense);
    }

    /**
     * Loads the schedule of the tapped row into the fields, so the actions do not depend on where
     * the list cursor stands later.
     */
    private void readSchedule(int position) {
        // The adapter hands back its cursor moved to this row.
        Cursor row = (Cursor) adapter.getItem(position);
        pointer = database.getInteger(row, "_id");
        title = database.getString(row, "title");
        accountName = database.getString(row, "account");
        category = database.getString(row, "category");
        amount = database.getDouble(row, "amount");
        sign = database.getString(row, "sign");
        detail = database.getString(row, "detail");
        period = database.getInteger(row, "period");
        repeat = database.getInteger(row, "repeat");
        each = database.getInteger(row, "each");
        enabled = database.getBoolean(row, "enabled");
        code = database.getString(row, "code");
        initialDate = database.getString(row, "initial_date");
        nextDate = database.getString(row, "next_date");
    }

    /**
     * Sets the count of written records back to zero, so a finished schedule runs again from
     * today on.
     */
    private void resetSchedule() {
        if (!activity.isFinishing()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            textBody.setText(R.string.frequent_reset_confirmation);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The counter lives outside writeSchedule, so it is reset directly in the
                    // table.
                    database.updateAutomaticCounter(pointer, 0);
                    // Moves on from the stored next date, not the start date, and keeps the code.
                    // The occurrences still missing are not written.
                    nextDate = getFirstDateFromToday(nextDate, period, each);
                    writeSchedule();
                    createPendingRecords();
                    updateAdapter();
                    dialogConfirm.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogConfirm.dismiss();
                }
            });
            dialogConfirm.show();
        }
    }

    private void resetSpinnerCategory() {
        spinnerCategory.setText(R.string.spinner_category);
        imageCategory.setImageResource(R.drawable.category_empty);
    }

    /**
     * Checks the dialog in order and reports only the first problem. A new schedule starts on its
     * start date and catches up from there. When an edit changes the start date or the period, the
     * schedule gets a new code and goes on from today; a schedule switched on again also goes on
     * from today. Returns true when the schedule was written.
     */
    private boolean saveSchedule(boolean isNew, String startDate, int oldPeriod, String oldInitialDate,
                                 boolean oldEnabled) {
        // Only the title is trimmed. The amount is checked as typed.
        String newTitle = editTitle.getText().toString().trim();
        String newAmount = editAmount.getText().toString();
        String newCategory = spinnerCategory.getText().toString();

        if (newTitle.isEmpty()) {
            shake(editTitle, R.string.frequent_title_missing);
            return false;
        } else if (newAmount.equals("") || newAmount.equals("0")) {
            shake(editAmount, R.string.message_attention_01);
            return false;
        } else if (newCategory.equals(func.getstr(R.string.spinner_category))) {
            shake(spinnerCategory, R.string.message_attention_11);
            return false;
        } else if (accountName.isEmpty()) {
            shake(spinnerAccount, R.string.message_attention_24);
            return false;
        } else if (!func.isValidDouble(newAmount)) {
            String message = func.getstr(R.string.message_attention_46);
            dialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
            return false;
        }

        title = newTitle;
        category = newCategory;
        amount = func.strToDouble(newAmount);
        detail = editDetail.getText().toString();
        initialDate = startDate;
        // each is recomputed on every save from the start date and the period: the weekday for
        // weekly, the day of the month otherwise.
        each = getEach(initialDate, period);

        if (isNew) {
            code = func.createCode();
            // The next date is the start date itself, so a start in the past is caught up by
            // createPendingRecords.
            nextDate = initialDate;
        } else if (period != oldPeriod || !initialDate.equals(oldInitialDate)) {
            code = func.createCode();
            // Example: a monthly schedule whose start is moved three months back steps forward
            // through getNextDate to the first date on or after today. Those three months are not
            // written, and the new code sets it apart from the records it wrote before.
            nextDate = getFirstDateFromToday(initialDate, period, each);
        } else if (enabled && !oldEnabled) {
            // Taken only when the timing is unchanged. The code is kept and the dates missed while
            // paused are skipped.
            nextDate = getFirstDateFromToday(nextDate, period, each);
        }

        // The schedule is stored before its records are created, and the list is requeried last,
        // so it shows the stored state.
        writeSchedule();
        createPendingRecords();
        func.toast(R.string.message_toast_01);
        updateAdapter();
        return true;
    }

    private void shake(View view, int message) {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(view);
        func.toast(message);
    }

    /**
     * Acts on the schedule loaded by readSchedule. The menu offers edit and delete, then pause or
     * resume, and restart. It is placed next to the tapped row.
     */
    private void showMenuActions(final View v) {
        if (!activity.isFinishing()) {
            final Dialog dialogMenu = dialog.buildPopupDialog(R.layout.dialog_listview);

            // Starts with the two entries that SCHEDULE_EDIT and SCHEDULE_DELETE point at.
            List<ModelImageText> listActions = func.getListActions(false);
            // An enabled schedule is offered pause and a paused one resume. Both sit at
            // SCHEDULE_ENABLE, which toggles.
            if (enabled) {
                listActions.add(new ModelImageText(R.drawable.check_off, R.string.frequent_disable));
            } else {
                listActions.add(new ModelImageText(R.drawable.check_on, R.string.frequent_enable));
            }
            listActions.add(new ModelImageText(R.drawable.option_reset_account, R.string.frequent_reset));

            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, func.isTablet(), listActions, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case SCHEDULE_EDIT:
                            editSchedule(false);
                            break;
                        case SCHEDULE_DELETE:
                            deleteSchedule(v);
                            break;
                        case SCHEDULE_ENABLE:
                            switchSchedule();
                            break;
                        case SCHEDULE_RESET:
                            resetSchedule();
                            break;
                        default:
                            break;
                    }
                    // Dismissed after the action is started. The edit, delete and reset actions
                    // open dialogs of their own.
                    dialogMenu.dismiss();
                }
            });
            // The popup is placed relative to the tapped row.
            dialog.setPositionChange(dialogMenu, v);
            dialogMenu.show();
        }
    }

    /**
     * Pauses or resumes the schedule. While paused no record is written; on resuming, the dates
     * missed meanwhile are skipped.
     */
    private void switchSchedule() {
        // Pausing leaves nextDate as it is. Only resuming moves it to today or later.
        enabled = !enabled;
        if (enabled) {
            nextDate = getFirstDateFromToday(nextDate, period, each);
        }
        writeSchedule();
        // Writes nothing when the schedule was just paused, because createPendingRecords checks
        // enabled.
        createPendingRecords();
        updateAdapter();
    }

    private void updateAdapter() {
        // A new query, so the list shows the change and stays ordered by title.
        cursor = getSchedulesCursor();
        adapter.changeCursor(cursor);
    }

    /**
     * Inserts (pointer 0) or updates the schedule from the fields. The counter is not touched.
     */
    private void writeSchedule() {
        // pointer 0 inserts a new row; any other value updates that _id.
        database.writeAutomatic(pointer, title, period, repeat, each, enabled, accountName, category,
                amount, sign, detail, code, initialDate, nextDate);
    }
}
