// Stand-in: Google Play's in-app billing service (the one bound with action
// com.android.vending.billing.InAppBillingService.BIND, package com.android.vending). It answers as for a user
// who has paid nothing: billing supported (0); no purchases; no product details (empty DETAILS_LIST);
// a buy gives response 1 (user canceled) and no BUY_INTENT; a consume gives 8 (not owned).
// It has no paid mode; only test code may answer paid, with its own IInAppBillingService.Stub.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service
{
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_DEVELOPER_ERROR = 5;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new IInAppBillingService.Stub()
		{
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type)
			{
				return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			{
				Bundle b = new Bundle();
				if(skusBundle == null || skusBundle.getStringArrayList("ITEM_ID_LIST") == null)
				{
					b.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
					return b;
				}
				// no product is known: none has details
				b.putInt("RESPONSE_CODE", RESULT_OK);
				b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
				return b;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			{
				// the purchase is not completed
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
				return b;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			{
				// nothing owned
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", RESULT_OK);
				b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return b;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			{
				return RESULT_ITEM_NOT_OWNED;
			}
		};
	}
}
