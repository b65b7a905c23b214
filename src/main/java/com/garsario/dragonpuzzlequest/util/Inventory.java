package com.garsario.dragonpuzzlequest.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app items the user owns, by sku, as the billing service reported them.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}
