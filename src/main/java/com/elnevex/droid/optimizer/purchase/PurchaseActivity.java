/*
 * Shows the purchase screen and, when the coffee button is clicked, asks BillingService.purchase
 * for the coffee product. The boolean it returns picks the thanks text or the not-bought text, and
 * the result view is then made visible.
 */
package com.elnevex.droid.optimizer.purchase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;

/**
 * Offers the coffee, a donation purchase, and shows the billing answer: not bought, or thanks.
 */
public class PurchaseActivity extends AppCompatActivity {

	/**
	 * Product ID handed to BillingService.purchase.
	 */
	public static final String PRODUCT_COFFEE = "coffee";

	private TextView tvPurchaseResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		tvPurchaseResult = (TextView) findViewById(R.id.tvPurchaseResult);
		Button btnBuyCoffee = (Button) findViewById(R.id.btnBuyCoffee);
		btnBuyCoffee.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyCoffee();
			}
		});
	}

	private void buyCoffee() {
		// Runs from the click listener, so the text is set as soon as purchase returns; the result
		// view is made visible in both cases.
		if (BillingService.purchase(PRODUCT_COFFEE))
			tvPurchaseResult.setText(R.string.purchase_thanks);
		else
			tvPurchaseResult.setText(R.string.purchase_not_bought);
		tvPurchaseResult.setVisibility(View.VISIBLE);
	}
}
