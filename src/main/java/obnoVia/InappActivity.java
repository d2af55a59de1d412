/*
 * Purchase screen for two in-app products, keyed "adv_remove_plus_00" and "adv_remove_plus_01" in
 * FullscreenActivity.skuDetails. Both onCreate and onResume call setupButtons, so the button
 * labels and enabled state follow fullVersion and fullPlusVersion each time the screen returns to
 * the foreground, for example after the billing flow closes. Each buy button starts its product's
 * flow through the shared FullscreenActivity.billingClient.
 */
package obnoVia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.billingclient.api.BillingFlowParams;
import com.vladimir.obnoVia.R;

public class InappActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    Button buyButton;
    Button buyButton01;



    /**
     * Both buy buttons start disabled, and only the branches that offer a price enable them.
     * fullPlusVersion marks both as done. fullVersion marks the first as done and offers the
     * second at its price. Otherwise both show prices when skuDetails has entries, or an error
     * text when it has none.
     */
    private void setupButtons() {

        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);
        buyButton = findViewById(R.id.buyButton);
        buyButton.setOnClickListener(this);
        buyButton.setEnabled(false);

        buyButton01 = findViewById(R.id.buyButton_01);
        buyButton01.setOnClickListener(this);
        buyButton01.setEnabled(false);

        if(FullscreenActivity.fullPlusVersion) {
            buyButton01.setText(getResources().getText(R.string.purchase_done));
            buyButton.setText(getResources().getText(R.string.purchase_done));
        }else {
            if (FullscreenActivity.fullVersion) {
                buyButton.setText(getResources().getText(R.string.purchase_done));
                buyButton01.setText(FullscreenActivity.skuDetails.get("adv_remove_plus_01").getPrice());
                buyButton01.setEnabled(true);
            } else {
                // A null or empty skuDetails map leaves both buttons disabled and showing the
                // purchase error text.
                if (FullscreenActivity.skuDetails != null && FullscreenActivity.skuDetails.size() > 0) {
                    buyButton.setText(FullscreenActivity.skuDetails.get("adv_remove_plus_00").getPrice());
                    buyButton.setEnabled(true);
                    buyButton01.setText(FullscreenActivity.skuDetails.get("adv_remove_plus_01").getPrice());
                    buyButton01.setEnabled(true);
                } else {
                    buyButton.setText(getResources().getText(R.string.purchase_error));
                    buyButton.setEnabled(false);
                    buyButton01.setText(getResources().getText(R.string.purchase_error));
                    buyButton01.setEnabled(false);
                }
            }
        }
    }

    /**
     * Does nothing while skuDetails is empty. The flow's result is not handled here; the labels
     * refresh when onResume calls setupButtons as this screen returns.
     */
    private void launchPurchase(String purchaseType){
        if(FullscreenActivity.skuDetails.size() > 0) {
            BillingFlowParams mFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(FullscreenActivity.skuDetails.get(purchaseType))
                    .build();
            FullscreenActivity.billingClient.launchBillingFlow(InappActivity.this, mFlowParams);
        }
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.buyButton:
                launchPurchase("adv_remove_plus_00");
                InappActivity.this.onRestart();
                break;
            case R.id.buyButton_01:
                launchPurchase("adv_remove_plus_01");
                InappActivity.this.onRestart();
                break;
            case R.id.imageButtonBack:
                InappActivity.this.finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp);
        setupButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the purchase flags, so a purchase completed while this screen was covered shows
        // as done.
        setupButtons();
    }
}
