/*
 * Holds one trend entry: a category, its drawable resource id, an amount and a sign string. The
 * constructor sets all four fields. Only the amount can be changed afterwards.
 */
package mic.app.gastosdiarios.models;

public class ModelTrends {

    private String account;
    private int imageResource;
    private String category;
    private double amount;
    private String sign;

    /**
     * Constructor.
     */
    public ModelTrends(String category, int imageResource, double amount, String sign) {

        this.category = category;
        this.imageResource = imageResource;
        this.amount = amount;
        this.sign = sign;
    }

    /**
     * Get account.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Get amount.
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Get category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get image resource.
     */
    public int getImageResource() {
        return imageResource;
    }

    /**
     * Get sign.
     */
    public String getSign() {
        return sign;
    }

    /**
     * Set amount.
     */
    public void setAmount(double amount) {
        // Replaces the stored amount rather than adding to it.
        this.amount = amount;
    }
}
