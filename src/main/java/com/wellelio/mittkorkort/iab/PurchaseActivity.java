/*
 * Hosts the purchase screen and runs an in-app purchase through BillingManager. onCreate opens the
 * billing connection, purchaseClick starts the purchase flow, and onDestroy destroys the manager,
 * so billingManager is tied to this activity's lifetime. When a purchase comes back, the code
 * sends its token for processing, marks the user as platinum in preferences, then processes the
 * purchase and finishes the activity when that completes. closeClick and purchaseClick take a View
 * so they can serve as click handlers.
 */
package com.wellelio.mittkorkort.iab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.wellelio.mittkorkort.R;
import analytics.EventLogger;
import billing.BillingManager;
import billing.BillingUtils;
import prefs.AppPreferences;

import java.util.List;

public class PurchaseActivity extends AppCompatActivity {

    //MARK - PRIVATE FIELDS

    private Button buyButton;

    private ImageView checkImage1;
    private ImageView checkImage2;
    private ImageView checkImage3;

    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        billingManager = new BillingManager(this);
        // Passes null, so nothing in this activity is told when the connection is ready.
        billingManager.startConnection(null);

        buyButton = findViewById(R.id.buttonPurchase);

        checkImage1 = findViewById(R.id.imageViewPurchaseCheck1);
        checkImage2 = findViewById(R.id.imageViewPurchaseCheck2);
        checkImage3 = findViewById(R.id.imageViewPurchaseCheck3);

        // Tints all three check icons white.
        checkImage1.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
        checkImage2.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
        checkImage3.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventLogger.logEvent("showPurchaseDialog", "showPurchaseDialog");
    }

    //MARK - ON CLICK METHODS FOR THE UI ELEMENTS

    public void closeClick(View view) {
        finish();
    }

    public void purchaseClick(View view) {
        billingManager.launchPurchaseFlow(this, new BillingUtils.PurchaseListener() {
            @Override
            public void onPurchasesUpdated(List<? extends Purchase> purchaseList) {
                // Only the first purchase in the list is handled. A null or empty list is ignored.
                if (purchaseList != null && purchaseList.size() > 0) {
                    billingManager.processPurchaseToken(purchaseList.get(0).getPurchaseToken(), null);
                    // The platinum flag is written before processPurchase is called, not inside
                    // its completion callback.
                    AppPreferences.setPlatinumUser(true);
                    billingManager.processPurchase(purchaseList.get(0), new Runnable() {
                        @Override
                        public void run() {
                            // Closes the screen only after processPurchase signals completion
                            // through this Runnable.
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onError(int responseCode, String debugMessage) {
                // A user cancel shows nothing. Any other response code shows the debug message in
                // a long toast.
                if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(PurchaseActivity.this, "Error " + debugMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    //MARK - ON ACTIVITY RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the BillingManager that onCreate created and connected.
        billingManager.destroy();
    }
}
