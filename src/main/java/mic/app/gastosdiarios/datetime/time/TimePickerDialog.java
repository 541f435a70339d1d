package mic.app.gastosdiarios.datetime.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog to pick a time of day. It opens at the time given to newInstance and hands the time
 * picked, in 24-hour form, to the OnTimeSetListener when OK is tapped.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_MODE = "is_24_hour_mode";

    private OnTimeSetListener callback;
    private RadialPickerLayout timePicker;

    /**
     * The listener of the picked time.
     */
    public interface OnTimeSetListener {
        /**
         * @param view the picker the time was picked in
         * @param hourOfDay 0 to 23
         * @param minute 0 to 59
         * @param second always 0: seconds are not picked
         */
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    /**
     * Needed to recreate the dialog after a configuration change; the listener is then set again
     * through setOnTimeSetListener.
     */
    public TimePickerDialog() {
    }

    /**
     * The hour may be given in 24-hour form (0 to 23) or in 12-hour form (0 to 11); with amPm (0
     * AM, 1 PM) both give the same time: 14 or 2 with PM is 14:00.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hour, int minute,
                                               boolean is24HourMode, int amPm) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR_OF_DAY, hour % 12 + (amPm == 1 ? 12 : 0));
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR_MODE, is24HourMode);
        dialog.setArguments(args);
        dialog.setOnTimeSetListener(callback);
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog opens at the time that was showing, not the first one.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        timePicker = new RadialPickerLayout(getActivity(), state.getInt(KEY_HOUR_OF_DAY),
                state.getInt(KEY_MINUTE), getArguments().getBoolean(KEY_IS_24_HOUR_MODE));

        return new AlertDialog.Builder(getActivity())
                .setView(timePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onTimeSet(timePicker, timePicker.getHours(), timePicker.getMinutes(), 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (timePicker != null) {
            outState.putInt(KEY_HOUR_OF_DAY, timePicker.getHours());
            outState.putInt(KEY_MINUTE, timePicker.getMinutes());
        }
    }
}
