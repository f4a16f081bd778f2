/*
 * Robolectric tests for the scanner activity Security, for its static engine (scanPackage,
 * loadVirusDb, loadFlags), for the package-added warning path and for DatabaseUpdater. A
 * ReplacementServer on a free port is started once, and its URL reaches the code through the
 * apksecure.server system property, set in every setUp; some tests point it elsewhere. A test
 * writes virus_db with db(), fakes installed packages or APK files on the SD card through the
 * shadow package manager, and opens Security with a scan mode in the "extra" int. Scans and row
 * checks finish later, so the tests poll with waitScan, waitRow or nextStarted, sleeping and then
 * idling the main looper until the result is posted.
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
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.SSLContext;

import obvario.technique.DatabaseUpdater;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ReplacementServer;

/** The scanner: Security's scan modes, the row check and vote, the install-time warning, the DB update. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	/**
	 * Static so that one server serves every test in the class; it is null until the first setUp
	 * and is stopped after the last test.
	 */
	private static ReplacementServer server;
	private Application app;
	private ActivityController<Security> controller;

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Started in the first test, once Robolectric has put its TLS provider first. */
	@Before
	public void setUp() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port; baseUrl() then gives the address that is
			// set in the system property.
			server = new ReplacementServer(0, new File("target/security-test-server"), 600);
			server.start();
		}
		System.setProperty("apksecure.server", server.baseUrl());
		app = RuntimeEnvironment.getApplication();
		// Clearing the static caches makes the next scan load virus_db and the flag data again, so
		// one test's database does not leak into the next.
		Security.dataPermissions = null;
		Security.virusDb = null;
	}

	@After
	public void tearDown() {
		// A test that buys the licence must not leave it bought, and the next test sets the server
		// property again.
		Main.app1Bought = false;
		System.clearProperty("apksecure.server");
	}

	// ---- jobs ----

	@Test
	public void fullScanShowsTheEmptyViewThenFlagsADatabaseAppOnRescan() throws Exception {
		db("8@Trojan.Sample#PKG:com.example.bad");
		// Mode 1 is the full scan; with nothing installed that the database names, it lists no
		// rows and shows no_risk_found.
		Security s = open(mode(1));
		assertEquals(0, s.listView.getCount());
		assertEquals(View.VISIBLE, s.emptyView.getVisibility());
		assertEquals(app.getString(R.string.no_risk_found), s.emptyView.getText().toString());

		install("com.example.bad", null);
		// item01 rescans, and the scan now finds the installed package named in the database.
		shadowOf(s).clickMenuItem(R.id.item01);
		waitScan(s);
		assertEquals(1, s.listView.getCount());
		AppItem bad = row(s, 0);
		assertEquals("com.example.bad", bad.name);
		// A match gives priority flagValues[0] and a tag made of the threat name with a leading
		// '*' and a trailing newline.
		assertEquals(Security.flagValues[0], bad.priority);
		assertEquals("*Trojan.Sample\n", bad.tag);
		assertEquals(String.format(app.getString(R.string.issue_app), 1), bad.description);
		assertEquals(2, view(s, 0).findViewById(R.id.ImageView01).getTag()); // the dangerous icon
		assertEquals(View.GONE, s.emptyView.getVisibility());
		assertTrue(SecurityUtils.readEventLog().get(0).toString().startsWith("2\r"));
	}

	@Test
	public void sdCardScanListsAFlaggedApkAndDeletesIt() throws Exception {
		db("8@Trojan.Sample#PKG:com.example.bad");
		// One APK goes under Download and one at the root of the SD card; only the flagged file is
		// listed, with its file name as the description.
		File bad = apkOnSdCard("Download/bad.apk", "com.example.bad");
		apkOnSdCard("good.apk", "com.example.good");
		Security s = open(mode(2));
		assertEquals(1, s.listView.getCount());
		assertEquals(bad.getPath(), row(s, 0).filePath);
		assertEquals("bad.apk\n", row(s, 0).description);

		// The check taps the row so that its buttons are built; for a file, the uninstall button
		// reads uninstall_apk_delete.
		check(s, 0);
		Button delete = (Button) view(s, 0).findViewById(R.id.button_uninstall);
		assertEquals(app.getString(R.string.uninstall_apk_delete), delete.getText().toString());
		delete.performClick();
		AlertDialog confirm = dialog();
		assertTrue(message(confirm).endsWith(bad.getPath()));
		// Confirming deletes the file and removes its row.
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertFalse(bad.exists());
		assertEquals(0, s.listView.getCount());
	}

	@Test
	public void appDoctorRowCheckNeedsALicence() throws Exception {
		db("7@Riskware.Sample#PKG:com.example.riskware:");
		install("com.example.riskware", null);
		Security s = open(mode(0));
		assertEquals(1, s.listView.getCount());
		assertTrue(row(s, 0).sortEnabled);
		assertEquals("", row(s, 0).tag); // the doctor list does not match the database
		assertEquals(app.getString(R.string.known_app), row(s, 0).description);

		// Without a licence, the row click shows only_paid and leaves the row unchecked
		// (sortEnabled stays true).
		s.listView.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.only_paid), message(dialog()));
		assertTrue(row(s, 0).sortEnabled);

		// Once bought, the click runs the row check, which does match the database line:
		// sortEnabled is cleared and the riskware bit flagValues[1] is set; the mask allows other
		// bits too.
		Main.app1Bought = true;
		s.listView.performItemClick(null, 0, 0);
		waitRow(s, 0);
		assertFalse(row(s, 0).sortEnabled);
		assertEquals("*Riskware.Sample\n", row(s, 0).tag);
		assertEquals(Security.flagValues[1], row(s, 0).priority & Security.flagValues[1]);
		assertEquals(String.format(app.getString(R.string.issue_app), 1), row(s, 0).description);
		assertEquals(1, view(s, 0).findViewById(R.id.ImageView01).getTag()); // the info icon
	}

	@Test
	public void apkDoctorSortsTheFilesAndChecksOneBehindTheLicence() throws Exception {
		db("8@Trojan.Sample#PKG:com.example.bad");
		File a = apkOnSdCard("a.apk", "com.example.bad");
		File b = apkOnSdCard("b.apk", "com.example.good");
		// 5000 zero bytes make a.apk the bigger file, and moving its date 100000 ms back makes it
		// the older one, so date order and size order are opposite.
		Files.write(a.toPath(), new byte[5000]); // a: bigger and older
		a.setLastModified(b.lastModified() - 100000);
		Security s = open(mode(4));
		assertEquals("b", row(s, 0).title); // default sort: date, newest first
		assertEquals("a", row(s, 1).title);

		// item02 opens a three-choice sort dialog; choice 2 sets the static AppItem.sortMode to 2
		// and rescans.
		shadowOf(s).clickMenuItem(R.id.item02);
		AlertDialog sort = dialog();
		assertEquals(3, shadowOf(sort).getItems().length);
		shadowOf(sort).clickOnItem(2); // size, biggest first: rescans
		waitScan(s);
		assertEquals(2, AppItem.sortMode);
		assertEquals("a", row(s, 0).title);
		assertEquals("b", row(s, 1).title);

		// A row check in the APK doctor also needs the licence; once bought, it fills in the
		// package name from the archive info and the threat tag.
		s.listView.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.only_paid), message(dialog()));
		Main.app1Bought = true;
		s.listView.performItemClick(null, 0, 0);
		waitRow(s, 0);
		assertEquals("com.example.bad", row(s, 0).name);
		assertEquals("*Trojan.Sample\n", row(s, 0).tag);
		assertEquals(a.getPath(), row(s, 0).filePath);
	}

	@Test
	public void scheduledScanUpdatesTheDatabaseNotifiesAndBooksTheNextRun() throws Exception {
		// The schedule is on at 03:30 for the days stored under schedule_w2 and schedule_w5.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_shedule", true)
				.putString("schedule_time", "03:30").putBoolean("schedule_w2", true).putBoolean("schedule_w5", true).commit();
		install("com.example.bad", null);
		// Mode 3 runs the scheduled job and finishes: it loads the server's database (first line
		// VDB-REPLACEMENT), installs dexdump2 as executable, posts notification 7788 and logs an
		// event starting with "5\r".
		Security s = open(mode(3));
		assertTrue(s.isFinishing());
		assertTrue(Security.virusDb[0].startsWith("VDB-REPLACEMENT"));
		assertTrue(new File(MyApplication.dataDir + "dexdump2").canExecute());
		NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7788));
		assertTrue(SecurityUtils.readEventLog().get(0).toString().startsWith("5\r"));

		// After the activity is destroyed, the next alarm lies in the future and restarts Security
		// with extra 3.
		controller.destroy();
		AlarmManager am = (AlarmManager) app.getSystemService(app.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).getNextScheduledAlarm();
		assertTrue(next.triggerAtTime > System.currentTimeMillis());
		assertEquals(Security.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(3, shadowOf(next.operation).getSavedIntent().getIntExtra("extra", 0));
	}

	@Test
	public void scheduledScanWithoutTheServerScansWithTheDatabaseOnTheDevice() throws Exception {
		// Port 1 on loopback has no server, so the update cannot run and the job scans with the
		// database loaded beforehand, whose first line db() wrote as VDB-TEST 1.
		System.setProperty("apksecure.server", "https://127.0.0.1:1/");
		db("8@Trojan.Sample#PKG:com.example.bad");
		Security.loadVirusDb();
		install("com.example.bad", null);
		Security s = open(mode(3));
		assertTrue(s.isFinishing());
		assertEquals("VDB-TEST 1", Security.virusDb[0]);
		NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7788));
	}

	@Test
	public void downloadCutOffMidwayKeepsTheDatabase() throws Exception {
		db("8@Trojan.Sample#PKG:com.example.bad");
		File vdb = new File(MyApplication.dataDir + "virus_db");
		byte[] before = Files.readAllBytes(vdb.toPath());
		// a server that sends the start of each file, then drops the connection
		Method tls = ReplacementServer.class.getDeclaredMethod("tls");
		tls.setAccessible(true);
		ServerSocket cut = ((SSLContext) tls.invoke(null)).getServerSocketFactory()
				.createServerSocket(0, 2, InetAddress.getLoopbackAddress());
		// Serves two connections: each reads the request, sends a 200 header announcing a chunk of
		// 0x100 bytes, writes only a few of them, then closes the socket when the try block ends.
		new Thread(() -> {
			for (int i = 0; i < 2; i++)
				try (Socket s = cut.accept()) {
					s.getInputStream().read(new byte[8192]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nVDB-CUT".getBytes());
				} catch (Exception e) {
				}
		}).start();
		System.setProperty("apksecure.server", "https://127.0.0.1:" + cut.getLocalPort() + "/");
		// downloadUpdates still returns true here; what matters is the next check, which requires
		// virus_db to be unchanged byte for byte after the truncated download.
		assertTrue(DatabaseUpdater.downloadUpdates(app));
		cut.close();
		assertEquals(new String(before), new String(Files.readAllBytes(vdb.toPath())));
	}

	@Test
	public void singleApkFileCleanGoesToTheInstallerFlaggedIsShownWithReputationAndVote() throws Exception {
		db("7@Riskware.Sample#PKG:com.example.riskware:");
		Intent installer = new Intent(Intent.ACTION_VIEW);
		// A ResolveInfo for the stock package installer is registered for the VIEW intent, so that
		// a clean APK can be handed on to it.
		ResolveInfo stock = new ResolveInfo();
		stock.activityInfo = new ActivityInfo();
		stock.activityInfo.packageName = "com.android.packageinstaller";
		stock.activityInfo.name = "com.android.packageinstaller.PackageInstallerActivity";
		File good = apkOnSdCard("good.apk", "com.example.good");
		installer.setDataAndType(Uri.fromFile(good), "application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(installer, stock);

		// the manifest's VIEW filter makes Security the starter of an APK file
		Security s = open(view(good));
		// A clean file finishes Security at once and starts the installer.
		assertTrue(s.isFinishing());
		assertEquals("com.android.packageinstaller", shadowOf(s).getNextStartedActivity().getComponent().getPackageName());

		File risky = apkOnSdCard("risky.apk", "com.example.riskware");
		// A risky file keeps Security open with one row; its check shows install_it, the riskware
		// tag, a 0% reputation and the report panel.
		s = open(view(risky));
		assertFalse(s.isFinishing());
		assertEquals(1, s.listView.getCount());
		check(s, 0);
		View row = view(s, 0);
		assertEquals(app.getString(R.string.install_it), ((Button) row.findViewById(R.id.button_launch)).getText().toString());
		String summary = ((TextView) row.findViewById(R.id.tv2)).getText().toString();
		// The reputation reads as entry 1 of report_issue followed by the vote percentage.
		assertTrue(summary, summary.contains(app.getResources().getStringArray(R.array.report_issue)[1] + " 0%"));
		assertTrue(summary, summary.contains("*Riskware.Sample"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.report_panel).getVisibility());

		// Reporting bad and confirming sends the vote; the loop polls up to 200 times, 25 ms
		// apart, until progressDialog is null.
		row.findViewById(R.id.button_report_bad).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 200 && s.progressDialog != null; i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(app.getString(R.string.report_apk2), message(dialog()));
		// After voting, the row is disabled.
		assertFalse(row(s, 0).enabled);

		// a second check reads the vote back from the server
		check(s, 0);
		summary = ((TextView) view(s, 0).findViewById(R.id.tv2)).getText().toString();
		// The second check reads the stored vote back as 100% and hides the report panel.
		assertTrue(summary, summary.contains(app.getResources().getStringArray(R.array.report_issue)[1] + " 100%"));
		assertEquals(View.GONE, view(s, 0).findViewById(R.id.report_panel).getVisibility());
	}

	@Test
	public void installedAppWithRiskOpensTheWarningScreenWhileProtectionIsOn() throws Exception {
		db("8@Trojan.Sample#PKG:com.example.bad");
		install("com.example.bad", null);
		// the manifest's receiver for the broadcast (Robolectric delivers it without the data scheme)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad"));
		// The first receiver that the manifest declares for the broadcast is instantiated and
		// called directly.
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0);
		BroadcastReceiver protection = (BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance();
		protection.onReceive(app, added);
		// With enable_apk_auto_scan unset, nothing starts within 10 polls.
		assertNull(nextStarted(10));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_apk_auto_scan", true).commit();
		protection.onReceive(app, added);
		// With auto scan on, SecuritySuggestion starts, carrying the package in "pkg" and the
		// threat tag in "word".
		Intent warning = nextStarted(200);
		assertEquals(SecuritySuggestion.class.getName(), warning.getComponent().getClassName());
		assertEquals("com.example.bad", warning.getStringExtra("pkg"));
		assertTrue(warning.getStringExtra("word").contains("*Trojan.Sample"));

		SecuritySuggestion suggestion = Robolectric.buildActivity(SecuritySuggestion.class, warning).setup().get();
		AlertDialog d = dialog();
		assertEquals(app.getString(R.string.find_dangerous), shadowOf(d).getTitle().toString());
		// The neutral button opens Security for target_apk in scan mode 0, listing just that app.
		press(d, DialogInterface.BUTTON_NEUTRAL);
		Intent detail = shadowOf(suggestion).getNextStartedActivity();
		assertEquals("com.example.bad", detail.getStringExtra("target_apk"));
		Security s = open(detail);
		assertEquals(0, s.scanMode);
		assertEquals(1, s.listView.getCount());

		// A fresh SecuritySuggestion is built because the first one's dialog was used; its
		// positive button starts ACTION_DELETE for the package URI.
		suggestion = Robolectric.buildActivity(SecuritySuggestion.class, warning).setup().get();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent uninstall = shadowOf(suggestion).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.bad", uninstall.getDataString());
	}

	@Test
	public void packageAddedWhileTheAppDoctorIsOpenRescans() throws Exception {
		install("com.example.one", null);
		Security s = open(mode(0));
		assertEquals(1, s.listView.getCount());
		install("com.example.two", null);
		// ACTION_PACKAGE_ADDED sent while the app doctor is open triggers a rescan that also lists
		// the second package.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.two")));
		idle();
		waitScan(s);
		assertEquals(2, s.listView.getCount());
	}

	@Test
	public void scansEndWithAStyledAppLabel() throws Exception {
		db("8@Trojan.Sample#PKG:com.example.bad");
		PackageInfo styled = pkg("com.example.styled", null);
		// The label is styled text from Html.fromHtml rather than a plain String; the full scan
		// must still end, and the SD-card scan must still flag an archive carrying that label.
		styled.applicationInfo.nonLocalizedLabel = Html.fromHtml("<b>Styled</b>");
		shadowOf(app.getPackageManager()).installPackage(styled);
		assertFalse(open(mode(1)).scanning);
		File bad = apkOnSdCard("bad.apk", "com.example.bad");
		PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(bad.getPath(), 0);
		archive.applicationInfo.nonLocalizedLabel = styled.applicationInfo.nonLocalizedLabel;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(bad.getPath(), archive);
		assertEquals("*Trojan.Sample\n", row(open(mode(2)), 0).tag);
	}

	@Test
	public void aRecycledRowShowsTheNewItemsEmptySubtitleAndInstallButton() throws Exception {
		// getView builds the row for a while in mode 2; then scanMode becomes 5 and the same row
		// view is reused for b.
		Security s = open(mode(2)); // mode 2 hides the launch button
		ReportAdapter adapter = new ReportAdapter(s, s);
		// a has the subtitle "Old text" and b has none, so the reused row must show "" instead of
		// a's text.
		AppItem a = new AppItem("com.a", "A", 0, 0, null, "Old text"), b = new AppItem("com.b", "B", 0, 0, null, null);
		a.enabled = b.enabled = true;
		a.tag = b.tag = "*Trojan.Sample\n";
		adapter.items.add(a);
		adapter.items.add(b);
		View row = adapter.getView(0, null, s.listView);
		s.scanMode = 5;
		adapter.getView(1, row, s.listView);
		assertEquals("", ((TextView) row.findViewById(R.id.tv1d)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.button_launch).getVisibility());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void databaseLinesMatchAsTheEngineReadsThem() throws Exception {
		// Hex MD5 of the fixed signature bytes; the first line carries the full hash and the
		// second only its first 8 hex digits.
		String hash = SecurityUtils.toHexString(MessageDigest.getInstance("MD5").digest(new Signature("0102").toByteArray()));
		// com.d is listed twice; the earlier line wins, so com.d is not flagged.
		db("8@Full.Hash#PKG:com.a:" + hash, "8@Part.Hash#PKG:com.b:" + hash.substring(0, 8),
				"7@Spy.Component#com.c.SpyService", "0@Trusted#PKG:com.d:", "8@Late#PKG:com.d");
		Security.loadVirusDb();
		Security.loadFlags(app);
		assertEquals("*Full.Hash\n", scan(pkg("com.a", null)).tag);
		assertNull(scan(pkg("com.b", null))); // a hash prefix does not match
		PackageInfo spy = pkg("com.c", null);
		// A package whose service name equals the line's component is flagged flagValues[1].
		spy.services = new android.content.pm.ServiceInfo[] { new android.content.pm.ServiceInfo() };
		spy.services[0].name = "com.c.SpyService";
		assertEquals(Security.flagValues[1], scan(spy).priority);
		assertNull(scan(pkg("com.d", null))); // whitelisted before the later line

		// LF line ends make one line: the engine stays off
		Files.write(new File(MyApplication.dataDir + "virus_db").toPath(), "V\n--\n8@X#PKG:com.a\n".getBytes());
		// Reset as db() does, so loadVirusDb reads the rewritten file.
		Security.dataPermissions = null;
		Security.loadVirusDb();
		assertEquals(1, Security.virusDb.length);
		assertNull(scan(pkg("com.a", null)));
	}

	@Test
	public void dexEngineFlagsByTheHexDigitAndPrunesFlagsThePermissionsCannotSupport() throws Exception {
		// The hex digit after "4@" picks the flag index, 0 and 9 here, and the rest of each line
		// names a dex class.
		db("4@0:Dex.Eicar#Lcom/example/eicar/Payload;", "4@9:Dex.Tracker#Lcom/example/track/Locator;");
		File engine = new File(MyApplication.dataDir + "dexdump2");
		// A dexdump2 from target is copied into the data folder and made executable, so the engine
		// can run it on classes.dex.
		Files.copy(new File("target/dexdump2").toPath(), engine.toPath());
		engine.setExecutable(true);
		// Three classes go into the dex: two match the lines and one matches none.
		File apk = apk(new File(app.getCacheDir(), "dex.apk"), null, "Lcom/example/eicar/Payload;", "Lcom/example/track/Locator;", "Lcom/example/Main;");
		Security.loadVirusDb();
		Security.loadFlags(app);
		PackageInfo online = pkg("com.example.dex", apk.getPath());
		online.requestedPermissions = new String[] { "android.permission.INTERNET" };
		AppItem item = scan(online);
		assertEquals("*Dex.Eicar\n*Dex.Tracker\n", item.tag);
		assertEquals(Security.flagValues[0], item.priority); // no location permission: flag 9 pruned

		PackageInfo located = pkg("com.example.dex", apk.getPath());
		located.requestedPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION" };
		assertEquals(Security.flagValues[0] | Security.flagValues[9], scan(located).priority);
		// The temporary classes-<abs of the path's hashCode> file is gone after the scan.
		assertFalse(new File(MyApplication.dataDir + "classes-" + Math.abs(apk.getPath().hashCode())).exists());
	}

	@Test
	public void manifestDigestMismatchOrDuplicateEntryIsFlaggedAsMasterKey() throws Exception {
		// The database names only an unrelated package, so any flag here comes from the manifest
		// digest check.
		db("6@Unused#PKG:com.none");
		Security.loadVirusDb();
		Security.loadFlags(app);
		// Base64 SHA-1 of the same "<manifest/>" bytes that apk() writes; a matching digest gives
		// no item, and replacing its first four characters with AAAA gives a mismatch, tagged
		// master_key with flagValues[0].
		String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest("<manifest/>".getBytes()));
		File signed = apk(new File(app.getCacheDir(), "signed.apk"), "SHA1-Digest: " + digest);
		assertNull(scan(pkg("com.example.signed", signed.getPath())));
		File tampered = apk(new File(app.getCacheDir(), "tampered.apk"), "SHA1-Digest: AAAA" + digest.substring(4));
		AppItem item = scan(pkg("com.example.signed", tampered.getPath()));
		assertEquals("*" + app.getString(R.string.master_key) + "\n", item.tag);
		assertEquals(Security.flagValues[0], item.priority);
	}

	@Test
	public void manifestSha256DigestIsCheckedWithSha256() throws Exception {
		db("6@Unused#PKG:com.none");
		Security.loadVirusDb();
		Security.loadFlags(app);
		// The same check with a SHA-256 digest under a SHA-256-Digest header.
		String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("<manifest/>".getBytes()));
		File signed = apk(new File(app.getCacheDir(), "signed256.apk"), "SHA-256-Digest: " + digest);
		assertNull(scan(pkg("com.example.signed", signed.getPath())));
		File tampered = apk(new File(app.getCacheDir(), "tampered256.apk"), "SHA-256-Digest: AAAA" + digest.substring(4));
		assertEquals("*" + app.getString(R.string.master_key) + "\n", scan(pkg("com.example.signed", tampered.getPath())).tag);
	}

	// ---- helpers ----

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes virus_db with CRLF line ends as the engine reads it; it is loaded at the next scan. */
	private void db(String... lines) throws Exception {
		// Layout: the header line VDB-TEST 1, a "--" line, then the given lines, each ended with
		// CRLF.
		Files.write(new File(MyApplication.dataDir + "virus_db").toPath(),
				("VDB-TEST 1\r\n--\r\n" + String.join("\r\n", lines) + "\r\n").getBytes());
		Security.dataPermissions = null;
	}

	private PackageInfo pkg(String name, String sourceDir) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = "1.0";
		// The fixed signature whose MD5 the hash test builds.
		info.signatures = new Signature[] { new Signature("0102") };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Without a sourceDir, the path points into the cache folder; no file is created there.
		info.applicationInfo.sourceDir = sourceDir != null ? sourceDir : app.getCacheDir() + "/" + name + ".apk";
		return info;
	}

	private void install(String name, String sourceDir) {
		shadowOf(app.getPackageManager()).installPackage(pkg(name, sourceDir));
	}

	private AppItem scan(PackageInfo info) {
		// Calls the static engine without an activity; it returns null when nothing matches.
		return Security.scanPackage(app, info, null, false, false);
	}

	/** An APK file on the SD card whose archive info names the package. */
	private File apkOnSdCard(String path, String packageName) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		// The dex holds one class named after the package, so com.example.bad becomes
		// Lcom/example/bad/Main;.
		apk(file, null, "L" + packageName.replace('.', '/') + "/Main;");
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), pkg(packageName, file.getPath()));
		return file;
	}

	/** A zip holding AndroidManifest.xml, classes.dex with the classes, and with a digest a MANIFEST.MF. */
	private static File apk(File file, String digestLine, String... classes) throws Exception {
		// Entries in order: AndroidManifest.xml, then a MANIFEST.MF naming it with the given
		// digest line when one is passed, then classes.dex.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write("<manifest/>".getBytes());
		if (digestLine != null) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\r\n\r\nName: AndroidManifest.xml\r\n" + digestLine + "\r\n").getBytes());
		}
		zip.putNextEntry(new ZipEntry("classes.dex"));
		zip.write(dex(classes));
		zip.close();
		return file;
	}

	/** A dex file with just the tables a class list needs: strings, types and class defs. */
	private static byte[] dex(String... classes) {
		// Each string and type entry takes 4 bytes and each class def 32, all after a 112-byte
		// header; for n = 2, strings starts at 112, types at 120, defs at 128 and data at 192, and
		// the buffer leaves 64 bytes per class plus 16 for the text.
		int n = classes.length, strings = 112, types = strings + 4 * n, defs = types + 4 * n, data = defs + 32 * n;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		ByteBuffer b = ByteBuffer.allocate(data + 64 * n + 16).order(ByteOrder.LITTLE_ENDIAN);
		b.put("dex\n035\0".getBytes());
		// The header gets the count and the offset of each of the three tables.
		b.putInt(56, n).putInt(60, strings).putInt(64, n).putInt(68, types).putInt(96, n).putInt(100, defs);
		for (int i = 0; i < n; i++) {
			// String entry i points to its text in the data area, type i refers to string i, and
			// class def i refers to type i.
			b.putInt(strings + 4 * i, data + text.size()).putInt(types + 4 * i, i).putInt(defs + 32 * i, i);
			// The length goes in a single byte, so a class name must be shorter than 128
			// characters.
			text.write(classes[i].length());
			text.writeBytes(classes[i].getBytes());
			text.write(0);
		}
		b.position(data);
		b.put(text.toByteArray());
		// The end position is written into the header as the length, and the array is cut to it.
		b.putInt(32, b.position());
		return java.util.Arrays.copyOf(b.array(), b.position());
	}

	private Intent mode(int mode) {
		// The "extra" int picks the scan mode, for example 0 app doctor, 1 full scan, 2 SD card, 3
		// scheduled, 4 APK doctor.
		return new Intent(app, Security.class).putExtra("extra", mode);
	}

	/** The install intent of an APK file, resolved through the manifest. */
	private Intent view(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		ResolveInfo ri = null;
		// Of the activities answering the install intent, the one in this app is kept, so the test
		// goes through the manifest filter; if none is found, ri stays null and the next line
		// throws.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(intent, 0))
			if (r.activityInfo.packageName.equals(app.getPackageName())) ri = r;
		return intent.setClassName(app, ri.activityInfo.name);
	}

	private Security open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(Security.class, intent).setup();
		Security s = controller.get();
		waitScan(s);
		return s;
	}

	/** Waits until the scan has ended and its result list is set. */
	private static void waitScan(Security s) throws InterruptedException {
		// Polls at most 600 times, 25 ms apart (about 15 s), while a scan runs or no adapter is
		// set, and stops early once the activity is finishing, as in mode 3 or the clean-installer
		// path.
		for (int i = 0; i < 600 && (s.scanning || s.listView.getAdapter() == null) && !s.isFinishing(); i++) {
			Thread.sleep(25);
			idle();
		}
		idle();
	}

	/** Taps the row and waits for its check (PackageLoadThread). */
	private static void check(Security s, int position) throws InterruptedException {
		s.listView.performItemClick(null, position, position);
		waitRow(s, position);
	}

	private static void waitRow(Security s, int position) throws InterruptedException {
		// Polls at most 400 times until the row is enabled and neither checking nor scanning; the
		// last sleep and idle let the updates posted at the end land.
		for (int i = 0; i < 400 && (!row(s, position).enabled || row(s, position).checking || row(s, position).scanning); i++) {
			Thread.sleep(25);
			idle();
		}
		Thread.sleep(50);
		idle();
	}

	private static AppItem row(Security s, int position) {
		return (AppItem) s.appAdapter.items.get(position);
	}

	private static View view(Security s, int position) {
		// populateItems has the list view build its child rows, so getChildAt returns a view.
		shadowOf(s.listView).populateItems();
		return s.listView.getChildAt(position);
	}

	private Intent nextStarted(int tries) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < tries && next == null; i++) {
			Thread.sleep(25);
			idle();
			// The intent may be started after a delay, so each pass sleeps, runs the main looper
			// and then looks again.
			next = shadowOf(app).getNextStartedActivity();
		}
		return next;
	}

	private static AlertDialog dialog() {
		// Idling first lets a dialog that was posted to the main looper show before the latest one
		// is read.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling runs the work that the button posted.
		idle();
	}
}
