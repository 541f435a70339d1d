package mic.app.gastosdiarios.models;

import mic.app.gastosdiarios.R;

/**
 * A contributor of the contact screen, built from one text of the form "name: contribution".
 * A text without a colon is taken whole as the name.
 */
public class ModelContribution {

    private String name;
    private String contribution;
    private int imageView;

    /**
     * Constructor.
     */
    public ModelContribution(String text) {

        int colon = text.indexOf(':');
        if (colon == -1) {
            this.name = text.trim();
            this.contribution = "";
        } else {
            this.name = text.substring(0, colon).trim();
            this.contribution = text.substring(colon + 1).trim();
        }
        this.imageView = R.drawable.settings_flat_development;
    }

    public String getContribution() {
        return contribution;
    }

    /**
     * Get the image.
     *
     * @return the drawable resource shown beside the name.
     */
    public int getImageView() {
        return imageView;
    }

    public String getName() {
        return name;
    }

}
