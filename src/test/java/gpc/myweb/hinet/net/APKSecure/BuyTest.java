package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import obvario.technique.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

	/** A billing service for tests only: answers as an account that owns the given products. */
	static class TestBilling extends IInAppBillingService.Stub {
		int supported = 0;
		String price;
		String[] owned = {};

		public int isBillingSupported(int api, String pkg, String type) {
			return supported;
		}

		public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
			Bundle b = new Bundle();
			ArrayList<String> list = new ArrayList<String>();
			if (price != null)
				list.add("{\"productId\":\"app1\",\"price\":\"" + price + "\"}");
			b.putStringArrayList("DETAILS_LIST", list);
			return b;
		}

		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
			return new Bundle();
		}

		public Bundle getPurchases(int api, String pkg, String type, String token) {
			ArrayList<String> list = new ArrayList<String>();
			for (String sku : owned)
				list.add("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku
						+ "\",\"developerPayload\":\"p\",\"purchaseState\":0}");
			Bundle b = new Bundle();
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
			return b;
		}
	}

	@Before
	public void unpaid() {
		Main.app0Bought = Main.app1Bought = Main.app2Bought = Main.app3Bought = Main.app4Bought = false;
		Main.purchases.clear();
	}

	/** Every bindService call of the app gets this binder (none: a null binder). */
	static void billing(IBinder binder) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "billing"), binder);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens Buy; with a billing service bound, waits until its prices or its failure show. */
	static Buy openBuy(boolean bound) throws Exception {
		final Buy buy = Robolectric.buildActivity(Buy.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (bound)
			waitFor(() -> buy.priceText.hasOnClickListeners() || ShadowAlertDialog.getLatestAlertDialog() != null);
		return buy;
	}

	/** Main as a returning user opens it: EULA accepted, help done. */
	static Main startMain() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("eula_value", 7).putBoolean("disable_help", true).commit();
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static void choose(Buy buy, int item) {
		((Button) buy.findViewById(R.id.button_buy)).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(list).getItems().length);
		shadowOf(list).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pricesLoadThroughTheBillingService() throws Exception {
		billing(new Binder()); // a plain binder gets the unpaid answers: no prices
		Buy buy = openBuy(true);
		assertEquals("-", ((TextView) buy.findViewById(R.id.price1)).getText().toString());

		TestBilling priced = new TestBilling();
		priced.price = "US$ 2.99";
		billing(priced);
		buy = openBuy(true);
		assertEquals("US$ 2.99", buy.priceText.getText().toString());
	}

	@Test
	public void billingNotSupportedShowsGooglePlayFail() throws Exception {
		TestBilling unsupported = new TestBilling();
		unsupported.supported = 3;
		billing(unsupported);
		openBuy(true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_play_fail), latestMessage());
	}

	@Test
	public void purchaseFailsWithoutBillingOrBuyIntent() throws Exception {
		String fail = RuntimeEnvironment.getApplication().getString(R.string.google_play_fail);
		Buy buy = openBuy(false); // no billing service bound
		choose(buy, 0);
		assertEquals(fail, latestMessage());

		billing(new Binder()); // the unpaid answers give no buy intent
		buy = openBuy(true);
		choose(buy, 1);
		assertEquals(fail, latestMessage());
		assertFalse(buy.isFinishing());
	}

	@Test
	public void anOwnedProductIsNotSoldAgain() throws Exception {
		Main.app1Bought = true;
		Buy buy = openBuy(false);
		choose(buy, 2);
		assertEquals(buy.getString(R.string.no_need_to_buy), latestMessage());
		choose(buy, 1); // the cloud item stays on sale
		assertEquals(buy.getString(R.string.google_play_fail), latestMessage());
	}

	@Test
	public void aPurchaseResultAloneGrantsNothing() throws Exception {
		Buy buy = openBuy(false);
		Intent data = new Intent();
		data.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"app1\",\"purchaseToken\":\"t\",\"developerPayload\":\""
				+ SecurityUtils.getDeviceId(buy) + "\"}");
		buy.onActivityResult(1001, Activity.RESULT_OK, data);
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(buy.getString(R.string.buy_ok), latestMessage());
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(buy.isFinishing());
		assertEquals(66, shadowOf(buy).getResultCode());
		assertFalse(Main.app1Bought);
	}

	@Test
	public void aPurchaseForAnotherDeviceIsIgnored() throws Exception {
		Buy buy = openBuy(false);
		Intent data = new Intent();
		data.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"app1\",\"purchaseToken\":\"t\",\"developerPayload\":\"other\"}");
		buy.onActivityResult(1001, Activity.RESULT_OK, data);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startUpBillingQueryLeavesEveryFlagUnpaid() throws Exception {
		Main.app1Bought = true;
		billing(new Binder());
		Main main = startMain();
		waitFor(() -> !Main.app1Bought);
		assertFalse(Main.app1Bought || Main.app2Bought || Main.app3Bought || Main.app4Bought);
		assertTrue(Main.purchases.isEmpty());

		shadowOf(main).clickMenuItem(R.id.menu_upgrade);
		ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Buy.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals(66, buy.requestCode);
	}

	@Test
	public void aPaidBillingServiceUnlocksTheAppManagerAction() throws Exception {
		TestBilling paid = new TestBilling();
		paid.owned = new String[] { "app1" };
		billing(paid);
		startMain();
		waitFor(() -> Main.app1Bought);
		assertTrue(Main.app1Bought);
		assertEquals("t-app1", ((PurchaseInfo) Main.purchases.get("app1")).purchaseToken);
		Preferences_BG settings = Robolectric.buildActivity(Preferences_BG.class).setup().get();
		assertEquals("Pro version", settings.deviceLockPref.getTitle().toString());

		APKMaster m = APKMasterTest.open();
		shadowOf(m.listView).performItemClick(0);
		assertEquals(Detail.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
