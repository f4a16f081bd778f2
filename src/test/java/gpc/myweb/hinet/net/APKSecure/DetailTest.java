/*
 * Robolectric tests for the Detail screen. Given an installed package ("pkg" extra) or an APK file
 * ("file" extra), it shows five sections: header, basic information, permissions, components and
 * utilities. Each section is an AppItem2 whose ActionTag children carry a label, a value or class
 * name in className, and an actionType that says what a tap on the row does. Loading runs off the
 * main thread, so start waits for the adapter. The tests then read values with value and labels,
 * and click row icons found by actionType. A sample package, com.example.saved, is installed in
 * the shadow package manager with an APK copied from the build's resources.ap_.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// --- helpers ---

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms; it stops early once the condition holds. The final idle
		// runs callbacks posted in the last step.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	private ActivityController<Detail> start(String extra, String value) throws InterruptedException {
		Intent intent = new Intent(app, Detail.class).putExtra(extra, value);
		ActivityController<Detail> controller = Robolectric.buildActivity(Detail.class, intent).setup();
		Detail detail = controller.get();
		// The adapter is set only when loading ends, and by then the progress bar must be gone.
		waitFor(() -> detail.listView.getAdapter() != null);
		assertEquals(View.GONE, detail.progressBar.getVisibility());
		return controller;
	}

	private Detail open(String extra, String value) throws InterruptedException {
		return start(extra, value).get();
	}

	/** An APK file: the app's own compiled resources with their binary AndroidManifest.xml. */
	private File buildApk() throws Exception {
		File apk = new File(app.getCacheDir(), "sample.apk");
		// resources.ap_ is an APK archive with a binary AndroidManifest.xml. REPLACE_EXISTING lets
		// every test reuse sample.apk.
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return apk;
	}

	/** Installs a package "com.example.saved" whose APK is apk. */
	private void installSample(File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.saved";
		info.versionName = "2.5";
		info.versionCode = 25;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Saved";
		// Detail reads the APK at sourceDir, so pointing it at a deleted or missing file makes
		// save and export fail.
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.targetSdkVersion = 30;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static List<String> labels(AppItem2 section) {
		List<String> list = new java.util.ArrayList<String>();
		// Joined as "label=className" so that tests can check a row with contains.
		for (ActionTag tag : section.children)
			list.add(tag.label + "=" + tag.className);
		return list;
	}

	private static String value(AppItem2 section, String label) {
		for (ActionTag tag : section.children)
			if (label.equals(tag.label))
				return tag.className;
		return null;
	}

	/** The icon view of the row with this action (and class name, if given) in a section's rows. */
	private static View icon(AppItem2 section, int actionType, String className) {
		// extraView holds the section's row views, and each row's icon1 carries that row's
		// ActionTag as its tag.
		ViewGroup rows = section.extraView;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View icon = rows.getChildAt(i).findViewById(R.id.icon1);
			ActionTag tag = (ActionTag) icon.getTag();
			if (tag != null && tag.actionType == actionType
					&& (className == null || className.equals(tag.className)))
				return icon;
		}
		throw new AssertionError("no row with action " + actionType);
	}

	// --- jobs ---

	@Test
	public void installedAppShowsAllSectionsAndExpandsOnTap() throws Exception {
		String pkg = app.getPackageName();
		Detail detail = open("pkg", pkg);
		List<AppItem2> items = detail.adapter.items;
		assertEquals(5, items.size());
		assertEquals(app.getString(R.string.app_name), items.get(0).title);
		assertEquals(pkg, items.get(0).subtitle);

		AppItem2 basic = items.get(1);
		// The target SDK is shown with the Android version it stands for: 18 gives "18 (Android
		// 4.3 or later)".
		assertEquals("18 (Android 4.3 or later)", value(basic, app.getString(R.string.target_sdk)));
		assertNotNull(value(basic, app.getString(R.string.install_location)));
		assertNotNull(value(basic, app.getString(R.string.uid)));
		assertNotNull(value(basic, app.getString(R.string.is_boot)));
		// 4096 is the value of PackageManager.GET_PERMISSIONS, so this is the count of requested
		// permissions.
		int permissions = app.getPackageManager().getPackageInfo(pkg, 4096).requestedPermissions.length;
		assertEquals(permissions + " permissions", items.get(2).subtitle);
		assertEquals(permissions, items.get(2).children.size());
		assertTrue(labels(items.get(3)).contains("Detail=" + Detail.class.getName()));
		// Utilities hold six actions, one fewer when the package is copy-protected.
		assertEquals(6, items.get(4).children.size() + (detail.copyProtected ? 1 : 0));

		// Tapping a section expands it: its rows show below the header.
		detail.listView.performItemClick(null, 1, 1);
		assertTrue(basic.expanded);
		View row = detail.adapter.getView(1, null, detail.listView);
		// Expanding makes the tv2 container visible and puts the section's extraView in it, with
		// one row per child.
		ViewGroup rows = (ViewGroup) row.findViewById(R.id.tv2);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertSame(basic.extraView, rows.getChildAt(0));
		assertEquals(basic.children.size(), basic.extraView.getChildCount());
	}

	@Test
	public void apkFileShowsAllSections() throws Exception {
		File apk = buildApk();
		Detail detail = open("file", apk.getPath());
		List<AppItem2> items = detail.adapter.items;
		assertEquals(5, items.size());
		assertEquals(app.getPackageName(), items.get(0).subtitle);
		assertEquals(app.getString(R.string.app_name), items.get(0).title);
		assertEquals(SecurityUtils.formatFileSize(apk.length()),
				value(items.get(1), app.getString(R.string.apk_size)));
		assertEquals(apk.getPath(), value(items.get(1), app.getString(R.string.source_path)));
		assertTrue(items.get(2).children.size() > 0);
		// Components of a file cannot be started, and only the export is offered.
		assertTrue(labels(items.get(3)).contains("Detail=" + Detail.class.getName()));
		// actionType 0 marks a row that cannot be started, which holds for every component read
		// from a file.
		for (ActionTag tag : items.get(3).children)
			assertEquals(0, tag.actionType);
		assertEquals(1, items.get(4).children.size());
		// For a file, only action 20 (export the manifest) is offered.
		assertEquals(20, items.get(4).children.get(0).actionType);
	}

	@Test
	public void exportManifestOpensItAsText() throws Exception {
		Detail detail = open("file", buildApk().getPath());
		// Action 20 writes the decoded manifest to a text file on a worker thread and opens it
		// with ACTION_VIEW as text/plain. So the test reads it back and looks for the package
		// attribute and an activity tag.
		icon(detail.adapter.items.get(4), 20, null).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		String text = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8");
		assertTrue(text, text.contains("package=\"" + app.getPackageName() + "\""));
		assertTrue(text, text.contains("<activity"));
	}

	@Test
	public void saveApkCopiesItUnderLabelAndVersion() throws Exception {
		File apk = buildApk();
		installSample(apk);
		Detail detail = open("pkg", "com.example.saved");
		// Action 10 asks how to name the copy. Choice 0 uses label and version name: "Saved" and
		// "2.5" give "Saved v2.5.apk".
		icon(detail.adapter.items.get(4), 10, null).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(0);
		File saved = new File(Environment.getExternalStorageDirectory(), "Saved v2.5.apk");
		// The progress dialog is created before the copy and dismissed after it. The dialog that
		// follows shows the saved path.
		waitFor(() -> detail.progressDialog != null && !detail.progressDialog.isShowing());
		assertTrue(saved.exists());
		assertEquals(apk.length(), saved.length());
		assertEquals(saved.getPath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longPressOnActivityAddsHomeShortcut() throws Exception {
		// The shadow package manager has no icon for the app unless one is set, and the shortcut
		// carries the icon as an extra.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
		Detail detail = open("pkg", app.getPackageName());
		String name = Security.class.getName();
		// Action 1 marks a startable activity. A long press broadcasts INSTALL_SHORTCUT with the
		// name "Security" and an intent for that class.
		icon(detail.adapter.items.get(3), 1, name).performLongClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent add = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		assertEquals("Security", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(name, target.getComponent().getClassName());
		assertNotNull(add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test
	public void utilityIconsStartTheirScreens() throws Exception {
		String pkg = app.getPackageName();
		Detail detail = open("pkg", pkg);
		AppItem2 utilities = detail.adapter.items.get(4);

		icon(detail.adapter.items.get(3), 1, Security.class.getName()).performClick();
		assertEquals(Security.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Action 14 starts the package's launch intent, 12 opens a market search for the package,
		// and 11 sends ACTION_DELETE for it.
		icon(utilities, 14, null).performClick();
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(pkg).getComponent(),
				shadowOf(detail).getNextStartedActivity().getComponent());
		icon(utilities, 12, null).performClick();
		assertEquals("market://search?q=pname:" + pkg, shadowOf(detail).getNextStartedActivity().getDataString());
		// Action 13 starts two screens in turn: first one with a "pkg" extra, then
		// APPLICATION_DETAILS_SETTINGS with a "package" extra.
		icon(utilities, 13, null).performClick();
		assertEquals(pkg, shadowOf(detail).getNextStartedActivity().getStringExtra("pkg")); // older settings screen
		Intent settings = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals(pkg, settings.getStringExtra("package"));
		icon(utilities, 11, null).performClick();
		Intent delete = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + pkg, delete.getDataString());
	}

	// --- rules and error paths ---

	@Test
	public void sizeCallbackFillsSizeRowsAndNeverLeavesTheScreenSpinning() throws Exception {
		// A package that is gone gets no stats: the screen closes instead of failing in the callback.
		Intent gone = new Intent(app, Detail.class).putExtra("pkg", "com.example.gone");
		// Setup of a package that is not installed ends with the activity finishing.
		assertTrue(Robolectric.buildActivity(Detail.class, gone).setup().get().isFinishing());

		installSample(buildApk());
		PackageStats stats = new PackageStats("com.example.saved");
		// Sizes are shown in whole 1024-byte units: 3 × 1024 × 1024 gives "3 MB", 2048 "2 KB" and
		// 4096 "4 KB".
		stats.codeSize = 3 * 1024 * 1024;
		stats.cacheSize = 2048;
		stats.dataSize = 4096;
		PackageInfo info = app.getPackageManager().getPackageInfo("com.example.saved", 0);
		shadowOf(app.getPackageManager()).addPackage(info, stats);
		AppItem2 basic = open("pkg", "com.example.saved").adapter.items.get(1);
		assertEquals("3 MB", value(basic, app.getString(R.string.code_size)));
		assertEquals("2 KB", value(basic, app.getString(R.string.cache_size)));
		assertEquals("4 KB", value(basic, app.getString(R.string.data_size)));
	}

	@Test
	public void failedSaveShowsNoSavedPath() throws Exception {
		File apk = buildApk();
		installSample(apk);
		Detail detail = open("pkg", "com.example.saved");
		// The APK is deleted after the screen has loaded, so the copy fails. The latest dialog is
		// still the progress dialog, meaning no result was shown, and no file named after the
		// package appears.
		assertTrue(apk.delete());
		icon(detail.adapter.items.get(4), 10, null).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> detail.progressDialog != null && !detail.progressDialog.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "com.example.saved.apk").exists());
	}

	@Test
	public void failedExportOpensNothing() throws Exception {
		// Export reads an APK that does not exist. The sleep and idle give any late activity start
		// time to surface before the test checks that none came.
		installSample(new File(app.getCacheDir(), "missing.apk"));
		Detail detail = open("pkg", "com.example.saved");
		icon(detail.adapter.items.get(4), 20, null).performClick();
		waitFor(() -> !detail.progressDialog.isShowing());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void expandedSectionsStayExpandedWhenReopened() throws Exception {
		ActivityController<Detail> first = start("pkg", app.getPackageName());
		// Position 3 is the components section. It must still be expanded when a new Detail for
		// the same package opens, while the permissions section stays closed.
		first.get().listView.performItemClick(null, 3, 3);
		first.pause().stop().destroy();
		List<AppItem2> items = open("pkg", app.getPackageName()).adapter.items;
		assertTrue(items.get(3).expanded);
		assertTrue(!items.get(2).expanded);
	}
}
