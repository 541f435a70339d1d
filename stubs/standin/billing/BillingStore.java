/*
 * Stand-in for Google Play's in-app billing service, the store behind the app's
 * billing/BillingHelper. The real store can't be reached here. This one answers "unpaid": it holds
 * no purchases, and a purchase flow ends as cancelled with nothing bought. Only a test's own call
 * to markPurchased() records a pack as bought; nothing in the app calls it.
 */
package standin.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingStore {

    /** Response codes as the billing service gives them. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Map<String, Set<String>> PURCHASES = new HashMap<>();

    private BillingStore() {
    }

    /** The SKUs the given app owns. */
    public static synchronized List<String> getPurchases(String packageName) {
        Set<String> owned = PURCHASES.get(packageName);
        return owned == null ? new ArrayList<String>() : new ArrayList<>(owned);
    }

    /** A purchase flow: nothing can be paid here, so it ends cancelled (or "already owned"). */
    public static synchronized int buy(String packageName, String sku) {
        return getPurchases(packageName).contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED;
    }

    /** For tests only: records sku as bought by packageName. */
    public static synchronized void markPurchased(String packageName, String sku) {
        Set<String> owned = PURCHASES.get(packageName);
        if (owned == null) {
            owned = new HashSet<>();
            PURCHASES.put(packageName, owned);
        }
        owned.add(sku);
    }

    /** For tests only: forgets every purchase. */
    public static synchronized void clear() {
        PURCHASES.clear();
    }
}
