/*
 * Lists icon packs from ActivityMain.iconFactory in a RecyclerView and buys them through a
 * BillingHelper obtained from CheckPurchasedIcons. All shared state sits in static fields filled
 * by onCreate, so onCreate must have run before the static buyIconPack or the static purchase
 * listener is used. A purchase flows from buyIconPack to launchPurchaseFlow with code 10001.
 * onActivityResult hands that result back to the helper, which calls mPurchaseFinishedListener. On
 * success the listener thanks the user, marks the pack purchased and stores the SKU. onDestroy
 * disposes the helper and clears the helper, adapter and dialog references.
 */
package mic.app.gastosdiarios.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.security.SecureRandom;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterIconStore;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.billing.BillingHelper;
import mic.app.gastosdiarios.billing.CheckPurchasedIcons;
import mic.app.gastosdiarios.billing.IabBroadcastReceiver;
import mic.app.gastosdiarios.billing.IabResult;
import mic.app.gastosdiarios.billing.Purchase;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityIconStore extends AppCompatActivity implements DialogInterface.OnClickListener,
        IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Request code given to launchPurchaseFlow. onActivityResult matches it to route the purchase
     * result back to the billing helper.
     */
    public static final int REQUEST_PURCHASE_ORDER = 10001;

    private static final String TAG = "ICON_STORE";
    /**
     * The same list object is handed to the adapter, so flags changed by updateListIconPack show
     * up in the rows after a refresh.
     */
    private static List<ModelIconStore> listIconPack;
    private static SharedPreferences preferences;
    private static CustomDialog dialog;
    private static AdapterIconStore adapter;
    private static BillingHelper billingHelper;

    /**
     * Static so that the static buyIconPack can pass it. It uses the static dialog, adapter, list
     * and preferences, all assigned in onCreate.
     */
    private static BillingHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
        new BillingHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase){

                // Success records the pack in three places: the in-memory model (refreshing the
                // list), a boolean preference keyed by the SKU, and purchase_sku holding the
                // latest SKU bought. A failure is only logged.
                if (result.isSuccess()) {

                    dialogThanks();
                    updateListIconPack(purchase.getSku());
                    preferences.edit().putBoolean(purchase.getSku(), true).apply();
                    preferences.edit().putString("purchase_sku", purchase.getSku()).apply();

                    Log.i(TAG, "Purchase successful! (" + result + ", purchase: " + purchase + ")");
                    Log.i(TAG, purchase.getSku());

                } else

                    Log.i(TAG, "Error purchasing: " + result);
            }
    };

    /**
     * Each attempt gets a fresh 64-character payload. With a null helper nothing is launched. If
     * another async billing operation is in progress, the attempt is only logged.
     */
    public static void buyIconPack(ModelIconStore iconPack, Activity activity){

        try{

            Log.i(TAG, "Try to purchase: " + iconPack.getSku());
            String payload = getSecureStringRandom();
            if (billingHelper != null)
                billingHelper.launchPurchaseFlow(activity, iconPack.getSku(),
                        REQUEST_PURCHASE_ORDER, mPurchaseFinishedListener, payload); }
        catch (BillingHelper.IabAsyncInProgressException e){

            Log.i(TAG, "Error launching purchase flow");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which){}

    /**
     * Builds the thank-you dialog from the shared CustomDialog, plays a 3000 ms Tada animation on
     * the heart image and lets the close button dismiss it.
     */
    private static void dialogThanks(){

        final Dialog dialog1 = dialog.buildDialog(R.layout.dialog_thanks_purcharse);
        ImageView heart = (ImageView) dialog1.findViewById(R.id.imageHeart);
        YoYo.with(Techniques.Tada).duration(3000).playOn(heart);
        dialog.setTextDialog(R.id.text1);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonClose);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){ dialog1.dismiss(); }});
        dialog1.show();
    }

    private static String getSecureStringRandom() {

        // Each of the 64 characters is drawn independently by SecureRandom from a 62-symbol
        // alphabet of digits and upper- and lower-case letters.
        SecureRandom sr = new SecureRandom();
        StringBuilder sb = new StringBuilder(64);
        for (int i = 0; i < 64; i++)
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(sr.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length())));
        return sb.toString();
    }

    private static void updateListIconPack(String sku) {

        // Stops at the first model whose SKU matches, so a later duplicate is left unchanged. An
        // unknown SKU changes nothing and triggers no refresh.
        for (ModelIconStore model : listIconPack) {

            if (sku.equals(model.getSku())) {

                model.setPurchased(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void onBackPressed(View view){
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For the purchase code, super is called only when a helper exists and reports that it did
        // not handle the result. With a null helper the result is dropped. Every other code goes
        // straight to super.
        switch(requestCode) {

            case REQUEST_PURCHASE_ORDER:

                Log.i(TAG, "REQUEST_PURCHASE_ORDER");
                if (!(billingHelper == null || billingHelper.handleActivityResult(requestCode, resultCode, data)))
                    super.onActivityResult(requestCode, resultCode, data);
                break;
            default: super.onActivityResult(requestCode, resultCode, data); }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_store);

        Function func = new Function(this);
        // Taken from a static factory on ActivityMain; this screen does not build the list itself.
        listIconPack = ActivityMain.iconFactory.getListIconPack();
        preferences = func.getSharedPreferences();
        dialog = new CustomDialog(this, this);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(theme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v); }});

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        
        adapter = new AdapterIconStore(listIconPack);
        adapter.setElements(this, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // relayout on updates.
        recyclerView.setHasFixedSize(true);

        // If the returned helper is null, buyIconPack silently does nothing.
        billingHelper = new CheckPurchasedIcons(this).getBillingHelper();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The helper is disposed and the static helper, adapter and dialog references cleared.
        // listIconPack and preferences keep their values.
        if (billingHelper != null) {

            billingHelper.disposeWhenFinished();
            billingHelper = null; }

        if (adapter != null)
            adapter = null;

        if (dialog != null)
            dialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key uses the animated exit, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        return false;
    }

    @Override
    public void receivedBroadcast() {}

    @Override
    public void onResume(){
        super.onResume();
        // Analytics are sent on every resume, not only on creation, passing the simple class name.
        new SetAnalytics(this, this, getClass().getSimpleName());
    }
}
