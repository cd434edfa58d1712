/*
 * Wraps the store's billing service binder behind listener callbacks. startSetup must run first:
 * its connection callback sets mService only when the service supports in-app items, and every
 * later call goes through mService. launchPurchaseFlow opens the buy screen and keeps the request
 * code and listener in fields. They stay there until the host activity passes its result to
 * handleActivityResult, which clears them and answers once. Inventory queries and consumes are
 * posted to a main-looper handler, a store purchase becomes a Purchase only through
 * verifiedPurchase, and dispose unbinds and clears the shared fields.
 */
package com.dorrotro.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing through the store's billing service (API version 3). The ...Async calls answer
 * their listener later on the main thread; every purchase the store reports must carry a valid
 * signature of the app's public key.
 */
public class IabHelper {
    /**
     * Store response codes used here; 0 is the only success, as IabResult.isSuccess checks.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Codes made by this helper itself; they are negative, so they never equal the store codes
     * above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed as the API version on every call to the service.
     */
    static final int API_VERSION = 3;
    /**
     * Every service call asks for this item type only.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String TAG = "IabHelper";

    /**
     * The application context taken in the constructor, so the helper keeps no Activity alive;
     * bind, unbind and the package name all go through it.
     */
    Context mContext;
    /**
     * Base64 of the X.509-encoded RSA public key; verifiedPurchase decodes it afresh on every
     * check.
     */
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * Non-null only after setup succeeded and until a disconnect or dispose; launchPurchaseFlow
     * tests it to fail fast.
     */
    IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; left null when bindService refused, so dispose then skips the
     * unbind.
     */
    ServiceConnection mServiceConn;
    /**
     * Posts to the main thread, so the posted setup failure and the inventory and consume results
     * reach their listeners there, after the calling method has returned.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    // Set while a purchase screen is open; handleActivityResult takes only this request code.
    int mRequestCode;
    /**
     * Listener of the open purchase; handleActivityResult clears it before answering, so a
     * repeated result for the same request code returns false.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service. Setup succeeds only when the service is bound and
     * supports in-app items; where no store answers, it fails with BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable, so a null service is reported that way without a remote
                // call.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any non-OK answer drops the service, so a later launchPurchaseFlow reports
                // "Billing is not set up" instead of calling it.
                if (response != BILLING_RESPONSE_RESULT_OK) mService = null;
                IabResult result = new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing service unavailable on device.");
                logDebug("Setup finished: " + result);
                // Service connection callbacks arrive on the main thread, so this listener runs
                // there like the posted failure below.
                listener.onIabSetupFinished(result);
            }

            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, purchases fail as not set up until startSetup binds again.
                mService = null;
            }
        };

        // The package restricts the bind to the store's package; newer Android versions refuse to
        // bind a service by implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            mServiceConn = null;
            // Posted rather than called directly, so the listener runs after startSetup has
            // returned, as on the success path.
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // After the first call mServiceConn is null, so calling dispose again unbinds nothing.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // A buy result arriving after dispose finds no listener, and handleActivityResult returns
        // false.
        mPurchaseListener = null;
    }

    /**
     * Opens the store's buy screen for a result with the caller's request code; without setup or
     * without a buy intent the listener gets a failure at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Without a bound service the listener is answered before this method returns.
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData is sent as the developer payload, which comes back in the purchase JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // Bundle.getInt returns 0 for an absent key, so a bundle without RESPONSE_CODE counts
            // as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // An OK code without an intent becomes -1002, so the listener never sees success with
            // nothing to buy.
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                        "Unable to buy item"), null);
                return;
            }
            // Stored before the screen opens, because its result arrives later through the
            // activity's onActivityResult.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // No result will come for a screen that never opened, so the stored listener is
            // dropped and answered here.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the buy screen; returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity hand other results on, for example to the social
        // sign-in. A result counts only while a listener is stored, so a stale mRequestCode alone
        // never matches.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        // Cleared before the listener runs, so a listener that starts a new purchase does not have
        // its new listener erased.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // No data counts as error 6; a data intent without RESPONSE_CODE counts as OK.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Cancellation is checked first, so a cancelled screen with null data gives -1005, not 6.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
        } else {
            try {
                // A missing purchase-data extra makes verifiedPurchase fail inside its catch and
                // return null, so it is reported as failed verification.
                Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            } catch (JSONException e) {
                // Reached only when the signature verified but the Purchase constructor could not
                // parse the JSON.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Fills an Inventory with the owned items whose signatures verify.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // mService is read when the posted task runs, not when this method is called.
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    // The result reflects only the store's code, so purchases dropped below for a
                    // bad signature leave it successful.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // An error code or an absent data list skips the loop and leaves the inventory
                    // empty.
                    for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && data != null && i < data.size(); i++) {
                        // Data and signature lists are paired by index.
                        Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                        if (purchase != null) inv.addPurchase(purchase);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    // Purchases added before the bad entry stay in the inventory, which the
                    // listener still receives.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                int response;
                try {
                    // The store consumes by purchase token; the same Purchase object is handed
                    // back to the listener.
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onConsumeFinished(purchase, new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    /**
     * The purchase, or null when its signature does not verify against the app's public key
     * (SHA1withRSA).
     */
    Purchase verifiedPurchase(String purchaseData, String signature) throws JSONException {
        // Any exception here, from a bad key, an undecodable signature or null data, counts as a
        // failed check; only the Purchase constructor's JSONException escapes.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the bytes of the JSON string exactly as received.
            sig.update(purchaseData.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                logDebug("Signature verification failed.");
                return null;
            }
        } catch (Exception e) {
            logDebug("Signature verification failed: " + e);
            return null;
        }
        // Parsing happens only after the signature verified.
        return new Purchase(purchaseData, signature);
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
