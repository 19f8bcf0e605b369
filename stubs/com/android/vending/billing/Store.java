// Stand-in for the app store's in-app billing service, which is not rebuilt here: it answers every purchase
// unpaid. Only a test's own call to setPaidForTest may make a product paid.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class Store {
	private static final Set<String> paid = new HashSet<String>();

	private Store() {
	}

	/** For tests only: the store answers this product paid from now on. */
	public static synchronized void setPaidForTest(String productId) {
		paid.add(productId);
	}

	/** Asks the store to buy the product; true when it was paid. */
	public static synchronized boolean buy(String productId) {
		return paid.contains(productId);
	}
}
