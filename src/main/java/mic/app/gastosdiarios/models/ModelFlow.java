package mic.app.gastosdiarios.models;

/**
 * The income and expense of one day of the flow chart. The date is the label shown under the
 * bars, for example "12-Jan".
 */
public class ModelFlow {

    private String date;
    private double income;
    private double expense;

    /**
     * Constructor.
     */
    public ModelFlow(String date, double income, double expense) {

        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    public String getDate() {
        return date;
    }

    public double getExpense() {
        return expense;
    }

    public double getIncome() {
        return income;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public void setIncome(double income) {
        this.income = income;
    }

}
