/*
 * Shows the installed apps in a list so the user can mark which ones are locked. onCreate lets the
 * screen open only if a password is stored and Login.unlocked is set. With no password it just
 * finishes, and with Login.unlocked false it opens Login in mode 3 and then finishes. When access
 * is allowed, loadApps starts an AppListLoader thread, which builds rows through buildAppInfo and
 * clears the loading flag through onListLoaded. lockedPackages holds the locked package names and
 * is shared by row building, the bulk actions in setAllLocked and saving through SecurityUtils.
 * The options menu switches the filter, toggles the lock service, runs the bulk actions and opens
 * SafeZone.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import obvario.ui.UiStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Lock
	extends Activity {

	Activity activity = this;

	int sdkVersion = 0;

	PackageManager packageManager;

	ListView listView;
	TextView messageView;
	ProgressBar progressBar;
	
	LockListAdapter adapter;

	/**
	 * Stays empty until onCreate reads it; a null or empty value closes the screen.
	 */
	String password = "";
	boolean appLockEnabled = false;

	private AdapterView.OnItemClickListener itemClickListener = new LockItemClickListener(this);

	/**
	 * Stops a second load from starting and hides the filter dialog while a load runs. It is
	 * cleared by onListLoaded.
	 */
	boolean loading	= false;
	boolean destroyed = false;

	/**
	 * Raw list of package-name Strings. buildAppInfo reads it to mark rows as locked, and
	 * setAllLocked edits and saves it.
	 */
	List lockedPackages	= new ArrayList();

	private String[]	suggestions = null;
	
	List installedApps	= null;

	final Handler handler = new LockHandler(this);


	/**
	 * Values as used by buildAppInfo: 0 lists all apps, 1 only locked apps, 2 only unlocked apps.
	 * It is also the checked entry in the filter dialog.
	 */
	int filterMode = 0;	//all

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		sdkVersion = MyApplication.sdkVersion;

		if (sdkVersion >= 11)
			setTheme(android.R.style.Theme_Holo);
		else
			setTheme(android.R.style.Theme_Black);

		if (sdkVersion >= 11) {
			new API_LV_11().setActionBarImage (activity, R.drawable.app_background2);
		}

		packageManager = activity.getPackageManager();
		suggestions = activity.getResources().getStringArray(R.array.suggest_to_lock);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The first entry of the stored key list is treated as the password.
		this.password = SecurityUtils.loadKeyList()[0];
		appLockEnabled = pref.getBoolean("enable_app_lock", false);
		
		if (sdkVersion >= 11) {
			
			new API_LV_11().invalidateOptionsMenu (this);
		}

		setTitle(activity.getString(R.string.app_lock));

		// Each of the three branches calls super.onCreate exactly once, before either finishing or
		// setting the content view.
		if (this.password == null || this.password.length() <= 0) {
			super.onCreate(savedInstanceState);
			finish();

			if (sdkVersion >= 5) {
				
				new API_LV_5().overridePendingTransition (activity);
			}

		} else if (Login.unlocked == false) {

			super.onCreate(savedInstanceState);
			System.gc();

			// The activity finishes right after launching Login, so this instance never shows the
			// list.
			Intent intent = new Intent().setClass(this, Login.class);
			intent.putExtra("mode", 3);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

			finish();

			if (sdkVersion >= 5) {
				
				new API_LV_5().overridePendingTransition (activity);
			}

		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.lock);

			listView	= (ListView) findViewById(R.id.ListView01);
			messageView	= (TextView) findViewById(R.id.TextView01);
			progressBar	= (ProgressBar) findViewById(R.id.progressBar1);
			listView.setOnItemClickListener(itemClickListener);
			
			LockItemLongClickListener longClickListener = new LockItemLongClickListener(this);
			listView.setOnItemLongClickListener(longClickListener);
			
			// Draws a white message with a dark shadow offset 3 px right and down, keeping it
			// readable over the background.
			final int textColor		= Color.WHITE;
			final float radius		= 1.3f;
			final float offset		= 3.0f;
			final int shadowColor	= UiStyle.COLOR_DARK;
			
			messageView.setTextColor(textColor);
			messageView.setShadowLayer(radius, offset, offset, shadowColor);

			// loadApps uses listView, messageView and progressBar, so it may only run in this
			// branch after they are assigned.
			loadApps();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		this.destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	final void loadApps() {

		if (this.loading == false) {

			this.loading = true;

			// Detaches the adapter so the previous list is not shown while the loader thread runs;
			// the progress bar takes the message's place.
			listView.setAdapter(null);

			messageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			new AppListLoader(this).start();
		}
	}
	
	/**
	 * Called by the loader thread when it is done, so the next load or filter can run.
	 */
	static void onListLoaded(Lock lock) {
		lock.loading = false;
	}

	/**
	 * Long press on a row: the menu's bulk actions (lock suggested, clear all) in one dialog.
	 */
	static void showLockOptions(Lock lock) {
		AlertDialog.Builder builder;
		if (lock.sdkVersion >= 11) {
			builder = new API_LV_11().give_me_builder(lock);
		} else {
			builder = new AlertDialog.Builder(lock);
		}
		builder.setTitle(R.string.app_lock);
		builder.setItems(R.array.lock_options, new LockOptionsListener(lock));
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * With clearAll true, every stored lock is cleared, including locks on apps hidden by the
	 * current filter. With clearAll false, only the listed apps are touched: priority 3 and above
	 * become locked and the rest are unlocked. Locks on apps filtered out of the list are kept.
	 * Without either Main flag set, only a dialog is shown.
	 */
	final void setAllLocked(boolean clearAll) {

		// Nothing happens before a load has set the adapter. Only rows currently in adapter.items
		// are visited.
		if (adapter != null && adapter.items != null) {

			if (Main.app1Bought || Main.app3Bought) {

				// Clearing the whole list first is what also drops locks on apps hidden by the
				// filter.
				if (clearAll == true)
					lockedPackages.clear();

				List items = adapter.items;

				for (Iterator it = items.iterator(); it.hasNext();) {

					AppItem item = (AppItem) it.next();

					String packageName = item.name;

					if (clearAll == true) {

						item.selected = false;

					} else {

						// Example: a row with priority 4 is added to the list once (contains
						// prevents duplicates) and checked, while a row with priority 1 is removed
						// from the list and unchecked.
						if (item.priority >= 3) {

							if (!lockedPackages.contains(packageName))
								lockedPackages.add(packageName);

							item.selected = true;
							continue;
						}

						lockedPackages.remove(packageName);
						item.selected = false;
					}
				}

				// Saved once after the loop, then the adapter is notified so the checkmarks
				// redraw.
				SecurityUtils.saveLockList(lockedPackages, activity);
				adapter.notifyDataSetChanged();

				Toast.makeText(activity,
					clearAll ? R.string.menu_lock_clear_ok : R.string.menu_lock_all_ok,
					Toast.LENGTH_SHORT
				).show();

			} else {
				SecurityUtils.showDialogFromResource(activity,
					R.string.apk_bodyguard, R.string.only_paid);
			}
		}
	}

	final AppItem buildAppInfo(ResolveInfo resInfo, boolean useCachedPermissionInfo) {

		AppItem item = null;

		try {

			// GET_PERMISSIONS is requested so getPermissionLevel can inspect the package's
			// permissions. Any failure, such as a package that cannot be found, is caught below
			// and yields null.
			PackageInfo pkgInfo = packageManager.getPackageInfo(
				resInfo.activityInfo.packageName, PackageManager.GET_PERMISSIONS);

			ApplicationInfo appInfo = pkgInfo.applicationInfo;

			String packageName = appInfo.packageName;

			//icon, label
			item		 = new AppItem();
			item.name	 = packageName;
			item.title	 = packageManager.getApplicationLabel(appInfo).toString();

			if (item.title == null)
				item.title = packageName;

			item.icon = packageManager.getApplicationIcon(appInfo);

			if (useCachedPermissionInfo == false) {

				// Priority 0 means the description is suggestions[0]. The priority is used as an
				// index, so it must fall within the suggest_to_lock array.
				item.priority = 0;

			} else {

				//priority, description
				item.priority = SecurityUtils.getPermissionLevel(pkgInfo);
			}

			item.description = suggestions[item.priority];

			//selected
			boolean locked = lockedPackages.contains(packageName);
			item.selected = locked;

			item.type = (locked == true) ? 1 : 0;

			// keep only items that match the current filter
			if (filterMode == 0 ||
				(filterMode == 1 && item.selected) ||
				(filterMode == 2 && !item.selected)
			) {
				
			} else {
				
				item = null;
			}

		} catch (Exception e) {

			e.printStackTrace();
			item = null;
		}

		return item;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_applock, menu);
		
		// The menu resource must hold at least six items, because getItem throws for an index past
		// the end.
		menu.getItem(5);
		MenuItem menuItem4 = menu.getItem(4);
		MenuItem menuItem3 = menu.getItem(3);
		MenuItem menuItem2 = menu.getItem(2);
		MenuItem menuItem1 = menu.getItem(1);
		MenuItem menuItem0 = menu.getItem(0);
		
		// Item 3's title names the action a tap would perform, so it reads "disable" while the
		// lock is enabled.
		final int titleID = appLockEnabled ? R.string.menu_disable_app_lock : R.string.menu_enable_app_lock;
		menuItem3.setTitle(titleID);
		
		menuItem2.setVisible(false);
		menuItem4.setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.item01:

				// The filter dialog is not offered during a load.
				if (loading) {
					break;
				}
				
				AlertDialog.Builder builder;
				if (sdkVersion >= 11) {
					
					builder = new API_LV_11().give_me_builder (this);
					
				} else {
					builder = new AlertDialog.Builder(this);
				}
				
				builder.setTitle(R.string.app_lock);
				
				final DialogInterface.OnClickListener onClickListener = new DialogChoiceListener(this);
				// The current filterMode is passed as the preselected choice.
				builder.setSingleChoiceItems(
						R.array.lock_category, filterMode, onClickListener);
				
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

				break;

			case R.id.item03:	//toggle app lock

				// commit writes synchronously, so the new value is stored before
				// toggleAppLockService runs. On API 11 and up the menu is invalidated so
				// onCreateOptionsMenu rebuilds item 3's title.
				appLockEnabled = !appLockEnabled;

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("enable_app_lock", appLockEnabled);
				editor.commit();
				SecurityUtils.toggleAppLockService(activity);

				Toast.makeText(activity, appLockEnabled ? R.string.enable_app_lock2 : R.string.disable_app_lock2, Toast.LENGTH_SHORT).show();
				
				if (sdkVersion >= 11) {
					
					new API_LV_11().invalidateOptionsMenu (this);
				}
				
				break;
				
			// Clears every stored lock.
			case R.id.item04:
				setAllLocked(true);
				break;
				
			// Locks the listed apps with priority 3 and above, and unlocks the other listed apps.
			case R.id.item05:
				setAllLocked(false);
				break;
				
			case R.id.item06:
				System.gc();

				// Opens SafeZone without animation, using request code 1.
				Intent intent = new Intent().setClass(this, SafeZone.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
