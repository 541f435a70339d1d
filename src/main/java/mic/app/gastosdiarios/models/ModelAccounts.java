package mic.app.gastosdiarios.models;

/**
 * An account row for the pickers (name, icon and selection), or a currency total for the header
 * of the accounts screen (total, ISO code and symbol). Each constructor leaves the other fields
 * empty.
 */
public class ModelAccounts {

    private String account;
    private int resource;
    private boolean isSelected;
    private double total;
    private String isoCode;
    private String symbol;

    /**
     * Constructor for an account row.
     */
    public ModelAccounts(String account, int resource, boolean isSelected) {

        this.account = account;
        this.resource = resource;
        this.isSelected = isSelected;
        this.isoCode = "";
        this.symbol = "";
    }

    /**
     * Constructor for the total of one currency.
     */
    public ModelAccounts(double total, String isoCode, String symbol) {

        this.total = total;
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.account = "";
        this.resource = 0;
        this.isSelected = false;
    }

    public String getAccount() {
        return account;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public int getResource() {
        return resource;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getTotal() {
        return total;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setTotal(double total) {
        this.total = total;
    }

}
