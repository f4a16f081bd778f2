/*
 * Tests the app-lock feature in three parts: the Lock list opened behind the PIN, its menu and
 * long-press options, and the APPLockService monitor that starts Login when a locked package comes
 * to the foreground. setUp resets the static flags that carry state between tests, stores the hash
 * of PIN "1234" with an empty lock list, and installs five fake launcher packages in the shadow
 * package manager. The list loads off the main thread, so waitLoaded polls until the loaded
 * adapter is bound before anything is read. A foreground switch is faked by replacing the
 * ActivityManager's task list and advancing the main looper one second.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import java.time.Duration;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** App lock: the PIN-protected lock list, its menu, and the monitor that opens Login for a locked app. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

	/**
	 * Five fake packages. The list also shows this app itself, so the unfiltered list has six
	 * rows.
	 */
	static final String[] APPS = {"com.example.alpha", "com.example.bravo", "com.example.charlie",
			"com.example.delta", "com.example.echo"};

	Application app;
	/**
	 * The last Login intent nextLockScreen returned; kept so a test can build the PIN screen the
	 * monitor asked for.
	 */
	Intent lockScreen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These flags are static and outlive a test in the same JVM, so every test starts unbought
		// and locked.
		Main.app1Bought = Main.app3Bought = false;
		Login.unlocked = false;
		TaskWatcher.lastUnlockTime = 0;
		TaskWatcher.locking = false;
		TaskWatcher.whitelistedPackage = "";
		// The stored key is "1234" hashed with an empty salt, the form LoginTest gets when a PIN
		// is set without an e-mail.
		SecurityUtils.saveKeyList(SecurityUtils.hashWithSalt("1234", ""));
		SecurityUtils.saveLockList(new ArrayList<String>(), app);
		PackageManager pm = app.getPackageManager();
		for (String pkg : APPS) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			// "com.example." is 12 characters, so the label is the rest of the name, e.g. "alpha".
			info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
			shadowOf(pm).installPackage(info);
			ResolveInfo resolve = new ResolveInfo();
			resolve.activityInfo = new ActivityInfo();
			resolve.activityInfo.packageName = pkg;
			resolve.activityInfo.name = pkg + ".Main";
			resolve.activityInfo.applicationInfo = info.applicationInfo;
			// Registers each package as a MAIN/LAUNCHER activity so a launcher query returns it.
			shadowOf(pm).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
		}
	}

	@After
	public void tearDown() {
		Main.app1Bought = Main.app3Bought = false; // statics outlive the test
		Login.unlocked = false;
	}

	/** Waits for the loader thread and its message to the list. */
	static void waitLoaded(Lock lock) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s. The loop goes on while the loading flag is set or
		// the list still holds another adapter, and each round idles the main looper so the
		// loader's posted message is handled.
		for (int i = 0; i < 500 && (lock.loading || lock.listView.getAdapter() != lock.adapter); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the 5 s pass without the load finishing.
		assertFalse("loader finished", lock.loading);
	}

	Lock openList() throws InterruptedException {
		// With the static unlocked flag set, Lock opens its list instead of redirecting to Login,
		// as the first test shows.
		Login.unlocked = true;
		Lock lock = Robolectric.buildActivity(Lock.class).setup().get();
		waitLoaded(lock);
		return lock;
	}

	static void clickRow(Lock lock, String pkg) {
		// Finds the row whose AppItem name is the package and clicks that position; a package not
		// in the adapter fails the test.
		for (int i = 0; i < lock.adapter.getCount(); i++) {
			if (((AppItem) lock.adapter.getItem(i)).name.equals(pkg)) {
				lock.listView.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(pkg + " not listed");
	}

	@Test
	public void listOpensOnlyBehindThePin() throws Exception {
		// Without unlocked, Lock finishes at once and starts Login with mode 3.
		Lock locked = Robolectric.buildActivity(Lock.class).setup().get();
		assertTrue(locked.isFinishing());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("mode", -1));

		// With an empty stored key Lock still finishes but starts nothing.
		SecurityUtils.saveKeyList("");
		assertTrue(Robolectric.buildActivity(Lock.class).setup().get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Any non-empty key is enough here once unlocked is set; its value is not checked.
		SecurityUtils.saveKeyList("pin-hash");
		Lock lock = openList();
		// Six rows: the five fakes plus this app. The progress bar is GONE once loading ends.
		assertEquals(APPS.length + 1, lock.listView.getCount()); // and this app
		assertEquals(android.view.View.GONE, lock.progressBar.getVisibility());
	}

	@Test
	public void tapLocksAndUnlocksWithFreeLimitOfThree() throws Exception {
		Lock lock = openList();
		// Three taps lock three apps, stored in tap order.
		for (int i = 0; i < 3; i++) clickRow(lock, APPS[i]);
		assertEquals(Arrays.asList(APPS[0], APPS[1], APPS[2]), SecurityUtils.loadLockList());

		// A fourth lock without app1Bought shows only_paid2 and the list stays at three.
		clickRow(lock, APPS[3]);
		assertEquals(app.getString(R.string.only_paid2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, SecurityUtils.loadLockList().size());

		// Tapping a locked app removes it and keeps the rest in order: alpha, charlie.
		clickRow(lock, APPS[1]);
		assertEquals(Arrays.asList(APPS[0], APPS[2]), SecurityUtils.loadLockList());

		// With app1Bought the cap no longer applies: the two left plus delta and echo make 4.
		Main.app1Bought = true;
		clickRow(lock, APPS[3]);
		clickRow(lock, APPS[4]);
		assertEquals(4, SecurityUtils.loadLockList().size());
	}

	@Test
	public void longPressBulkActionsArePaidOnly() throws Exception {
		SecurityUtils.saveLockList(new ArrayList<String>(Arrays.asList(APPS[0], APPS[1])), app);
		Lock lock = openList();

		// Long-pressing row 0 opens an options dialog whose item 1 clears every lock.
		lock.listView.getOnItemLongClickListener().onItemLongClick(lock.listView, null, 0, 0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(1); // clear all locks
		// Without app3Bought, clearing shows only_paid and both locks stay.
		assertEquals(app.getString(R.string.only_paid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, SecurityUtils.loadLockList().size());

		// With app3Bought the same choice empties the stored list.
		Main.app3Bought = true;
		lock.listView.getOnItemLongClickListener().onItemLongClick(lock.listView, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(SecurityUtils.loadLockList().isEmpty());
	}

	@Test
	public void filterReloadsTheListEachTime() throws Exception {
		SecurityUtils.saveLockList(new ArrayList<String>(Arrays.asList(APPS[2])), app);
		Lock lock = openList();

		// item01 opens the filter dialog. Each choice reloads the list in the background, so
		// waitLoaded runs again before counting.
		shadowOf(lock).clickMenuItem(R.id.item01);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // locked apps
		waitLoaded(lock);
		// Filter 1 leaves the one locked app, charlie.
		assertEquals(1, lock.listView.getCount());

		shadowOf(lock).clickMenuItem(R.id.item01);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // unlocked apps
		waitLoaded(lock);
		// Filter 2 shows the unlocked apps, five rows.
		assertEquals(APPS.length, lock.listView.getCount()); // 4 others and this app
	}

	@Test
	public void menuTogglesAppLockUnderTheRightTitle() throws Exception {
		Lock lock = openList();
		Menu menu = new RoboMenu(lock);
		// The menu is built into a RoboMenu so titles and visibility can be read. Index 3 is
		// item03, the app-lock toggle, titled "enable" while the feature is off.
		lock.onCreateOptionsMenu(menu);
		assertEquals(R.id.item03, menu.getItem(3).getItemId());
		assertEquals(app.getString(R.string.menu_enable_app_lock), menu.getItem(3).getTitle().toString());
		assertTrue(menu.findItem(R.id.item05).isVisible() && menu.findItem(R.id.item06).isVisible());

		// Clicking it stores enable_app_lock true and starts APPLockService; a rebuilt menu then
		// shows the disable title.
		shadowOf(lock).clickMenuItem(R.id.item03);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_app_lock", false));
		assertEquals(APPLockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		menu = new RoboMenu(lock);
		lock.onCreateOptionsMenu(menu);
		assertEquals(app.getString(R.string.menu_disable_app_lock), menu.getItem(3).getTitle().toString());
	}

	/**
	 * Makes pkg the top activity of the single running task, then advances the main looper one
	 * second so timed work on it runs.
	 */
	static void toForeground(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The package of the Login the monitor opened since the last call, or null. */
	String nextLockScreen() {
		// Each call consumes one started intent, so a second call returns null unless another
		// Login was started in between.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) return null;
		lockScreen = intent;
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("mode", -1));
		// FLAG_ACTIVITY_NEW_TASK is needed for an activity started from a service context.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent.getStringExtra("pkg");
	}

	@Test
	public void lockedAppInFrontOpensThePinScreenUntilUnlocked() throws Exception {
		SecurityUtils.saveLockList(new ArrayList<String>(Arrays.asList(APPS[0])), app);
		// The service is running but enable_app_lock is still off, so alpha in front opens
		// nothing.
		ServiceController<APPLockService> service = Robolectric.buildService(APPLockService.class).create();
		toForeground(APPS[0]);
		assertNull("app lock is off", nextLockScreen());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_app_lock", true).commit();
		// bravo is not locked and opens nothing; alpha is locked and opens Login with pkg alpha.
		toForeground(APPS[1]);
		assertNull(nextLockScreen());
		toForeground(APPS[0]);
		assertEquals(APPS[0], nextLockScreen());
		// alpha staying in front does not ask a second time.
		toForeground(APPS[0]);
		assertNull("asked once", nextLockScreen());

		// A change of the lock list reaches the running monitor.
		SecurityUtils.saveLockList(new ArrayList<String>(Arrays.asList(APPS[0], APPS[1])), app);
		// This app comes to the front first, so bravo is a new switch afterwards.
		toForeground(app.getPackageName()); // Login in front
		toForeground(APPS[1]);
		assertEquals(APPS[1], nextLockScreen());

		// The PIN screen: a wrong PIN keeps it, the right one lets the app through until screen off.
		toForeground(app.getPackageName());
		// Builds the Login the monitor asked for from its saved intent.
		Login login = Robolectric.buildActivity(Login.class, lockScreen).setup().get();
		// A wrong PIN keeps the screen open; "1234" finishes it, and bravo then passes without a
		// new Login.
		login.checkPassword("9999");
		assertFalse(login.isFinishing());
		login.checkPassword("1234");
		assertTrue(login.isFinishing());
		toForeground(APPS[1]);
		assertNull(nextLockScreen());

		// Screen off and on again: bravo once more opens Login.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		toForeground(APPS[1]);
		assertEquals(APPS[1], nextLockScreen());
		toForeground(app.getPackageName());
		login = Robolectric.buildActivity(Login.class, lockScreen).setup().get();
		// The digits taken from the stored hash also unlock a mode 0 screen.
		login.checkPassword(SecurityUtils.extractDigits(SecurityUtils.loadKeyList()[0])); // recovery digits
		assertTrue(login.isFinishing());
		// Destroys the service so its work stops with this test.
		service.destroy();
	}
}
