/*
 * A form screen that collects an expense's amount, detail, category, account, date and time and
 * writes it to the database as a movement. Views, helpers and flags are all held in static fields
 * assigned in onCreateView, so the static saveMovement and the tour callbacks can reach the same
 * widgets without an instance. saveMovement checks its inputs in a fixed order, writes the record,
 * plays an out-and-in animation on the card, clears the form, and may open the congratulations and
 * rate prompts. When the "tour_add_expense" preference is set, a guided tour runs through four
 * steps: amount field, category spinner, save button, and finally the back button.
 * SharedPreferences also carry values into this screen: a newly created category is read back on
 * each resume.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Implements the time picker's listener so that a picked time comes back through onTimeSet.
 * onResume re-binds this listener to a picker that is still open.
 */
public class FragmentAddExpense extends Fragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Serves both as the length of each half of the save animation and as the delay before the
     * second half, so the roll-in starts as the roll-out ends.
     */
    private static final int SAVE_ANIMATION_DELAY = 180;
    private static final int SHAKE_ANIMATION_DELAY = 1500;
    private static SetAnalytics analytics;
    private static Context context;
    /**
     * Blocks saveMovement from the moment a record is written until resetViews runs after the
     * animation delay, so repeated taps during the animation do not write duplicates.
     */
    private static boolean isSaving = false;
    /**
     * Loaded from the "tour_add_expense" preference in onCreateView and cleared by either exit
     * step of the tour; every tour step checks it first.
     */
    private static boolean isTourAddExpense = false;
    /**
     * Never cleared in this class, so the category tooltip plays at most once while the class
     * stays loaded.
     */
    private static boolean categoryTourShown = false;
    private static Function func;
    private static CustomDialog dialog;
    private static Database database;
    private static SharedPreferences preferences;
    private static Activity activity;

    private static CardView cardView;
    private static Techniques techniqueIn;
    private static Techniques techniqueOut;
    private static TextView textDate;
    private static TextView textTime;
    /**
     * hour, minute and am_pm are the initial selection handed to TimePickerDialog.newInstance;
     * both updateTime and onTimeSet assign them.
     */
    private static int hour;
    private static int minute;
    private static int am_pm;
    /**
     * Set to today in onCreateView; at save time it is replaced by the "real_date" preference,
     * with today's date as the fallback.
     */
    private static String realDate;
    private static EditText editExpense;
    private static EditText editDetail;
    /**
     * Name of the selected account; the spinner text mirrors it, and an empty value blocks saving.
     */
    private static String accountName;
    private static ImageView imageCategory;
    private static TextView spinnerCategory;
    private static TextView spinnerAccount;
    private static Theme appTheme;
    private static RelativeLayout layoutAmount;
    private static RelativeLayout layoutAccount;
    private static RelativeLayout layoutCategory;
    private static ImageView imageAccount;
    private static TourGuide tourAddExpense;
    private static TourGuide tourAddCategory;

    /**
     * Runs only during the tour. It sets "tour_show_drawer" and shows a popup with two choices,
     * and each choice ends the tour through its own back-button tap target before dismissing.
     */
    private static void dialogCongratulations() {
        if (isTourAddExpense) {
            preferences.edit().putBoolean("tour_show_drawer", true).apply();
            final Dialog congratulationsDialog = dialog.buildPopupDialog(R.layout.dialog_congratulations);
            ((TextView) congratulationsDialog.findViewById(R.id.textGotIt)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToolExit();
                    congratulationsDialog.dismiss();
                }
            });

            ((TextView) congratulationsDialog.findViewById(R.id.textRepeat)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToolRememberExit();
                    congratulationsDialog.dismiss();
                }
            });
            congratulationsDialog.show();
        }
    }

    /**
     * Moves focus to the amount field only when the stored "pager_index" is 1.
     */
    private void getIndexFocus() {
        if (preferences.getInt("pager_index", 0) == 1) {
            editExpense.requestFocus();
        }
    }

    /**
     * Lists the accounts (the query receives the current account name) in a list dialog. Picking
     * one updates the name, icon and label.
     */
    private void getListAccounts() {
        final List<ModelAccounts> accounts = database.getListRowAccounts(accountName);

        // Skips the dialog when the activity is finishing, because showing a window on a finishing
        // activity can fail.
        if (!activity.isFinishing()) {
            final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
            ListView dialogListView = dialog.setListViewDialog(R.id.listView);
            dialogListView.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), accounts));
            dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ModelAccounts modelRecord = accounts.get(position);
                    accountName = modelRecord.getAccount();
                    imageAccount.setImageResource(modelRecord.getResource());
                    spinnerAccount.setText(accountName);

                    // The category is cleared because the category query in getListCategories
                    // depends on accountName, so a category chosen under the old account may not
                    // belong to the new one.
                    resetSpinnerCategory();
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        }
    }

    /**
     * Queries categories using the current spinner text, "-" and the selected account. With no
     * results it opens the create-categories dialog for that account instead of an empty list.
     */
    private void getListCategories() {
        String category = spinnerCategory.getText().toString();
        final List<ModelCategories> categories = database.getListRowCategories(category, "-", accountName, false);

        if (!categories.isEmpty()) {
            if (!activity.isFinishing()) {
                final Dialog dialogList = dialog.buildDialog(R.layout.dialog_listview);
                ListView dialogListView = dialog.setListViewDialog(R.id.listView);
                dialogListView.setAdapter(new AdapterCategoriesSelection(context, func.isTablet(), categories));
                dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ModelCategories modelRecord = categories.get(position);
                        imageCategory.setImageResource(modelRecord.getResource());
                        spinnerCategory.setText(modelRecord.getCategory());
                        // Switching from the plain text colour to the edit-text colour marks a
                        // real selection; resetSpinnerCategory switches it back.
                        spinnerCategory.setTextColor(appTheme.getEditTextColor());

                        // Picking a category moves the tour on to the save-button step, which
                        // returns at once when no tour is running.
                        startToolTipSave();
                        dialogList.dismiss();
                    }
                });
                dialogList.show();
            }
        } else {
            dialog.dialogCreateCategories(accountName);
        }
    }

    /**
     * Restores the placeholder label. saveMovement detects "no category chosen" by comparing the
     * text with this same string resource.
     */
    private static void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    /**
     * Clearing isSaving here, inside the delayed runnable of startAnimationSave, keeps saving
     * locked until the card has rolled back in.
     */
    private static void resetViews() {
        editExpense.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        spinnerAccount.setText(accountName);
        isSaving = false;
    }

    /**
     * Public and static so it can be triggered from outside this instance, as the save tap target
     * does.
     */
    public static void saveMovement() {
        boolean passed = false;
        if (!isSaving) {
            String amount = editExpense.getText().toString();
            String category = spinnerCategory.getText().toString();
            String res_category = func.getstr(R.string.spinner_category);

            // The first failing check wins: with an empty amount and the placeholder category,
            // only the amount row shakes. An amount of exactly "0" counts as empty.
            if (amount.equals("") || amount.equals("0")) {
                startAnimationAmount();
            } else if (category.equals(res_category)) {
                startAnimationCategory();
            } else if (accountName.equals("")) {
                startAnimationAccount();
            } else if (!func.isValidDouble(amount)) {
                String text = func.getstr(R.string.message_attention_46);
                dialog.createDialog(R.string.message_attention_01, text, R.layout.dialog_attention);
            } else {
                passed = true;
            }

            if (passed) {
                // Set before writing, so a call arriving before the reset returns at once.
                isSaving = true;
                // The displayed time text is converted back into the stored format by getTimeApp.
                String time = func.getTimeApp(textTime.getText().toString());
                realDate = preferences.getString("real_date", func.getDate());

                // The spinner text is used as the account; getListAccounts, onCreateView and
                // resetViews keep it equal to accountName.
                write(spinnerAccount.getText().toString(),
                        spinnerCategory.getText().toString(),
                        func.getFormattedValue(amount),
                        editDetail.getText().toString(),
                        realDate, time);

                editExpense.requestFocus();
                func.toast(R.string.message_toast_01);
                startAnimationSave();
                // Only has an effect during the tour. suggestionToRateApp also advances the
                // saved-expense counter on every successful save.
                dialogCongratulations();
                suggestionToRateApp();

                analytics.setTracker("new_record", "expense");
            }
        }
    }

    private ToolTip setToolTip(String title, String description, int gravity) {
        return new ToolTip()
                .setTextColor(context.getResources().getColor(R.color.white))
                .setBackgroundColor(context.getResources().getColor(R.color.blue_900))
                .setDescription(description)
                .setGravity(gravity)
                .setTitle(title);
    }

    /**
     * Builds the two click-technique tours without a pointer. The amount tour plays at once, while
     * the category tour waits for typing in the amount field.
     */
    private void setTourGuide() {
        String title = func.getstr(R.string.tutor_add_expenses_title_02);
        String description = func.getstr(R.string.tutor_add_expenses_text_02);
        tourAddExpense = TourGuide.init(activity)
                .with(TourGuide.Technique.Click)
                .setToolTip(setToolTip(title, description, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                .setPointer(null);

        String title2 = func.getstr(R.string.tutor_add_expenses_title_03);
        String description2 = func.getstr(R.string.tutor_add_expenses_text_03);
        tourAddCategory = TourGuide.init(activity)
                .with(TourGuide.Technique.Click)
                .setToolTip(setToolTip(title2, description2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                .setPointer(null);
    }

    /**
     * The three startAnimation methods shake one row for SHAKE_ANIMATION_DELAY milliseconds and
     * show the matching warning toast.
     */
    private static void startAnimationAccount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAccount);
        func.toast(R.string.message_attention_24);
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

    /**
     * Uses roll animations, or zoom animations on KitKat and earlier. The form is reset only
     * inside the delayed half, so the old values stay visible while the card leaves.
     */
    private static void startAnimationSave() {
        techniqueOut = Techniques.RollOut;
        techniqueIn = Techniques.RollIn;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            techniqueOut = Techniques.ZoomOut;
            techniqueIn = Techniques.ZoomIn;
        }

        YoYo.with(techniqueOut)
                .duration(SAVE_ANIMATION_DELAY)
                .playOn(cardView);

        // A no-argument Handler binds to the calling thread's looper; when called from the UI
        // thread, the reset runs on the main thread.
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

    /**
     * Ends the tour and persists that. It then highlights the back button with a target that
     * cannot be cancelled, and tapping the target calls onBackPressed.
     */
    private static void startToolExit() {
        if (isTourAddExpense) {
            isTourAddExpense = false;

            // The flag is cleared before the target is shown, so a second call does nothing.
            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    activity.onBackPressed();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {

                }
            };

            String title = func.getstr(R.string.tutor_add_expenses_title_05);
            String description = func.getstr(R.string.tutor_add_expenses_text_05);

            TapTargetView.showFor(activity, TapTarget.forView(ActivityAddRecords.actionButtonGoBack, title, description)
                            .outerCircleColor(R.color.blue_900)
                            .targetCircleColor(R.color.colorAccent)
                            .cancelable(false)
                            .drawShadow(true)
                            .tintTarget(false),
                    listener);
        }
    }

    /**
     * Same ending as startToolExit, but the target can be cancelled and tapping it only closes the
     * highlight without leaving the screen.
     */
    private static void startToolRememberExit() {
        if (isTourAddExpense) {
            isTourAddExpense = false;

            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {

                }
            };

            String title = func.getstr(R.string.tutor_add_expenses_title_06);
            String description = func.getstr(R.string.tutor_add_expenses_text_06);

            TapTargetView.showFor(activity, TapTarget.forView(ActivityAddRecords.actionButtonGoBack, title, description)
                            .outerCircleColor(R.color.blue_900)
                            .targetCircleColor(R.color.colorAccent)
                            .cancelable(true)
                            .drawShadow(true)
                            .tintTarget(false),
                    listener);
        }
    }

    /**
     * Called from the amount watcher. It removes the amount tooltip and plays the category tooltip
     * once.
     */
    private void startToolTipAddCategory() {
        if (isTourAddExpense && !categoryTourShown) {
            if (tourAddExpense != null) {
                tourAddExpense.cleanUp();
            }
            tourAddCategory.playOn(spinnerCategory);
            categoryTourShown = true;
        }
    }

    /**
     * Relies on setTourGuide having run first, which onCreateView ensures.
     */
    private void startToolTipAddExpense() {
        tourAddExpense.playOn(editExpense);
    }

    /**
     * Removes the category tooltip and highlights the save button with a target that cannot be
     * cancelled. Tapping it calls saveMovement, so every validation still applies.
     */
    private void startToolTipSave() {
        if (isTourAddExpense) {
            try {
                if (tourAddCategory != null) {
                    tourAddCategory.cleanUp();
                }
            } catch (NullPointerException e) {
                // A NullPointerException from cleanUp is printed and ignored, so the save step
                // still shows.
                e.printStackTrace();
            }

            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    saveMovement();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {

                }
            };

            String title = func.getstr(R.string.tutor_add_expenses_title_04);
            String description = func.getstr(R.string.tutor_add_expenses_text_04);

            TapTargetView.showFor(activity, TapTarget.forView(ActivityAddRecords.actionButtonSave, title, description)
                            .outerCircleColor(R.color.blue_900)
                            .targetCircleColor(R.color.colorAccent)
                            .cancelable(false)
                            .drawShadow(true)
                            .tintTarget(false),
                    listener);
        }
    }

    /**
     * The prompt appears once the saved count reaches the goal. Example: the counter starts at 1
     * and is incremented after each check, so the 20th save reads 20 against the default goal of
     * 20 and prompts.
     */
    private static void suggestionToRateApp() {
        boolean ask = preferences.getBoolean("ask_rate", true);
        final int expense = preferences.getInt("saved_expenses", 1);
        final int goal_to_ask = preferences.getInt("goal_to_ask", 20);

        if ((expense >= goal_to_ask) && ask && !activity.isFinishing()) {
            final Dialog dialogRate = dialog.buildDialog(R.layout.dialog_rate_app);
            YoYo.with(Techniques.Tada)
                    .duration(1000)
                    .playOn(dialogRate.findViewById(R.id.imageHeart));
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);

            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
            checkDontShow.setVisibility(View.VISIBLE);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.edit().putBoolean("ask_rate", false).apply();
                    try {
                        // Opens the store through a market URI and falls back to a web URL when no
                        // activity handles the first intent.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageApp())));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
                    }
                    dialogRate.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel pushes the goal 20 saves further, for example from 20 to 40, so the
                    // next prompt comes at the 40th save.
                    int auxNum = goal_to_ask + 20;
                    preferences.edit().putInt("goal_to_ask", auxNum).apply();
                    dialogRate.dismiss();
                }
            });

            checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The inverse of the checked state is stored, so ticking "don't show" writes
                    // false to "ask_rate" and unticking restores true.
                    isChecked = !isChecked;
                    preferences.edit().putBoolean("ask_rate", isChecked).apply();
                }
            });

            dialogRate.show();
        }

        // Runs on every call, whether or not the dialog was shown.
        int auxNum = expense + 1;
        preferences.edit().putInt("saved_expenses", auxNum).apply();
    }

    /**
     * Reads the category handoff left in preferences. The value "delete_category" resets the
     * spinner, and any other non-empty name is shown with the stored icon.
     */
    private void updateNewCategory() {
        String category = preferences.getString("new_category", "");
        if (!category.isEmpty()) {
            if (category.equals("delete_category")) {
                resetSpinnerCategory();

            } else {
                int category_icon = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
                imageCategory.setImageResource(category_icon);
                spinnerCategory.setText(category);
                spinnerCategory.setTextColor(appTheme.getEditTextColor());
            }
        }

        // Both keys are cleared after reading, so a handoff is applied only once.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    /**
     * Stores the current hour (the 12-hour HOUR field), minute and AM/PM for the picker, and shows
     * the current time.
     */
    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);
        am_pm = calendar.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    /**
     * Every expense written here uses the same fixed arguments 0, "-", true and false alongside
     * the form values.
     */
    private static void write(String account, String category, String value, String detail, String realDate, String time) {
        database.writeMovement(0, account, category, value, "-", detail,
                realDate, time, true, false);
    }

    public double getSum(String account, String field) {
        // Quotes in the account name are doubled so they stay inside the SQL literal
        String where = "account=" + "'" + String.valueOf(account).replace("'", "''") + "'";
        // Returns the database sum of the given field over the rows whose account matches; the
        // last argument is a label built from the class name.
        return database.getSum(field, where, this.getClass().getSimpleName() + " (580)");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView passes this activity to CustomDialog, so attaching must happen before the
        // view is created.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_add_records, container, false);
        context = container.getContext();

        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        // Falls back to the "cash" string when the database reports no selected account.
        accountName = database.getFirstSelectedAccount();
        if (accountName.isEmpty()) {
            accountName = func.getstr(R.string.cash);
        }

        appTheme.setLayoutMain(R.id.layoutMain);
        cardView = appTheme.setCardView(R.id.cardView);

        layoutAmount = (RelativeLayout) view.findViewById(R.id.layoutAmount);
        layoutAccount = (RelativeLayout) view.findViewById(R.id.layoutAccount);
        layoutCategory = (RelativeLayout) view.findViewById(R.id.layoutCategory);

        // Amount image
        ImageView imageAmount = (ImageView) view.findViewById(R.id.imageAmount);
        imageAmount.setImageResource(R.drawable.cristal_add_expense);

        imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
        imageAccount = (ImageView) view.findViewById(R.id.imageAccount);

        editExpense = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);

        spinnerAccount = appTheme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = appTheme.setSpinner(R.id.spinnerCategory);

        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);

        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);

        spinnerAccount.setText(accountName);
        imageAccount.setImageResource(database.getAccountIcon(accountName));

        resetSpinnerCategory();

        realDate = func.getDate();
        // The dialog helper receives the starting date, which is today.
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));
        updateTime();

        isTourAddExpense = preferences.getBoolean("tour_add_expense", false);

        // The watcher and the tooltips are set up only when the tour is active.
        if (isTourAddExpense) {
            editExpense.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // This reads the text before the change. Typing "5" into an empty field does
                    // nothing; typing "0" next (before-text "5") triggers the category tooltip.
                    String amount = editExpense.getText().toString();

                    if (!amount.equals("0") && !amount.isEmpty()) {
                        startToolTipAddCategory();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            setTourGuide();
            startToolTipAddExpense();
        }

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Calculator(editExpense, context, activity);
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
                // The picker opens on the stored time and is tagged "TimePickerDialog"; onResume
                // finds it again by that tag.
                TimePickerDialog.newInstance(FragmentAddExpense.this, hour, minute, func.is24HoursMode(), am_pm)
                        .show(activity.getFragmentManager(), "TimePickerDialog");

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the time display to the current time and applies any pending new
        // category.
        updateTime();
        updateNewCategory();

        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // Re-binds this fragment as the listener of a picker that is still showing under the tag.
        if (tpd != null) tpd.setOnTimeSetListener(this);

        // Created here, so saveMovement's tracker call relies on the fragment having resumed at
        // least once.
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
        getIndexFocus();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        FragmentAddExpense.hour = hourOfDay;
        FragmentAddExpense.minute = minute;
        // The AM/PM value is derived from the picked 24-hour hour, so the picker reopens on the
        // matching half of the day.
        am_pm = func.getAmPm(FragmentAddExpense.hour);
        textTime.setText(func.getTime(hourOfDay, minute));
    }
}
