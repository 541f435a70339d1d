package mic.app.gastosdiarios.models;

/**
 * The first constructor fills account, code and symbol, and leaves icon null and the currency
 * unselected. The second fills code, symbol, icon and selection, and leaves account null.
 */
public class ModelCurrency {

    private String account;
    private String icon;
    private String isoCode;
    private String symbol;
    private boolean isSelected;

    /**
     * Constructor.
     */
    public ModelCurrency(String account, String isoCode, String symbol) {

        this.account = account;
        this.isoCode = isoCode;
        this.symbol = symbol;
    }

    /**
     * Constructor.
     */
    public ModelCurrency(String isoCode, String symbol, String icon, boolean isSelected) {

        this.isoCode = isoCode;
        this.symbol = symbol;
        this.icon = icon;
        this.isSelected = isSelected;
    }

    /**
     * Get the account.
     *
     * @return the account.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Get the icon.
     *
     * @return the icon.
     */
    public String getIcon() {
        return icon;
    }


    /**
     * Get the currency iso code.
     *
     * @return the currency iso code.
     */
    public String getIsoCode() {
        return isoCode;
    }

    /**
     * Get the currency symbol.
     *
     * @return the currency symbol.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Check if is selected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Set the isSelected flag.
     */
    public void setSelected(boolean isSelected) {
        // Only the selection flag can change after construction.
        this.isSelected = isSelected;
    }

}
