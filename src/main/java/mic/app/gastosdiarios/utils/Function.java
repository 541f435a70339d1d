package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterSimpleText;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSimpleText;

/**
 * Helpers shared by every screen: strings and resource lists, the app preferences, toasts, dates
 * and times, numbers, the selected accounts and the licence checks.
 *
 * Dates are "dd/MM/yyyy". Times are kept in the database as "HH:mm:ss" and shown in the 12 or 24
 * hour form chosen in the settings. Weeks start on Sunday and belong to the calendar year of the
 * date: week 1 holds the 1st of January, the last week holds the 31st of December, so the week,
 * fortnight, month and year columns of a movement always share one year.
 */
public class Function {

    private static final String TAG = "FUNCTION";

    /**
     * The PRO licence is a separate app with this package name (ActivityMain logs it when found).
     */
    private static final String PACKAGE_LICENCE = "mic.app.gastosdiarios_licencia";

    /**
     * Values of the account_selection preference.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    /**
     * Longest account name shown in full in the account selectors.
     */
    private static final int MAX_LENGTH = 10;

    private static final String TIME_FORMAT_24 = "24:00 hrs";

    /**
     * String names that come from the support libraries or are not texts of the app.
     */
    private static final String[] OTHER_STRINGS = {"abc_", "mtrl_", "appbar_scrolling_", "bottom_sheet_",
            "character_counter_", "fab_transformation_", "hide_bottom_view_", "password_toggle_",
            "path_password_", "search_menu_", "status_bar_", "admob_", "private_key", "developer_email",
            "app_folder", "faq_url"};

    private static final Pattern PATTERN_TIME = Pattern.compile("^\\s*(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?\\s*(.*)$");

    private Context context;

    public Function(Context context) {
        this.context = context;
    }

    /**
     * Version parts are compared as numbers: "1.5.10" is newer than "1.5.9". Missing parts count
     * as 0 and letters inside a part are ignored.
     */
    private int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int number1 = i < parts1.length ? strToInt(parts1[i].replaceAll("\\D", "")) : 0;
            int number2 = i < parts2.length ? strToInt(parts2[i].replaceAll("\\D", "")) : 0;
            if (number1 != number2) {
                return number1 < number2 ? -1 : 1;
            }
        }
        return 0;
    }

    public File createAppDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory(), "/" + getstr(R.string.app_folder));
        if (!directory.exists() && !directory.mkdirs()) {
            Log.i(TAG, "The directory could not be created: " + directory.getAbsolutePath());
        }
        return directory;
    }

    /**
     * A unique reference, used to tie the movements made by a frequent record to it.
     */
    public String createCode() {
        return UUID.randomUUID().toString();
    }

    /**
     * Fills the R.id.listView of a dialog built from dialog_listview with the items, the one equal
     * to current carrying the check mark. The caller sets the click listener.
     */
    public ListView createListToChoose(Dialog dialog, String current, List<String> items) {
        List<ModelSimpleText> list = new ArrayList<>();
        for (String item : items) {
            list.add(new ModelSimpleText(item, item.equals(current)));
        }
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterSimpleText(context, list));
        return listView;
    }

    public String doubleDigit(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    public boolean existAppDirectory(File directory) {
        return directory != null && directory.exists() && directory.isDirectory();
    }

    /**
     * True when the licence app is installed on the device.
     */
    public boolean existPackageLicence() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_LICENCE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Calendar.AM for hours 0 to 11, Calendar.PM for 12 to 23.
     */
    public int getAmPm(int hour) {
        return hour < 12 ? Calendar.AM : Calendar.PM;
    }

    /**
     * How long the row delete animation (R.anim.delete) runs, so a list is refreshed after it.
     */
    public long getAnimationDelay() {
        return AnimationUtils.loadAnimation(context, R.anim.delete).getDuration();
    }

    public String getAppNameAndVersion() {
        return getstr(R.string.app_name) + " " + getVersionName();
    }

    /**
     * The fortnight of the year, 1 to 24: days 1 to 15 of January are 1, the rest of January 2,
     * days 1 to 15 of February 3, and so on.
     */
    public int getBiweekNumber(String date) {
        int[] values = parseDate(date);
        if (values == null) {
            return 0;
        }
        return (values[1] - 1) * 2 + (values[0] <= 15 ? 1 : 2);
    }

    /**
     * The 24 fortnights of the year as "1 - 15 Jan", "16 - 31 Jan" ... "16 - 31 Dec".
     */
    public List<String> getBiweeks(int year) {
        List<String> list = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            String shortMonth = getShortMonthName("01/" + doubleDigit(month) + "/" + year);
            list.add("1 - 15 " + shortMonth);
            list.add("16 - " + getMaxDayOfMonth(month, year) + " " + shortMonth);
        }
        return list;
    }

    private Calendar getCalendar(int[] values) {
        return new GregorianCalendar(values[2], values[1] - 1, values[0]);
    }

    /**
     * The long form of a date, as "Tuesday, 5 March 2024". A text that is not a date is returned
     * as it is.
     */
    public String getCompleteDate(String date) {
        int[] values = parseDate(date);
        if (values == null) {
            return date == null ? "" : date;
        }
        Calendar calendar = getCalendar(values);
        String weekDay = getElementFromResource(calendar.get(Calendar.DAY_OF_WEEK) - 1, R.array.week_days);
        return weekDay + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " " + getMonthName(date) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * Today as "dd/MM/yyyy".
     */
    public String getDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /**
     * The sort key of a date and time, "yyyyMMddHHmmss", so date_idx orders and compares
     * movements as text. A time in the 12 hour form is read as well.
     */
    public String getDateIdx(String date, String time) {
        int[] values = parseDate(date);
        if (values == null) {
            values = new int[]{0, 0, 0};
        }
        int[] clock = parseTime(time);
        if (clock == null) {
            clock = new int[]{0, 0, 0};
        }
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", values[2], values[1], values[0], clock[0], clock[1], clock[2]);
    }

    /**
     * The date in the order chosen in the settings (pref date_format): dd/mm/yyyy, mm/dd/yyyy or
     * yyyy/mm/dd.
     */
    public String getDateToDisplay(String date) {
        int[] values = parseDate(date);
        if (values == null) {
            return date == null ? "" : date;
        }
        String day = doubleDigit(values[0]);
        String month = doubleDigit(values[1]);
        String year = String.valueOf(values[2]);
        String format = getSharedPreferences().getString("date_format", "dd/mm/yyyy");
        if (format.equals("mm/dd/yyyy")) {
            return month + "/" + day + "/" + year;
        } else if (format.equals("yyyy/mm/dd")) {
            return year + "/" + month + "/" + day;
        }
        return day + "/" + month + "/" + year;
    }

    /**
     * Day of the month.
     */
    public int getDayNumber(String date) {
        int[] values = parseDate(date);
        return values == null ? 0 : values[0];
    }

    /**
     * Device, system and app versions, added to the mails sent to the developer.
     */
    public String getDeviceInfo() {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "App: " + getAppNameAndVersion() + "\n"
                + "Language: " + Locale.getDefault().toString();
    }

    public String getElementFromResource(int index, int arrayResource) {
        return context.getResources().getStringArray(arrayResource)[index];
    }

    /**
     * A typed amount as it is stored: the number in its shortest plain form ("12" gives "12",
     * "12,50" gives "12.5"), which is also how a REAL column reads back for amounts of up to six
     * significant digits, so EditRecords can tell an unchanged amount.
     */
    public String getFormattedValue(String value) {
        double number = strToDouble(value);
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return String.valueOf(number);
        }
        return new BigDecimal(String.valueOf(number)).stripTrailingZeros().toPlainString();
    }

    /**
     * A column title of the exported sheets.
     */
    public String getHeader(int stringResource) {
        return getstr(stringResource).toUpperCase(Locale.getDefault());
    }

    /**
     * Number of days of the month of the date; only its month and year are read.
     */
    public int getLastDayOfMonth(String date) {
        int[] values = parseDate(date);
        if (values == null) {
            return 0;
        }
        return getMaxDayOfMonth(values[1], values[2]);
    }

    /**
     * Edit and delete, and with details true also the details entry, in that order. The list can
     * take more entries.
     */
    public List<ModelImageText> getListActions(boolean details) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        if (details) {
            list.add(new ModelImageText(R.drawable.option_details, R.string.budget_detail));
        }
        return list;
    }

    public ArrayList<String> getListFromResource(int arrayResource) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayResource)));
    }

    /**
     * The accounts counted in totals, then the "several accounts" and "all accounts" rows.
     */
    public List<ModelAccounts> getListRowAccounts(Database database) {
        return database.getListRowAccounts(true, true);
    }

    /**
     * The texts of the app, in alphabetical order, to choose one for a translation suggestion.
     */
    public List<String> getListStrings() {
        List<String> list = new ArrayList<>();
        for (Field field : R.string.class.getFields()) {
            if (isTextOfApp(field.getName())) {
                try {
                    String text = getstr(field.getInt(null));
                    if (!text.trim().isEmpty() && !list.contains(text)) {
                        list.add(text);
                    }
                } catch (IllegalAccessException | Resources.NotFoundException e) {
                    Log.i(TAG, field.getName() + ": " + e.getMessage());
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Takes every child of the type out of parent, so a rebound row or card draws only the view it
     * adds next.
     */
    public static void removeViews(ViewGroup parent, Class<?> type) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(parent.getChildAt(i))) parent.removeViewAt(i);
        }
    }

    public int getMaxDayOfMonth(int month, int year) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Days of the month before the given one: for January, December of the year before.
     */
    public int getMaxDayOfPreviewMonth(int month, int year) {
        if (month <= 1) {
            return getMaxDayOfMonth(12, year - 1);
        }
        return getMaxDayOfMonth(month - 1, year);
    }

    public int getMaxLength() {
        return MAX_LENGTH;
    }

    /**
     * Number of the last week of the year, the one that holds the 31st of December (53 or 54).
     */
    public int getMaxWeeksOfYear(int year) {
        return getWeekNumber("31/12/" + year);
    }

    public String getMonthName(String date) {
        int month = getMonthNumber(date);
        if (month < 1 || month > 12) {
            return "";
        }
        return getElementFromResource(month - 1, R.array.months);
    }

    public int getMonthNumber(String date) {
        int[] values = parseDate(date);
        return values == null ? 0 : values[1];
    }

    /**
     * The store path of this app, after "market://" or the store web address.
     */
    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    }

    /**
     * The store path of the PRO licence app.
     */
    public String getPackageLicense() {
        return "details?id=" + PACKAGE_LICENCE;
    }

    /**
     * The selected accounts for display: "All accounts" while all are chosen, otherwise their
     * names joined by ", ".
     */
    public String getSelectedAccounts(Database database) {
        if (getSharedPreferences().getInt("account_selection", SELECTION_ONE_ACCOUNT) == SELECTION_ALL_ACCOUNTS) {
            return getstr(R.string.account_all);
        }
        return database.getSelectedAccounts();
    }

    /**
     * The one preferences file of the app.
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first three letters of the month name.
     */
    public String getShortMonthName(String date) {
        String name = getMonthName(date);
        return name.length() > 3 ? name.substring(0, 3) : name;
    }

    /**
     * The condition to add to a where clause for the screens whose switch (prefKey, see the
     * transfers setting) leaves transfers out; empty when transfers count.
     */
    public String getSqlTransfer(String prefKey) {
        if (getSharedPreferences().getBoolean(prefKey, true)) {
            return "";
        }
        return "AND " + Database.FIELD_TRANSFER + "='0'";
    }

    /**
     * The current time as it is stored, "HH:mm:ss".
     */
    public String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * An hour (0 to 23) and minute in the form shown to the user.
     */
    public String getTime(int hour, int minute) {
        if (is24HoursMode()) {
            return doubleDigit(hour) + ":" + doubleDigit(minute) + " " + getstr(R.string.hrs);
        }
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return doubleDigit(hour12) + ":" + doubleDigit(minute) + (hour < 12 ? " am" : " pm");
    }

    /**
     * The shown time (either form) back to the stored "HH:mm:ss". A text that is not a time gives
     * the current time.
     */
    public String getTimeApp(String time) {
        int[] clock = parseTime(time);
        if (clock == null) {
            return getTime();
        }
        return doubleDigit(clock[0]) + ":" + doubleDigit(clock[1]) + ":" + doubleDigit(clock[2]);
    }

    /**
     * A stored time in the form shown to the user.
     */
    public String getTimeToDisplay(String time) {
        int[] clock = parseTime(time);
        if (clock == null) {
            return time == null ? "" : time;
        }
        return getTime(clock[0], clock[1]);
    }

    private String getVersionName() {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Enables the button only while the text is not empty.
     */
    public TextWatcher getWatcher(final EditText editText, final Button button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(!editText.getText().toString().isEmpty());
            }
        };
    }

    /**
     * Day of the year on which the week starts, counted from the 1st of January as day 1. It is
     * below 1 for week 1 when the 1st of January is not a Sunday.
     */
    private int getWeekStart(int week, int year) {
        int offset = new GregorianCalendar(year, Calendar.JANUARY, 1).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        return (week - 1) * 7 - offset + 1;
    }

    /**
     * The first day of the week inside its year, "dd/MM/yyyy".
     */
    public String getWeekDate(int week, int year) {
        int daysOfYear = isLeapYear(year) ? 366 : 365;
        int dayOfYear = Math.min(Math.max(getWeekStart(week, year), 1), daysOfYear);
        Calendar calendar = new GregorianCalendar(year, Calendar.JANUARY, 1);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        return doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + year;
    }

    /**
     * Week of the year, Sunday to Saturday, as described at the top of the class.
     */
    public int getWeekNumber(String date) {
        int[] values = parseDate(date);
        if (values == null) {
            return 0;
        }
        int dayOfYear = getCalendar(values).get(Calendar.DAY_OF_YEAR);
        return (dayOfYear - getWeekStart(1, values[2])) / 7 + 1;
    }

    /**
     * The days of the week inside its year, as "3 Mar - 9 Mar".
     */
    public String getWeekPeriod(int week, int year) {
        int daysOfYear = isLeapYear(year) ? 366 : 365;
        int start = getWeekStart(week, year);
        Calendar first = new GregorianCalendar(year, Calendar.JANUARY, 1);
        first.set(Calendar.DAY_OF_YEAR, Math.min(Math.max(start, 1), daysOfYear));
        Calendar last = new GregorianCalendar(year, Calendar.JANUARY, 1);
        last.set(Calendar.DAY_OF_YEAR, Math.max(Math.min(start + 6, daysOfYear), 1));
        return first.get(Calendar.DAY_OF_MONTH) + " " + getShortMonthName(toDate(first)) + " - "
                + last.get(Calendar.DAY_OF_MONTH) + " " + getShortMonthName(toDate(last));
    }

    public int getYearNumber(String date) {
        int[] values = parseDate(date);
        return values == null ? 0 : values[2];
    }

    public String getstr(int stringResource) {
        return context.getResources().getString(stringResource);
    }

    /**
     * True when the settings ask for the 24 hour clock (pref time_format).
     */
    public boolean is24HoursMode() {
        return getSharedPreferences().getString("time_format", "12:00 pm").equals(TIME_FORMAT_24);
    }

    /**
     * The floating button is hidden when pref floating_button is 0.
     */
    public boolean isEnabledFloatingButton() {
        return getSharedPreferences().getInt("floating_button", 1) != 0;
    }

    public boolean isLeapYear(int year) {
        return new GregorianCalendar().isLeapYear(year);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * What ActivityMain.checkLicenseOnDevice found at its last run (pref is_pro).
     */
    public boolean isPRO() {
        return getSharedPreferences().getBoolean("is_pro", false);
    }

    /**
     * True when the installed licence app is at least the given version.
     */
    public boolean isRightVersion(String minimumVersion) {
        try {
            String version = context.getPackageManager().getPackageInfo(PACKAGE_LICENCE, 0).versionName;
            return version != null && compareVersions(version, minimumVersion) >= 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTabletLandscape() {
        return isTablet() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isTextOfApp(String name) {
        for (String prefix : OTHER_STRINGS) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A number written with a point, or with a comma as its only separator ("12,5").
     */
    public boolean isValidDouble(String value) {
        try {
            double number = Double.parseDouble(normalizeNumber(value));
            return !Double.isNaN(number) && !Double.isInfinite(number);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private String normalizeNumber(String value) {
        String number = value.trim();
        if (number.contains(",") && !number.contains(".")) {
            number = number.replace(',', '.');
        }
        return number;
    }

    public void openFAQ() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getstr(R.string.faq_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "No application can open " + intent.getData());
        }
    }

    /**
     * {day, month, year} of a "dd/MM/yyyy" date, or null when the text is not such a date.
     */
    private int[] parseDate(String date) {
        if (date == null) {
            return null;
        }
        String[] parts = date.trim().split("/");
        if (parts.length != 3) {
            return null;
        }
        try {
            int day = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int year = Integer.parseInt(parts[2].trim());
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                return null;
            }
            return new int[]{day, month, year};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * {hour 0-23, minute, second} of a time written "HH:mm", "HH:mm:ss", "hh:mm am/pm" or
     * "HH:mm hrs", or null when the text is not a time.
     */
    private int[] parseTime(String time) {
        if (time == null) {
            return null;
        }
        Matcher matcher = PATTERN_TIME.matcher(time);
        if (!matcher.matches()) {
            return null;
        }
        int hour = Integer.parseInt(matcher.group(1));
        int minute = Integer.parseInt(matcher.group(2));
        int second = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        String suffix = matcher.group(4).trim().toLowerCase(Locale.US);
        if (suffix.matches("^p\\.?\\s?m\\.?.*")) {
            hour = hour % 12 + 12;
        } else if (suffix.matches("^a\\.?\\s?m\\.?.*")) {
            hour = hour % 12;
        }
        if (hour > 23 || minute > 59 || second > 59) {
            return null;
        }
        return new int[]{hour, minute, second};
    }

    /**
     * The value with one decimal and the percent sign, "12.5 %".
     */
    public String percentDouble(double value) {
        return String.format(Locale.US, "%.1f %%", value);
    }

    /**
     * The value with 2 decimals and a point, "1234.50", as the number fields take it back.
     */
    public String roundDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * 0 for a text that is not a number.
     */
    public double strToDouble(String value) {
        try {
            return Double.parseDouble(normalizeNumber(value));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 0 for a text that is not a whole number, such as "All".
     */
    public int strToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private String toDate(Calendar calendar) {
        return doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
    }

    public void toast(int stringResource) {
        Toast.makeText(context, stringResource, Toast.LENGTH_SHORT).show();
    }

    /**
     * The text without the spaces at its end.
     */
    public String trimEnd(String text) {
        return text.replaceAll("\\s+$", "");
    }
}
