package mic.app.gastosdiarios.models;

/**
 * One projection row. All four values are kept as already-formatted strings, so nothing here
 * parses or sums them. There are no setters.
 */
public class ModelProjections {

    private String count;
    private String date;
    private String amount;
    private String subtotal;

    /**
     * Constructor.
     *
     * @param count    the count
     * @param date     the date.
     * @param amount   the amount.
     * @param subtotal the subtotal
     */
    public ModelProjections(String count, String date, String amount, String subtotal) {

        this.count = count;
        this.date = date;
        this.amount = amount;
        this.subtotal = subtotal;
    }

    /**
     * Get amount.
     *
     * @return the amount.
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Get count.
     *
     * @return the count.
     */
    public String getCount() {
        return count;
    }

    /**
     * Get the date.
     *
     * @return the date.
     */
    public String getDate() {
        return date;
    }

    /**
     * Get subtotal.
     *
     * @return the subtotal.
     */
    public String getSubtotal() {
        return subtotal;
    }

}
