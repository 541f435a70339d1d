package mic.app.gastosdiarios.models;

/**
 * One drawer row. Exactly one of isItem, isHeaderImage and isLine is true, and which one depends
 * on the constructor used.
 */
public class ModelDrawer {

    private int resource;
    private int string;
    private boolean checked = false;
    private boolean isPRO = false;
    private boolean isLine = false;
    private boolean isHeaderImage = false;
    private boolean isItem = false;

    /**
     * Constructor.
     *
     * @param resource the image resource.
     * @param string   the item string.
     * @param isPRO    whether the item is a PRO item.
     */
    public ModelDrawer(int resource, int string, boolean isPRO) {

        this.resource = resource;
        this.string = string;
        this.isPRO = isPRO;
        this.isItem = true;
    }

    /**
     * Constructor.
     *
     * @param type "header" for a header image, anything else for a line.
     */
    public ModelDrawer(String type) {

        // Any type other than "header", even an empty string, makes a line, and a null type throws
        // NullPointerException. Header and line rows keep resource and string at 0.
        if (type.equals("header"))
            this.isHeaderImage = true;
        else
            this.isLine = true;
    }

    /**
     * Get item.
     *
     * @return the item (string).
     */
    public int getItem() {
        // Returns the int passed in as string.
        return string;
    }

    /**
     * Get resource.
     *
     * @return the image (resource).
     */
    public int getResource() {
        return resource;
    }

    /**
     * Check if the item is checked.
     *
     * @return isChecked (item selected or deselected).
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Check if is to set a header image.
     *
     * @return isHeaderImage.
     */
    public boolean isHeaderImage() {
        return isHeaderImage;
    }


    /**
     * Check if is item.
     *
     * @return isItem
     */
    public boolean isItem() {
        return isItem;
    }

    /**
     * Check if is to set a Line or Divider.
     *
     * @return isLine.
     */
    public boolean isLine() {
        return isLine;
    }

    /**
     * Check if the item have a PRO tag.
     *
     * @return isPRO (PRO type).
     */
    public boolean isPRO() {
        return isPRO;
    }

    /**
     * Set if the item is checked or not.
     *
     * @param checked true/false.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
