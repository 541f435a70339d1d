package mic.app.gastosdiarios.models;

/**
 * A category row of the pickers: the category of one sign ("+" or "-") in one account, with its
 * icon and whether it is the selected one.
 */
public class ModelCategories {

    private String category;
    private String sign;
    private String account;
    private int resource;
    private boolean isSelected;

    /**
     * Constructor.
     */
    public ModelCategories(String category, String sign, String account, int resource, boolean isSelected) {

        this.category = category;
        this.sign = sign;
        this.account = account;
        this.resource = resource;
        this.isSelected = isSelected;
    }

    public String getCategory() {
        return category;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return isSelected;
    }

}
