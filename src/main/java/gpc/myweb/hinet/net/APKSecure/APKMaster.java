package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;

import java.io.File;
import java.util.List;

/**
 * App manager: lists the installed apps (filter 0) or the APK files under the storage paths
 * (filter 1), sorted by SortableItem.sortMode. Tapping an item opens its detail (paid).
 */
public class APKMaster extends Activity {

	Activity activity = this;
	Context context = this;
	PackageManager packageManager;
	AppListAdapter adapter;
	ListView listView;
	View progressView;
	View emptyView;
	int selection = 0;
	int filterIndex = 0;
	int sortIndex = SortableItem.sortMode;
	List apkPaths;
	boolean stopRequested = false;
	boolean refreshing = false;
	final Handler handler = new MasterHandler(this);
	private ReloadReceiver reloadReceiver = new ReloadReceiver(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int sdkVersion = MyApplication.sdkVersion;
		if (sdkVersion >= 11)
			setTheme(android.R.style.Theme_Holo);
		else
			setTheme(android.R.style.Theme_Black);

		if (sdkVersion >= 11)
			new API_LV_11().setActionBarImage(activity, R.drawable.app_background2);

		packageManager = getPackageManager();
		setTitle(R.string.apk_master);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.apk_master);

		listView = (ListView) findViewById(R.id.ListView01);
		emptyView = findViewById(R.id.TextView01);
		progressView = findViewById(R.id.progressBar1);
		listView.setOnItemClickListener(new ItemClickListener(this));

		// Installs and removals reload the list while the screen is open.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(reloadReceiver, filter);

		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRequested = true;
		unregisterReceiver(reloadReceiver);
	}

	final void refresh() {
		if (refreshing)
			return;

		refreshing = true;
		selection = listView.getFirstVisiblePosition();
		listView.setEnabled(false);
		emptyView.setVisibility(View.GONE);
		if (adapter == null)
			progressView.setVisibility(View.VISIBLE);
		new ScanThread(this).start();
	}

	final void reloadData() {
		refresh();
	}

	static void clearRefreshing(APKMaster master) {
		master.refreshing = false;
	}

	/** Returns null for a package whose file cannot be read. */
	final SortableItem createItem(PackageInfo info) {
		SortableItem item = null;
		try {
			ApplicationInfo ai = info.applicationInfo;
			File file = new File(ai.sourceDir);
			item = new SortableItem();
			item.name = packageManager.getApplicationLabel(ai).toString();
			item.path = info.packageName;
			item.size = file.length();
			item.modified = info.lastUpdateTime;
			item.icon = packageManager.getApplicationIcon(ai);
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	/** An APK file on storage; its icon is the resource icon_apk. */
	static SortableItem parseApkFile(String path) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		SortableItem item = new SortableItem();
		item.name = file.getName();
		item.path = path;
		item.size = file.length();
		item.modified = file.lastModified();
		item.iconRes = R.drawable.icon_apk;
		return item;
	}

	/** Adds the *.apk files under dir, and under its sub-folders, to apkPaths. */
	static void collectApkFiles(APKMaster master, String dir) {
		File[] files = new File(dir).listFiles(new ApkFileFilter());
		if (files == null)
			return;
		for (File f : files) {
			if (master.stopRequested)
				return;
			if (f.isDirectory())
				collectApkFiles(master, f.getAbsolutePath());
			else
				master.apkPaths.add(f.getAbsolutePath());
		}
	}

	/** Opens the detail screen of an APK file or of an installed package. */
	static void openItem(APKMaster master, SortableItem item) {
		Intent intent = new Intent(master.activity, Detail.class);
		if (master.filterIndex == 1)
			intent.putExtra("file", item.path);
		else
			intent.putExtra("pkg", item.path);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		master.activity.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_apkmaster, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder;
		if (MyApplication.sdkVersion >= 11)
			builder = new API_LV_11().give_me_builder(activity);
		else
			builder = new AlertDialog.Builder(activity);

		switch (item.getItemId()) {
		case R.id.item01:
			builder.setSingleChoiceItems(R.array.apk_filter, filterIndex, new FilterListener(this));
			builder.show();
			break;
		case R.id.item02:
			builder.setSingleChoiceItems(R.array.apk_sort, sortIndex, new SortOrderListener(this));
			builder.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
