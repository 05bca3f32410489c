/*
 * Drives InAppBilling against the FakeBillingService that AndroidHost binds for each launch,
 * reading its outcomes from the consumeResult and buyBeforeConsume messages it sends to the core.
 * Purchases are seeded with addOwnedPurchase, and the purchase screen's answer is fed back through
 * the activity's onActivityResult.
 */
package com.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.FakeBillingService;

import host.AndroidHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest
{
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final AndroidHost.Game game = new AndroidHost.Game();

	/**
	 * Returns only the billing messages logged after the call, so earlier calls cannot match;
	 * idling the main looper first lets the service binding and posted callbacks run.
	 */
	private List<String> run(Runnable call)
	{
		int from = AndroidHost.coreLog().size();
		call.run();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> log = AndroidHost.coreLog(), calls = new ArrayList<>();
		for (String message : log.subList(from, log.size()))
		{
			if (message.startsWith("consumeResult(") || message.startsWith("buyBeforeConsume("))
			{
				calls.add(message);
			}
		}
		return calls;
	}

	@Test
	public void checkInventoryRestoresOnlyConsumables()
	{
		FakeBillingService store = AndroidHost.store;
		// With nothing owned, the result is 6.
		assertEquals(Arrays.asList("consumeResult(6)"), run(InAppBilling::checkInventory));
		String json = store.addOwnedPurchase("gem_consumable", "t1");
		assertEquals(Arrays.asList("buyBeforeConsume(gem_consumable, , " + json + ")", "consumeResult(4)"),
			run(InAppBilling::checkInventory));
		// The store answers 8 for a token it no longer holds, which proves checkInventory consumed
		// t1.
		assertEquals(8, store.consumePurchase(3, app.getPackageName(), "t1"));
		store.addOwnedPurchase("sword_non_consumable", "t2");
		assertEquals(Arrays.asList("consumeResult(5)"), run(InAppBilling::checkInventory));
		// 0 shows the non-consumable purchase was still owned, so checkInventory left it alone.
		assertEquals(0, store.consumePurchase(3, app.getPackageName(), "t2"));
		store.addOwnedPurchase("vip_subscription", "t3");
		assertEquals(Arrays.asList("consumeResult(5)"), run(InAppBilling::checkInventory));
		shadowOf(app).declareActionUnbindable(BIND);
		// With the billing service made unbindable, checkInventory still reports 5 here.
		assertEquals(Arrays.asList("consumeResult(5)"), run(InAppBilling::checkInventory));
	}

	@Test
	public void buyReportsCancelPaymentAndFailedConsume()
	{
		FakeBillingService store = AndroidHost.store;
		run(InAppBilling::checkInventory);
		ShadowActivity activity = shadowOf((Activity) game.activity);
		run(() -> InAppBilling.buy("gem_consumable"));
		assertEquals(10001, activity.getLastIntentSenderRequest().requestCode);
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(app).getNextStartedActivity().getAction());
		// A cancelled purchase screen gives 2.
		assertEquals(Arrays.asList("consumeResult(2)"), run(() -> activity.callOnActivityResult(10001, Activity.RESULT_CANCELED, null)));
		String json = store.addOwnedPurchase("gem_consumable", "t1");
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig");
		String before = "buyBeforeConsume(gem_consumable, sig, " + json + ")";
		run(() -> InAppBilling.buy("gem_consumable"));
		assertEquals(Arrays.asList(before, "consumeResult(1)"), run(() -> activity.callOnActivityResult(10001, Activity.RESULT_OK, paid)));
		run(() -> InAppBilling.buy("gem_consumable"));
		// The same paid result comes back again, but t1 was consumed by the previous buy, so the
		// store's consume returns 8; buyBeforeConsume is still sent, followed by 3.
		assertEquals(Arrays.asList(before, "consumeResult(3)"), run(() -> activity.callOnActivityResult(10001, Activity.RESULT_OK, paid)));
	}
}
