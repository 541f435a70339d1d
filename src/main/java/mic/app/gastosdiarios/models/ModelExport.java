package mic.app.gastosdiarios.models;

import java.util.Calendar;
import java.util.Date;

/**
 * One export row. Each constructor fills a different subset of fields and leaves the rest null or
 * 0, so callers should read only the fields their constructor set.
 */
public class ModelExport {

    private double amount;
    private String account;
    private String category;
    private String concept;
    private String date;
    private String time;
    private String detail;
    private int period;
    private double income;
    private double expense;
    private double balance;

    /**
     * Constructor.
     *
     * @param period  the period.
     * @param income  the income.
     * @param expense the expense.
     * @param balance the balance.
     */
    public ModelExport(int period, double income, double expense, double balance) {

        this.period = period;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    /**
     * Constructor.
     *
     * @param period  the period.
     * @param concept the concept.
     * @param amount  the total amount.
     */
    public ModelExport(int period, String concept, double amount) {

        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    /**
     * Constructor. The concept is also used as the date.
     *
     * @param period  the period.
     * @param concept the concept.
     * @param income  the income.
     * @param expense the expense.
     * @param detail  the detail.
     */
    public ModelExport(int period, String concept, double income, double expense, String detail) {

        this.period = period;
        this.concept = concept;
        this.income = income;
        this.expense = expense;
        // The concept doubles as the date, so it must follow the layout getDate expects. Time
        // stays null in rows built this way.
        this.date = concept;
        this.detail = detail;
    }

    /**
     * Constructor.
     *
     * @param period  the period.
     * @param date    the date.
     * @param time    the time.
     * @param income  the income.
     * @param expense the expense.
     */
    public ModelExport(int period, String date, String time, double income, double expense) {

        this.period = period;
        this.date = date;
        this.time = time;
        this.income = income;
        this.expense = expense;
    }

    /**
     * Constructor.
     *
     * @param period   the period.
     * @param date     the date.
     * @param time     the time.
     * @param account  the account.
     * @param category the category name.
     * @param detail   the detail.
     * @param amount   the amount.
     * @param balance  the balance.
     */
    public ModelExport(int period, String date, String time, String account, String category, String detail, double amount, double balance) {

        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.amount = amount;
        this.balance = balance;
        this.income = amount;
        this.expense = balance;
    }

    /**
     * Constructor.
     *
     * @param concept  the concept.
     * @param category the category name.
     * @param amount   the total amount.
     */
    public ModelExport(String concept, String category, double amount) {

        this.concept = concept;
        this.category = category;
        this.amount = amount;
    }

    /**
     * Get account.
     *
     * @return the account.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Get amount.
     *
     * @return the amount.
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Get balance.
     *
     * @return the balance.
     */
    public double getBalance() {
        return balance;
    }

    /**
     * Get the category.
     *
     * @return the category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get the concept.
     *
     * @return the concept.
     */
    public String getConcept() {
        return concept;
    }

    /**
     * Get date by formatted string.
     *
     * @return the date.
     */
    public Date getDate() {

        // Date needs the day at characters 0-1, the month at 3-4 and the year at 6-9. Time needs
        // the hour at 0-1, the minute at 3-4 and "am" or "pm" at 6-7. A null string throws
        // NullPointerException, shorter strings throw StringIndexOutOfBoundsException and
        // non-digits throw NumberFormatException.
        int year, month, day, hourOfDay, minute;
        String stringTime;

        day = Integer.valueOf(date.substring(0, 2));
        // Calendar months count from 0, so a month of 11 in the string becomes 10.
        month = Integer.valueOf(date.substring(3, 5)) - 1;
        year = Integer.valueOf(date.substring(6, 10));

        hourOfDay = Integer.valueOf(time.substring(0, 2));
        minute = Integer.valueOf(time.substring(3, 5));
        stringTime = time.substring(6, 8);

        // "07:30 pm" gives hour 19, "12:30 pm" stays 12 and "12:30 am" gives hour 0. Any other
        // hour with "am", or any suffix other than exactly "am" or "pm", leaves the hour as written.
        if (stringTime.equals("pm")) {

            if (hourOfDay != 12)
                hourOfDay = hourOfDay + 12;

        } else if (stringTime.equals("am") && hourOfDay == 12) {
            hourOfDay = 0;
        }

        // The instance starts at the current moment, and set does not change milliseconds, so they
        // carry over from now.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hourOfDay, minute, 00);
        Date d = cal.getTime();

        return d;
    }

    /**
     * Get the detail.
     *
     * @return the detail.
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Get the expense.
     *
     * @return the expense.
     */
    public double getExpense() {
        return expense;
    }

    /**
     * Get the income.
     *
     * @return the income.
     */
    public double getIncome() {
        return income;
    }

    /**
     * Get the period.
     *
     * @return the period.
     */
    public int getPeriod() {
        return period;
    }

    /**
     * Get time.
     *
     * @return the time.
     */
    public Date getTime() {
        // Gives the same result as getDate, which already combines date and time.
        return getDate();
    }

}
