/*
 * Drives the game's billing through j and checks the results against Start.store, the StoreStandIn
 * bound as the billing service, and against the engine's recorded calls. Each test starts the game
 * with Start.launch, which binds a new StoreStandIn each time. ready() also empties the static
 * price map first, then waits for the inventory answer and drains the start-up calls. A purchase
 * ends when the test hands the purchase screen's answer to onActivityResult under request code
 * 10001.
 */
package com.lansaria.ttf2;

import static android.app.Activity.RESULT_OK;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Polls up to 500 times, idling the main looper and sleeping 10 ms per round, so it waits
	 * about five seconds before the final assert fails; the idle runs callbacks posted to the main
	 * thread.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void clearPrices() throws Exception {
		// The field is static, so prices from an earlier test in the same process would stay
		// unless cleared here.
		Field f = GoogleBillingHelper.class.getDeclaredField("skuPrices");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}

	/** The game launched, with billing set up and its first inventory answered (prices known). */
	private static ActivityController<TapTheFrog2Activity> ready() throws Exception {
		clearPrices();
		ActivityController<TapTheFrog2Activity> game = Start.launch();
		// Index 6 is the seventh and last product; the Start.engine call after it discards
		// start-up calls so later asserts see only the test's own.
		await(() -> j.BillingHelper_getPrices(6) != null);
		Start.engine();
		return game;
	}

	private static String price(int i) {
		byte[] p = j.BillingHelper_getPrices(i);
		// A missing price stays null instead of becoming a string.
		return p == null ? null : new String(p, UTF_8);
	}

	@Test
	public void pricesComeFromTheStoreWithEuroSpelledOut() throws Exception {
		ready();
		// StoreStandIn serves "0,99 €" and so on; the euro sign comes back as the word Euro, in
		// the order purchase1 to purchase7.
		assertEquals(asList("0,99 Euro", "1,99 Euro", "2,99 Euro", "0,99 Euro", "1,99 Euro", "3,99 Euro", "4,99 Euro"),
				asList(price(0), price(1), price(2), price(3), price(4), price(5), price(6)));
	}

	@Test
	public void buyStartsThePurchaseScreenAndUnpaidEndsInCancel() throws Exception {
		TapTheFrog2Activity a = ready().get();
		// As these asserts show, index i buys purchase(i+1): index 2 is purchase3.
		j.GoogleBillingHelper_doBuy(2, 1);
		IntentSenderRequest screen = shadowOf(a).getLastIntentSenderRequest();
		assertEquals(10001, screen.requestCode);
		assertEquals(asList("purchase3"), Start.store.buys);
		// The screen answers RESULT_CANCELED with no data.
		ActivityResult unpaid = Start.store.purchaseScreenResult();
		a.onActivityResult(screen.requestCode, unpaid.getResultCode(), unpaid.getResultData());
		assertEquals(asList("native_google_cancel 0"), Start.engine());
	}

	@Test
	public void restoreQueriesTheInventoryAgain() throws Exception {
		ready();
		StoreStandIn store = Start.store;
		assertEquals(1, store.purchasesQueries);
		j.GoogleBillingHelper_restore();
		// Start-up made one purchases query; the wait is on the SKU details count, and by then
		// restore has made the second purchases query too.
		await(() -> store.skuDetailsQueries == 2);
		assertEquals(2, store.purchasesQueries);
	}

	@Test
	public void buyWhileAnotherRunsIsRefusedAndStoreCancelCodeCancels() throws Exception {
		TapTheFrog2Activity a = ready().get();
		j.GoogleBillingHelper_doBuy(0, 1);
		// Refused while purchase1's screen is still open, so the store sees no second request.
		j.GoogleBillingHelper_doBuy(1, 1);
		assertEquals(asList("purchase1"), Start.store.buys);
		// the screen answers OK with the store's own "user cancelled" code
		a.onActivityResult(10001, RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(asList("native_google_cancel 0"), Start.engine());
		// Once the cancel ends the first purchase, the same buy reaches the store.
		j.GoogleBillingHelper_doBuy(1, 1);
		assertEquals(asList("purchase1", "purchase2"), Start.store.buys);
	}

	@Test
	public void withoutTheStoreBillingStaysOffAndPricesAreNull() throws Exception {
		clearPrices();
		// Makes binding to the billing service fail, so setup never completes and no inventory
		// arrives.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		TapTheFrog2Activity a = Start.launch().get();
		// One idle is enough here because nothing is awaited.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 7; i++)
			assertNull(price(i));
		j.GoogleBillingHelper_doBuy(0, 1);
		assertNull(shadowOf(a).getLastIntentSenderRequest());
		assertEquals(0, Start.store.buys.size());
	}

	@Test
	public void purchaseFailingTheKeyCheckRewardsNothing() throws Exception {
		TapTheFrog2Activity a = ready().get();
		FlurryAgent.events.clear();
		// This purchase of purchase4 (index 3) with the fixed signature is expected to give no
		// engine call and no Flurry event, both as a result and when restore finds it owned.
		String json = "{\"orderId\":\"o1\",\"productId\":\"purchase4\",\"purchaseToken\":\"t1\"}";
		j.GoogleBillingHelper_doBuy(3, 1);
		a.onActivityResult(10001, RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		Start.store.addOwnedPurchase(json, "c2lnbmF0dXJl");
		// Emptied again so the wait below depends on the inventory that restore fetches.
		clearPrices();
		j.GoogleBillingHelper_restore();
		await(() -> j.BillingHelper_getPrices(6) != null);
		assertEquals(asList(), Start.engine());
		assertEquals(asList(), FlurryAgent.events);
	}
}
