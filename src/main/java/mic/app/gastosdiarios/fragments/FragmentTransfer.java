/*
 * Builds a form for moving money between two accounts and records each transfer as a pair of
 * movements: a "-" entry on the source account and a "+" entry on the target. Nearly all state
 * lives in static fields filled by onCreateView, so the public static saveTransfer only works once
 * a view has been created. saveTransfer checks the inputs, then either saves at once when both
 * accounts share an ISO code or opens a converter dialog whose OK button saves with the converted
 * target amount. After a save, the card animates out and back in while resetViews clears the form
 * and the isSaving flag.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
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
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.ExchangeRequest;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentTransfer extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Length in milliseconds of each half of the save animation, and also the delay before the
     * second half starts, so the form is cleared while the card is rolled out.
     */
    private static final int SAVE_ANIMATION_DELAY = 180;
    /**
     * Length in milliseconds of every shake that flags a bad field.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;

    /**
     * These views and helpers are static, so every instance shares them and the most recent
     * onCreateView overwrites them.
     */
    private static CardView cardView;
    private static CustomDialog dialog;
    private static EditText editAmount;
    private static EditText editDetail;
    private static Database database;
    private static ImageView imageSource;
    private static ImageView imageTarget;
    private static RelativeLayout layoutAmount;
    private static RelativeLayout layoutSource;
    private static RelativeLayout layoutTarget;
    private static SetAnalytics analytics;
    private static SharedPreferences preferences;
    private static String realDate;
    private static TextView spinnerSource;
    private static TextView textDate;
    private static TextView spinnerTarget;
    private static TextView textTime;
    private static Techniques techniqueIn;
    private static Techniques techniqueOut;
    private static Animation animation;
    private static Theme appTheme;
    private static Function func;

    /**
     * Set by save and cleared only in resetViews, SAVE_ANIMATION_DELAY ms later, so saveTransfer
     * calls made in that window do nothing.
     */
    private static boolean isSaving = false;

    /**
     * Seed values for the time picker, refreshed by updateTime and onTimeSet.
     */
    private static int amPm;
    private static int hour;
    private static int minute;

    private Activity activity;
    private Context context;

    /**
     * Shows both ISO codes, fills in the source amount and starts a rate request at once. The OK
     * button saves with the source amount as typed and the target amount as it stands in the field
     * when pressed, both formatted.
     */
    private static void dialogCurrencyConverter(final String sourceAccount, final String targetAccount,
                                                final String sourceAmount, final String detail) {

        final String sourceIso = database.getISOCodeFromAccount(sourceAccount);
        final String targetIso = database.getISOCodeFromAccount(targetAccount);

        final Dialog d = dialog.buildDialog(R.layout.dialog_currency_converter);

        TextView textInfo = dialog.setTextDialog(R.id.textInfo);
        TextView textSourceIsoCode = (TextView) d.findViewById(R.id.textSourceIsoCode);
        TextView textTargetIsoCode = (TextView) d.findViewById(R.id.textTargetIsoCode);
        final ImageView imageLoading = (ImageView) d.findViewById(R.id.imageLoading);
        final EditText editSourceAmount = dialog.setEditDialog(R.id.editSourceAmount);
        final EditText editTargetAmount = dialog.setEditDialog(R.id.editTargetAmount);

        // Only a notice; the rate request below is still started while offline.
        if (!func.isOnline())
            textInfo.setText(R.string.message_attention_40);

        textSourceIsoCode.setText(sourceIso);
        textTargetIsoCode.setText(targetIso);

        editSourceAmount.setText(sourceAmount);

        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        // The target field starts empty, so OK begins disabled, and the watcher from func is given
        // the button so it can follow the field.
        if (editTargetAmount.getText().toString().isEmpty()) buttonOk.setEnabled(false);

        editTargetAmount.addTextChangedListener(func.getWatcher(editTargetAmount, buttonOk));

        // Each tap on the loading image starts a new ExchangeRequest for the same ISO pair, which
        // gets the image, the rotate animation and both amount fields.
        imageLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExchangeRequest exchange = new ExchangeRequest(sourceIso, targetIso);
                exchange.setImageLoading(imageLoading, animation);
                exchange.setEditText(editSourceAmount, editTargetAmount, func);
                exchange.execute();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before save runs, so the save animation plays over the
                // form and not over the dialog.
                d.dismiss();
                String targetAmount = editTargetAmount.getText().toString();
                // Both sides are stored formatted, as on the same-currency path; the target side
                // takes whatever the target field holds at this moment.
                save(sourceAccount, targetAccount, func.getFormattedValue(sourceAmount),
                        func.getFormattedValue(targetAmount), detail);
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        // Fires the first rate request programmatically before the dialog is shown, so the user
        // does not have to tap.
        imageLoading.performClick();

        d.show();
    }

    /**
     * Focuses the amount field only when the stored "pager_index" is 2; a missing value counts as
     * 0, so focus is left alone.
     */
    private void getIndexFocus() {
        int index = preferences.getInt("pager_index", 0);
        if (index == 2) editAmount.requestFocus();
    }

    /**
     * Passes the spinner's current text to getListRowAccounts and shows the rows in a list dialog.
     * Picking a row writes the account name and icon into the spinner, and saveTransfer later
     * reads that text as the account name.
     */
    private void getListAccounts(final TextView spinner, final ImageView image) {

        String accountName = spinner.getText().toString();

        final List<ModelAccounts> accounts = database.getListRowAccounts(accountName);

        // No dialog is built when the activity is finishing, so the tap does nothing.
        if (!activity.isFinishing()) {
            final Dialog d = dialog.buildDialog(R.layout.dialog_listview);

            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterAccountsSelection(context,
                    func.isTablet(), accounts));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelAccounts account = accounts.get(position);
                    image.setImageResource(account.getResource());
                    spinner.setText(account.getAccount());
                    spinner.setTextColor(appTheme.getEditTextColor());
                    d.dismiss();
                }
            });

            d.show();
        }

    }

    /**
     * Puts the placeholder texts back; saveTransfer compares the spinner text with these same
     * strings to spot an account that was never chosen.
     */
    private static void resetSpinnersAccount() {
        imageSource.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageSource, appTheme.getTextColor());
        spinnerSource.setText(R.string.spinner_source);
        spinnerSource.setTextColor(appTheme.getTextColor());
        imageTarget.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageTarget, appTheme.getTextColor());
        spinnerTarget.setText(R.string.spinner_target);
        spinnerTarget.setTextColor(appTheme.getTextColor());
    }

    /**
     * Re-enables the host activity's save button, empties both fields and clears isSaving so the
     * next transfer is accepted.
     */
    private static void resetViews() {
        ActivityAddRecords.actionButtonSave.setEnabled(true);
        resetSpinnersAccount();
        editAmount.setText("");
        editDetail.setText("");
        isSaving = false;
    }

    /**
     * Writes the debit and then the credit with the same detail, date and time, shows a toast,
     * starts the save animation and resets the clock to now.
     */
    private static void save(String sourceAccount, String targetAccount, String sourceAmount,
                             String targetAmount, String detail) {
        isSaving = true;

        analytics.setTracker("new_record", "transfer");

        // The date comes from the "real_date" preference on each save, falling back to today when
        // it is missing.
        realDate = preferences.getString("real_date", func.getDate());

        // The time shown on screen is turned back into storage form by getTimeApp, so a time
        // picked earlier is what gets saved.
        String timeDisplayMode = textTime.getText().toString();
        String timeApp = func.getTimeApp(timeDisplayMode);

        database.writeMovement(0, sourceAccount, func.getstr(R.string.transfer), sourceAmount, "-",
                detail, realDate, timeApp, true, true);
        database.writeMovement(0, targetAccount, func.getstr(R.string.transfer), targetAmount, "+",
                detail, realDate, timeApp, true, true);

        func.toast(R.string.message_toast_01);

        startAnimationSave();

        updateTime();
    }

    /**
     * Checks run in a fixed order: amount not "" or "0", source chosen, target chosen, accounts
     * differ, amount parses as a double. Only the first failure gives feedback. For example an
     * amount of "0" shakes the amount row and the accounts are not examined; "0.0" passes the
     * first check.
     */
    public static void saveTransfer() {
        if (!isSaving) {
            boolean isValid = false;
            boolean isReady = false;

            String sourceAccount = spinnerSource.getText().toString();
            String targetAccount = spinnerTarget.getText().toString();
            String sourceIsoCode = database.getISOCodeFromAccount(sourceAccount);
            String targetIsoCode = database.getISOCodeFromAccount(targetAccount);
            String amount = editAmount.getText().toString();
            String fileName = editDetail.getText().toString();

            // The detail is the user's text, a space, then a bracketed transfer note; with empty
            // user text the space is dropped so the detail starts with the bracket. For user text
            // "Rent" and accounts Cash and Bank it reads "Rent (<transfer> <text_05> Cash ->
            // <text_06> Bank)".
            String dividingSpace = " ";
            if (fileName.isEmpty())
                dividingSpace = "";

            String detail = fileName + dividingSpace + "(" + func.getstr(R.string.transfer) + " " +
                    func.getstr(R.string.account_text_05) + " " + sourceAccount +
                    " -> " + func.getstr(R.string.account_text_06) + " " + targetAccount + ")";

            if (!amount.equals("") && !amount.equals("0")) {

                if (sourceAccount.equals(func.getstr(R.string.spinner_source))) {
                    startAnimationSource();
                } else {
                    if (targetAccount.equals(func.getstr(R.string.spinner_target))) {
                        startAnimationTarget();
                    } else {
                        if (sourceAccount.equals(targetAccount)) {
                            startAnimationSameAccount();
                        } else {
                            if (!func.isValidDouble(amount)) {
                                String message = func.getstr(R.string.message_attention_46);
                                dialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
                            } else {
                                isValid = true;
                            }
                        }
                    }
                }
            } else {
                startAnimationAmount(R.string.message_attention_01);
            }

            // Matching ISO codes need no conversion, so one formatted amount is used for both
            // sides.
            if (isValid && sourceIsoCode.equals(targetIsoCode)) {
                isReady = true;
            }

            // accounts with different currencies need the amount converted first
            if (isValid && !isReady) {
                dialogCurrencyConverter(sourceAccount, targetAccount, amount, detail);
            }

            // When the converter dialog was opened instead, isReady stays false and saving waits
            // for its OK button.
            if (isReady) {
                String formattedAmount = func.getFormattedValue(amount);
                save(sourceAccount, targetAccount, formattedAmount, formattedAmount, detail);
            }
        }
    }

    private static void startAnimationAmount(int resId) {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAmount);
        func.toast(resId);
    }

    private static void startAnimationSameAccount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);
        func.toast(R.string.message_attention_18);
    }

    /**
     * RollOut/RollIn are used on newer systems; API level 19 and below switch to ZoomOut/ZoomIn.
     */
    private static void startAnimationSave() {
        techniqueOut = Techniques.RollOut;
        techniqueIn = Techniques.RollIn;
        if (Build.VERSION.SDK_INT <= 19) {
            techniqueOut = Techniques.ZoomOut;
            techniqueIn = Techniques.ZoomIn;
        }

        YoYo.with(techniqueOut)
                .duration(SAVE_ANIMATION_DELAY)
                .playOn(cardView);
        // new Handler() binds to the looper of the calling thread, so the reset runs on that same
        // thread after the roll-out half ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(techniqueIn).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);
    }

    private static void startAnimationSource() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);
        func.toast(R.string.message_attention_16);
    }

    private static void startAnimationTarget() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);
        func.toast(R.string.message_attention_17);
    }

    /**
     * Puts the picker seed values and the time label back to the current clock time.
     */
    private static void updateTime() {
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        amPm = calendar.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment object survives configuration changes, while its views are inflated again
        // here each time.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_transfer, container, false);

        // The context is taken from the container, so this relies on being added with a non-null
        // container.
        context = container.getContext();

        func = new Function(context);

        dialog = new CustomDialog(context, activity);

        database = new Database(context);

        appTheme = new Theme(context, view);

        preferences = func.getSharedPreferences();

        appTheme.setLayoutMain(R.id.layoutMain);
        cardView = appTheme.setCardView(R.id.cardView);

        animation = AnimationUtils.loadAnimation(context, R.anim.rotate);

        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);

        layoutAmount = (RelativeLayout) view.findViewById(R.id.layoutAmount);
        layoutSource = (RelativeLayout) view.findViewById(R.id.layoutSource);
        layoutTarget = (RelativeLayout) view.findViewById(R.id.layoutTarget);
        imageSource = (ImageView) view.findViewById(R.id.imageSource);
        imageTarget = (ImageView) view.findViewById(R.id.imageTarget);
        editAmount = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);
        spinnerSource = appTheme.setSpinner(R.id.spinnerSource);
        spinnerTarget = appTheme.setSpinner(R.id.spinnerTarget);
        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);

        // Starts both spinners on the placeholders that saveTransfer tests against.
        resetSpinnersAccount();

        // Today's date goes to the label and to the dialog helper; save reads its date from
        // preferences instead.
        realDate = func.getDate();
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));
        textTime.setText(func.getTimeToDisplay(func.getTime()));

        // Also seeds hour, minute and amPm, which the time picker opens with.
        updateTime();

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator is handed the amount field it works on.
                new Calculator(editAmount, context, activity);
            }
        });

        spinnerSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts(spinnerSource, imageSource);
            }
        });

        spinnerTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts(spinnerTarget, imageTarget);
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
                // The picker opens on the last stored time and follows the app's 12/24-hour
                // setting; this fragment receives the chosen time through onTimeSet.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(FragmentTransfer.this, hour, minute, func.is24HoursMode(), amPm);
                timePickerDialog.show(activity.getFragmentManager(), "TimePickerDialog");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTime();

        // A picker found by its tag, such as one restored after the activity was recreated, gets
        // this fragment set as its listener again so onTimeSet still arrives.
        TimePickerDialog timePickerDialog = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        if (timePickerDialog != null) {
            timePickerDialog.setOnTimeSetListener(this);
        }

        // save sends its tracking through this object, so a save needs at least one onResume to
        // have run first.
        analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());

        getIndexFocus();
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minuteOfHour, int second) {
        hour = hourOfDay;
        minute = minuteOfHour;
        amPm = func.getAmPm(hour);
        textTime.setText(func.getTime(hourOfDay, minuteOfHour));
    }

}
