/*
 * Shows the details of one app, either an installed package named by the "pkg" intent extra or an
 * APK file named by "file". onCreate reads saved preferences, checks the intent and sets up the
 * list. For an installed package it then asks for storage sizes by reflection, and every path ends
 * by sending message 2 to the handler. loadDetails builds a header item and four expandable
 * categories, each with a row view from buildRows. Each category's expanded state is stored under
 * "category_status" plus its list position: it is read in onCreate and written in onDestroy.
 * Export and backup show a progress dialog and hand the work to worker threads.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_4;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;
import gpc.myweb.hinet.net.TaskManager.API_LV_8;

import obvario.appinfo.ApkResourceLoader;
import obvario.appinfo.LabelIcon;
import obvario.ui.UiStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Detail extends Activity {
	ItemAdapter adapter;
	Activity activity = this;
	Calendar calendar = Calendar.getInstance();
	/**
	 * Platform API level copied from MyApplication in onCreate; it gates themes, transitions and
	 * the install-location row.
	 */
	int sdkLevel = 0;
	ListView listView;
	ProgressBar progressBar;
	ProgressDialog progressDialog;
	PackageManager packageManager;
	String[] sdkLevels = null;
	/**
	 * Null until the size callback delivers stats; then holds code, cache and data sizes at
	 * indexes 0, 1 and 2.
	 */
	long[] packageSizes;
	/**
	 * True when the "pkg" extra is non-empty; false means file mode, which hides the rows and
	 * actions that need an installed app.
	 */
	boolean fromPackage = false;
	boolean vibrateEnabled = true;
	/**
	 * Set by loadDetails when the APK file is missing, empty or unreadable; it then omits the
	 * backup action.
	 */
	boolean copyProtected = false;
	/**
	 * Expanded flag per list position, loaded from preferences; the header takes index 0 and the
	 * categories use 1 to 4.
	 */
	boolean categoryStates[] = new boolean[10];
	/**
	 * Set when onCreate starts a load, so its loading block runs only while this is false.
	 */
	boolean loading = false;
	final Handler handler = new DetailHandler(this);
	/**
	 * Saved from the list's first visible row when loading starts.
	 */
	int scrollPosition = 0;
	String packageName = "";
	String appLabel = "";
	PackageInfo packageInfo = null;
	String apkPath = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Only installed packages are checked: if the package was uninstalled while this screen
		// was away, the lookup throws and the screen closes.
		if (fromPackage) {//Just from system
			try {
				packageManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				finish(); //For uninstall
				if (sdkLevel >= 5)
					new API_LV_5().overridePendingTransition(activity);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void loadDetails() {
		adapter = new ItemAdapter(this, activity);
		String[] types = activity.getResources().getStringArray(R.array.detail_type);
		LabelIcon archiveLabel;
		// In file mode packageName is null or empty, so this lookup fails and the catch reads the
		// archive at apkPath instead.
		try {
			// 4111: activities, receivers, services, providers and permissions
			packageInfo = packageManager.getPackageInfo(packageName, 4111);
			// For an installed app the system's source path replaces any path from the intent, so
			// size, date and backup use the real APK.
			apkPath = packageInfo.applicationInfo.sourceDir;
			archiveLabel = null;
		} catch (Exception e) {
			// Not installed: read the APK file itself
			packageInfo = packageManager.getPackageArchiveInfo(apkPath, 4111);
			archiveLabel = null;
			// Null for a file that the system cannot read as an APK: the list then stays empty.
			if (packageInfo != null) {
				packageName = packageInfo.packageName;
				archiveLabel = ApkResourceLoader.loadLabelIcon(activity, packageInfo.applicationInfo, apkPath);
			}
		}
		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			File file = new File(apkPath);
			// File.lastModified gives 0 for a missing file, so the date row then shows the epoch.
			calendar.setTimeInMillis(file.lastModified());
			if (!file.exists() || file.length() == 0L || !file.canRead())
				copyProtected = true;
			boolean onSdCard = (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			// System app that was not updated by the user
			boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					&& (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
			// Scans every receiver of the boot-completed broadcast and stops at the first that
			// belongs to this package.
			boolean startsOnBoot = false;
			for (ResolveInfo info : packageManager.queryBroadcastReceivers(
					new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
				if (info.activityInfo.packageName.equals(packageName)) {
					startsOnBoot = true;
					break;
				}
			}

			AppItem2 header = new AppItem2();
			// The archive loader supplies label and icon only in file mode; installed apps use
			// PackageManager.
			if (archiveLabel != null) {
				appLabel = archiveLabel.label.toString();
				header.icon = archiveLabel.icon;
			} else {
				appLabel = appInfo.loadLabel(packageManager).toString();
				header.icon = appInfo.loadIcon(packageManager);
			}
			header.subtitle = packageName;
			header.title = appLabel;
			// The header takes list position 0, so the categories land at positions 1 to 4, which
			// is how their categoryStates indexes line up.
			adapter.items.add(header);

			AppItem2 basic = new AppItem2();
			basic.expanded = categoryStates[1];
			basic.iconResId = R.drawable.basic_info;
			basic.title = types[0];
			basic.addChild(getString(R.string.apk_size), SecurityUtils.formatFileSize(file.length()));
			// String.valueOf turns a null versionName into "null"; for version "1.2" and code 5
			// the row reads "1.2 (5)".
			basic.addChild(getString(R.string.version_code),
					String.valueOf(packageInfo.versionName) + " (" + packageInfo.versionCode + ")");
			// The value from getLevel is used directly as an index into the sdk_level array, so it
			// must be within that array's bounds.
			basic.addChild(getString(R.string.target_sdk), sdkLevels[new API_LV_4().getLevel(appInfo)]);
			if (fromPackage)
				basic.addChild(getString(R.string.uid), String.valueOf(appInfo.uid)
						+ (packageInfo.sharedUserId == null ? "" : " (" + packageInfo.sharedUserId + ")"));
			if (onSdCard)
				basic.addChild(getString(R.string.is_app2sd), getString(R.string.yes));
			else
				basic.addChild(getString(R.string.is_app2sd), getString(R.string.no));
			if (sdkLevel >= 8) {
				String[] locations = activity.getResources().getStringArray(R.array.install_location_string);
				// The +1 shifts the returned value so that -1 lands on the array's first entry;
				// for example 0 reads index 1.
				basic.addChild(getString(R.string.install_location), locations[new API_LV_8().get(packageInfo) + 1]);
			}
			basic.addChild(getString(R.string.file_date), calendar.getTime().toLocaleString());
			if (fromPackage)
				basic.addChild(getString(R.string.is_system),
						isSystem ? getString(R.string.yes) : getString(R.string.no));
			if (fromPackage)
				basic.addChild(getString(R.string.is_boot),
						startsOnBoot ? getString(R.string.yes) : getString(R.string.no));
			if (fromPackage)
				basic.addChild(getString(R.string.copy_protect),
						copyProtected ? getString(R.string.yes) : getString(R.string.no));
			basic.addChild(getString(R.string.source_path), apkPath);
			if (fromPackage)
				basic.addChild(getString(R.string.data_path), appInfo.dataDir);
			// Without delivered stats (file mode, or no callback data) the code size falls back to
			// the APK file length.
			basic.addChild(getString(R.string.code_size), SecurityUtils.formatFileSize(packageSizes != null ? packageSizes[0] : file.length()));
			if (fromPackage && packageSizes != null) {
				basic.addChild(getString(R.string.cache_size), SecurityUtils.formatFileSize(packageSizes[1]));
				basic.addChild(getString(R.string.data_size), SecurityUtils.formatFileSize(packageSizes[2]));
			}
			// Rows are built once here; the item keeps the finished view rather than the children
			// list.
			basic.extraView = buildRows(basic.children);
			adapter.items.add(basic);

			AppItem2 permissions = new AppItem2();
			permissions.expanded = categoryStates[2];
			permissions.title = types[1];
			permissions.iconResId = R.drawable.permission;
			String[] requested = packageInfo.requestedPermissions;
			// The count is 0 when the package requests no permissions.
			permissions.subtitle = String.format(activity.getString(R.string.permission_string),
					Integer.valueOf(requested != null ? requested.length : 0));
			if (requested != null) {
				for (int i = 0; i < requested.length; i++) {
					String name = requested[i].toString();
					String label;
					try {
						label = (String) packageManager.getPermissionInfo(name, 0).loadLabel(packageManager);
					} catch (Exception e) {
						label = name;
						name = null;
					}
					permissions.addChild(label, name);
				}
			}
			permissions.extraView = buildRows(permissions.children);
			adapter.items.add(permissions);

			AppItem2 classes = new AppItem2();
			classes.expanded = categoryStates[3];
			classes.title = types[2];
			classes.iconResId = R.drawable.classes;
			// Sums array lengths, so null entries count towards the subtitle even though they get
			// no row.
			int classCount = 0;
			ActivityInfo[] activities = packageInfo.activities;
			ServiceInfo[] services = packageInfo.services;
			ActivityInfo[] receivers = packageInfo.receivers;
			ProviderInfo[] providers = packageInfo.providers;
			if (activities != null) {
				classCount = activities.length;
				// A group heading: no class name and no icon, so buildRows shows only this label.
				classes.addChild("Activity (" + activities.length + ")", null);
				for (int i = 0; i < activities.length; i++) {
					if (activities[i] != null) {
						String name = activities[i].name.toString();
						// Action code 1 for activities and 2 for services applies only to
						// installed packages; file mode passes 0.
						classes.addChild(shortName(name), name, R.drawable.console, fromPackage ? 1 : 0);
					}
				}
			}
			if (services != null) {
				classCount += services.length;
				classes.addChild("Service (" + services.length + ")", null);
				for (int i = 0; i < services.length; i++) {
					if (services[i] != null) {
						String name = services[i].name.toString();
						classes.addChild(shortName(name), name, R.drawable.console, fromPackage ? 2 : 0);
					}
				}
			}
			if (receivers != null) {
				classCount += receivers.length;
				classes.addChild("Receiver (" + receivers.length + ")", null);
				for (int i = 0; i < receivers.length; i++) {
					if (receivers[i] != null) {
						String name = receivers[i].name.toString();
						// Receivers and providers get rows without an icon, so they have no click
						// action.
						classes.addChild(shortName(name), name);
					}
				}
			}
			if (providers != null) {
				classCount += providers.length;
				classes.addChild("Provider (" + providers.length + ")", null);
				for (int i = 0; i < providers.length; i++) {
					if (providers[i] != null) {
						String name = providers[i].name.toString();
						classes.addChild(shortName(name), name);
					}
				}
			}
			classes.subtitle = String.format(activity.getString(R.string.class_string), Integer.valueOf(classCount));
			classes.extraView = buildRows(classes.children);
			adapter.items.add(classes);

			// Last argument is the action code handled by the icon listeners
			AppItem2 utilities = new AppItem2();
			utilities.expanded = categoryStates[4];
			utilities.title = types[3];
			utilities.iconResId = R.drawable.utility;
			// Export is offered in both modes; the other actions need an installed package.
			utilities.addChild(activity.getString(R.string.export_xml), null, R.drawable.icon_export, 20);
			if (fromPackage) {
				utilities.addChild(activity.getString(R.string.launch_app), null, R.drawable.launch, 14);
				// Backup needs a readable APK, and delete is offered only when isSystem is false,
				// which includes updated system apps.
				if (!copyProtected)
					utilities.addChild(activity.getString(R.string.backup_apk), null, R.drawable.save_apk, 10);
				if (!isSystem)
					utilities.addChild(activity.getString(R.string.delete_apk), null, R.drawable.delete_apk, 11);
				utilities.addChild(activity.getString(R.string.open_googleplay), null, R.drawable.googleplay, 12);
				utilities.addChild(activity.getString(R.string.show_detail), null, R.drawable.show_detail, 13);
			}
			utilities.extraView = buildRows(utilities.children);
			adapter.items.add(utilities);
		}
	}

	/**
	 * Keeps the text after the last dot: "com.a.b.Main" gives "Main", and a name with no dot is
	 * returned whole because lastIndexOf gives -1.
	 */
	static String shortName(String className) {
		if (className == null)
			return null;
		else
			return className.substring(className.lastIndexOf(".") + 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so that it applies to the views created
		// afterwards.
		sdkLevels = activity.getResources().getStringArray(R.array.sdk_level);
		sdkLevel = MyApplication.sdkVersion;
		if (sdkLevel >= 11)// API LEVEL >= 11: HONEYCOMB
			this.setTheme(android.R.style.Theme_Holo);
		else
			this.setTheme(android.R.style.Theme_Black);
		if (sdkLevel >= 11)// API LEVEL >= 11: HONEYCOMB
			new API_LV_11().setActionBarImage(activity,
					R.drawable.app_background2);

		packageManager = activity.getPackageManager();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Preference keys must match the ones written elsewhere, including this spelling.
		vibrateEnabled = prefs.getBoolean("enable_virbrate", true);
		for (int i = 0; i < categoryStates.length; i++)
			categoryStates[i] = prefs.getBoolean("category_status" + i, false);
		if (sdkLevel >= 11)
			new API_LV_11().invalidateOptionsMenu(activity);

		activity.setTitle(activity.getString(R.string.detail));

		super.onCreate(savedInstanceState);
		Intent intent = activity.getIntent();
		// Without an intent, or with neither extra set, there is nothing to show, so the screen
		// closes at once.
		if (intent == null) {
			finish();
			if (sdkLevel >= 5)
				new API_LV_5().overridePendingTransition(activity);
			return;
		}
		packageName = intent.getStringExtra("pkg");// Package name
		apkPath = intent.getStringExtra("file");// APK file path
		if ((packageName == null || packageName.length() == 0)
				&& (apkPath == null || apkPath.length() == 0)) {
			finish();
			if (sdkLevel >= 5)
				new API_LV_5().overridePendingTransition(activity);
			return;
		}
		fromPackage = packageName != null && packageName.length() > 0;
		activity.setContentView(R.layout.detail);
		listView = (ListView) activity.findViewById(R.id.ListView01);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
		listView.setOnItemClickListener(itemClickListener);
		if (!loading) {
			loading = true;

			// The list stays disabled and the spinner shows only while there is no adapter, until
			// the handler's message is processed.
			scrollPosition = listView.getFirstVisiblePosition();
			listView.setEnabled(false);
			if (adapter == null)
				progressBar.setVisibility(View.VISIBLE);
			System.gc();
			if (fromPackage) {
				Method getPackageSizeInfoMethod = null;
				try {
					// getPackageSizeInfo(String, IPackageStatsObserver) is looked up by
					// reflection; any failure to find or call it falls to the catch, which still
					// sends message 2.
					getPackageSizeInfoMethod = packageManager.getClass()
							.getMethod("getPackageSizeInfo", new Class[] {
									String.class, IPackageStatsObserver.class });
					getPackageSizeInfoMethod.invoke(packageManager,
							new Object[] { packageName,
								new IPackageStatsObserver.Stub() {
									// Runs when the system answers, not on the caller's stack;
									// sizes are stored before the message so the handler sees
									// them.
									public void onGetStatsCompleted(
											PackageStats pStats,
											boolean succeeded) {
										// Newer systems answer without stats (or refuse the call, below): load without sizes.
										if (pStats == null) { handler.sendEmptyMessage(2); return; }
										packageSizes = new long[3];
										packageSizes[0] = pStats.codeSize;
										packageSizes[1] = pStats.cacheSize;
										packageSizes[2] = pStats.dataSize;
										handler.sendEmptyMessage(2);
									}
								} });
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			} else {
				// File mode has no installed sizes to wait for, so message 2 is sent straight
				// away.
				handler.sendEmptyMessage(2);
			}
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ItemToggleListener(this);
	private View.OnLongClickListener itemLongClickListener = new ShortcutLongClickListener(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears a static flag on BoxDetail when this screen is destroyed.
		BoxDetail.active = false;
		if (adapter != null && adapter.items != null) {
			SharedPreferences.Editor ed = PreferenceManager
					.getDefaultSharedPreferences(activity).edit();
			// Each list item i is saved under "category_status" + i; with the header and four
			// categories, keys 0 to 4 are written.
			for (int i = 0; i < adapter.getCount(); i++)
				ed.putBoolean("category_status" + i, adapter.items.get(i).expanded);
			ed.commit();
		}
		// The list is emptied and dropped only after its expanded states have been saved above.
		if (adapter != null && adapter.items != null) {
			adapter.items.clear();
			adapter.items = null;
		}
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	void vibrate() {
		if (vibrateEnabled)
			new VibrateThread(this).start();
	}

	/**
	 * Draws the drawable into a square ARGB bitmap 48dp wide; at density 2.0 that is 96 by 96
	 * pixels. A null drawable gives null.
	 */
	Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		if (drawable == null) {
			bitmap = null;
		} else {
			// 48dp square
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f,
					getResources().getDisplayMetrics());
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, size, size);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	void showBackupDialog() {
		AlertDialog.Builder builder;
		// From API 11 the builder comes from API_LV_11; the chosen list entry is handled by
		// VersionDialogListener.
		if (sdkLevel >= 11)
			builder = new API_LV_11().give_me_builder(activity);
		else
			builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.backup_apk);
		builder.setItems(getResources().getStringArray(R.array.save_apk_as),
				new VersionDialogListener(this));
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public final void scanFile(String path) {
		try {
			Uri uri = Uri.parse("file://" + path);
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the external storage path at once while ManifestExportThread does the export, or
	 * null if anything here throws.
	 */
	final String exportXml() {
		String path = null;
		try {
			File dir = Environment.getExternalStorageDirectory();
			if (!dir.exists())
				dir.mkdir();
			progressDialog = UiStyle.showProgress(progressDialog, activity,
					activity.getString(R.string.export_xml),
					activity.getString(R.string.plz_wait),
					ProgressDialog.STYLE_SPINNER);
			new ManifestExportThread(Detail.this).start();
			path = dir.getAbsolutePath();
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Like exportXml, this returns the target directory at once while ApkCopyThread does the copy.
	 * Returns null on failure.
	 */
	final String backupApk(String path) {
		String result = null;
		try {
			File dir = Environment.getExternalStorageDirectory();
			if (!dir.exists())
				dir.mkdir();
			progressDialog = UiStyle.showProgress(progressDialog, activity,
					activity.getString(R.string.backup_apk),
					activity.getString(R.string.plz_wait),
					ProgressDialog.STYLE_SPINNER);
			// The worker receives the target directory and the path argument; this method does not
			// wait for the copy.
			new ApkCopyThread(Detail.this, dir, path).start();
			result = dir.getAbsolutePath();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Copies the whole source from position 0; try-with-resources closes both channels even when
	 * the transfer throws.
	 */
	public static void copyFile(String src, String dest) throws IOException {
		try (FileChannel inChannel = new FileInputStream(src).getChannel();
				FileChannel outChannel = new FileOutputStream(dest).getChannel()) {
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
	}

	/**
	 * Builds one inflated row per tag in a vertical layout; each row's parts start hidden and only
	 * the fields a tag has are shown.
	 */
	private LinearLayout buildRows(List<ActionTag> tags) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout rows = new LinearLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setLayoutParams(params);
		RelativeLayout row;
		ImageView icon1, icon2;
		TextView str1, str2;
		ActionTag tag;
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Iterator<ActionTag> iterator = tags.iterator(); iterator
		.hasNext();) {
			tag = iterator.next();
			row = (RelativeLayout) inflater.inflate(R.layout.item_list, null);
			icon1 = (ImageView) row.findViewById(R.id.icon1);
			icon2 = (ImageView) row.findViewById(R.id.icon2);
			str1 = (TextView) row.findViewById(R.id.str1);
			str2 = (TextView) row.findViewById(R.id.str2);
			str1.setTextColor(UiStyle.COLOR_PALE_GRAY);
			str2.setTextColor(UiStyle.COLOR_LIGHT_GRAY);
			str1.setShadowLayer(1.3f, 3f, 3f, UiStyle.COLOR_DARK);
			str2.setShadowLayer(1.3f, 3f, 3f, UiStyle.COLOR_DARK);

			icon1.setVisibility(View.GONE);
			icon2.setVisibility(View.GONE);
			str1.setVisibility(View.GONE);
			str2.setVisibility(View.GONE);
			if (tag.label != null && tag.label.length() > 0) {
				str1.setVisibility(View.VISIBLE);
				// Newlines become <br> because the text is rendered as HTML, where plain line
				// breaks would collapse.
				str1.setText(Html.fromHtml(tag.label.replace("\n", "<br>")));
			}
			if (tag.className != null && tag.className.length() > 0) {
				str2.setVisibility(View.VISIBLE);
				str2.setSingleLine(true);
				str2.setText(Html.fromHtml(tag.className.replace("\n", "<br>")));
			}
			// Only the first icon is clickable: it carries the tag, so the click and long-click
			// listeners can read its action code. The second icon is decorative.
			if (tag.iconRes > 0) {
				icon1.setVisibility(View.VISIBLE);
				icon1.setImageResource(tag.iconRes);
				icon1.setOnClickListener(iconClickListener);
				icon1.setOnLongClickListener(itemLongClickListener);
				icon1.setTag(tag);
			}
			if (tag.secondIconRes > 0) {
				icon2.setVisibility(View.VISIBLE);
				icon2.setImageResource(tag.secondIconRes);
			}
			rows.addView(row, params);
		}
		return rows;
	}

	private View.OnClickListener iconClickListener = new ActionClickListener(this);
}
