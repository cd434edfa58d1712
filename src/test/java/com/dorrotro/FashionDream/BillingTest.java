/*
 * Robolectric tests that register PayingStore as the bound billing service, launch the game and
 * start a buy through the JNIHspMgr bridge. They check the outcome in the libgame log, in the
 * activity's orderId and in the tokens the store consumed. withStore does the setup shared by the
 * three store tests and asserts that the buy screen was requested with RC_REQUEST.
 */
package com.dorrotro.FashionDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying cash items: the game hears of every outcome through JNI_purchaseResult. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The libgame line for a failed purchase; the tests read it at index 1 because the launch logs
     * JNI_init() first.
     */
    static final String FAILED = "JNI_purchaseResult(1, null, null, null, null, null)";
    static final String CASH = "com.thirdkind.fd.cash1";
    /**
     * Carries the four keys that Purchase reads.
     */
    static final String PURCHASE = "{\"orderId\":\"order-1\",\"productId\":\"" + CASH
            + "\",\"developerPayload\":\"payload\",\"purchaseToken\":\"token-1\"}";

    /**
     * A paying store, for the tests alone: it owns and sells the cash item, signed with a
     * signature that the app's public key does not verify.
     */
    static class PayingStore extends IInAppBillingService.Stub {
        List<String> consumed = new ArrayList<>();

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is OK, so setup keeps the service.
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // No RESPONSE_CODE is put in; IabHelper reads the absent key as 0, which is OK, and
            // opens the buy intent.
            Bundle buy = new Bundle();
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), 0));
            return buy;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            // One owned purchase, with no RESPONSE_CODE so the query counts as successful; its
            // signature fails verification.
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(PURCHASE)));
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("c2lnbmF0dXJl")));
            return owned;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Records each token, so the tests can see whether anything was consumed.
            consumed.add(purchaseToken);
            return 0;
        }
    }

    PayingStore store = new PayingStore();

    FashionDream withStore() throws Exception {
        // Same action and package as IabHelper's bind intent, so bindService reaches this stub.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), store);
        FashionDream game = Game.launch(Game.launcherIntent()).get();
        // Runs the queued main-thread work, so the service connection, setup and inventory query
        // finish before the buy.
        shadowOf(game.getMainLooper()).idle();
        JNIHspMgr.sharedJNIHspMgr().buyCashItemInGoogleStore(CASH, "payload");
        assertEquals(FashionDream.RC_REQUEST, shadowOf(game).getLastIntentSenderRequest().requestCode);
        return game;
    }

    @Test
    public void withoutAStoreBuyingFails() throws Exception {
        // No stub is registered here, so billing has no service and the buy fails at once.
        FashionDream game = Game.launch(Game.launcherIntent()).get();
        shadowOf(game.getMainLooper()).idle();
        JNIHspMgr.sharedJNIHspMgr().buyCashItemInGoogleStore(CASH, "payload");
        assertEquals(FAILED, Game.log("libgame").get(1));
    }

    @Test
    public void ownedItemsThatDoNotVerifyAreNotConsumed() throws Exception {
        withStore();
        // The query succeeds, but its only purchase does not verify, so no token reaches
        // consumePurchase.
        assertTrue(Game.log(FashionDream.LOG_TAG).contains("Query inventory was successful."));
        assertEquals(0, store.consumed.size());
    }

    @Test
    public void aCancelledBuyFailsAndStaysWithBilling() throws Exception {
        FashionDream game = withStore();
        // A cancel with null data: the helper reports -1005, the game logs the failure, and
        // nothing is forwarded to SocialJniMgr.
        game.onActivityResult(FashionDream.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(FAILED, Game.log("libgame").get(1));
        assertEquals(0, Game.log("FD_ SocialJniMgr").size());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        FashionDream game = withStore();
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        game.onActivityResult(FashionDream.RC_REQUEST, Activity.RESULT_OK, bought);
        // Runs any work the failure handling posted before the checks.
        shadowOf(game.getMainLooper()).idle();
        assertEquals(FAILED, Game.log("libgame").get(1));
        assertNull(game.orderId);
        assertEquals(0, store.consumed.size());
    }
}
