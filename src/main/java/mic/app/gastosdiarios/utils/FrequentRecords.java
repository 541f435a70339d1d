package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

import mic.app.gastosdiarios.files.Database;

public class FrequentRecords {
    private static final String TAG = "SCHEDULE_RECORDS";
    private Database database;
    private Function function;
    private SharedPreferences preferences;
    private static final int PERIOD_DAILY = 0;
    private static final int PERIOD_WEEKLY = 1;
    private static final int PERIOD_FORTNIGHTLY = 2;
    private static final int PERIOD_MONTHLY = 3;
    private static final int PERIOD_BIMONTHLY = 4;
    private static final int PERIOD_QUARTERLY = 5;
    private static final int PERIOD_BIANNUAL = 6;
    private static final int PERIOD_ANNUALLY = 7;
    private static final int REPEAT_FOREVER = 0;
    private String fieldCode;
    private String fieldNextDate;
    private int fieldPeriod;
    private int fieldRepeat;
    private int fieldEach;
    private int dateToday;
    private int dateSchedule;
    private int dateInitial;
    private int fieldCounter;

    public FrequentRecords(Context context) {
        database = new Database(context);
        function = new Function(context);
        preferences = function.getSharedPreferences();
        // Fixed once here, so every comparison in this instance uses the construction date, even
        // if it runs past midnight.
        dateToday = strDateToInt(function.getDate());
    }

    /**
     * Add defined days to a calendar.
     * @param calendar The Calendar instance to add days.
     * @param amount Amount of days to add.
     * @return A String representation of the new next date added.
     */
    private String addDays(Calendar calendar, int amount) {
        calendar.add(Calendar.DAY_OF_MONTH, amount);
        return calendarToString(calendar);
    }

    /**
     * Add defined number of month to a calendar, keeping the day between the months.
     *      E.g.: Today is 31/01, a monthly schedule should set the next date to 28/02 and not 03/03.
     * @param calendar The Calendar instance to add months.
     * @param day The day to keep every loop month.
     * @param month Amount of month to add.
     * @return A String representation of the new next date added.
     */
    private String addMonth(Calendar calendar, int day, int month) {
        int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);

        // day is the wanted day of month. When it already matches, only months are added, and
        // Calendar clamps to the month end: 31/01 plus one month gives 28/02, or 29/02 in a leap
        // year.
        if (day != calendarDay) {
            // A wanted day later than the current one moves forward within the same month, with no
            // month added: 10/04 with day 15 gives 15/04. A month too short for it (29/02 with day
            // 31) goes on to the next month instead, as below: 31/03.
            if (day > calendarDay && day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                calendar.add(Calendar.DAY_OF_MONTH, day - calendarDay);
            else {
                // Months are added first, then the day is set, at most the month end: 15/03 with
                // day 10 gives 15/04, then 10/04.
                calendar.add(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        }
        else
            calendar.add(Calendar.MONTH, month);

        return calendarToString(calendar);
    }

    /**
     * Add to a calendar, keeping the week-day between the weeks.
     *      E.g.: Today is a Monday, a weekly schedule should set the next date to a Monday and not a Tuesday.
     * @param calendar The Calendar instance to add weeks.
     * @param day The day to keep every loop week.
     * @return A String representation of the new next date added.
     */
    private String addWeek(Calendar calendar, int day) {
        int today = calendar.get(Calendar.DAY_OF_WEEK);

        // day is a Calendar.DAY_OF_WEEK value. From a Wednesday (position 3) to Monday (position
        // 1) adds 7 - 3 + 1 = 5 days, to Friday (5) adds 2, and the same weekday adds a full week.
        if (day != today) {
            int todayPos = getDayPosition(today);
            int weekDayPos = getDayPosition(day);
            if (weekDayPos < todayPos)
                calendar.add(Calendar.DAY_OF_MONTH, 7 - todayPos + weekDayPos);
            else
                calendar.add(Calendar.DAY_OF_MONTH, weekDayPos - todayPos);
        }
        else
            calendar.add(Calendar.DAY_OF_MONTH, 7);

        return calendarToString(calendar);
    }

    /**
     * Add defined number of years to a calendar, keeping the day between every years.
     *     E.g.: Today is 29/02/2008, a annually schedule should set the next date to 28/02/2009 and not 01/03/2009.
     * @param calendar The Calendar instance to add years.
     * @param year Amount of years to add.
     * @return A String representation of the new next date added.
     */
    private String addYears(Calendar calendar, int year) {
        calendar.add(Calendar.YEAR, year);
        return calendarToString(calendar);
    }

    /**
     * Returns String representation of a given date in a Calendar instance.
     *      This format will be for example (10/01/2019). Always with 10 characters in size.
     * @param calendar D/M/Y date from a Calendar instance.
     * @return String representation of a given date.
     */
    private String calendarToString(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        return function.doubleDigit(day)+ "/" + function.doubleDigit(month)+ "/" + String.valueOf(year);
    }

    /**
     * Reads every enabled schedule and creates its pending record.
     */
    private void createRecordsFromAllSchedules() {
        // Rows come in _id order. The shared fields are overwritten per row, so
        // readScheduleParameters must run before readOperation each time.
        Cursor cursorSch = database.getCursorWhere("table_automatics",
                "*", "enabled='1'", "_id");

        if (cursorSch.moveToFirst())
            do {
                readScheduleParameters(cursorSch);
                readOperation(cursorSch);
            } while (cursorSch.moveToNext());

        cursorSch.close();
    }

    /**
     * Converts a Calendar day-of-week value (Calendar.SUNDAY = 1, ... , Calendar.SATURDAY = 7)
     * into a position within the week where 1 is monday and 7 is sunday.
     * Comparing two of these positions gives the difference of days to add to a date to reach
     * the wanted week-day.
     * @param calendarField A Calendar day-of-week field.
     * @return A integer representation of Calendar week-day.
     */
    private int getDayPosition(int calendarField) {
        int pos = 0;
        switch (calendarField) {
            case Calendar.MONDAY: pos = 1; break;
            case Calendar.TUESDAY: pos = 2; break;
            case Calendar.WEDNESDAY: pos = 3; break;
            case Calendar.THURSDAY: pos = 4; break;
            case Calendar.FRIDAY: pos = 5; break;
            case Calendar.SATURDAY: pos = 6; break;
            case Calendar.SUNDAY: pos = 7; break;
        }
        // Any value other than Calendar's seven weekday constants gives 0, which addWeek treats as
        // earlier than every day.
        return pos;
    }

    /**
     * Returns a TRUE if the parameter 'code' already exists in the movements table with a given 'date'.
     * @param code A unique string identifier that indicates a multiple record distribution.
     * @param date A DD/MM/YYYY date that has connection with a schedule's next date.
     * @return TRUE if 'code' already exits in the movements table with this 'date', otherwise FALSE.
     */
    private boolean isAlreadyExist(String code, String date) {
        Cursor cursorMov = database.getCursorWhere("table_movements",
                "*", "code='"+ escapeSql(code) +"' AND date='"+escapeSql(date)+"'", "");

        boolean ret = cursorMov.moveToFirst();
        cursorMov.close();
        return ret;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private String escapeSql(String value) {
        // null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes at most one record for the schedule currently loaded into the fields. Today must be
     * on or after both the initial and the next date. Repeat 0 means forever, a positive repeat
     * stops once the counter reaches it, and a negative repeat never writes; otherwise it only
     * logs.
     */
    private void readOperation(Cursor cursorSch) {
        // Is today bigger or equal to "initialDate" & bigger or equal to "nextDate"?
        if (dateToday >= dateInitial && dateToday >= dateSchedule)
            // Is it a repeat always forever?
            if (fieldRepeat == REPEAT_FOREVER)
                // Yeap, create record!
                writeOperation(cursorSch, true);
            else {
                // It repeats a number of times.
                // Is the quantity of times not achieved?
                if (fieldRepeat > 0) {
                    if (fieldCounter < fieldRepeat)
                        // You got it!
                        writeOperation(cursorSch, false);
                }
            }
        else {
            String name = database.getString(cursorSch, "category");

            String dateDatabase = "dateToday: " + dateToday + " < dateSchedule: " + dateSchedule;
            // Also taken when today is before the initial date but after the next date.
            if (dateToday > dateSchedule)
                dateDatabase = "dateToday: " + dateToday + " > dateSchedule: " + dateSchedule;

            Log.i(TAG, "readOperation() - dateInitial: " + dateInitial + " && " + dateDatabase + ": " + name);
        }
    }

    /**
     * Given a unique schedule, reads the entire record that begins with the activity of creating records.
     * @param cursorSch A row of The schedule table.
     */
    private void readScheduleParameters(Cursor cursorSch) {
        // The code refers to many related schedules with the same frequency and the same number of repetitions.
        fieldCode = database.getString(cursorSch, "code");
        // Date of the next scheduled record
        fieldNextDate = database.getString(cursorSch, "next_date");
        // A period value (daily, weekly, monthly, etc.)
        fieldPeriod = database.getInteger(cursorSch, "period");
        // Number of times this record should be repeated, or 0 (zero) if you want to repeat it forever.
        fieldRepeat = database.getInteger(cursorSch, "repeat");
        // A sequence value that determines how frequently a record must be repeated according to the current period.
        fieldEach = database.getInteger(cursorSch, "each");
        // Date of creation of the schedule, also indicates when the first record will be created.
        String strDate = database.getString(cursorSch, "initial_date");

        dateInitial = strDateToInt(strDate);
        dateSchedule = strDateToInt(fieldNextDate);
        fieldCounter = 0;

        // Number of records already created, updated whenever a new record is created.
        String strCounter = database.getString(cursorSch, "counter");
        // A missing counter counts as zero records created.
        if (strCounter != null)
            fieldCounter = function.strToInt(strCounter);
    }

    /**
     * Converts a date in String format into an integer representation of YMD, so it will be easier to
     * compare with an integer's logical condition.
     * DD/MM/YYYY, e.g.: 03/05/2019 -> 20190503
     * @param strDate Date in more easy way to make logical comparison.
     * @return A integer representation of YMD.
     */
    private int strDateToInt(String strDate) {
        Calendar calendar = Calendar.getInstance();

        // An empty string yields today's date. Otherwise the text must be zero-padded DD/MM/YYYY;
        // a shorter string throws, and null throws on isEmpty.
        if (!strDate.isEmpty()) {
            int day = function.strToInt(strDate.substring(0, 2));
            int month = function.strToInt(strDate.substring(3, 5)) - 1;
            int year = function.strToInt(strDate.substring(6, 10));
            calendar.set(year, month, day);
        }

        // Concatenating year, month and day gives YYYYMMDD, whose numeric order matches date
        // order. Month is +1 because Calendar months start at 0.
        return function.strToInt(String.valueOf(calendar.get(Calendar.YEAR))
                + function.doubleDigit(calendar.get(Calendar.MONTH) + 1)
                + function.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Updates the next date property (nextDate) according to the frequency of the occurrences of the schedule.
     */
    private void updateNextDate() {
        int dayOfMonth = 0, month = 0, year = 0;
        String nextDate = fieldNextDate;
        Calendar calendar = Calendar.getInstance();

        if (!nextDate.isEmpty()) {
            dayOfMonth = function.strToInt(nextDate.substring(0, 2));
            month = function.strToInt(nextDate.substring(3, 5)) - 1;
            year = function.strToInt(nextDate.substring(6, 10));
            calendar.set(year, month, dayOfMonth);
        }

        // The daily, fortnightly and annual periods ignore fieldEach. Weekly reads it as a
        // Calendar weekday; the month-based periods read it as a day of month. An unknown period
        // leaves the next date unchanged.
        switch (fieldPeriod) {
            case PERIOD_DAILY: // 0
                fieldNextDate = addDays(calendar, 1);
                break;

            case PERIOD_WEEKLY: // 1
                fieldNextDate = addWeek(calendar, fieldEach);
                break;

            case PERIOD_FORTNIGHTLY: // 2
                // Fortnightly is a fixed 15 days, not two weeks.
                fieldNextDate = addDays(calendar, 15);
                break;

            case PERIOD_MONTHLY: // 3
                fieldNextDate = addMonth(calendar, fieldEach, 1);
                break;

            case PERIOD_BIMONTHLY: // 4
                fieldNextDate = addMonth(calendar, fieldEach, 2);
                break;

            case PERIOD_QUARTERLY: // 5
                fieldNextDate = addMonth(calendar, fieldEach, 3);
                break;

            case PERIOD_BIANNUAL: // 6
                fieldNextDate = addMonth(calendar, fieldEach, 6);
                break;

            case PERIOD_ANNUALLY: // 7
                fieldNextDate = addYears(calendar, 1);
                break;
        }

        dateSchedule = strDateToInt(fieldNextDate);
    }

    /**
     * Make the record.
     *      Records are made with the current execution time and the unique reference will be the date of the schedule.
     * @param cursorSch The scheduled cursor record.
     * @param foreverItem TRUE if schedule is an item that should occur always, or when the quantity of schedules has not been finished.
     * @return IF is written return true, otherwise false.
     */
    private boolean writeOperation(Cursor cursorSch, boolean foreverItem) {
        boolean result = false;
        // Database id
        int id = database.getInteger(cursorSch, "_id");
        // Account.
        String account = database.getString(cursorSch, "account");
        // Category.
        String nameCategory = database.getString(cursorSch, "category");
        // Amount with two decimals.
        String amount = database.getString(cursorSch, "amount");
        // Money sign.
        String sign = database.getString(cursorSch, "sign");
        // Detail.
        String memo = database.getString(cursorSch, "detail");

        if (!foreverItem) {
            memo = (memo.isEmpty()) ? "" : memo + " ";
            // The number is the occurrence being written, hence counter + 1: repeat 5 with counter
            // 2 gives "[3/5]".
            memo = memo + "[" + (fieldCounter + 1) + "/" + fieldRepeat + "]";
        }

        // A movement is matched by code and scheduled date, not by schedule id. When one already
        // exists, nothing is written and neither the next date nor the counter moves.
        if (!isAlreadyExist(fieldCode, fieldNextDate)) {
            // Execution time. Always the current time.
            // The date is really important and related to fieldNextDate and repetition!.
            String time = function.getTime();
            // Writing to table.
            database.writeMovement(0, account, nameCategory, amount, sign, memo, fieldNextDate, time, fieldCode);
            // Update the next date.
            updateNextDate();
            // Updating number of records created.
            fieldCounter++;
            // Updating in database
            database.updateAutomaticSchedule(id, fieldNextDate, fieldCounter);
            // Info logs.
            Log.i(TAG, "writeOperation() - " + nameCategory + amount + sign + " - nextDate: " + fieldNextDate + ", counter: " + fieldCounter);

            result = true;
        }
        return  result;
    }

    /**
     * Creates the pending records of the enabled schedule with the given code, from the given date until today.
     * @param fromDate DD/MM/YYYY date to start from.
     * @param code The schedule code.
     */
    public void createRecordsFromSpecificSchedule(String fromDate, String code) {
        Calendar calendarSchedule = stringToCalendar(fromDate);
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTimeInMillis(System.currentTimeMillis());

        Cursor cursorSch = database.getCursorWhere("table_automatics",
                "*", "enabled='1' AND code='"+escapeSql(code)+"'", "_id");

        // Only the first matching row is used, and it is read once. Later passes rely on the
        // fields that writeOperation advances in memory.
        if (cursorSch.moveToFirst()) {
            readScheduleParameters(cursorSch);
            // This loop only bounds how many passes run, one per day from fromDate through today.
            // readOperation compares the in-memory next date with dateToday, not with
            // calendarSchedule. Each pass writes at most one record and advances the next date, so
            // a schedule that fell behind catches up one occurrence per pass.
            while (calendarSchedule.getTimeInMillis() <= calendarToday.getTimeInMillis()) {
                readOperation(cursorSch);
                calendarSchedule.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        cursorSch.close();
    }

    /**
     * Same rules as updateNextDate, but without touching any schedule field: returns the date
     * after currentDate, and an empty currentDate starts from now.
     */
    public String getNextDate(String currentDate, int period, int each) {
        int dayOfWeek = 0, month = 0, year = 0;
        Calendar calendar = Calendar.getInstance();

        if (!currentDate.isEmpty()) {
            dayOfWeek = function.strToInt(currentDate.substring(0, 2));
            month = function.strToInt(currentDate.substring(3, 5)) - 1;
            year = function.strToInt(currentDate.substring(6, 10));
            calendar.set(year, month, dayOfWeek);
        }

        switch (period) {
            case PERIOD_DAILY: // 0
                currentDate = addDays(calendar, 1);
                break;

            case PERIOD_WEEKLY: // 1
                currentDate = addWeek(calendar, each);
                break;

            case PERIOD_FORTNIGHTLY: // 2
                currentDate = addDays(calendar, 15);
                break;

            case PERIOD_MONTHLY: // 3
                currentDate = addMonth(calendar, each, 1);
                break;

            case PERIOD_BIMONTHLY: // 4
                currentDate = addMonth(calendar, each, 2);
                break;

            case PERIOD_QUARTERLY: // 5
                currentDate = addMonth(calendar, each, 3);
                break;

            case PERIOD_BIANNUAL: // 6
                currentDate = addMonth(calendar, each, 6);
                break;

            case PERIOD_ANNUALLY: // 7
                currentDate = addYears(calendar, 1);
                break;
        }

        return currentDate;
    }

    /**
     * @param date String format DD/MM/YYYY. E.g. "31/01/2015"
     */
    public Calendar stringToCalendar(String date) {
        // Expects zero-padded DD/MM/YYYY. Only the date fields are set; the time of day stays the
        // current one.
        int day = function.strToInt(date.substring(0, 2));
        int month = function.strToInt(date.substring(3, 5)) - 1;
        int year = function.strToInt(date.substring(6, 10));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        return calendar;
    }

    /**
     * Creates the scheduled records for every day since the last schedule date until today.
     */
    public void updateSchedules() {
        // Querying the last schedule date.
        // INITIAL date when scheduling has not been created is current date.
        String lastDate = preferences.getString("last_schedule_date", function.getDate());
        // Only the date comes from lastDate. Both calendars keep the time of day at which they
        // were built, so the comparisons below are not by date alone.
        Calendar calendarSchedule = stringToCalendar(lastDate);
        Log.i(TAG, "updateSchedules() - last :" + lastDate);

        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTimeInMillis(System.currentTimeMillis());

        if (calendarSchedule.getTimeInMillis() == calendarToday.getTimeInMillis())
            Log.i(TAG, "It's not necessary create records today!");

        // Each iterated day gives every enabled schedule one more chance to write a record. The
        // iterated day itself is never compared with a schedule; dateToday, fixed in the
        // constructor, is. So the number of days since the stored date caps how many missed
        // records each schedule can catch up on.
        while (calendarSchedule.getTimeInMillis() < calendarToday.getTimeInMillis()) {
            // Obtaining date (current iteration).
            String strDate = calendarToString(calendarSchedule);
            Log.i(TAG, "calendarSchedule: " + strDate + " --------------------------------------------");
            // Run all schedules and read operations for be create.
            createRecordsFromAllSchedules();
            // Updating a new last iteration date.
            preferences.edit().putString("last_schedule_date", strDate).apply();
            // Going to next date.
            calendarSchedule.add(Calendar.DAY_OF_MONTH, 1);
        } // While comparing dates.
    }

}
