package com.valrovel.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid:
 * the inventory holds no purchase. Only a test's own call to ownForTest may put one in.
 */
public class Inventory {
	private static final Set<String> owned = new HashSet<String>();

	/** For tests only: the next inventories hold a purchase of sku (null clears them all). */
	public static void ownForTest(String sku) {
		if (sku == null) {
			owned.clear();
		} else {
			owned.add(sku);
		}
	}

	/** The purchase of sku, or null when it was not bought. */
	public Object getPurchase(String sku) {
		return owned.contains(sku) ? sku : null;
	}
}
