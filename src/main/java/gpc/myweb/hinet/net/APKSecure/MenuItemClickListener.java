/*
 * Dispatches taps on Main's menu list to the matching Main screen or action, chosen by the tapped
 * item's actionId. Most IDs map to a single Main call. ID 1 builds an engine-info dialog from the
 * last update time, the virus database and the core version. IDs 100 to 113 open a permission
 * dialog for the tapped position, and any other ID without a case is ignored.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;

import java.util.Calendar;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final Main owner;

	MenuItemClickListener(Main main) {
		owner = main;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The item is read from the list's own adapter, while case 12 reads Main's menuAdapter at
		// the same position, so both must hold the same list.
		MenuAdapter adapter = (MenuAdapter) parent.getAdapter();
		MenuItem2 menuItem = (MenuItem2) adapter.items.get(position);
		switch (menuItem.actionId) {
		case 0:
			owner.showRiskFlagPage();
			break;
		case 1:
			String errorMsg = owner.context.getString(R.string.apk_vdb_err);
			String lastUpdate;
			boolean nothingKnown;
			// A zero or negative last update time leaves the date line out and keeps nothingKnown
			// true.
			if (owner.lastUpdateTime > 0) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(owner.lastUpdateTime);
				lastUpdate = owner.context.getString(R.string.last_update) + "\n"
						+ calendar.getTime().toLocaleString() + "\n\n";
				nothingKnown = false;
			} else {
				lastUpdate = "";
				nothingKnown = true;
			}
			// This assignment replaces errorMsg, so the generic error text survives only when the
			// database is absent. With a database but no core version, the dialog shows only the
			// date and the database entry.
			if (Security.virusDb != null
					&& Security.virusDb.length > 2) {
				errorMsg = lastUpdate + owner.context.getString(R.string.apk_bodyguard_db) + "\n"
						+ Security.virusDb[0] + "\n\n";
				nothingKnown = false;
			}
			if (owner.coreVersion != null && owner.coreVersion.length() > 1) {
				errorMsg += owner.context.getString(R.string.core_version) + "\n"
						+ owner.coreVersion;
				nothingKnown = false;
			}
			// With no update time, database or core version, the update starts directly instead of
			// showing the dialog.
			if (nothingKnown) {
				owner.updateVirusDb();
			} else {
				RefreshDialogListener refreshDialogListener = new RefreshDialogListener(
						this);
				AlertDialog.Builder builder;
				// SDK 11 and later take the builder from API_LV_11; older versions use the plain
				// builder.
				if (owner.sdkVersion >= 11) {
					builder = new API_LV_11().give_me_builder(owner.context);
				} else {
					builder = new AlertDialog.Builder(owner.context);
				}
				builder.setTitle(R.string.engine_info);
				builder.setMessage(errorMsg);
				builder.setPositiveButton(R.string.ok, null);
				builder.setNeutralButton(R.string.update_vdb, refreshDialogListener);
				builder.show();
			}
			break;
		case 2:
			owner.restartService();
			break;
		case 3:
			owner.showScanPage();
			break;
		case 4:
			owner.showStatistics();
			break;
		case 5:
			owner.showToolsPage();
			break;
		case 6:
			owner.confirmBoost();
			break;
		case 7:
			owner.showLogs();
			break;
		case 10:
			owner.startScan(1);
			break;
		case 11:
			owner.startScan(2);
			break;
		case 12:
			MenuItem2 scheduleItem = (MenuItem2) owner.menuAdapter.items.get(position);
			// Toggles the schedule panel: a zero panel id becomes the schedule layout and any
			// other value becomes zero, and redrawing the list shows the change.
			scheduleItem.extraPanelId = scheduleItem.extraPanelId == 0 ? R.layout.schedule : 0;
			owner.listView.invalidateViews();
			break;
		case 20:
			owner.startScan(0);
			break;
		case 21:
			owner.startScan(4);
			break;
		case 22:
			owner.openTaskManager();
			break;
		case 23:
			owner.openAppLock();
			break;
		case 24:
			// Same paid check as APKMaster's item taps: app0, app1 or app4 must be owned.
			if (!(Main.app1Bought || Main.app0Bought || Main.app4Bought)) {
				SecurityUtils.showDialogFromResource(owner.context,
						R.string.upgrade, R.string.only_paid);
			} else {
				owner.openApkMaster();
			}
			break;
		case 25:
			owner.openAppBox();
			break;
		case 26:
			owner.openPreferences();
			break;
		default:
			if (menuItem.actionId >= 100 && menuItem.actionId <= 113) {
				owner.showPermissionDialog(position);
			}

		}
	}

}
