package mic.app.gastosdiarios.models;

/**
 * A pack of the icon store: its product id (sku), the string id of its title, its sample image
 * and whether it was bought.
 */
public class ModelIconStore {

    private String sku;
    private int title;
    private int image;
    private boolean isPurchased;

    /**
     * Constructor.
     */
    public ModelIconStore(String sku, int title, int image, boolean isPurchased) {

        this.sku = sku;
        this.title = title;
        this.image = image;
        this.isPurchased = isPurchased;
    }

    public int getImage() {
        return image;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Get the title.
     *
     * @return the string resource of the title.
     */
    public int getTitle() {
        return title;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

}
