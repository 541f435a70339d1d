package mic.app.gastosdiarios.models;

/**
 * One period of the report by date: its title with the income and the expense of the period.
 */
public class ModelReportDouble {

    private String title;
    private double income;
    private double expense;

    /**
     * Constructor.
     */
    public ModelReportDouble(String title, double income, double expense) {

        this.title = title;
        this.income = income;
        this.expense = expense;
    }

    public double getExpense() {
        return expense;
    }

    public double getIncome() {
        return income;
    }

    public String getTitle() {
        return title;
    }

}
