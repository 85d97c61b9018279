/*
 * Declares the two callbacks that BillingManager reports to: purchase results, and product-detail
 * queries. Each has an error path that carries the store's response code and debug message. It
 * also holds a stateless PriceHelper that reads prices from ProductDetails. BillingManager shares
 * regularPhase, reading the billing period from the same phase whose price is shown here.
 */
package billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The listeners of {@link BillingManager} and the price of a product.
 */
public class BillingUtils {

    public interface PurchaseListener {
        void onPurchasesUpdated(List<? extends Purchase> purchases);

        void onError(int responseCode, String debugMessage);
    }

    public interface BillingQueryListener {
        void onDetailsLoaded(List<ProductDetails> detailsList);

        void onError(int responseCode, String debugMessage);
    }

    /**
     * A single shared instance; PriceHelper has no fields, so one instance serves every caller.
     */
    public static final PriceHelper priceHelper = new PriceHelper();

    public static class PriceHelper {

        /**
         * The formatted price of a one-time product, or of a subscription's first offer at its
         * last (regular) pricing phase; null when the product has no offer.
         */
        public String getPrice(ProductDetails details) {
            if (details.getOneTimePurchaseOfferDetails() != null) {
                return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
            ProductDetails.PricingPhase phase = regularPhase(details);
            return phase == null ? null : phase.getFormattedPrice();
        }

        /**
         * For a first offer with phases such as trial, introductory and regular, the last
         * (regular) one is returned. Offers after the first are ignored, and the result is null
         * when there are no offers or no phases.
         */
        static ProductDetails.PricingPhase regularPhase(ProductDetails details) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            if (offers == null || offers.isEmpty()) {
                return null;
            }
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            return phases.isEmpty() ? null : phases.get(phases.size() - 1);
        }
    }
}
