package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class APKMasterTest {

	@Before
	public void setUp() {
		Main.app0Bought = Main.app1Bought = Main.app2Bought = Main.app3Bought = Main.app4Bought = false;
		SortableItem.sortMode = 1;
	}

	static void waitScan(APKMaster m) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 10000;
		while (m.refreshing && System.currentTimeMillis() < end)
			Thread.sleep(10);
		Thread.sleep(200); // the thread clears refreshing just before it posts its result
		shadowOf(Looper.getMainLooper()).idle();
	}

	static APKMaster open() throws Exception {
		APKMaster m = Robolectric.buildActivity(APKMaster.class).setup().get();
		waitScan(m);
		return m;
	}

	/** The listed names, in list order, that are among the wanted ones. */
	static List<String> names(APKMaster m, String... wanted) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < m.listView.getAdapter().getCount(); i++) {
			String name = ((SortableItem) m.listView.getAdapter().getItem(i)).name;
			if (Arrays.asList(wanted).contains(name))
				out.add(name);
		}
		return out;
	}

	static File file(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	static void install(String pkg, String label, int size, long time) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.lastUpdateTime = time;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = file(new File(System.getProperty("java.io.tmpdir"), "apkmaster"), pkg + ".apk", size).getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	private static void choose(APKMaster m, int menuId, int index) throws Exception {
		shadowOf(m).clickMenuItem(menuId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		waitScan(m);
	}

	@Test
	public void listsInstalledAppsSortedBySizeNameOrDate() throws Exception {
		install("com.a", "Alpha", 100, 1000);
		install("com.b", "Bravo", 300, 2000);
		install("com.c", "Charlie", 200, 3000);
		APKMaster m = open();
		assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), names(m, "Alpha", "Bravo", "Charlie"));
		choose(m, R.id.item02, 0);
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(m, "Alpha", "Bravo", "Charlie"));
		choose(m, R.id.item02, 2);
		assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(m, "Alpha", "Bravo", "Charlie"));
	}

	@Test
	public void listsApkFilesOnStorage() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		file(new File(sd, "Download"), "big.apk", 500);
		file(sd, "small.APK", 10);
		file(new File(sd, ".hidden"), "secret.apk", 50);
		file(sd, "empty.apk", 0);
		file(sd, "notes.txt", 50);
		APKMaster m = open();
		choose(m, R.id.item01, 1);
		assertEquals(Arrays.asList("big.apk", "small.APK"),
				names(m, "big.apk", "small.APK", "secret.apk", "empty.apk", "notes.txt"));
		assertEquals(R.drawable.icon_apk, ((SortableItem) m.adapter.getItem(0)).iconRes);
	}

	@Test
	public void reloadsWhenAnAppIsInstalled() throws Exception {
		APKMaster m = open();
		assertEquals(0, names(m, "Delta").size());
		install("com.d", "Delta", 10, 1);
		m.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.d")));
		waitScan(m);
		assertEquals(1, names(m, "Delta").size());
	}

	@Test
	public void itemActionNeedsALicence() throws Exception {
		install("com.a", "Alpha", 100, 1000);
		APKMaster m = open();
		shadowOf(m.listView).performItemClick(0);
		assertEquals(m.getString(R.string.only_paid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
