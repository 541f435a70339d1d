package mic.app.gastosdiarios.models;

/**
 * One settings list row, where isHeader chooses between a header item and a setting item. There
 * are no setters, so the type and texts are fixed once built.
 */
public class ModelSettings {

    private int icon;
    private int title;
    private int explanation;
    private boolean isHeader;

    /**
     * Constructor.
     *
     * @param icon        the icon.
     * @param title       the setting title.
     * @param explanation the setting explanation.
     * @param isHeader    the item type, true: header item, false: setting item.
     */
    public ModelSettings(int icon, int title, int explanation, boolean isHeader) {

        this.icon = icon;
        this.title = title;
        this.explanation = explanation;
        this.isHeader = isHeader;
    }

    /**
     * Get explanation.
     *
     * @return the explanation.
     */
    public int getExplanation() {
        return explanation;
    }

    /**
     * Get icon.
     *
     * @return the icon.
     */
    public int getIcon() {
        return icon;
    }

    /**
     * Get title.
     *
     * @return the title.
     */
    public int getTitle() {
        return title;
    }

    /**
     * Get item type.
     *
     * @return true: header item, false: setting item.
     */
    public boolean isHeader() {
        return isHeader;
    }
}
