/*
 * Exercises Main, the activity the launcher intent opens: its grid of eight actions, the sub-pages
 * picked by action id, the protection, risk-flag and schedule toggles, the statistics, event,
 * share and update dialogs, and the start order EULA, Help, Main. Most tests begin with start,
 * which stores the accepted EULA and the finished help so Main opens straight to the grid. Rows
 * are clicked through the list view, and a row's own views through a row built by the adapter's
 * getView. Dialogs are read from ShadowAlertDialog after idling the main looper. The update tests
 * point apksecure.server at a ReplacementServer or at an unanswered port and clear the property in
 * finally.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import obvario.technique.JNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	Context app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The purchase flags are static, so each test resets them to unbought.
		Main.app0Bought = Main.app1Bought = Main.app2Bought = Main.app3Bought = Main.app4Bought = false;
	}

	/** A returning user: EULA accepted, help done. */
	private Main start() {
		// eula_value 7 is what accepting the EULA stores and disable_help what finishing the help
		// stores; together they let Main skip both screens.
		prefs.edit().putInt("eula_value", 7).putBoolean("disable_help", true).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Runs posted start-up work before the test reads any state.
		idle();
		return main;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MenuItem2 item(Main main, int position) {
		return (MenuItem2) main.menuAdapter.items.get(position);
	}

	private static void click(Main main, int position) {
		main.listView.performItemClick(null, position, position);
		idle();
	}

	/** The row as the adapter binds it, for clicks on its own views. */
	private static View row(Main main, int position) {
		// With a null convertView the adapter inflates a new row bound to the position. Tests
		// click its subviews, then read the state that changed in Main and the preferences.
		return main.menuAdapter.getView(position, null, main.listView);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private String startedClass(Main main) {
		Intent next = shadowOf(main).getNextStartedActivity();
		// Returns the short class name, e.g. ".EULA", or null when nothing was started or the
		// intent has no component.
		return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void appStartsToMainGrid() {
		prefs.edit().putInt("eula_value", 7).putBoolean("disable_help", true).commit();
		// The launcher intent resolves to Main.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		Main main = (Main) Robolectric.buildActivity(Main.class, launch).setup().get();
		// MyApplication has filled in a positive sdkVersion and a dataDir ending in /files/.
		assertTrue(MyApplication.sdkVersion > 0);
		assertTrue(MyApplication.dataDir.endsWith("/files/"));
		assertFalse(main.isFinishing());
		assertNotNull(obvario.technique.JNI.getDeviceID()); // the native replacement is loaded
		// Eight items in 2 columns, action ids 0 to 7 in order, the first titled protection.
		assertEquals(8, main.listView.getAdapter().getCount());
		assertEquals(2, main.listView.getNumColumns());
		for (int i = 0; i < 8; i++)
			assertEquals(i, item(main, i).actionId);
		assertEquals(app.getString(R.string.protection), item(main, 0).title);
	}

	@Test
	public void firstStartShowsEulaThenHelp() {
		// With no eula_value stored, Main finishes and starts EULA.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(".EULA", startedClass(main));

		// accepting stores eula_value 7 and opens Main, which starts the feature tour
		EULA eula = Robolectric.buildActivity(EULA.class).setup().get();
		eula.findViewById(R.id.Button01).performClick();
		assertEquals(7, prefs.getInt("eula_value", 0));
		assertEquals(Main.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
		// The next Main stays open but starts Help, since disable_help is unset.
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertFalse(main.isFinishing());
		assertEquals(".Help", startedClass(main));
	}

	@Test
	public void menuPagesByActionIdAndBack() {
		Main main = start();
		// Item 3 opens a three-row, one-column page whose first id is 10; the back key returns to
		// the eight-item grid.
		click(main, 3);
		assertEquals(3, main.listView.getCount());
		assertEquals(10, item(main, 0).actionId);
		assertEquals(1, main.listView.getNumColumns());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(8, main.listView.getCount());

		// Item 5 opens a page with ids 20 to 26. Positions 2, 0 and 6 start TaskManager, Security
		// with extra 0, and Preferences_BG.
		click(main, 5);
		for (int i = 0; i < 7; i++)
			assertEquals(20 + i, item(main, i).actionId);
		click(main, 2 /* task manager */);
		assertEquals(".TaskManager", startedClass(main));
		click(main, 0 /* app doctor */);
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(Security.class.getName(), scan.getComponent().getClassName());
		assertEquals(0, scan.getIntExtra("extra", -1));
		click(main, 6);
		assertEquals(".Preferences_BG", startedClass(main));
	}

	@Test
	public void appLockAndBoxAskForAPinFirst() {
		Main main = start();
		// Position 3 of that page, with no stored key, starts Login in mode 6. With a key it
		// starts Lock, and position 5 starts Login in mode 2.
		click(main, 5);
		click(main, 3);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(6, login.getIntExtra("mode", 0));

		SecurityUtils.saveKeyList("hashed-pin");
		click(main, 3);
		assertEquals(".Lock", startedClass(main));
		click(main, 5);
		assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("mode", 0));
	}

	@Test
	public void protectionToggleAndOptions() {
		Main main = start();
		// ImageView01 on row 0 turns protection on: active, the row checked, and
		// enable_apk_auto_scan true.
		row(main, 0).findViewById(R.id.ImageView01).performClick();
		assertTrue(main.active);
		assertTrue(item(main, 0).checked);
		assertTrue(prefs.getBoolean("enable_apk_auto_scan", false));

		click(main, 0); // risk-flag page, options row after the 15 flags
		// 16 rows: the 15 flags plus the options row at index 15.
		assertEquals(16, main.listView.getCount());
		View options = row(main, 15);
		CheckBox one = (CheckBox) options.findViewById(R.id.option_one);
		CheckBox two = (CheckBox) options.findViewById(R.id.option_two);
		// option one alone may not be turned off
		one.performClick();
		idle();
		// Turning option one off while two is off shows at_last_one_option and leaves one on.
		assertEquals(app.getString(R.string.at_last_one_option), message(dialog()));
		assertTrue(main.optionOne);
		// Once two is on, with apk_bodyguard_noti2 stored, one can be turned off, which writes
		// apk_bodyguard_source2 false.
		two.performClick();
		assertTrue(main.optionTwo);
		assertTrue(prefs.getBoolean("apk_bodyguard_noti2", false));
		one.performClick();
		assertFalse(main.optionOne);
		assertFalse(prefs.getBoolean("apk_bodyguard_source2", true));
	}

	@Test
	public void riskFlagRowsDialogsAndPresets() {
		Main main = start();
		click(main, 0);
		// The icon on flag row 3 sets wp_value3. Clicking row 1 itself opens a dialog whose
		// negative button stores wp_value1 false.
		row(main, 3).findViewById(R.id.ImageView01).performClick();
		assertTrue(prefs.getBoolean("wp_value3", false));
		assertTrue(item(main, 3).checked);

		click(main, 1);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("wp_value1", true));
		assertFalse(item(main, 1).checked);

		// Preset 1 turns on flags 0, 1, 3, 4, 10 and 12 and clears the other nine, in storage and
		// in the rows alike.
		shadowOf(main).clickMenuItem(R.id.menu_presets);
		shadowOf(dialog()).clickOnItem(1);
		boolean[] flags = Security.loadFlags(app);
		for (int i = 0; i < 15; i++) {
			boolean on = i == 0 || i == 1 || i == 3 || i == 4 || i == 10 || i == 12;
			assertEquals("flag " + i, on, flags[i]);
			assertEquals("row " + i, on, item(main, i).checked);
		}
	}

	@Test
	public void statisticsAndEventLog() {
		// Entries are a code, a carriage return and the text. With events 2 and 3 logged, the
		// statistics show one full scan and one database update.
		SecurityUtils.appendEventLog("2\r" + app.getString(R.string.event2));
		SecurityUtils.appendEventLog("3\r" + app.getString(R.string.event3));
		Main main = start();
		click(main, 4);
		String stats = message(dialog());
		assertTrue(stats, stats.contains("Full scans: 1"));
		assertTrue(stats, stats.contains("Database updates: 1"));

		// Item 7 lists both events. The neutral button clears the log, shows no_event, and leaves
		// the event_log file missing or empty.
		click(main, 7);
		String log = message(dialog());
		assertTrue(log, log.contains(app.getString(R.string.event2)) && log.contains(app.getString(R.string.event3)));
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(app.getString(R.string.no_event), message(dialog()));
		assertTrue(SecurityUtils.readEventLog().toString(), JNI.fRead(MyApplication.dataDir + "event_log") == null
				|| JNI.fRead(MyApplication.dataDir + "event_log").length() == 0);
	}

	@Test
	public void virusDbUpdateFromServerAndEngineInfo() throws Exception {
		// Creates target/dexdump2 holding the bytes of "engine" when it does not exist yet, before
		// Main starts.
		File engine = new File("target/dexdump2");
		if (!engine.exists()) {
			FileOutputStream out = new FileOutputStream(engine);
			out.write("engine".getBytes());
			out.close();
		}
		// Port 0; baseUrl gives the address set into the property.
		ReplacementServer server = new ReplacementServer(0, new File("target/server-main"), 300);
		server.start();
		System.setProperty("apksecure.server", server.baseUrl());
		try {
			Main main = start();
			// Clearing the database, coreVersion and lastUpdateTime makes row 1 update at once
			// instead of showing the engine info.
			Security.virusDb = null;
			main.coreVersion = "";
			main.lastUpdateTime = 0;
			// nothing known yet: the engine-info row updates at once
			click(main, 1);
			waitForUpdate(main);
			AlertDialog done = dialog();
			assertEquals(app.getString(R.string.update_vdb), shadowOf(done).getTitle().toString());
			assertTrue(message(done), message(done).contains(Security.virusDb[0]));
			assertTrue(main.coreVersion.length() > 0);
			// lastUpdateTime can be set after the dialog appears, so the test waits up to 100 × 20
			// ms, 2 s.
			for (int i = 0; i < 100 && main.lastUpdateTime == 0; i++)
				Thread.sleep(20);
			assertTrue(main.lastUpdateTime > 0);
			// The newest event log entry has code 3.
			assertTrue(SecurityUtils.readEventLog().get(0).toString().startsWith("3\r"));

			// now the row shows the info, and its Update button checks again: nothing new
			click(main, 1);
			AlertDialog info = dialog();
			assertEquals(app.getString(R.string.engine_info), shadowOf(info).getTitle().toString());
			assertTrue(message(info).contains(main.coreVersion));
			// The info dialog's neutral Update checks again and reports no_new_update.
			press(info, DialogInterface.BUTTON_NEUTRAL);
			waitForUpdate(main);
			assertEquals(app.getString(R.string.no_new_update), message(dialog()));
		} finally {
			server.stop();
			System.clearProperty("apksecure.server");
		}
	}

	private static void waitForUpdate(Main main) throws InterruptedException {
		// Polls while the progress dialog shows: up to 200 × 50 ms, about 10 s, idling the looper
		// each round; it fails if the dialog is still up.
		for (int i = 0; i < 200 && main.progressDialog.isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(main.progressDialog.isShowing());
	}

	@Test
	public void updateWithoutServerReportsTheError() throws Exception {
		System.setProperty("apksecure.server", "https://127.0.0.1:1/");
		try {
			Main main = start();
			// The update button with no server reachable ends in core_version_err.
			main.findViewById(R.id.update_button).performClick();
			waitForUpdate(main);
			assertEquals(app.getString(R.string.core_version_err), message(dialog()));
		} finally {
			System.clearProperty("apksecure.server");
		}
	}

	@Test
	public void boostShowsWhatWasReleased() throws Exception {
		Main main = start();
		click(main, 6);
		// Confirming the boost dialog shows progressView and sets active.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, main.progressView.getVisibility());
		assertTrue(main.active);
		// StartupThread takes the readings, CacheSizeUpdater reports 1.8 s later
		for (int i = 0; i < 100 && main.releaseText.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, main.releaseText.getVisibility());
		assertEquals(View.GONE, main.progressView.getVisibility());
		assertTrue(main.releaseText.getText().toString().startsWith("Released "));
		// When done, leftText shows dataLoader.memoryPercent followed by "%".
		assertEquals(main.dataLoader.memoryPercent + "%", main.leftText.getText().toString());
	}

	@Test
	public void schedulePanelTimeAndWeekdays() {
		Main main = start();
		// Item 3, then its row 2, opens that row's extra panel.
		click(main, 3);
		click(main, 2);
		View panel = row(main, 2);
		ViewGroup extra = (ViewGroup) panel.findViewById(R.id.extra_panel);
		assertEquals(View.VISIBLE, extra.getVisibility());
		ViewGroup days = (ViewGroup) extra.findViewById(R.id.weekdays);
		// Weekday child 1 is Monday, tagged 2; clicking it stores schedule_w2 true.
		Button monday = (Button) days.getChildAt(1);
		assertEquals(Integer.valueOf(2), monday.getTag());
		monday.performClick();
		assertTrue(prefs.getBoolean("schedule_w2", false));

		extra.findViewById(R.id.schedule_time).performClick();
		idle();
		// Confirming the time dialog as it opens stores "00:00".
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("00:00", prefs.getString("schedule_time", ""));

		// The row's icon stores enable_shedule true, checks the row and schedules an alarm.
		panel.findViewById(R.id.ImageView01).performClick();
		assertTrue(prefs.getBoolean("enable_shedule", false));
		assertTrue(item(main, 2).checked);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void suggestionAndShareDialogs() {
		Main main = start();
		// The suggestion dialog mentions suggest_protection; its positive button turns protection
		// on.
		main.findViewById(R.id.suggestion_button).performClick();
		AlertDialog advice = dialog();
		assertTrue(message(advice).contains(app.getString(R.string.suggest_protection)));
		press(advice, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.active);

		shadowOf(main).clickMenuItem(R.id.menu_share);
		// Confirming the share question stores share 8 and starts a chooser.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(8, prefs.getInt("share", 0));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void shareQuestionOnFifthStartAndAgainAfterCancel() {
		// With the counter at 3, one start raises it to 4 and shows no dialog. The next start
		// shows share_msg, and cancelling it resets the counter to 0.
		prefs.edit().putInt("share", 3).commit();
		start();
		assertEquals(4, prefs.getInt("share", 0));
		assertNull(ShadowAlertDialog.getLatestDialog());
		start();
		AlertDialog ask = dialog();
		assertEquals(app.getString(R.string.share_msg), message(ask));
		ask.cancel();
		idle();
		assertEquals(0, prefs.getInt("share", -1));
	}

	@Test
	public void uninstallLeftoversAndNewestApps() throws Exception {
		// A folder for an uninstalled package holding 2048 bytes, next to this app's own folder.
		File gone = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.gone/cache");
		File kept = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName());
		gone.mkdirs();
		kept.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(gone, "junk"));
		out.write(new byte[2048]);
		out.close();
		Main main = start();
		// Clean removes Android/data/com.example.gone, keeps this app's folder and reports
		// "Released 2 KB".
		main.findViewById(R.id.clean_button).performClick();
		assertFalse(gone.getParentFile().exists());
		assertTrue(kept.exists());
		assertEquals("Released 2 KB", main.releaseText.getText().toString());

		// Install times 1000 and 2000. Item 0 of row 4's dialog is the later one, com.example.new,
		// and choosing it starts ACTION_DELETE for it.
		install("com.example.old", 1000L);
		install("com.example.new", 2000L);
		row(main, 4).findViewById(R.id.ImageView01).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent delete = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.new", delete.getDataString());
	}

	private void install(String name, long time) {
		// A bare PackageInfo carrying the install time and application names.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.firstInstallTime = time;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.name = name;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void apkMasterNeedsALicence() throws Exception {
		Main main = start();
		// Position 4 of page 5 shows only_paid and starts nothing without a licence.
		click(main, 5);
		click(main, 4);
		assertEquals(app.getString(R.string.only_paid), message(dialog()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
