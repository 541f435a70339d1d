package mic.app.gastosdiarios.models;

/**
 * An image paired with either a string id or literal text. The first constructor leaves text null,
 * and the others leave the string id at 0.
 */
public class ModelImageText {

    private int resource;
    private int string;
    private String text;
    private boolean isChecked;

    /**
     * Constructor.
     */
    public ModelImageText(int resource, int string) {

        this.string = string;
        this.resource = resource;
        // Starts unchecked unless the three-argument constructor passes a checked state.
        this.isChecked = false;
    }

    /**
     * Constructor.
     */
    public ModelImageText(String text, int resource) {

        this.text = text;
        this.resource = resource;
        this.isChecked = false;
    }

    /**
     * Constructor.
     */
    public ModelImageText(String text, int resource, boolean isChecked) {

        this.text = text;
        this.resource = resource;
        this.isChecked = isChecked;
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
     * Get the string resource.
     *
     * @return the item (string).
     */
    public int getString() {
        return string;
    }

    /**
     * Get text.
     *
     * @return the text.
     */
    public String getText() {
        return text;
    }

    /**
     * Check if the item is checked.
     *
     * @return isChecked (item selected or deselected).
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Set if the item is checked or not.
     *
     * @param isChecked true/false.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}
