/*
 * Robolectric tests for the preferences screen Preferences_BG and for the preferences dialog
 * reached from Main's menu. The @Before method clears the purchase flags, so every test starts
 * from the free version. Licence timestamp, key list and default shared preferences are written
 * before the screen is built, because the tests only see a change after a fresh open(). Clicks and
 * check-box changes call the preference listeners directly, and results are read back from
 * Robolectric shadows: the next started activity, the latest alert dialog, the latest toast or the
 * started service.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import gpc.myweb.hinet.net.TaskManager.DeviceLockTool;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Before
	public void unpaid() {
		// The chained assignment sets all five static flags to false; Main's statics stay in the
		// JVM between tests, so a flag bought in one test would otherwise change the licence shown
		// in the next.
		Main.app0Bought = Main.app1Bought = Main.app2Bought = Main.app3Bought = Main.app4Bought = false;
	}

	private static Preferences_BG open() {
		// setup() drives the activity through create, start, post-create, resume and visible, so
		// the preference fields read by the tests are bound when it returns.
		return Robolectric.buildActivity(Preferences_BG.class).setup().get();
	}

	private static void click(Preference p) {
		// Calls the click listener directly instead of clicking the list row, so a preference
		// without a click listener makes the test fail with a NullPointerException.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** What a tap on the check box asks its listener; false keeps the old state. */
	private static boolean change(Preference p, boolean value) {
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	@Test
	public void showsFreeLicenceOrTimedLicenceWithExpiry() {
		Preferences_BG p = open();
		// With no licence timestamp saved and all flags false, the title reads "Free version".
		assertEquals("Free version", p.deviceLockPref.getTitle().toString());

		// The timestamp is in seconds: current epoch seconds plus 86400, one day ahead, so the
		// licence is still valid; the screen is opened again to pick it up.
		SecurityUtils.saveLicenseTimestamp(System.currentTimeMillis() / 1000 + 86400);
		p = open();
		assertEquals("Timed licence", p.deviceLockPref.getTitle().toString());
		// The summary starts with the expired_date label and then carries the expiry.
		assertTrue(p.deviceLockPref.getSummary().toString().startsWith(p.getString(R.string.expired_date)));
	}

	@Test
	public void expiredTimedLicenceShowsFree() {
		// Sixty seconds in the past: an expired timestamp shows like no licence and leaves
		// app0Bought false.
		SecurityUtils.saveLicenseTimestamp(System.currentTimeMillis() / 1000 - 60);
		Preferences_BG p = open();
		assertEquals("Free version", p.deviceLockPref.getTitle().toString());
		assertFalse(Main.app0Bought);
	}

	@Test
	public void changelogAndAboutEntries() {
		Preferences_BG p = open();
		String[] lines = SecurityUtils.readAssetText("changelog.txt", "utf-8", p).split("\n");
		// The summary is the changelog's second line, index 1 after splitting on "\n".
		assertEquals(lines[1], p.changelogPref.getSummary().toString());

		click(p.changelogPref);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The about list has seven entries; item 3 opens EULA for license.html in view-only mode,
		// and item 4 opens a dialog titled with the changelog string.
		assertEquals(7, shadowOf(about).getItems().length);
		shadowOf(about).clickOnItem(3);
		Intent view = shadowOf(p).getNextStartedActivity();
		assertEquals(EULA.class.getName(), view.getComponent().getClassName());
		assertEquals("license.html", view.getStringExtra("file"));
		assertTrue(view.getBooleanExtra("just_view", false));

		// Each click builds a new dialog, so getLatestAlertDialog is read again after every click.
		click(p.changelogPref);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(p.getString(R.string.changelog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void accountEntriesOpenTheirLoginModes() {
		// commit() writes at once, so the email is stored before the screen reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("myemail", "a@b.example").commit();
		SecurityUtils.saveKeyList("key");
		Preferences_BG p = open();
		assertTrue(p.accountPref.getSummary().toString().contains("a@b.example"));
		// Each pair is {index into prefs, expected "mode" extra}: account gives 7, change PIN
		// gives 6, email gives 8.
		int[][] modes = { { 0, 7 }, { 1, 6 }, { 2, 8 } };
		Preference[] prefs = { p.accountPref, p.changePinPref, p.emailPref };
		for (int[] m : modes) {
			assertTrue(prefs[m[0]].isEnabled());
			click(prefs[m[0]]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			Intent login = shadowOf(p).getNextStartedActivity();
			assertEquals(Login.class.getName(), login.getComponent().getClassName());
			assertEquals(m[1], login.getIntExtra("mode", -1));
		}
	}

	@Test
	public void withoutEmailOrKeyTheAccountEntriesAreDisabled() {
		Preferences_BG p = open();
		// Nothing is saved here, neither an email nor a key list, so the summary shows
		// account_no_email and the three account entries stay disabled.
		assertEquals(p.getString(R.string.account_no_email), p.accountPref.getSummary().toString());
		assertFalse(p.emailPref.isEnabled());
		assertFalse(p.deleteAccountPref.isEnabled());
		assertFalse(p.changePinPref.isEnabled());
	}

	@Test
	public void antiUninstallAsksForDeviceAdminAndReflectsIt() {
		ActivityController<Preferences_BG> c = Robolectric.buildActivity(Preferences_BG.class).setup();
		Preferences_BG p = c.get();
		CheckBoxPreference box = p.antiUninstallPref;
		assertFalse(box.isChecked());

		// A false return leaves the box unchecked; it becomes checked only after the device-admin
		// request comes back.
		assertFalse(change(box, true));
		Intent ask = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());

		DevicePolicyManager dpm = (DevicePolicyManager) p.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The component from DeviceLockTool.get is made an active admin in the shadow before the
		// result is delivered, so the result handler finds it active.
		shadowOf(dpm).setActiveAdmin(new DeviceLockTool().get(p));
		// receiveResult hands RESULT_OK for the request that started ask to the activity's result
		// handler.
		shadowOf(p).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(box.isChecked());

		// Unchecking is accepted at once, and afterwards DeviceLockTool.isLock reports false.
		assertTrue(change(box, false));
		assertFalse(new DeviceLockTool().isLock(p));
	}

	@Test
	public void mainAppliesAndResetsThePreferences() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// eula_value 7 must survive the reset; the other keys are the preferences that the dialog
		// applies or clears.
		prefs.edit().putInt("eula_value", 7).putBoolean("disable_help", true)
				.putBoolean("use_web_info", false).putBoolean("enable_app_lock", true)
				.putBoolean("enable_apk_auto_scan", true).commit();
		SecurityUtils.saveKeyList("key");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Services started while Main was set up are dropped, so getNextStartedService returns the
		// one started by the dialog's button.
		shadowOf((Application) app).clearStartedServices();

		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		// The positive button applies the preferences; with enable_app_lock true this starts
		// APPLockService, and idle() runs the work posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(APPLockService.class.getName(),
				shadowOf((Application) app).getNextStartedService().getComponent().getClassName());

		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		// The neutral button resets the preferences: use_web_info is removed while eula_value is
		// kept.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("use_web_info"));
		assertEquals(7, prefs.getInt("eula_value", 0));
		assertFalse(((MenuItem2) main.menuAdapter.items.get(0)).checked); // protection is off again
		// Tapping the first row's icon turns protection on again, which writes
		// enable_apk_auto_scan as true.
		main.menuAdapter.getView(0, null, main.listView).findViewById(R.id.ImageView01).performClick();
		assertTrue(prefs.getBoolean("enable_apk_auto_scan", false));
	}

	@Test
	public void showSystemAppsTickedOnTheScreenListsThemInTheTaskManager() throws Exception {
		// TaskManagerTest is used as a plain object here; its setUp and open are called by hand,
		// not by JUnit.
		TaskManagerTest device = new TaskManagerTest();
		device.setUp(); // runs a system app, "Phone"
		Preferences_BG p = open();
		Preference box = p.findPreference("show_system");
		ListAdapter rows = p.getPreferenceScreen().getRootAdapter();
		// Finds the show_system row in the root adapter and clicks it through the list view, which
		// toggles the box as a tap would, unlike click(), which only calls the listener.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == box) p.getListView().performItemClick(null, i, i);
		}
		TaskManager tm = device.open();
		// With show_system ticked, the system app is counted in the number shown in the task
		// manager's title.
		assertEquals(p.getString(R.string.taskmanager) + " (3)", tm.getTitle().toString());
	}

	@Test
	public void uncheckingAppBoxCacheClearsIt() throws Exception {
		// The app's cache folder on external storage, holding one empty file that unchecking must
		// delete.
		File cache = new File(Environment.getExternalStorageDirectory(), ".G-Protector");
		cache.mkdirs();
		File f = new File(cache, "cached");
		new FileOutputStream(f).close();
		Preferences_BG p = open();
		CheckBoxPreference box = (CheckBoxPreference) p.findPreference("app_box_use_cache");
		// Unchecking is accepted, empties the folder and shows the clean_cache_ok toast.
		assertTrue(change(box, false));
		assertFalse(f.exists());
		assertEquals(p.getString(R.string.clean_cache_ok), ShadowToast.getTextOfLatestToast());
	}
}
