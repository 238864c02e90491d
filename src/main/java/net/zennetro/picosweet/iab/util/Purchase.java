/*
 * Parses a few fields from one purchase record in the billing service's JSON and keeps the raw
 * JSON and the signature alongside them.
 */
package net.zennetro.picosweet.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

// One owned item, read from the purchase JSON the billing service gives. The signature is kept, not checked.
public class Purchase
{
	private String mOrderId;
	private String mSku;
	private long mPurchaseTime;
	private String mDeveloperPayload;
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		// Only malformed JSON throws; missing keys give empty strings or 0 through the opt
		// getters, so a record without productId gets an empty SKU.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	/**
	 * Package-private; Inventory uses it as its map key.
	 */
	String getSku()
	{
		return mSku;
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public long getPurchaseTime()
	{
		return mPurchaseTime;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	@Override
	public String toString()
	{
		return "PurchaseInfo:" + mOriginalJson;
	}
}
