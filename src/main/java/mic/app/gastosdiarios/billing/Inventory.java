package mic.app.gastosdiarios.billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store reports for this app, by SKU.
 */
public class Inventory {

    private Map<String, Purchase> purchases = new HashMap<>();

    public Inventory(List<String> skus) {
        for (String sku : skus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

}
