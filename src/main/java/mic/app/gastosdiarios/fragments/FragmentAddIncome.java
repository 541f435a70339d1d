/*
 * Builds and runs an entry screen for one income record: amount, detail, category, account, date
 * and time. onCreateView inflates the layout, stores its views and helpers in static fields, picks
 * a starting account and wires the pickers. onResume refreshes the clock and applies any category
 * handed over through shared preferences. The public static saveMovement reads those same static
 * fields, so it acts on whichever instance last ran onCreateView. It checks the fields in a fixed
 * order, writes the record with type "+", and then animates the card and clears the form.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAddIncome extends Fragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Static so that saveMovement and the other static helpers can reach them without an instance;
     * each onCreateView overwrites them.
     */
    private static Database database;
    private static Function func;
    private static Theme appTheme;
    private static CustomDialog dialog;
    private static SetAnalytics analytics;
    private static SharedPreferences preferences;
    private static TextView spinnerCategory, spinnerAccount, textTime, textDate;
    private static EditText editIncome, editDetail;
    private static RelativeLayout layoutAmount, layoutCategory, layoutAccount;
    private static ImageView imageAccount, imageCategory;
    private static CardView cardView;
    private static Techniques techniqueOut, techniqueIn;
    private Context context;
    private Activity activity;
    /**
     * accountName is the chosen account and scopes the category and account queries. realDate
     * starts as today and is replaced at save time by the "real_date" preference.
     */
    private static String accountName, realDate;
    /**
     * Set true once validation passes and false only in resetViews, which runs
     * SAVE_ANIMATION_DELAY ms later, so repeated save calls in that window do nothing.
     */
    private static boolean isSaving = false;
    /**
     * Seed values for the time picker; kept in step with the shown time by updateTime and
     * onTimeSet.
     */
    private int hour, minute, am_pm;
    /**
     * Durations in milliseconds. The save delay also times the Handler, so the roll-in starts as
     * the roll-out ends.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;
    private static final int SAVE_ANIMATION_DELAY = 180;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment manager, the isFinishing checks and the dialogs and calculator
        // that take the activity.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes instead of creating a new one.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_add_records,
                container, false);

        // Taken from the container, so this needs a non-null container.
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, rootView);
        preferences = func.getSharedPreferences();
        accountName = database.getFirstSelectedAccount();
        // When the first selected account is the "all" entry, it is not a real account, so the
        // first listed account is used instead, or the cash label when there are no accounts.
        if (accountName.equals(func.getstr(R.string.all))) {
            List<String> listAccounts = database.getListAccounts();
            if (!listAccounts.isEmpty())
                accountName = listAccounts.get(0);
            else
                accountName = func.getstr(R.string.cash);
        }
        appTheme.setLayoutMain(R.id.layoutMain);
        cardView = appTheme.setCardView(R.id.cardView);

        layoutAmount = (RelativeLayout) rootView.findViewById(R.id.layoutAmount);
        layoutAccount = (RelativeLayout) rootView.findViewById(R.id.layoutAccount);
        layoutCategory = (RelativeLayout) rootView.findViewById(R.id.layoutCategory);

        ImageView imageAmount = (ImageView) rootView.findViewById(R.id.imageAmount);
        imageAmount.setImageResource(R.drawable.cristal_add_income);
        imageCategory = (ImageView) rootView.findViewById(R.id.imageCategory);
        imageAccount = (ImageView) rootView.findViewById(R.id.imageAccount);

        editIncome = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);

        spinnerAccount = appTheme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = appTheme.setSpinner(R.id.spinnerCategory);

        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);

        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);

        spinnerAccount.setText(accountName);
        int icon_account = database.getAccountIcon(accountName);
        imageAccount.setImageResource(icon_account);
        // Shows the placeholder text, which saveMovement compares against to tell that no category
        // was picked.
        resetSpinnerCategory();

        realDate = func.getDate();
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));
        // Fills hour, minute and am_pm before the time picker can be opened from the listener
        // below.
        updateTime();

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Calculator(editIncome, context, activity);
            }
        });

        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCategories();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts();
            }
        });

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.Calendar(textDate);
            }
        });

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the last stored hour and minute, with this fragment as the listener for
                // onTimeSet.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(FragmentAddIncome.this,
                        hour, minute, func.is24HoursMode(), am_pm);
                timePickerDialog.show(activity.getFragmentManager(), "TimePickerDialog");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume resets the shown time to the current clock, so a time picked earlier is
        // replaced.
        updateTime();
        updateNewCategory();

        //Force FragmentManager to find the Dialog and call again its listener
        TimePickerDialog timePickerDialog = (TimePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("TimePickerDialog");
        // Null when no time picker is on screen; otherwise the listener now points at this
        // instance.
        if (timePickerDialog != null) {
            timePickerDialog.setOnTimeSetListener(this);
        }

        // Rebuilt on each resume; saveMovement sends its event through the most recent tracker.
        analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());

        // Focus goes to the amount field only when the stored pager index is 0.
        getIndexFocus();
    }

    private void getListCategories() {
        // "+" marks income in both the category query and the written record.
        String type = "+";
        String category = spinnerCategory.getText().toString();
        final List<ModelCategories> listCategories = database.
                getListRowCategories(category, type, accountName, false);

        // An empty result opens the create-categories dialog for the current account instead of an
        // empty list.
        if (!listCategories.isEmpty()) {
            // No dialog is shown once the activity is finishing.
            if (!activity.isFinishing()) {
                final Dialog customDialog = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListViewDialog(R.id.listView);
                AdapterCategoriesSelection adapter = new AdapterCategoriesSelection(
                        context, func.isTablet(), listCategories);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes listCategories directly, so the adapter must keep
                        // the list order.
                        ModelCategories databaseCategory = listCategories.get(position);
                        int icon = databaseCategory.getResource();
                        String categoryName = databaseCategory.getCategory();
                        imageCategory.setImageResource(icon);
                        spinnerCategory.setText(categoryName);
                        spinnerCategory.setTextColor(appTheme.getEditTextColor());
                        customDialog.dismiss();
                    }
                });

                customDialog.show();
            }
        } else {
            dialog.dialogCreateCategories(accountName);
        }
    }

    private void getListAccounts() {
        // Built from the current account name; the list is shown even if it is empty.
        final List<ModelAccounts> listAccounts = database.getListRowAccounts(accountName);

        if (!activity.isFinishing()) {
            final Dialog customDialog = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            AdapterAccountsSelection adapter = new AdapterAccountsSelection(
                    context, func.isTablet(), listAccounts);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelAccounts databaseAccounts = listAccounts.get(position);
                    int icon = databaseAccounts.getResource();
                    // Changing the account also updates accountName, so later category queries use
                    // the new account. The category is reset because the previous one was picked
                    // for the old account.
                    accountName = databaseAccounts.getAccount();
                    imageAccount.setImageResource(icon);
                    spinnerAccount.setText(accountName);
                    resetSpinnerCategory();
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        }
    }

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        am_pm = calendar.get(Calendar.AM_PM);
        // The displayed text comes from func.getTime, not from the calendar fields read above,
        // though both come from the current clock.
        String time = func.getTime();
        String localeTime = func.getTimeToDisplay(time);
        textTime.setText(localeTime);
    }

    /**
     * Static so that resetViews, which runs from saveMovement's delayed task, can call it.
     */
    private static void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    private static void resetViews() {
        // Turns the host activity's save button on again once the form is reset.
        ActivityAddRecords.actionButtonSave.setEnabled(true);
        editIncome.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        // The account stays selected; only amount, detail and category are cleared.
        spinnerAccount.setText(accountName);
        isSaving = false;
    }

    private void getIndexFocus() {
        int pager_focus = preferences.getInt("pager_index", 0);
        if (pager_focus == 0)
            editIncome.requestFocus();
    }

    public static void saveMovement() {
        if (!isSaving) {
            String income = editIncome.getText().toString();
            String strCategory = spinnerCategory.getText().toString();
            String spinnerCategoryValue = func.getstr(R.string.spinner_category);
            boolean isOk = false;

            // The first failing check shakes its row or shows a dialog and stops the save. Only
            // the exact strings "" and "0" count as a missing amount, so "0.00" goes on to the
            // later checks. The number format is checked last, after category and account.
            if (income.equals("") || income.equals("0"))
                startAnimationAmount();
            else if (strCategory.equals(spinnerCategoryValue))
                startAnimationCategory();
            else if (accountName.equals(""))
                startAnimationAccount();
            else if (!func.isValidDouble(income)) {
                String message = func.getstr(R.string.message_attention_46);
                dialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
            } else
                isOk = true;

            if (isOk) {
                isSaving = true;
                // The time is parsed back from the displayed text, so a picked time is saved only
                // if no resume has reset it first.
                String time = func.getTimeApp(textTime.getText().toString());
                // The saved date comes from the "real_date" preference, defaulting to today, and
                // not from the date text view.
                realDate = preferences.getString("real_date", func.getDate());
                income = func.getFormattedValue(income);
                // The written account is the spinner text, which the account picker sets to the
                // same value as accountName.
                String account = spinnerAccount.getText().toString();
                String category = spinnerCategory.getText().toString();
                String details = editDetail.getText().toString();

                write(account, category, income, details, realDate, time);
                func.toast(R.string.message_toast_01);
                startAnimationSave();

                analytics.setTracker("new_record", "income");
            }
        }
    }

    private static void startAnimationAmount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAmount);
        func.toast(R.string.message_attention_01);
    }

    private static void startAnimationCategory() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutCategory);
        func.toast(R.string.message_attention_11);
    }

    private static void startAnimationAccount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAccount);
        func.toast(R.string.message_attention_24);
    }

    private static void startAnimationSave() {
        techniqueOut = Techniques.RollOut;
        techniqueIn = Techniques.RollIn;
        // On KITKAT and older, zoom techniques are used instead of roll.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            techniqueOut = Techniques.ZoomOut;
            techniqueIn = Techniques.ZoomIn;
        }

        //Start animation
        YoYo.with(techniqueOut)
                .duration(SAVE_ANIMATION_DELAY)
                .playOn(cardView);

        // Runs after the roll-out finishes: the card rolls back in and the fields are cleared,
        // which also reopens saving.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(techniqueIn)
                        .duration(SAVE_ANIMATION_DELAY)
                        .playOn(cardView);

                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);
    }

    private void updateNewCategory() {
        // Another screen can hand over a category through preferences. "delete_category" resets
        // the spinner, and any other non-empty name is shown with the stored icon, defaulting to
        // cat_symbol_10.
        String new_category = preferences.getString("new_category", "");

        if (!new_category.isEmpty()) {
            if (new_category.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                int icon_category = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
                imageCategory.setImageResource(icon_category);
                spinnerCategory.setText(new_category);
                spinnerCategory.setTextColor(appTheme.getEditTextColor());
            }
        }

        //Clear the stored values once they have been read.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        // Clearing both keys even when nothing was set keeps a later resume from applying the same
        // category again.
        preferences.edit().putString("new_category", "").apply();
    }

    private static void write(String account, String category, String income, String detail,
                              String realdate, String time) {
        // Every call passes the same id, type, true flag and check value, so only the six
        // arguments change between records.
        int _id = 0;
        String type = "+";
        boolean check = false;
        database.writeMovement(_id, account, category, income, type, detail, realdate, time,
                true, check);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Stored so that reopening the picker starts at the chosen time. am_pm is derived from the
        // 24-hour value, and the seconds argument is ignored.
        hour = hourOfDay;
        this.minute = minute;
        am_pm = func.getAmPm(hour);
        // The display text built here is what saveMovement later turns back into the saved time
        // through getTimeApp.
        String localeTime = func.getTime(hourOfDay, minute);
        textTime.setText(localeTime);
    }
}
