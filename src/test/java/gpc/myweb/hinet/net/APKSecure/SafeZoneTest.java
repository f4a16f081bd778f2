/*
 * Tests for the SafeZone screen and for APPLockService's safe-zone check, with Wi-Fi scan results
 * standing as the current place. setUp fakes a device with no phone radio and Wi-Fi on, seeing the
 * single access point set by at(); a test moves the device by calling at() again. tick() lets the
 * screen's location timer run. Static flags in Main, Login and TaskWatcher are set before each
 * test and partly reset after it, because they are shared across tests.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** Safe zone: detect and save the current place, turn it on (paid), and locked apps open inside it. */
@RunWith(RobolectricTestRunner.class)
public class SafeZoneTest {

	/**
	 * BSSIDs used as places; enable_safe_zone_string stores the saved places joined by commas.
	 */
	static final String HOME = "00:11:22:33:44:55";
	static final String AWAY = "66:77:88:99:aa:bb";

	Application app;
	SharedPreferences prefs;
	ActivityController<SafeZone> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Unpaid at the start, so enabling the zone first hits the only_paid dialog.
		Main.app1Bought = Main.app3Bought = false;
		Login.unlocked = true;
		// These TaskWatcher statics are reset so that no earlier unlock, lock in progress or
		// whitelisted package carries over from another test.
		TaskWatcher.lastUnlockTime = 0;
		TaskWatcher.locking = false;
		TaskWatcher.whitelistedPackage = "";
		SecurityUtils.saveKeyList("pin-hash");
		// With no phone radio, the place these tests see comes from the Wi-Fi scan results that
		// at() sets.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		at(HOME);
	}

	@After
	public void tearDown() {
		// controller is set only when open() ran; the activity is taken down through pause, stop
		// and destroy.
		if (controller != null) controller.pause().stop().destroy();
		Main.app1Bought = false; // statics outlive the test
		Login.unlocked = false;
	}

	static void at(String bssid) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A single access point with the given BSSID, signal level -40 and frequency 2412.
		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("net", bssid, "", -40, 2412)));
	}

	/** Lets the screen's 500 ms location timer tick. */
	static void tick() throws InterruptedException {
		// 700 ms is longer than one 500 ms period, so at least one timer run is due; idle() then
		// runs it on the main looper.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
	}

	SafeZone open() {
		// Kept in a field so tearDown can destroy the activity.
		controller = Robolectric.buildActivity(SafeZone.class).setup();
		return controller.get();
	}

	@Test
	public void scanButtonDetectsAndSavesTheCurrentPlace() throws Exception {
		SafeZone zone = open();
		// The first click starts a scan and relabels the button save_directly; after one tick the
		// current BSSID is saved, a toast confirms it and the label returns to set_as_safe_zone.
		zone.setZoneButton.performClick();
		assertTrue(zone.scanning);
		assertEquals(app.getString(R.string.save_directly), zone.setZoneButton.getText().toString());

		tick();
		assertEquals(HOME, prefs.getString("enable_safe_zone_string", ""));
		assertEquals(app.getString(R.string.safe_zone_setup_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(zone.scanning);
		assertEquals(app.getString(R.string.set_as_safe_zone), zone.setZoneButton.getText().toString());
	}

	@Test
	public void advancedModeAddsTheCurrentPlaceInFront() {
		// In advanced mode with AWAY already saved, the click offers a two-item dialog; item 0
		// puts the current place in front of the saved list.
		prefs.edit().putBoolean("advance_mode", true).putString("enable_safe_zone_string", AWAY).commit();
		SafeZone zone = open();
		zone.setZoneButton.performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, dialog.getItems().length);
		dialog.clickOnItem(0);
		assertEquals(HOME + "," + AWAY, prefs.getString("enable_safe_zone_string", ""));
	}

	@Test
	public void turningOnIsPaidOnlyAndShowsOnlyWhatWasSaved() throws Exception {
		prefs.edit().putString("enable_safe_zone_string", HOME).commit();
		SafeZone zone = open();
		// Unpaid: the enable button only shows the only_paid message and does not write
		// enable_safe_zone.
		zone.enableButton.performClick();
		assertEquals(app.getString(R.string.only_paid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		at(AWAY);
		tick(); // a location change redraws the screen
		assertFalse(prefs.getBoolean("enable_safe_zone", false));
		// While the zone is off, the status stays turn_off_safe_zone even after a location change
		// redraws the screen.
		assertEquals(app.getString(R.string.turn_off_safe_zone), zone.statusText.getText().toString());

		// Once paid, enabling works; the status is not_safe_zone at AWAY and becomes is_safe_zone
		// after returning HOME and one tick.
		Main.app1Bought = true;
		zone.enableButton.performClick();
		assertTrue(prefs.getBoolean("enable_safe_zone", false));
		assertEquals(app.getString(R.string.not_safe_zone), zone.statusText.getText().toString());
		at(HOME);
		tick();
		assertEquals(app.getString(R.string.is_safe_zone), zone.statusText.getText().toString());

		zone.disableButton.performClick();
		assertFalse(prefs.getBoolean("enable_safe_zone", true));
	}

	@Test
	public void lockedAppOpensWithoutPinOnlyInsideTheZone() throws Exception {
		String pkg = "com.example.bank";
		prefs.edit().putBoolean("enable_app_lock", true).putBoolean("enable_safe_zone", true)
				.putString("enable_safe_zone_string", HOME).commit();
		SecurityUtils.saveLockList(new ArrayList<String>(Arrays.asList(pkg)), app);
		// Only create() is run; the service reacts to the package that LockTest.toForeground
		// brings to the front.
		ServiceController<APPLockService> service = Robolectric.buildService(APPLockService.class).create();

		LockTest.toForeground(pkg);
		// At HOME, which setUp selected, the locked app opens and no Login screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		at(AWAY);
		LockTest.toForeground(pkg);
		// Away from the zone, Login starts for the locked package, which it carries in the "pkg"
		// extra.
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(pkg, login.getStringExtra("pkg"));
		// The service is destroyed so that it does not outlive the test.
		service.destroy();
	}
}
