/*
 * Tests the task manager screen against Robolectric's fake package and activity managers. setUp
 * installs three packages and lists five running processes: two for one app, one for a system app
 * and one for a package that is not installed. Each test opens the activity, polls until loading
 * ends, and then checks the title count, summed memory, row text, refresh, kill and the long
 * press. The shared process list only grows, so processes a test adds join those from setUp.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Task manager: running apps with their memory, refresh, kill and details. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	// Real host processes, so the native library reports their real memory.
	static final int SELF = (int) ProcessHandle.current().pid();
	/**
	 * SELF and PARENT are distinct pids, so Mail's two processes make two memory entries, which
	 * the first test sums.
	 */
	static final int PARENT = (int) ProcessHandle.current().parent().get().pid();

	Application app;
	ActivityManager activityManager;
	/**
	 * Every call to run re-sets this whole list, so each earlier process stays running.
	 */
	List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		install("com.example.mail", "Mail", 0);
		install("com.example.maps", new SpannedString("Maps"), 0); // a styled label
		install("com.example.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
		run("com.example.mail", SELF);
		run("com.example.mail", PARENT); // a second process of the same app shares its row
		run("com.example.maps", PARENT);
		run("com.example.phone", SELF);  // system apps are hidden by default
		run("com.example.gone", SELF);   // not installed
	}

	@After
	public void tearDown() {
		BoxDetail.active = false; // set by the long press; statics outlive the test
	}

	void install(String pkg, CharSequence label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	void run(String pkg, int pid) {
		// The arguments are the process name, the pid and the packages in that process, here just
		// the one package.
		processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg}));
		shadowOf(activityManager).setProcesses(processes);
	}

	/** Waits for the loader thread and its message to the list. */
	static void waitLoaded(TaskManager tm) throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms, about five seconds, while a refresh is running or
		// the list still lacks its adapter. Idling the main looper delivers the loader's message.
		for (int i = 0; i < 500 && (tm.refreshing || tm.listView.getAdapter() != tm.adapter); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the poll ran out of rounds while still refreshing.
		assertFalse(tm.refreshing);
	}

	TaskManager open() throws InterruptedException {
		TaskManager tm = Robolectric.buildActivity(TaskManager.class).setup().get();
		waitLoaded(tm);
		return tm;
	}

	static View row(TaskManager tm, int i) {
		// A null convertView makes the adapter build a fresh row, whose texts and icon can then be
		// checked.
		return tm.adapter.getView(i, null, tm.listView);
	}

	@Test
	public void listsRunningAppsWithTheirMemory() throws Exception {
		TaskManager tm = open();
		// The count is 2: Mail's two processes share one row, Phone is hidden as a system app and
		// the uninstalled package is left out.
		assertEquals(app.getString(R.string.taskmanager) + " (2)", tm.getTitle().toString());
		assertEquals(View.GONE, tm.progressBar.getVisibility());
		AppItem mail = (AppItem) tm.adapter.getItem(0);
		AppItem maps = (AppItem) tm.adapter.getItem(1);
		assertEquals("Mail", mail.title);
		assertTrue(maps.priority > 0);
		// processMap is keyed by pid and holds each process's memory as a Long.
		long self = (Long) tm.processMap.get(SELF), parent = (Long) tm.processMap.get(PARENT);
		assertEquals("both processes are summed", self + parent, mail.priority);

		String text = ((TextView) row(tm, 1).findViewById(R.id.tv1d)).getText().toString();
		assertTrue(text, text.startsWith("User " + SecurityUtils.formatFileSize(maps.priority)));
		// The row text must end in a whole percentage, such as "(12% of RAM)".
		assertTrue(text, text.matches(".*\\(\\d+% of RAM\\)"));
	}

	@Test
	public void refreshKillAndDetails() throws Exception {
		TaskManager tm = open();
		install("com.example.notes", "Notes", 0);
		run("com.example.notes", SELF);
		shadowOf(tm).clickMenuItem(R.id.item01);
		waitLoaded(tm);
		// Refreshing picks up Notes, so the count goes from 2 to 3.
		assertEquals(app.getString(R.string.taskmanager) + " (3)", tm.getTitle().toString());

		int before = tm.listView.getCount();
		AppItem first = (AppItem) tm.adapter.getItem(0);
		// The row's icon kills its app: the fake activity manager records the package, and the row
		// and title count both drop by one.
		row(tm, 0).findViewById(R.id.ImageView01).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.name, shadowOf(activityManager).getBackgroundPackage());
		assertEquals(before - 1, tm.listView.getCount());
		assertFalse(tm.adapter.items.contains(first));
		assertEquals(app.getString(R.string.taskmanager) + " (" + (before - 1) + ")", tm.getTitle().toString());

		AppItem next = (AppItem) tm.adapter.getItem(0);
		// The long press passes a null view at position 0, which is now the row after the killed
		// one.
		tm.listView.getOnItemLongClickListener().onItemLongClick(tm.listView, null, 0, 0);
		Intent details = shadowOf(app).getNextStartedActivity(); // the system's app details screen
		assertEquals("com.android.settings", details.getComponent().getPackageName());
		assertEquals(next.name, details.getStringExtra("pkg"));
	}
}
