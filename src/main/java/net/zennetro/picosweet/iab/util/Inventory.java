/*
 * Holds what one inventory query found, in two maps keyed by SKU that the billing helper's worker
 * thread fills before its listener sees them; lookups of unknown SKUs return null or false.
 */
package net.zennetro.picosweet.iab.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// What a query found: owned purchases and product details, each by SKU.
public class Inventory
{
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	public boolean hasDetails(String sku)
	{
		return mSkuMap.containsKey(sku);
	}

	// SKUs with details
	public List<String> getAllSkus()
	{
		// Returns a copy, so changing the list leaves the inventory unchanged; getAllOwnedSkus
		// copies the same way.
		return new ArrayList<String>(mSkuMap.keySet());
	}

	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public void addPurchase(Purchase p)
	{
		// A second purchase with the same SKU replaces the first.
		mPurchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails d)
	{
		mSkuMap.put(d.getSku(), d);
	}
}
