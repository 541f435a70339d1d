package mic.app.gastosdiarios.models;

/**
 * The sum of one category in a report: its amount against the total of the report and how many
 * records it adds up. The title shown on the row follows the category.
 */
public class ModelReportCategory {

    private String category;
    private String title;
    private String sign;
    private String account;
    private double amount;
    private double total;
    private int counter;
    private boolean isTransfer;

    /**
     * Constructor.
     */
    public ModelReportCategory(String category, String sign, String account, double amount, double total,
                               int counter, boolean isTransfer) {

        this.category = category;
        this.title = category;
        this.sign = sign;
        this.account = account;
        this.amount = amount;
        this.total = total;
        this.counter = counter;
        this.isTransfer = isTransfer;
    }

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public String getCategory() {
        return category;
    }

    public int getCounter() {
        return counter;
    }

    public String getSign() {
        return sign;
    }

    public String getTitle() {
        return title;
    }

    public double getTotal() {
        return total;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Sets the category and the title shown with it.
     */
    public void setCategory(String category) {
        this.category = category;
        this.title = category;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}
