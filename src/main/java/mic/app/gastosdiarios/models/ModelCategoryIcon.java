/*
 * Pairs a category name with either a drawable resource id or an icon string, plus a checked flag.
 * Only one of the two image fields is filled, depending on the constructor used. The checked state
 * is the only value that can change after construction.
 */
package mic.app.gastosdiarios.models;

public class ModelCategoryIcon {

    private String category;
    private String icon;
    private int imageResource;
    private boolean isChecked;

    /**
     * Constructor.
     */
    public ModelCategoryIcon(String category, int imageResource) {

        this.category = category;
        this.imageResource = imageResource;
        this.isChecked = false;
        // No icon string is given here, so it is set to empty rather than left null.
        this.icon = "";
    }

    /**
     * Constructor.
     */
    public ModelCategoryIcon(String category, int imageResource, boolean isChecked) {

        this.category = category;
        this.imageResource = imageResource;
        this.isChecked = isChecked;
        this.icon = "";
    }

    /**
     * Constructor.
     */
    public ModelCategoryIcon(String category, String icon) {

        this.category = category;
        this.icon = icon;
        this.isChecked = false;
        // Built from an icon string, so the resource id is 0; callers can use 0 to tell which
        // field holds the image.
        this.imageResource = 0;
    }

    /**
     * Get category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get icon.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Get imageResource.
     */
    public int getImageResource() {
        return imageResource;
    }

    /**
     * Check if is checked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Set if is checked.
     */
    public void setChecked(boolean checked) {
        // Lets the checked state be toggled in place after the item is built.
        isChecked = checked;
    }

}
