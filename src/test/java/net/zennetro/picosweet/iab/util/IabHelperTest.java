/*
 * Robolectric tests of IabHelper against the binder registered for the Play billing bind intent:
 * BillingServiceStandIn, no service, or PaidBillingService. The helpers wrap each asynchronous
 * call in an AtomicReference. setup and buy expect their answer after one idle of the main looper,
 * while query's answer comes from a worker and is awaited by waitFor, which alternates idling and
 * sleeping. startSetup runs before any query or purchase on a helper.
 */
package net.zennetro.picosweet.iab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
	/**
	 * Action that IabHelper binds with; the registered intent adds package com.android.vending so
	 * it equals the helper's explicit bind intent.
	 */
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	// Registers the binder answering the Play billing intent, as the host does.
	static void registerService(IBinder binder)
	{
		Intent intent = new Intent(BIND).setPackage("com.android.vending");
		// After this call, a bindService with an equal intent hands this binder to the helper's
		// connection.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), binder);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the main looper until the worker's answer has been delivered.
	static void waitFor(AtomicReference<?> ref) throws InterruptedException
	{
		// Up to 500 rounds of 10 ms, about 5 s, before failing with "no answer"; each idle
		// delivers results the worker has posted to the main looper.
		for(int i = 0; i < 500 && ref.get() == null; i++)
		{
			idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer", ref.get());
	}

	static IabResult setup(IabHelper helper)
	{
		final AtomicReference<IabResult> res = new AtomicReference<IabResult>();
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				res.set(result);
			}
		});
		// One idle is enough for the connection callback and the setup answer; a null return means
		// no answer arrived, which the callers check.
		idle();
		return res.get();
	}

	static Object[] query(IabHelper helper, boolean details, String... more) throws InterruptedException
	{
		final AtomicReference<Object[]> res = new AtomicReference<Object[]>();
		// With no extra SKUs, null is passed instead of an empty list, so that path is covered
		// too.
		helper.queryInventoryAsync(details, more.length == 0 ? null : Arrays.asList(more), new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv)
			{
				// The listener has to run on the main looper, even though the query itself ran
				// elsewhere.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				res.set(new Object[] {result, inv});
			}
		});
		waitFor(res);
		return res.get();
	}

	static Object[] buy(IabHelper helper, Activity act, String sku)
	{
		final AtomicReference<Object[]> res = new AtomicReference<Object[]>();
		// 10001 is the request code; handleActivityResult is later called with the same code. The
		// developer payload is empty.
		helper.launchPurchaseFlow(act, sku, 10001, new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info)
			{
				res.set(new Object[] {result, info});
			}
		}, "");
		idle();
		assertNotNull("no purchase answer", res.get());
		return res.get();
	}

	@Test
	public void unpaidStandIn_ownsNothing_purchaseFails() throws Exception
	{
		registerService(Robolectric.setupService(BillingServiceStandIn.class).onBind(new Intent(BIND)));
		IabHelper helper = new IabHelper(app(), "key");
		helper.enableDebugLogging(true);

		IabResult setup = setup(helper);
		assertTrue(String.valueOf(setup), setup != null && setup.isSuccess());

		Object[] q = query(helper, true, "sku.a", "sku.b");
		assertTrue(((IabResult) q[0]).isSuccess());
		Inventory inv = (Inventory) q[1];
		assertFalse(inv.hasPurchase("sku.a"));
		assertFalse(inv.hasDetails("sku.a"));
		assertTrue(inv.getAllOwnedSkus().isEmpty());
		assertTrue(inv.getAllSkus().isEmpty());

		// the purchase is not completed: the listener hears it, nothing is thrown
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		Object[] b = buy(helper, act, "sku.a");
		// 1 is the Play billing code for a canceled purchase, which is how the unfinished purchase
		// reaches the listener.
		assertEquals(1, ((IabResult) b[0]).getResponse());
		assertTrue(((IabResult) b[0]).isFailure());
		assertNull(b[1]);

		// no flow in progress, and foreign codes are never taken
		assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
		assertFalse(helper.handleActivityResult(112, Activity.RESULT_OK, null));
		assertFalse(helper.handleActivityResult(3, Activity.RESULT_CANCELED, null));
		helper.dispose();
	}

	@Test
	public void noService_setupFailsWith3() throws Exception
	{
		// nothing registered: the host hands a null binder
		IabResult r = setup(new IabHelper(app(), "key"));
		assertNotNull(r);
		assertEquals(3, r.getResponse());
		assertTrue(r.isFailure());

		// the bind itself refused
		shadowOf(app()).declareActionUnbindable(BIND);
		IabHelper helper = new IabHelper(app(), "key");
		r = setup(helper);
		assertEquals(3, r.getResponse());
		// A query after a failed setup reports its failure through the listener.
		Object[] q = query(helper, true, "sku.a");
		assertTrue(((IabResult) q[0]).isFailure());
		helper.dispose();
	}

	@Test
	public void paidTestService_isParsed() throws Exception
	{
		// The service starts out owning sku.a; the query also asks for details of sku.b.
		registerService(new PaidBillingService("sku.a"));
		IabHelper helper = new IabHelper(app(), "key");
		assertTrue(setup(helper).isSuccess());

		Object[] q = query(helper, true, "sku.b");
		assertTrue(((IabResult) q[0]).isSuccess());
		Inventory inv = (Inventory) q[1];
		assertTrue(inv.hasPurchase("sku.a"));
		assertFalse(inv.hasPurchase("sku.b"));
		assertEquals("GPA.1234", inv.getPurchase("sku.a").getOrderId());
		assertEquals(1500000000000L, inv.getPurchase("sku.a").getPurchaseTime());
		assertEquals(Arrays.asList("sku.a"), inv.getAllOwnedSkus());
		// details of the owned SKU and of the extra one
		assertTrue(inv.hasDetails("sku.a") && inv.hasDetails("sku.b"));
		SkuDetails d = inv.getSkuDetails("sku.b");
		assertEquals("Title sku.b", d.getTitle());
		assertEquals("JPY 120", d.getPrice());
		// getJson returns the service's string unchanged, and parsing that string again gives the
		// same title.
		assertEquals(PaidBillingService.details("sku.b"), d.getJson());
		assertEquals("Title sku.b", new SkuDetails(d.getJson()).getTitle());

		// without details only purchases
		inv = (Inventory) query(helper, false)[1];
		assertTrue(inv.hasPurchase("sku.a"));
		assertTrue(inv.getAllSkus().isEmpty());

		// a code from the service goes to the listener as is
		Object[] b = buy(helper, Robolectric.buildActivity(Activity.class).create().get(), "sku.a");
		// Because sku.a is owned, the service answers 7 from getBuyIntent and IabHelper passes
		// that code on unchanged.
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, ((IabResult) b[0]).getResponse());
		helper.dispose();
	}
}
