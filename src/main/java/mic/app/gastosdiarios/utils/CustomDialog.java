package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;

/**
 * Builds the dialogs of the app from a layout and styles them with the current theme. The set*
 * methods find a view inside the last dialog built with buildDialog or buildPopupDialog, style it
 * through Theme and return it, so a dialog must be built before its views are looked up.
 */
public class CustomDialog {

    private Context context;
    private Activity activity;
    private Function func;
    private SharedPreferences preferences;
    private Dialog dialog;
    private Theme theme;

    public CustomDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.func = new Function(context);
        this.preferences = func.getSharedPreferences();
    }

    /**
     * Builds a dialog without title from the layout. The views titleDialog, layoutMain and
     * relativeLayoutMain are styled when the layout has them. The dialog is not shown.
     */
    public Dialog buildDialog(int layout) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        theme = new Theme(context, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        dialog.getWindow().setBackgroundDrawable(theme.getDialogBackgroundDrawable());
        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
        return dialog;
    }

    /**
     * Builds a small dialog, such as a menu of actions, that closes when the user touches outside
     * of it. setPositionChange places it beside a view.
     */
    public Dialog buildPopupDialog(int layout) {
        buildDialog(layout);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Places the dialog at the top left corner of the view, instead of the centre of the screen.
     */
    public void setPositionChange(Dialog dialog, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1];
        window.setAttributes(params);
    }

    /**
     * Builds a popup window for a list shown under the anchor, with the dialog background of the
     * theme. It closes when the user touches outside of it.
     */
    public PopupWindow buildPopupWindow(View anchor) {
        Theme anchorTheme = new Theme(context, anchor);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(anchorTheme.getDP(250));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(anchorTheme.getDialogBackgroundDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * Shows the list in the popup, under the anchor, with the right edges of both lined up.
     */
    public void displayPopup(PopupWindow popupWindow, View anchor, ListView listView) {
        popupWindow.setContentView(listView);
        listView.measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - listView.getMeasuredWidth(), 0);
    }

    /**
     * Shows an information or attention dialog (R.layout.dialog_information or
     * R.layout.dialog_attention) with the message, and the detail below it when there is one.
     */
    public void createDialog(int message, String detail, int layout) {
        if (activity.isFinishing()) return;

        final Dialog dialog = buildDialog(layout);
        TextView textLine1 = setTextDialog(R.id.textLine1);
        TextView textLine2 = setTextDialog(R.id.textLine2);
        Button buttonOk = setButtonDialog(R.id.buttonOk);

        textLine1.setText(message);
        if (detail == null || detail.isEmpty()) {
            textLine2.setVisibility(View.GONE);
        } else {
            textLine2.setText(detail);
        }

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the name and version of the app and the address of the developer.
     */
    public void dialogAbout() {
        if (activity.isFinishing()) return;

        final Dialog dialog = buildDialog(R.layout.dialog_information);
        TextView textTitle = setTitleDialog(R.id.titleDialog);
        TextView textLine1 = setTextDialog(R.id.textLine1);
        TextView textLine2 = setTextDialog(R.id.textLine2);
        Button buttonOk = setButtonDialog(R.id.buttonOk);

        textTitle.setText(R.string.dialog_about);
        textLine1.setText(func.getAppNameAndVersion());
        textLine2.setText(R.string.developer_email);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells that the account has no categories for the records asked for, and offers to open the
     * categories screen to create them.
     */
    public void dialogCreateCategories(String account) {
        if (activity.isFinishing()) return;

        final Dialog dialog = buildDialog(R.layout.dialog_confirm);
        TextView textBody = setTextDialog(R.id.textBody);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);

        textBody.setText(context.getString(R.string.message_create_categories, account));
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(context, ActivityEditCategories.class));
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells that the option is still being developed.
     */
    public void dialogDeveloping() {
        createDialog(R.string.message_developing, "", R.layout.dialog_information);
    }

    /**
     * Tells that the option needs the PRO licence and offers the page that describes it. Nothing
     * is unlocked here: the licence is checked only by Function.
     */
    public void dialogLicenseRequired() {
        if (activity.isFinishing()) return;

        final Dialog dialog = buildDialog(R.layout.dialog_confirm);
        TextView textBody = setTextDialog(R.id.textBody);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_license_required);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(context, ActivityAboutPRO.class));
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Date picker that starts on the date kept in "real_date" (dd/MM/yyyy). The chosen date is
     * written back to "real_date", where the screens read it when they save, and shown in the
     * text view.
     */
    public void Calendar(final TextView textView) {
        if (activity.isFinishing()) return;

        final Dialog dialog = buildDialog(R.layout.dialog_calendar);
        final DatePicker datePicker = theme.setDatePicker(R.id.datePicker);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    .parse(preferences.getString("real_date", func.getDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePicker.updateDate(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH),
                calendar.get(java.util.Calendar.DAY_OF_MONTH));

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = func.doubleDigit(datePicker.getDayOfMonth()) + "/"
                        + func.doubleDigit(datePicker.getMonth() + 1) + "/" + datePicker.getYear();
                updateRealDate(date);
                textView.setText(func.getDateToDisplay(date));
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Keeps the date (dd/MM/yyyy) of the record being written or edited in "real_date".
     */
    public void updateRealDate(String date) {
        preferences.edit().putString("real_date", date).apply();
    }

    /**
     * Time picker that starts on the time shown in the text view and shows the chosen time there.
     * The stored time has the hour at characters 0-1 and the minute at 3-4, and a 12-hour time
     * ends with "am" or "pm".
     */
    public void dialogTime(final TextView textView) {
        String time = func.getTimeApp(textView.getText().toString());
        int hour = func.strToInt(time.substring(0, 2));
        int minute = func.strToInt(time.substring(3, 5));
        if (time.endsWith("pm") && hour != 12) hour += 12;
        if (time.endsWith("am") && hour == 12) hour = 0;

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                textView.setText(func.getTime(hourOfDay, minute));
            }
        }, hour, minute, func.is24HoursMode(), func.getAmPm(hour));
        timePickerDialog.show(activity.getFragmentManager(), "TimePickerDialog");
    }

    public Button setButtonDialog(int id) {
        return theme.setButton(id);
    }

    public Button setCalculatorButtonNumber(int id) {
        return theme.setCalculatorButtonNumber(id);
    }

    public Button setCalculatorButtonOperator(int id) {
        return theme.setCalculatorCalculatorOperator(id);
    }

    public ImageView setCalculatorImageDelete(int id) {
        return theme.setCalculatorImageDelete(id);
    }

    public TextView setCalculatorTextResult(int id) {
        return theme.setCalculatorTextResult(id);
    }

    public TextView setCellDialog(int id) {
        return theme.setCellNormal(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return theme.setCheckBox(id);
    }

    public TextView setDateTimeDialog(int id) {
        return theme.setDateTime(id);
    }

    public EditText setEditDialog(int id) {
        return theme.setEditText(id);
    }

    public TextView setHeaderDialog(int id) {
        return theme.setHeaderText(id);
    }

    public ImageView setImageDialog(int id) {
        return theme.setImageView(id);
    }

    public ListView setListViewDialog(int id) {
        return theme.setListView(id);
    }

    /**
     * @param heightDp the height of the dividers, in dp.
     */
    public ListView setListViewDialog(int id, int heightDp) {
        return theme.setListView(id, heightDp);
    }

    public RadioButton setRadioButtonDialog(int id) {
        return theme.setRadioButtonDialog(id);
    }

    /**
     * The RecyclerView comes with a vertical LinearLayoutManager, which callers may replace.
     */
    public RecyclerView setRecyclerViewDialog(int id) {
        return theme.setRecyclerView(id);
    }

    public TextView setSpinnerDialog(int id) {
        return theme.setSpinner(id);
    }

    public Switch setSwitchDialog(int id) {
        return theme.setSwitch(id);
    }

    /**
     * Returns null when the dialog has no such view.
     */
    public Switch setSwitchTitleDialog(int id) {
        return theme.setSwitchTitleDialog(id);
    }

    public TextView setTextDialog(int id) {
        return theme.setTextDialog(id);
    }

    /**
     * Returns null when the dialog has no such view.
     */
    public TextView setTitleDialog(int id) {
        return theme.setTitleDialog(id);
    }

    public TextView setTotalText(int id) {
        return theme.setTotalText(id);
    }

}
