package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the GCM client library (no registry serves it): it sends registration requests
 * to the push service as intents, and keeps the id of the last REGISTRATION answer. The push
 * server is not rebuilt; its answers are intents that Android delivers to GCMBaseIntentService.
 */
public final class GCMRegistrar {
    static final String TAG = "GCMRegistrar";
    static final String GSF_PACKAGE = "com.google.android.gsf";
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** Push messages reach only an app that declares its package's C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = request(context, "com.google.android.c2dm.intent.REGISTER");
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        Log.d(TAG, "register " + context.getPackageName() + " for senders " + intent.getStringExtra("sender"));
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Log.d(TAG, "unregister " + context.getPackageName());
        context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    /** The id of the last REGISTRATION answer, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static Intent request(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
