/*
 * Keeps a time as NumberPicker values and turns it back into 24-hour form. The constructor maps a
 * 0 to 23 hour onto the hour wheel, adding an AM/PM wheel when not in 24-hour mode. getHours
 * reverses that mapping. The mode is fixed at construction, and amPmPicker exists only in 12-hour
 * mode.
 */
package mic.app.gastosdiarios.datetime.time;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The picker the TimePickerDialog shows: an hour wheel, a minute wheel and, in 12-hour mode, an
 * AM/PM wheel. The time it holds is read in 24-hour form.
 */
public class RadialPickerLayout extends LinearLayout {

    private static final int AM = 0;
    private static final int PM = 1;

    private final boolean is24HourMode;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private NumberPicker amPmPicker;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        this.is24HourMode = is24HourMode;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Pads single digits with a zero, so 7 shows as "07". It is used for minutes and for
        // 24-hour hours only; the 12-hour wheel shows plain numbers.
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.getDefault(), "%02d", value);
            }
        };

        hourPicker = new NumberPicker(context);
        if (is24HourMode) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setFormatter(twoDigits);
            hourPicker.setValue(hourOfDay);
        } else {
            // 12-hour clocks count 12, 1, 2 ... 11.
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            // Examples: 0 shows as 12, 13 shows as 1, and 12 stays 12. The AM/PM wheel below tells
            // the halves apart.
            hourPicker.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
        }
        addView(hourPicker);

        TextView separator = new TextView(context);
        separator.setText(":");
        separator.setTextSize(24);
        separator.setPadding(16, 0, 16, 0);
        addView(separator);

        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(twoDigits);
        minutePicker.setValue(minute);
        addView(minutePicker);

        if (!is24HourMode) {
            // These strings come from the default locale, index 0 for AM and 1 for PM. That
            // matches the wheel's range of 0 to 1, whose two values must equal the array length.
            String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
            amPmPicker = new NumberPicker(context);
            amPmPicker.setMinValue(AM);
            amPmPicker.setMaxValue(PM);
            amPmPicker.setDisplayedValues(amPmStrings);
            amPmPicker.setValue(hourOfDay < 12 ? AM : PM);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = 24;
            addView(amPmPicker, params);
        }
    }

    /**
     * The hour shown, 0 to 23.
     */
    public int getHours() {
        if (is24HourMode) {
            return hourPicker.getValue();
        }
        // Traces: 12 AM gives 0 + 0 = 0, 12 PM gives 0 + 12 = 12, and 3 PM gives 3 + 12 = 15. This
        // is the reverse of the constructor's mapping.
        return hourPicker.getValue() % 12 + (amPmPicker.getValue() == PM ? 12 : 0);
    }

    public int getMinutes() {
        return minutePicker.getValue();
    }
}
