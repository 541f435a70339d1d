/*
 * Wraps the store calls so that each answer arrives like an asynchronous one. Every answer is
 * posted to a main-looper Handler, so listeners run on the main thread after the calling method
 * has returned. startSetup must run first: the query and purchase methods throw
 * IllegalStateException until it has. An operation flag lets one query or purchase run at a time,
 * and the flag is cleared just before the listener runs. A purchase keeps its request code and
 * listener and then feeds an activity-result-like Intent to handleActivityResult, which callers
 * may also call with real activity results.
 */
package mic.app.gastosdiarios.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import standin.billing.BillingStore;

/**
 * In-app billing for the icon packs: set-up, inventory query and purchase flow. Every answer
 * reaches its listener later on the main thread, and only one operation may run at a time.
 * The public key checks the store's signatures; the store here signs nothing, so it is not read.
 */
public class BillingHelper {

    private static final String TAG = "BILLING_HELPER";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_SKU = "RESPONSE_SKU";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_BAD_RESPONSE = -1002;

    private Context context;
    private Handler handler;
    /**
     * Set once by startSetup and never cleared, not even by disposeWhenFinished.
     */
    private boolean setupDone = false;
    private boolean asyncInProgress = false;
    /**
     * Name of the running operation, used only in log lines and in the exception message.
     */
    private String asyncOperation = "";
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps the application context instead of the caller's.
        this.context = context.getApplicationContext();
        // The main looper makes every posted answer run on the main thread, whatever thread made
        // the call.
        handler = new Handler(Looper.getMainLooper());
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * A second operation is refused with an exception, not queued; the caller must wait for the
     * first listener.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        Log.i(TAG, "Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        Log.i(TAG, "Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // Set before the post, so a second startSetup throws at once. A query may also start
        // before the setup listener has run.
        setupDone = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The purchases are read now, on the calling thread. The post only delays delivering them.
        final Inventory inventory = new Inventory(BillingStore.getPurchases(context.getPackageName()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener can start the next operation
                // itself.
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * The store's answer comes back as an activity result would, through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        purchaseListener = listener;

        int response = BillingStore.buy(context.getPackageName(), sku);
        // Response 0 maps to RESULT_OK and any other code to RESULT_CANCELED. The raw code and the
        // SKU travel in the extras either way.
        final int resultCode = response == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final Intent data = new Intent();
        data.putExtra(RESPONSE_CODE, response);
        data.putExtra(RESPONSE_SKU, sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Returns false when the result is not the purchase's, so the caller handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code that does not match, or no purchase pending, returns false. A second
        // delivery after the listener was cleared also returns false.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the call, so the same purchase is never reported twice.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // A missing code counts as success. Then only resultCode decides, and the Purchase gets
        // whatever RESPONSE_SKU holds.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(data.getStringExtra(RESPONSE_SKU)));
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    /**
     * Answers still on their way are dropped.
     */
    public void disposeWhenFinished() {
        Log.i(TAG, "Disposing.");
        // With a null token this removes every pending post of the handler, so no listener hears
        // back. A pending purchase stays unanswered.
        handler.removeCallbacksAndMessages(null);
        purchaseListener = null;
        asyncInProgress = false;
    }

}
