/*
 * Exercises the platinum purchase path of PurchaseActivity and BillingManager under Robolectric,
 * where no billing store answers. Without a store, the purchase button only produces the store's
 * unavailable toast. Purchases are therefore fed in by the report helper, which calls
 * BillingManager.onPurchasesUpdated the way the store's callback would. The tests check that a
 * bought purchase marks the user platinum locally, finishes the activity and eventually makes the
 * backend subscription active. They also check that a pending purchase is never forwarded to the
 * backend.
 */
package com.wellelio.mittkorkort.iab;

import static app.network.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.academy.BackendSession;
import com.wellelio.mittkorkort.net.models.GetWebTheoryUserResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import app.network.ApiClient;
import app.network.TestBackend;
import backend.BackendStandIn;
import billing.BillingManager;
import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void buyGetsTheStoresUnavailableAnswer_andTheUserStaysUnpaid() {
        // No backend is started in this test, because it only checks the toast and local state.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        activity.findViewById(R.id.buttonPurchase).performClick();

        assertEquals("Error Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isPlatinumUser());
        assertFalse(activity.isFinishing());
    }

    /** Reports a platinum purchase, bought or pending, as the store would. */
    private static void report(BillingManager billingManager, String token, boolean pending) throws Exception {
        // The pending flag selects purchaseState 4, otherwise 0, and the purchase is always
        // unacknowledged; the signature string is not checked by the code here.
        Purchase purchase = new Purchase("{\"productId\":\"" + BillingManager.PLATINUM_PRODUCT_ID + "\",\"purchaseToken\":\"" + token + "\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + (pending ? 4 : 0) + ",\"acknowledged\":false}", "signature");
        billingManager.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
    }

    @Test
    public void aPendingPurchaseIsNotSentToTheBackend() throws Exception {
        BackendStandIn backend = BackendSession.startSignedIn();
        // The BillingManager is built around a real PurchaseActivity instance so it has an
        // activity to report to.
        BillingManager billingManager = new BillingManager(Robolectric.buildActivity(PurchaseActivity.class).setup().get());
        report(billingManager, "token-2", true);
        TestBackend.Result<Void> sent = new TestBackend.Result<>();
        // sent would become done only if the token's report reached the backend and its reply came
        // back.
        billingManager.processPurchaseToken("token-2", sent);
        // two round trips: a report sent alongside would have landed by then
        for (int i = 0; i < 2; i++) {
            // Each fetch is awaited, so two sequential round trips pass before sent is inspected.
            TestBackend.Result<GetWebTheoryUserResponse> user = new TestBackend.Result<>();
            ApiClient.getInstance().fetchWebTheoryUser(user);
            assertFalse(user.await().value.isSubscriptionActive());
        }
        // sent.done is still false after the two fetches, meaning no reply for token-2 arrived.
        assertFalse(sent.done);
        backend.stop();
    }

    @Test
    public void aPurchaseTheStoreReportsMakesTheBackendSubscriptionActive() throws Exception {
        BackendStandIn backend = BackendSession.startSignedIn();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        activity.findViewById(R.id.buttonPurchase).performClick();

        // No store here: only the test's own call reports a purchase, as the store would.
        Field field = PurchaseActivity.class.getDeclaredField("billingManager");
        // billingManager is private, so it is read by reflection so that the purchase is reported
        // to the same manager the button used.
        field.setAccessible(true);
        report((BillingManager) field.get(activity), "token-1", false);

        // The platinum flag is already set when report returns, so it is set synchronously inside
        // onPurchasesUpdated.
        assertTrue(AppPreferences.isPlatinumUser());
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The token's report to the backend may still be on its way: ask until it has landed.
        boolean active = false;
        // Up to 20 awaited fetches are made, and the loop stops at the first one that reports the
        // subscription active.
        for (int i = 0; i < 20 && !active; i++) {
            TestBackend.Result<GetWebTheoryUserResponse> user = new TestBackend.Result<>();
            ApiClient.getInstance().fetchWebTheoryUser(user);
            active = user.await().value.isSubscriptionActive();
        }
        assertTrue(active);
        backend.stop();
    }
}
