package net.adways.appdriver.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppDriver ad tracker SDK (the service is not rebuilt): each call logs what it
 * would send.
 */
public class AppDriverTracker {
    static final String TAG = "AppDriver";

    public static void setTestMode(boolean testMode) {
        Log.d(TAG, "testMode " + testMode);
    }

    public static void setRefresh(int refresh, String url) {
        Log.d(TAG, "refresh " + refresh + " " + url);
    }

    public static void requestAppDriver(Context context, int siteId, String siteKey) {
        Log.d(TAG, "request " + siteId + " " + siteKey);
    }

    public static void paymentComplete(String orderId, String productId, float price, int itemNum, String currency) {
        Log.d(TAG, "payment " + orderId + " " + productId + " " + price + " " + itemNum + " " + currency);
    }
}
