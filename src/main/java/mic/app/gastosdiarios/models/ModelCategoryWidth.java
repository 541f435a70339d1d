package mic.app.gastosdiarios.models;

/**
 * Pairs a category name with the width of its text. Both are fixed at construction, since there
 * are no setters.
 */
public class ModelCategoryWidth {

    private String category;
    private int textWidth;

    /**
     * Constructor.
     *
     * @param category  the category name.
     * @param textWidth the category name text width.
     */
    public ModelCategoryWidth(String category, int textWidth) {

        this.category = category;
        this.textWidth = textWidth;
    }

    /**
     * Get category name.
     *
     * @return the category name.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get text width.
     *
     * @return the category name text width .
     */
    public int getTextWidth() {
        return textWidth;
    }
}
