package net.zennetro.picosweet.iab.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/**
 * Test-only billing service answering paid (test code only; the stand-in in stubs/ answers unpaid):
 * every asked SKU has details; the SKUs given, and the ones bought, are owned; buying an owned SKU
 * answers "already owned" (7), buying another gives a buy intent, and completePurchase() gives what
 * the Play screen would hand back once the user has paid.
 */
public class PaidBillingService extends IInAppBillingService.Stub
{
	public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

	private final ArrayList<String> mOwned = new ArrayList<String>();
	private String mPending = null;

	public PaidBillingService(String... owned)
	{
		mOwned.addAll(Arrays.asList(owned));
	}

	public static String details(String sku)
	{
		return "{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"JPY 120\",\"title\":\"Title " + sku + "\",\"description\":\"d\"}";
	}

	public static String purchase(String sku)
	{
		return "{\"orderId\":\"GPA.1234\",\"packageName\":\"x\",\"productId\":\"" + sku + "\","
				+ "\"purchaseTime\":1500000000000,\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"t\"}";
	}

	// The result the Play purchase screen returns for the SKU of the last buy intent; it is owned from now on.
	public synchronized Intent completePurchase()
	{
		mOwned.add(mPending);
		Intent data = new Intent();
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", purchase(mPending));
		data.putExtra("INAPP_DATA_SIGNATURE", "sig");
		mPending = null;
		return data;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> list = new ArrayList<String>();
		for(String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			list.add(details(sku));
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", list);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle b = new Bundle();
		if(mOwned.contains(sku))
		{
			b.putInt("RESPONSE_CODE", IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			return b;
		}
		mPending = sku;
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent(BUY_ACTION).setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> sigs = new ArrayList<String>();
		for(String sku : mOwned)
		{
			data.add(purchase(sku));
			sigs.add("sig");
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned));
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return 0;
	}
}
