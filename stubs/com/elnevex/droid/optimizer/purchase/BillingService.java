// Stand-in for the store's in-app billing service (Google Play billing is not available here).
// Every purchase answers "not bought"; only a test's own call to setPaidForTest marks it paid.
package com.elnevex.droid.optimizer.purchase;

public class BillingService {

	private static boolean paid = false;

	/**
	 * Starts the purchase of the given product and returns whether it is paid.
	 */
	public static boolean purchase(String productId) {
		return paid;
	}

	/** For tests only: the answer of the next purchases. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}
}
