package mic.app.gastosdiarios.billing;

/**
 * One bought item, known by its SKU (the icon pack's product id).
 */
public class Purchase {

    private String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }

}
