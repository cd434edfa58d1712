/*
 * Passes REGISTRATION answers, through GCMRegistrar, and RECEIVE messages to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the GCM client library's service (no registry serves it): it takes the push
 * service's answers and messages and hands them to the app's callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else {
                // Every error goes straight to onError here; the GCM library instead retries an
                // unavailable service.
                onError(context, intent.getStringExtra("error"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        }
    }
}
