/*
 * Wraps IabHelper for in-app purchases and mirrors what it learns into SharedPreferences. The
 * constructor runs init, which starts asynchronous setup; on success it queries the inventory for
 * the given SKUs, and mGotInventoryListener stores the result in mInventory and writes SKU JSON to
 * "StickerSkuDetails" and owned flags to "StickerUnlockInfo". buyItem and restoreItem act only
 * after setup has succeeded; their outcomes arrive in mPurchaseFinishedListener or
 * mGotInventoryListener, which clear the wait screen, refresh the UI through the Runnables given
 * to setCallbacks and show alerts. hasPurchase and getSkuDetails read the live inventory first and
 * fall back to the saved preferences.
 */
package net.zennetro.picosweet.deco;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.iab.util.IabHelper;
import net.zennetro.picosweet.iab.util.IabResult;
import net.zennetro.picosweet.iab.util.Inventory;
import net.zennetro.picosweet.iab.util.Purchase;
import net.zennetro.picosweet.iab.util.SkuDetails;
import net.zennetro.picosweet.util.Log;

public class BillingHelper
{
	static final String TAG = "BillingHelper";

	/**
	 * Request code handed to launchPurchaseFlow; the purchase result comes back through
	 * DecoActivity.onActivityResult and then handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	private DecoActivity mActivity;
	private IabHelper mIabHelper;
	private Inventory mInventory;
	private String mB64PublicKey;
	private boolean mEnabled = false;
	/**
	 * Set to true only in the setup callback after a successful result; buyItem and restoreItem do
	 * nothing until then.
	 */
	private boolean mSetuped = false;
	private Runnable mRunUpdateUi = null;
	private Runnable mRunWaitScreenOn = null;
	private Runnable mRunWaitScreenOff = null;
	private boolean mSandbox = false;
	final static String PAYLOAD_SALT = "app.example";
	private List<String> mSkuIds = null;
	/**
	 * SKU of the latest buyItem or restoreItem call; the inventory listener checks it to decide
	 * whether to show the restore-completed alert.
	 */
	private String mSkuId = "";
	/**
	 * True only while a restoreItem query is pending, so inventory queries from setup and from an
	 * already-owned purchase never show the restore alert.
	 */
	private boolean mDialogRestoreEnabled = false;

	public BillingHelper(DecoActivity i_activity, String i_b64pubkey, boolean i_enabled, List<String> i_sku_ids)
	{
		mActivity = i_activity;
		mB64PublicKey = i_b64pubkey;
		mEnabled = i_enabled;
		mSkuIds = i_sku_ids;

		// A null SKU list throws here before init runs; DecoActivity catches that and is left
		// without a helper.
		Log.i(TAG, i_sku_ids.toString());

		mSetuped = false;
		init();
	}

	public void init()
	{
		// With billing disabled or setup already completed this is a no-op, so repeat calls don't
		// create a second IabHelper.
		if(mEnabled && !mSetuped)
		{
			mIabHelper = new IabHelper(mActivity, mB64PublicKey);
			mIabHelper.enableDebugLogging(true);

			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				@Override
				public void onIabSetupFinished(IabResult result)
				{
					Log.v(TAG, "onIabSetupFinished");

					int res = result.getResponse();
					Log.v(TAG, "result.getResponse=" + res);
					// A failure leaves mSetuped false, and a helper already nulled by dispose
					// before this asynchronous callback arrives is skipped, so only a live,
					// successful setup goes on to query the inventory.
					if(!result.isSuccess())
					{
						Log.v(TAG, "Problem setting up in-app billing: " + result);
					}
					else if(mIabHelper == null)
					{
						Log.v(TAG, "mIabHelper == null");

					}
					else
					{
						mSetuped = true;

						Log.v(TAG, "Setup successful. Querying inventory.");

						mDialogRestoreEnabled = false;
						// Asks for details of every SKU in mSkuIds along with owned purchases; the
						// answer arrives in mGotInventoryListener.
						mIabHelper.queryInventoryAsync(true, mSkuIds, mGotInventoryListener);
					}
				}
			});
		}
	}

	boolean verifyDeveloperPayload(Purchase p)
	{
		boolean result = true;
		return result;
	}

	public void dispose()
	{
		if(mIabHelper != null)
		{
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}

	/**
	 * Returns false while billing is disabled or after dispose, so DecoActivity hands the result
	 * to its superclass instead.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		return (mEnabled && mIabHelper != null) ?
				mIabHelper.handleActivityResult(requestCode, resultCode, data) : false;
	}

	// Sets the callbacks for the "please wait" screen and UI updates.
	public void setCallbacks(
			Runnable i_runWaitScreenOn,
			Runnable i_runWaitScreenOff,
			Runnable i_runUpdateUi
			)
	{
		// Any of these may be null; setWaitScreen and updateUi then skip the call.
		mRunWaitScreenOn = i_runWaitScreenOn;
		mRunWaitScreenOff = i_runWaitScreenOff;
		mRunUpdateUi = i_runUpdateUi;
	}

	public String generatePayload(String i_sku_id)
	{
		return "";
	}

	public void buyItem(String i_sku_id)
	{
		// Calls made before setup has succeeded, or after dispose, return silently and show no
		// wait screen.
		if(!mEnabled || !mSetuped) return;
		if(mIabHelper == null) return;

		mSkuId = i_sku_id;
		// Turned off again by mPurchaseFinishedListener or, on the sandbox path, by either dialog
		// button.
		setWaitScreen(true);
		Log.v(TAG, "Launching purchase flow.");

		String payload = generatePayload(i_sku_id);

		if(mSandbox == false)
		{
			mIabHelper.launchPurchaseFlow(mActivity, i_sku_id, RC_REQUEST, mPurchaseFinishedListener, payload);
		}
		else
		{
			{
				// The sandbox path shows a non-cancelable confirmation instead of a real purchase;
				// OK only refreshes the UI and saves nothing.
				AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
				bld.setMessage("Buy(sandbox)");
				bld.setCancelable(false);

				bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setWaitScreen(false);
					}
				});

				bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setWaitScreen(false);
						updateUi();
					}
				});

				bld.create().show();
			}
		}
	}

	// Callback when purchase finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.v(TAG, "onIabPurchaseFinished: " + result + ", purchase: " + purchase);

			// Cleared before any check so every outcome, including the early return after dispose,
			// removes the wait screen.
			setWaitScreen(false);

			// st only records which branch ran, for the log line: 1 success, 2 already owned, 3
			// anything else.
			int st = -1;
			if(mIabHelper == null)
			{
				Log.v(TAG, "mIabHelper　== null");
				return;
			}

			switch(result.getResponse())
			{
				case IabHelper.BILLING_RESPONSE_RESULT_OK:
					st = 1;
					if(verifyDeveloperPayload(purchase))
					{
						// Adds the new purchase to the cached inventory, then localSavePurchases
						// rewrites the owned flag for every owned SKU, this one included.
						mInventory.addPurchase(purchase);
						localSavePurchases();
					}
					else
					{
						complain("Error purchasing. Authenticity verification failed.");
					}
					updateUi();

					break;
				case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
					st = 2;
					// The re-query brings mInventory in line with the already-owned item; the
					// restore alert stays off so alertItemAlreadyOwned is the only dialog shown.
					mDialogRestoreEnabled = false;
					// A throwing query is only logged, so the UI update and the alert below still
					// run.
					try
					{
						mIabHelper.queryInventoryAsync(true, mSkuIds, mGotInventoryListener);
					}
					catch(Exception e)
					{
						Log.w(TAG, e.toString());
					}
					updateUi();
					alertItemAlreadyOwned();
					break;
				default:
					st = 3;
					alertCanceledOrFailed();
					break;
			}

			Log.v(TAG, "st=" + st);
		}
	};

	public void restoreItem(String i_sku_id)
	{
		if(!mEnabled || !mSetuped) return;
		if(mIabHelper == null) return;

		mSkuId = i_sku_id;
		setWaitScreen(true);
		// インベントリ(所有品)の検索
		if(mSandbox == false)
		{
			// Lets the inventory listener show the restore-completed alert if mSkuId turns out to
			// be owned.
			mDialogRestoreEnabled = true;
			try
			{
				// Unlike setup, no SKU list is passed here; the result still goes to
				// mGotInventoryListener.
				mIabHelper.queryInventoryAsync(true, null, mGotInventoryListener);
			}
			catch(Exception e)
			{
				Log.w(TAG, e.toString());
			}
		}
		else
		{
			{
				AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
				bld.setMessage("Restore(sandbox)");
				bld.setCancelable(false);

				bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setWaitScreen(false);
					}
				});

				bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setWaitScreen(false);
						updateUi();
					}
				});

				bld.create().show();
			}
		}
	}

	/**
	 * Example: if the live inventory lacks "a" but "StickerUnlockInfo" holds a=true from an
	 * earlier session, the fallback still returns true; with no inventory loaded the answer comes
	 * straight from the preferences.
	 */
	public boolean hasPurchase(String i_sku_id)
	{
		boolean f = false;
		if(mInventory != null)
		{
			f = mInventory.hasPurchase(i_sku_id);
		}
		if(f == false)
		{
			f = localHasPurchase(i_sku_id);
		}
		return f;
	}

	/**
	 * Returns null only when neither the live inventory nor the saved JSON yields details for the
	 * SKU.
	 */
	public SkuDetails getSkuDetails(String i_sku_id)
	{
		SkuDetails sku_details = null;
		if(mInventory != null && mInventory.hasDetails(i_sku_id))
		{
			sku_details = mInventory.getSkuDetails(i_sku_id);
		}
		if(sku_details == null)
		{
			sku_details = localGetSkuDetails(i_sku_id);
		}
		return sku_details;
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult i_result, Inventory i_inventory)
		{
			Log.v(TAG, "onQueryInventoryFinished");

			// Cleared first, so queries started by setup, restore or an already-owned purchase all
			// end the wait screen.
			setWaitScreen(false);

			if(mIabHelper == null)
			{
				Log.v(TAG, "mIabHelper == null");
				return;
			}
			// A failed query keeps the previous mInventory and skips saving, the UI refresh and
			// alerts.
			if(i_result.isFailure())
			{
				Log.v(TAG, "i_result.isFailure()");
			}
			else
			{
				Log.v(TAG, "Query inventory was successful.");

				mInventory = i_inventory;

				dumpSkuDetails();
				dumpPurchases();

				// Persisted so later hasPurchase and getSkuDetails calls can answer from the
				// preferences when no inventory is loaded.
				localSaveSkuDetails();
				localSavePurchases();

				updateUi();

				// A restore whose SKU is not owned ends with no dialog at all.
				if(mDialogRestoreEnabled && mInventory.hasPurchase(mSkuId))
				{
					alertRestoreCompleted();
				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// Called when consumption is complete
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.v(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// After dispose, the UI update and wait-screen reset below are skipped.
			if(mIabHelper == null) return;
			if(result.isSuccess())
			{
				Log.v(TAG, "Consumption successful. Provisioning.");
			}
			else
			{
				complain("Error while consuming: " + result);
			}
			updateUi();
			setWaitScreen(false);
			Log.v(TAG, "End consumption flow.");
		}
	};

	public void updateUi()
	{
		if(mRunUpdateUi != null)
		{
			Log.v(TAG, "updateUi");
			mRunUpdateUi.run();
		}
	}

	/**
	 * Runs the on or off Runnable from setCallbacks; when that one is missing the call only logs.
	 */
	void setWaitScreen(boolean i_set)
	{
		Log.v(TAG, "setWaitScreen:" + i_set);
		if(i_set)
		{
			if(mRunWaitScreenOn != null)
			{
				mRunWaitScreenOn.run();
			}
		}
		else
		{
			if(mRunWaitScreenOff != null)
			{
				mRunWaitScreenOff.run();
			}
		}
	}

	// Generic alert
	void alert(String message)
	{
		// The neutral OK button has no listener, so it only closes the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setIcon(R.drawable.ic_launcher);
		bld.setTitle("Information");
		bld.setMessage(message);
		bld.setNeutralButton(android.R.string.ok, null);
		Log.v(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	void alertRestoreCompleted()
	{
		alert(mActivity.getString(R.string.BILLINGHELPER_RESTORE_COMPLETED));
	}

	void alertItemAlreadyOwned()
	{
		alert(mActivity.getString(R.string.BILLINGHELPER_ITEM_ALREADY_OWNED));
	}

	void alertCanceledOrFailed()
	{
		alert(mActivity.getString(R.string.BILLINGHELPER_CANCELED_OR_FAILED));
	}

	void complain(String message)
	{
		Log.e(TAG, "**** PurchaseHelper Error: " + message);
		alert("Error: " + message);
	}

	void dumpSkuDetails()
	{
		if(mInventory != null)
		{
			List<String> sku_ids = mInventory.getAllSkus();
			for(String sku_id : sku_ids)
			{
				SkuDetails sku_details = mInventory.getSkuDetails(sku_id);
				if(sku_details != null)
				{
					Log.v(TAG, String.format("dumpSkuDetails:sku_id=%s, title=%s, price=%s",
							sku_id, sku_details.getTitle(), sku_details.getPrice()));
				}
			}
		}
	}

	void dumpPurchases()
	{
		if(mInventory != null)
		{
			List<String> sku_ids = mInventory.getAllOwnedSkus();
			for(String sku_id : sku_ids)
			{
				Purchase purchase = mInventory.getPurchase(sku_id);
				if(purchase != null)
				{
					Log.v(TAG, String.format("dumpPurchases:sku_id=%s, time=%s, order_id=%s, payload=%s",
							sku_id, purchase.getPurchaseTime(),
							purchase.getOrderId(), purchase.getDeveloperPayload()));
				}
			}
		}
	}

	void localSaveSkuDetails()
	{
		if(mInventory != null)
		{
			Context context = mActivity;
			SharedPreferences sp = context.getSharedPreferences("StickerSkuDetails", Context.MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			{
				// Each SKU's raw JSON is stored under its id, overwriting older values; SKUs
				// absent from this inventory keep whatever was saved before.
				List<String> sku_ids = mInventory.getAllSkus();
				for(String sku_id : sku_ids)
				{
					SkuDetails sku_details = mInventory.getSkuDetails(sku_id);
					if(sku_details != null)
					{
						String key = sku_id;
						String value = sku_details.getJson();
						spe.putString(key, value);
						// commit writes synchronously, once per SKU inside the loop.
						spe.commit();

						Log.v(TAG, String.format("sku_id=%s, title=%s, price=%s",
								sku_id, sku_details.getTitle(), sku_details.getPrice()));
					}
				}
			}
		}
	}

	/**
	 * An empty default marks a missing entry; JSON that fails to parse is printed and yields null.
	 */
	SkuDetails localGetSkuDetails(String i_sku_id)
	{
		SkuDetails sku_details = null;

		Context context = mActivity;
		SharedPreferences sp = context.getSharedPreferences("StickerSkuDetails", Context.MODE_PRIVATE);
		String key = i_sku_id;
		String json = sp.getString(key, "");
		if(json.isEmpty() == false)
		{
			try
			{
				sku_details = new SkuDetails(json);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return sku_details;
	}

	void localSavePurchases()
	{
		if(mInventory != null)
		{
			Context context = mActivity;
			SharedPreferences sp = context.getSharedPreferences("StickerUnlockInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			{
				List<String> sku_ids = mInventory.getAllOwnedSkus();
				for(String sku_id : sku_ids)
				{
					Purchase purchase = mInventory.getPurchase(sku_id);
					if(purchase != null)
					{
						String key = sku_id;
						boolean value = true;
						// Flags are only ever written as true here, so a SKU once saved stays
						// owned for localHasPurchase.
						spe.putBoolean(key, value);
						spe.commit();

						Log.v(TAG, String.format("localSavePurchases:sku_id=%s, time=%s, order_id=%s, payload=%s",
								sku_id, purchase.getPurchaseTime(),
								purchase.getOrderId(), purchase.getDeveloperPayload()));
					}
				}
			}
		}
	}

	void localSavePurchase()
	{
		// Does nothing until buyItem or restoreItem has set mSkuId.
		if(!mSkuId.isEmpty())
		{
			Context context = mActivity;
			SharedPreferences sp = context.getSharedPreferences("StickerUnlockInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			{
				String key = mSkuId;
				boolean value = true;
				spe.putBoolean(key, value);
				spe.commit();

				Log.v(TAG, String.format("localSavePurchase:sku_id=%s", mSkuId));
			}
		}
	}

	boolean localHasPurchase(String i_sku_id)
	{
		Context context = mActivity;
		SharedPreferences sp = context.getSharedPreferences("StickerUnlockInfo", Context.MODE_PRIVATE);
		String key = i_sku_id;
		// Unknown SKUs read as not purchased.
		boolean f = sp.getBoolean(key, false);
		return f;
	}

}
