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
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        activity.findViewById(R.id.buttonPurchase).performClick();

        assertEquals("Error Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isPlatinumUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPurchaseTheStoreReportsMakesTheBackendSubscriptionActive() throws Exception {
        BackendStandIn backend = BackendSession.startSignedIn();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        activity.findViewById(R.id.buttonPurchase).performClick();

        // No store here: only the test's own call reports a purchase, as the store would.
        Field field = PurchaseActivity.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        Purchase purchase = new Purchase("{\"productId\":\"" + BillingManager.PLATINUM_PRODUCT_ID + "\",\"purchaseToken\":\"token-1\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":1,\"acknowledged\":false}", "signature");
        ((BillingManager) field.get(activity)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));

        assertTrue(AppPreferences.isPlatinumUser());
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The token's report to the backend may still be on its way: ask until it has landed.
        boolean active = false;
        for (int i = 0; i < 20 && !active; i++) {
            TestBackend.Result<GetWebTheoryUserResponse> user = new TestBackend.Result<>();
            ApiClient.getInstance().fetchWebTheoryUser(user);
            active = user.await().value.isSubscriptionActive();
        }
        assertTrue(active);
        backend.stop();
    }
}
