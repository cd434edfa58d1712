package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Partytrack tracker SDK (the service is not rebuilt): each call logs what it
 * would send.
 */
public class Track {
    static final String TAG = "Partytrack";

    public static void start(Context context, int appId, String appKey) {
        Log.d(TAG, "start " + appId + " " + appKey);
    }

    public static void payment(String itemName, float price, String currency, int itemNum) {
        Log.d(TAG, "payment " + itemName + " " + price + " " + currency + " " + itemNum);
    }
}
