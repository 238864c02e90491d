/*
 * Talks to the billing service through a shared mService, which is null until the connection
 * arrives and again after a disconnect or dispose. startSetup binds the service and reports
 * support. launchPurchaseFlow stores a request code and listener, then starts the buy intent; the
 * host activity must pass its onActivityResult to handleActivityResult to finish the flow.
 * queryInventoryAsync runs queryPurchases and then querySkuDetails on a new thread and posts the
 * result to the main looper. dispose unbinds the service and drops the pending purchase listener.
 */
package net.zennetro.picosweet.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import net.zennetro.picosweet.util.Log;

// In-app billing (API 3, type "inapp") through Google Play's billing service.
// Listeners are called on the UI thread; inventory queries run on a worker thread.
// Purchase signatures are not verified (the public key is kept, unused).
public class IabHelper
{
	static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final int SKU_DETAILS_BATCH = 20;	// the service takes at most 20 SKUs per call

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * Bound to the main looper, so results posted from the inventory worker thread run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Methods copy this into a local before use, so a later reset to null cannot land in the
	 * middle of a call.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Set by dispose; a late service connection and a posted inventory result both check it and
	 * then skip their listener.
	 */
	private boolean mDisposed = false;
	/**
	 * Together with mPurchaseListener this marks the one purchase flow in progress; a new launch
	 * overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// Uses the application context so that the helper and its binding do not keep the caller's
		// activity alive.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	// Binds the billing service and asks whether in-app billing is supported.
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Kept in a field so that dispose can unbind it.
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A connection that arrives after dispose is ignored, and the setup listener is
				// not called.
				if(mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				// asInterface returns null for a null binder, which is how onNullBinding reaches
				// this branch.
				if(mService == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
					return;
				}
				int response;
				try
				{
					// Checks API 3 and the inapp type only; the listener receives any non-zero
					// code as a failure.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch(RemoteException e)
				{
					// A remote failure is reported as ERROR (6), so the exception does not escape
					// the callback.
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				logDebug("isBillingSupported: " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported."));
			}

			@Override
			public void onNullBinding(ComponentName name)
			{
				// Reuses the null-binder path, so the listener receives BILLING_UNAVAILABLE (3).
				onServiceConnected(name, null);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Only the reference is dropped and the binding stays; if the system reconnects,
				// onServiceConnected runs again and calls the setup listener a second time.
				mService = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false, the listener hears about it synchronously, before
		// startSetup returns.
		if(!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		mDisposed = true;
		// The guard stops a second dispose, or a dispose without startSetup, from calling
		// unbindService on a connection that is not registered, which would throw.
		if(mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	// Asks the service for a buy intent and starts it; the answer arrives in handleActivityResult.
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// Local copy, so the checks and the call below use the same reference.
		IInAppBillingService service = mService;
		if(service == null)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not set up."), null);
			return;
		}
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			PendingIntent pendingIntent = (buyIntentBundle == null) ? null : (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			// The service can answer OK yet omit the intent.
			if(response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null)
			{
				// An OK response with no intent becomes ERROR, so the listener never sees success
				// without a purchase flow.
				if(response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_ERROR;
				logDebug("getBuyIntent failed: " + response);
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			// Stored only once the intent is ready; handleActivityResult needs both values to
			// recognise the returning result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The answer comes back through the activity's onActivityResult, which must call
			// handleActivityResult with the same requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch(RemoteException | IntentSender.SendIntentException e)
		{
			Log.w(TAG, e.toString());
			// If starting the intent failed, this clears the flow just registered so that
			// handleActivityResult will not claim a result for it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send purchase intent."), null);
		}
	}

	// Returns false unless requestCode is the one of the purchase flow in progress.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false tells the caller that the result belongs to some other request.
		if(mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each result is handled once and a purchase started
		// from the listener is not wiped out afterwards.
		mPurchaseListener = null;

		// Null data counts as ERROR. Example: the user backs out with RESULT_CANCELED and extras
		// that hold no code; getResponseCode gives OK for the absent code, and the next step turns
		// it into USER_CANCELED (1).
		int response = (data == null) ? BILLING_RESPONSE_RESULT_ERROR : getResponseCode(data.getExtras());
		if(resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		if(response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
			return true;
		}
		// data is non-null here, because null data already made the response ERROR.
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase = null;
		try
		{
			if(purchaseData != null) purchase = new Purchase(purchaseData, dataSignature);
		}
		catch(JSONException e)
		{
			Log.w(TAG, e.toString());
		}
		// A missing or unparsable purchase JSON leaves purchase null, which is reported as ERROR
		// with no purchase.
		if(purchase == null)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		return true;
	}

	// Owned purchases, plus details of them and of moreSkus (may be null) when querySkuDetails.
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// The service is read on the calling thread; if it is null, the worker reports
		// BILLING_UNAVAILABLE (3) without calling the service.
		final IInAppBillingService service = mService;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Inventory inv = new Inventory();
				int response;
				if(service == null)
				{
					response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				}
				else
				{
					try
					{
						// Details are asked for only after the purchase query succeeds, because
						// the owned SKUs are part of the details request.
						response = queryPurchases(service, inv);
						if(response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
						{
							response = querySkuDetails(service, inv, moreSkus);
						}
					}
					catch(RemoteException | JSONException e)
					{
						Log.w(TAG, e.toString());
						response = BILLING_RESPONSE_RESULT_ERROR;
					}
				}
				final IabResult result = new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				// inv is filled before the post, so after a failure in a later page or batch the
				// listener still gets the entries added so far.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(!mDisposed) listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}, TAG).start();
	}

	int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException
	{
		// A null token asks for the first page; each reply's token asks for the next, until the
		// token is empty or absent.
		String continueToken = null;
		do
		{
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if(response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// All three lists must be present, or the whole query becomes ERROR, with earlier
			// pages already added to inv.
			if(items == null || data == null || signatures == null) return BILLING_RESPONSE_RESULT_ERROR;
			for(int i = 0; i < data.size(); i++)
			{
				// A signature list shorter than the data list gives null signatures; Inventory
				// keys by SKU, so a repeated SKU keeps only the last purchase.
				inv.addPurchase(new Purchase(data.get(i), i < signatures.size() ? signatures.get(i) : null));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			logDebug("getPurchases: " + data.size() + " owned");
		}
		while(!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Owned SKUs come first, then the moreSkus entries not yet listed, so each SKU is
		// requested once.
		ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus());
		if(moreSkus != null)
		{
			for(String sku : moreSkus)
			{
				if(!skus.contains(sku)) skus.add(sku);
			}
		}
		// Example: 45 SKUs give the sub-lists [0,20), [20,40) and [40,45). With no SKUs there is
		// no call, and the result is OK.
		for(int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH)
		{
			Bundle query = new Bundle();
			// The subList view is copied because putStringArrayList needs an ArrayList.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(start + SKU_DETAILS_BATCH, skus.size()))));
			Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			int response = getResponseCode(details);
			// A failing batch stops the loop; details from earlier batches stay in inv.
			if(response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			if(list == null) return BILLING_RESPONSE_RESULT_ERROR;
			for(String json : list)
			{
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	// RESPONSE_CODE of a bundle from the service (absent means OK; an Integer or a Long).
	static int getResponseCode(Bundle b)
	{
		// Example: a Long 7 gives ITEM_ALREADY_OWNED through intValue, while a String value gives
		// ERROR.
		if(b == null) return BILLING_RESPONSE_RESULT_ERROR;
		Object o = b.get("RESPONSE_CODE");
		if(o == null) return BILLING_RESPONSE_RESULT_OK;
		if(o instanceof Number) return ((Number) o).intValue();
		return BILLING_RESPONSE_RESULT_ERROR;
	}

	void logDebug(String msg)
	{
		if(mDebugLog) Log.d(TAG, msg);
	}
}
