package net.zennetro.picosweet.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

// Product details of one SKU, read from the JSON the billing service gives; getJson returns that JSON as given.
public class SkuDetails
{
	private String mSku;
	private String mTitle;
	private String mPrice;
	private String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mJson = jsonSkuDetails;
	}

	String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getJson()
	{
		return mJson;
	}
}
