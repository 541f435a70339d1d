package mic.app.gastosdiarios.models;

/**
 * One day's income, expense and balance for an account and category. The formatted date string is
 * stored apart from the day, month and year numbers, and nothing here keeps them in step.
 */
public class ModelCalendar {

    private String account;
    private String category;
    private String date;
    private int day;
    private int month;
    private int year;
    private double dayIncome;
    private double dayExpense;
    private double dayBalance;

    /**
     * Constructor.
     *
     * @param account    the account name.
     * @param category   the category name.
     * @param date       the formatted date.
     * @param day        the day of the month.
     * @param month      the number of the month.
     * @param year       the year.
     * @param dayIncome  the income amount for this day.
     * @param dayExpense the expense amount for this day.
     * @param dayBalance the balance amount for this day.
     */
    public ModelCalendar(String account, String category, String date, int day, int month, int year, double dayIncome, double dayExpense, double dayBalance) {

        this.account = account;
        this.category = category;
        this.date = date;
        this.day = day;
        this.month = month;
        this.year = year;
        this.dayIncome = dayIncome;
        this.dayExpense = dayExpense;
        // The balance is stored as given; it is not derived here from income and expense.
        this.dayBalance = dayBalance;
    }

    /**
     * Get account.
     *
     * @return account name.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Get category.
     *
     * @return category name.
     */
    public String getCategory() {
        return category;
    }


    /**
     * Get the formatted date.
     *
     * @return the formatted date.
     */
    public String getDate() {
        return date;
    }

    /**
     * Get the day.
     *
     * @return the day (of the month).
     */
    public int getDay() {
        return day;
    }

    /**
     * Get the day's balance.
     *
     * @return the day's balance.
     */
    public double getDayBalance() {
        return dayBalance;
    }

    /**
     * Get the day's expenses.
     *
     * @return the day's expenses total.
     */
    public double getDayExpense() {
        return dayExpense;
    }


    /**
     * Get the day's incomes.
     *
     * @return the day's incomes total.
     */
    public double getDayIncome() {
        return dayIncome;
    }

    /**
     * Get the number of the month.
     *
     * @return the month.
     */
    public int getMonth() {
        return month;
    }

    /**
     * Get the year.
     *
     * @return the year.
     */
    public int getYear() {
        return year;
    }

    /**
     * Set the day.
     *
     * @param day the day of the month.
     */
    public void setDay(int day) {
        // Only the day number changes. Date, month, year and the three amounts keep their values,
        // so the formatted date can disagree with the day afterwards.
        this.day = day;
    }

}
