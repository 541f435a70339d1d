package mic.app.gastosdiarios.models;

/**
 * A text row with a check mark, for the short lists of choices.
 */
public class ModelSimpleText {

    private String text;
    private boolean isChecked;

    /**
     * Constructor.
     */
    public ModelSimpleText(String text, boolean isChecked) {

        this.text = text;
        this.isChecked = isChecked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }

}
