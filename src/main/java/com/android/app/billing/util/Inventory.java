/*
 * Filled through the package-private addPurchase by IabHelper's paged query and read through the
 * public getters.
 */
package com.android.app.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Purchases owned by the user, by SKU, as returned by IabHelper.queryInventoryAsync.
public class Inventory
{
	/**
	 * Insertion-ordered: a repeated SKU replaces the earlier purchase but keeps its first
	 * position.
	 */
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>( mPurchases.keySet() );
	}

	public Purchase getPurchase( String sku )
	{
		return mPurchases.get( sku );
	}

	void addPurchase( Purchase purchase )
	{
		mPurchases.put( purchase.getSku(), purchase );
	}
}
