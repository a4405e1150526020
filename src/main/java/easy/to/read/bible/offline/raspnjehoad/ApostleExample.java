/*
 * Runs the purchase flow for removing ads. The button stays disabled until billing reports it is
 * ready; a tap starts the purchase, and the billing callbacks update the stored flag and the
 * status text. Every visible state goes through showState, which combines the stored flag with
 * billing readiness. The processor is released when the screen is destroyed.
 */
package easy.to.read.bible.offline.raspnjehoad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.R;

/**
 * The remove-ads purchase screen. Billing is set up with the app id R.string.ozhdnOdsru and buys
 * the product R.string.mhelpThan. Only a purchase that billing reports for that product, or finds
 * already owned, sets the app pref "isPurchased", which turns the ads off (AppHelper.isAdsEnabled,
 * the reader and the verse screen read it).
 */
public class ApostleExample extends BaseActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor billing;
    private String productId;
    private Button buyButton;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apostle_example);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        buyButton = findViewById(R.id.apostleBuy);
        statusText = findViewById(R.id.apostleStatus);

        productId = getString(R.string.mhelpThan);
        // Passing this screen as the handler routes the billing callbacks below to it;
        // initialize() comes last in onCreate, after the views and the listener exist.
        billing = new BillingProcessor(this, getString(R.string.ozhdnOdsru), this);

        // The button waits for billing to be ready.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventTracker.logEvent(appContext, "Remove ads", "Click", "Buy");
                statusText.setText("");
                billing.purchase(ApostleExample.this, productId);
            }
        });

        // Runs before billing is ready, so isInitialized() is false and the button stays off,
        // while the status text already shows an earlier purchase.
        showState(prefs.getBoolean("isPurchased", false));
        billing.initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventTracker.logScreenView(this, "Remove ads");
    }

    @Override
    public void onBillingInitialized() {
        // A product bought earlier (another install, a cleared app) is found here.
        if (billing.isPurchased(productId)) {
            setPurchased();
        } else {
            // Billing is ready now, so a user who has not bought gets an enabled button here.
            showState(prefs.getBoolean("isPurchased", false));
        }
    }

    @Override
    public void onProductPurchased(String purchasedId, PurchaseInfo details) {
        // A purchase of any other product id leaves the flag unchanged.
        if (productId.equals(purchasedId)) {
            eventTracker.logEvent(appContext, "Remove ads", "Purchase", purchasedId);
            setPurchased();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        eventTracker.logEvent(appContext, "Remove ads", "Error", "Code: " + errorCode);
        // The button's state is left as it was, so the user can try again after the error shows.
        statusText.setText(R.string.apostle_error);
    }

    private void setPurchased() {
        prefs.edit().putBoolean("isPurchased", true).apply();
        showState(true);
    }

    private void showState(boolean purchased) {
        // e.g. not purchased before initialize gives false, and after initialize gives true; once
        // purchased it is always false.
        buyButton.setEnabled(!purchased && billing.isInitialized());
        statusText.setText(purchased ? R.string.apostle_done : R.string.apostle_offer);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(), so the billing connection ends with the screen.
        billing.release();
        super.onDestroy();
    }
}
