/*
 * Checks that the coffee purchase reports success only when BillingService has been switched to
 * paid for the test, and otherwise reports that nothing was charged.
 */
package com.elnevex.droid.optimizer.purchase;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elnevex.droid.optimizer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	@After
	public void unpaid() {
		// The paid flag is set through a static test hook, so it is reset after each test to keep
		// it from leaking into others.
		BillingService.setPaidForTest(false);
	}

	private String buyCoffee() {
		// A fresh activity is set up for each purchase, so each result text reflects the paid flag
		// at that moment.
		PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
		activity.findViewById(R.id.btnBuyCoffee).performClick();
		return ((TextView) activity.findViewById(R.id.tvPurchaseResult)).getText().toString();
	}

	@Test
	public void coffeeIsNotBoughtUnlessBillingSaysPaid() {
		assertEquals("Not bought. Nothing was charged.", buyCoffee());

		BillingService.setPaidForTest(true);
		assertEquals("Thank you for the coffee!", buyCoffee());
	}
}
