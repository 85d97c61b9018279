/*
 * Wraps one BillingClient for the platinum subscription. It is bound to the activity that created
 * it and listens for purchase updates itself. startConnection must finish before queries or the
 * purchase flow run, and its result is kept in setupResult so that launchPurchaseFlow can report
 * why the store is not ready. queryPurchases and onPurchasesUpdated gather reported purchases into
 * one list, and queryPurchases also sets the stored platinum flag and acknowledges owned
 * purchases. queryDetails records the billing period, which processPurchaseToken uses to work out
 * the expiration it sends to the backend. destroy ends the connection.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.network.ApiClient;
import prefs.AppPreferences;

/**
 * The platinum subscription, bought through Google Play's billing library. Where the device has
 * no Play Store the library answers BILLING_UNAVAILABLE: nothing can be bought and the user stays
 * unpaid. Callbacks reach the caller on the main thread.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * The store's id of the subscription that makes the user platinum.
     */
    public static final String PLATINUM_PRODUCT_ID = "platinum";

    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Null until setup answers and again after a disconnect; otherwise the last setup result,
     * whether OK or an error.
     */
    private BillingResult setupResult;
    /**
     * Set by every launchPurchaseFlow call, and onPurchasesUpdated reports only to the most recent
     * listener. Before any launch, updates are remembered but reported to no one.
     */
    private BillingUtils.PurchaseListener purchaseListener;
    /**
     * The purchases the store last reported, and the subscription's billing period (ISO 8601).
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Stays "P1M" until queryDetails reads the period from the store, so an expiration computed
     * before then counts one month.
     */
    private String billingPeriod = "P1M";

    public BillingManager(Activity activity) {
        this.activity = activity;
        // The manager is registered as the purchases-updated listener, so every purchase change
        // from this client reaches onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Runs onConnected once the store is connected. An unavailable store is only remembered, and
     * launchPurchaseFlow reports it.
     */
    public void startConnection(final Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                // The library may call back on another thread; posting to the UI thread keeps
                // setupResult and onConnected on the main thread, like the other callbacks here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupResult = result;
                        if (result.getResponseCode() == BillingResponseCode.OK) {
                            if (onConnected != null) {
                                onConnected.run();
                            }
                        } else {
                            Log.w(TAG, "billing setup " + result.getResponseCode() + ": " + result.getDebugMessage());
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing setupResult makes launchPurchaseFlow report SERVICE_DISCONNECTED
                // instead of an earlier setup code.
                setupResult = null;
            }
        });
    }

    /**
     * Sets the platinum flag from the subscriptions owned. onDone runs when the store has
     * answered; onChanged runs after it when the flag changed.
     */
    public void queryPurchases(final Activity activity, final Runnable onDone, final Runnable onChanged) {
        // Only subscriptions are asked for, so one-time products never count toward platinum.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> owned) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean changed = false;
                        if (result.getResponseCode() == BillingResponseCode.OK) {
                            // The owned list is stored before the loop, so processPurchaseToken
                            // can find these tokens later.
                            remember(owned);
                            boolean platinum = false;
                            for (Purchase purchase : owned) {
                                if (purchase.getProducts().contains(PLATINUM_PRODUCT_ID)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    platinum = true;
                                    // Each bought platinum purchase is acknowledged if it has not
                                    // been already; no onDone is passed, so the query does not
                                    // wait for this.
                                    processPurchase(purchase, null);
                                }
                            }
                            // The stored flag is compared before it is overwritten: stored false
                            // plus one PURCHASED platinum purchase gives changed true. A failed
                            // query leaves the flag alone and changed false, yet onDone still
                            // runs.
                            changed = platinum != AppPreferences.isPlatinumUser();
                            AppPreferences.setPlatinumUser(platinum);
                        }
                        // onDone always runs first, and onChanged follows only when the flag
                        // actually changed.
                        if (onDone != null) {
                            onDone.run();
                        }
                        if (changed && onChanged != null) {
                            onChanged.run();
                        }
                    }
                });
            }
        });
    }

    public void queryDetails(final BillingUtils.BillingQueryListener listener) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PLATINUM_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult result, final List<ProductDetails> detailsList) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On an error only the code and message are passed on; detailsList is not
                        // read.
                        if (result.getResponseCode() != BillingResponseCode.OK) {
                            listener.onError(result.getResponseCode(), result.getDebugMessage());
                            return;
                        }
                        for (ProductDetails details : detailsList) {
                            // The period comes from the regular (last) phase of the first offer.
                            // Only one product is asked for, but if several details came back, the
                            // last one that has a phase would win.
                            ProductDetails.PricingPhase phase = BillingUtils.PriceHelper.regularPhase(details);
                            if (phase != null) {
                                billingPeriod = phase.getBillingPeriod();
                            }
                        }
                        listener.onDetailsLoaded(detailsList);
                    }
                });
            }
        });
    }

    /**
     * Opens the store's purchase dialog for the subscription. The listener hears the purchases
     * made, or the store's error, such as BILLING_UNAVAILABLE where there is no store.
     */
    public void launchPurchaseFlow(final Activity activity, final BillingUtils.PurchaseListener listener) {
        purchaseListener = listener;
        // When the client is not ready, the listener gets setupResult's code, for example
        // BILLING_UNAVAILABLE. SERVICE_DISCONNECTED is used when setup has not answered yet or the
        // connection has dropped.
        if (!billingClient.isReady()) {
            if (setupResult != null) {
                listener.onError(setupResult.getResponseCode(), setupResult.getDebugMessage());
            } else {
                listener.onError(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service not connected");
            }
            return;
        }
        // The details are fetched again on every launch, which also refreshes billingPeriod before
        // any purchase arrives.
        queryDetails(new BillingUtils.BillingQueryListener() {
            @Override
            public void onDetailsLoaded(List<ProductDetails> detailsList) {
                if (detailsList.isEmpty()) {
                    listener.onError(BillingResponseCode.ITEM_UNAVAILABLE, PLATINUM_PRODUCT_ID + " not found");
                    return;
                }
                ProductDetails details = detailsList.get(0);
                BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details);
                // A subscription purchase takes the first offer's token; when there are no offers,
                // no token is set.
                if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                    productParams.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                        .build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                // OK only means the dialog opened; the purchase outcome arrives later through
                // onPurchasesUpdated.
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    listener.onError(result.getResponseCode(), result.getDebugMessage());
                }
            }

            @Override
            public void onError(int responseCode, String debugMessage) {
                listener.onError(responseCode, debugMessage);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> updated) {
        // The list may be null even with OK, so only a non-null list is remembered. Error codes
        // such as a user cancel still reach the listener's onError.
        if (result.getResponseCode() == BillingResponseCode.OK && updated != null) {
            remember(updated);
        }
        if (purchaseListener == null) {
            return;
        }
        if (result.getResponseCode() == BillingResponseCode.OK) {
            purchaseListener.onPurchasesUpdated(updated);
        } else {
            purchaseListener.onError(result.getResponseCode(), result.getDebugMessage());
        }
    }

    /**
     * Tells the backend that the subscription bought with this token lasts one billing period
     * from its purchase. A token the store has not reported as bought (paid, not pending) is not
     * sent.
     */
    public void processPurchaseToken(String purchaseToken, ApiClient.ResponseCallback<Void> callback) {
        // Searches the remembered purchases in order. An unknown token, or one that is still
        // pending, sends nothing, and the callback is then never called.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Calendar expiration = Calendar.getInstance();
                expiration.setTimeInMillis(purchase.getPurchaseTime());
                // Store periods have one unit: P1W, P1M, P3M, P6M, P1Y.
                int amount = Integer.parseInt(billingPeriod.substring(1, billingPeriod.length() - 1));
                int unit = billingPeriod.endsWith("Y") ? Calendar.YEAR
                        : billingPeriod.endsWith("W") ? Calendar.WEEK_OF_YEAR
                        : billingPeriod.endsWith("D") ? Calendar.DAY_OF_YEAR : Calendar.MONTH;
                expiration.add(unit, amount);
                // A null callback is replaced by one that ignores success and only logs a failure
                // with the response body.
                ApiClient.getInstance().setSubscriptionExpiration(expiration.getTimeInMillis(), callback != null ? callback : new ApiClient.ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                    }

                    @Override
                    public void onError(VolleyError error, String body) {
                        Log.w(TAG, "subscription expiration not saved: " + body);
                    }
                });
                return;
            }
        }
    }

    /**
     * Acknowledges a bought purchase, which the store otherwise refunds; then runs onDone.
     */
    public void processPurchase(Purchase purchase, final Runnable onDone) {
        // A pending or already acknowledged purchase sends nothing, and onDone then runs at once
        // on the calling thread.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    Log.w(TAG, "acknowledge " + result.getResponseCode() + ": " + result.getDebugMessage());
                }
                if (onDone != null) {
                    // The acknowledge answer may come on another thread, so onDone is posted to
                    // the UI thread. A failure is only logged, and onDone runs just the same.
                    activity.runOnUiThread(onDone);
                }
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }

    /**
     * A purchase equal to one already held is removed and added again at the end, so a repeated
     * report does not duplicate it and the latest copy comes last.
     */
    private void remember(List<Purchase> reported) {
        for (Purchase purchase : reported) {
            purchases.remove(purchase);
            purchases.add(purchase);
        }
    }
}
