/*
 * Marks each icon pack in the icon list as purchased or not when constructed. If a matching
 * developer account is stored in shared preferences, every pack is unlocked at once. Otherwise
 * in-app billing setup starts asynchronously, and after a successful setup an inventory query
 * runs. That query's listener writes each pack's purchase flag both to the model and to
 * preferences keyed by SKU. Failures are only logged, and the flags keep whatever values they had.
 */
package mic.app.gastosdiarios.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.Function;

public class CheckPurchasedIcons {

    private static final String TAG = "ICON_STORE";

    private List<ModelIconStore> listIconPack;
    private BillingHelper billingHelper;
    private Function func;
    private SharedPreferences preferences;

    public CheckPurchasedIcons(Context context) {
        Log.i(TAG, "CheckPurchasedIcons()");

        listIconPack = ActivityMain.iconFactory.getListIconPack();

        func = new Function(context);
        preferences = func.getSharedPreferences();

        // The order matters here, because isDeveloperAccount reads preferences, so preferences
        // must be assigned before this check.
        if (isDeveloperAccount()) {
            activateAll();
        } else {
            startInAppBilling(context);
        }

    }

    private void activateAll() {
        for (ModelIconStore iconStore : listIconPack) {
            iconStore.setPurchased(true);
        }
    }

    private boolean isDeveloperAccount() {
        String develAcc = preferences.getString("mail_user_account", null);
        // A missing preference yields null, so the result is false and the constructor goes on to
        // billing.
        return develAcc != null && develAcc.equals("developer@mail.example");
    }

    private void startInAppBilling(Context context) {
        Log.i(TAG, "startInAppBilling()");

        // The billing helper is kept in a field because the setup callback and getBillingHelper
        // both use it.
        String base64EncodedPublicKey = func.getstr(R.string.private_key);
        billingHelper = new BillingHelper(context, base64EncodedPublicKey);

        billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    try {
                        // The inventory query runs only after a successful setup. If another async
                        // billing call is in progress, the query is skipped and the problem is
                        // only logged.
                        billingHelper.queryInventoryAsync(gotInventoryListener);

                        Log.i(TAG, "Setup successful! (" + result.getMessage() + ")");
                    } catch (BillingHelper.IabAsyncInProgressException e) {
                        Log.i(TAG, "Error querying inventory. Another async operation in progress");
                    }
                }
                else {
                    Log.i(TAG, "Problem setting up in-app billing: " + result);
                }
            }
        });
    }

    private BillingHelper.QueryInventoryFinishedListener gotInventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isSuccess()) {
                boolean purchases = false;
                String sku;

                for (ModelIconStore iconStore : listIconPack) {
                    sku = iconStore.getSku();

                    // Each SKU is written true or false on every query. A pack that is no longer
                    // owned is therefore reset instead of staying marked purchased from an earlier
                    // run.
                    if (inventory.hasPurchase(sku)) {
                        Log.i(TAG, "User is owner of: " + func.getstr(iconStore.getTitle()));

                        preferences.edit()
                                .putBoolean(sku, true)
                                .apply();

                        iconStore.setPurchased(true);

                        purchases = true;
                    } else {
                        preferences.edit()
                                .putBoolean(sku, false)
                                .apply();

                        iconStore.setPurchased(false);
                    }
                }

                if (!purchases) {
                    Log.i(TAG, "User has not purchases");
                }

            } else {
                Log.i(TAG, "Failed to access inventory: " + result);
            }
        }
    };

    /**
     * Returns null for a developer account, since billing setup never runs in that case.
     */
    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

}
