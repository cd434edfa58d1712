/*
 * Each call only writes a debug log; unlike the FiveRocks SDK, nothing is recorded or sent.
 */
package io.fiverocks.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the FiveRocks analytics SDK (the service is not rebuilt): each call logs what it
 * would send.
 */
public class FiveRocks {
    static final String TAG = "FiveRocks";

    public static void init(Activity activity, String appId, String appKey) {
        Log.d(TAG, "init " + appId + " " + appKey);
    }

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "session start");
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "session stop");
    }

    public static void setAppDataVersion(String version) {
        Log.d(TAG, "appDataVersion " + version);
    }

    public static void setUserLevel(int level) {
        Log.d(TAG, "userLevel " + level);
    }

    public static void setUserFriendCount(int count) {
        Log.d(TAG, "userFriendCount " + count);
    }

    public static void trackPurchase(String productId, String currencyCode, float price, String campaignId) {
        Log.d(TAG, "purchase " + productId + " " + currencyCode + " " + price + " " + campaignId);
    }
}
