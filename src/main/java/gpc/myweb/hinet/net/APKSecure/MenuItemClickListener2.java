/*
 * Handles taps on a row's watch icon according to the item's action id. Action 0 flips Main's
 * active flag, stores it, and refreshes the schedule and notification. Action 1 starts the release
 * report, 4 calls chooseUninstallReverse, 12 toggles the scheduled scan, and ids above 100 toggle
 * one stored flag. Each toggle is committed to the default shared preferences before the item and
 * list are refreshed.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

  final class MenuItemClickListener2 implements View.OnClickListener {

 final MenuAdapter adapter;
 private final MenuItem2 item;
 private final int position;

 MenuItemClickListener2(MenuAdapter adapter, MenuItem2 item, int position) {
  this.adapter = adapter;
  this.item = item;
  this.position = position;
 }

 @Override
 public final void onClick(View v) {
  if (item.actionId == 0) {
   adapter.owner.active = !adapter.owner.active;
   adapter.owner.storeActiveValue();
   adapter.owner.refreshSchedule();
   SecurityUtils.updateProtectionNotification(adapter.owner.context, false);
  } else if (item.actionId == 1) {
   adapter.owner.startReleaseReport();
  } else if (item.actionId == 4) {
   adapter.owner.chooseUninstallReverse();
  } else if (item.actionId == 12) {
   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(adapter.owner.context).edit();
   boolean new_checked = adapter.owner.scheduleEnabled;
   new_checked = !new_checked;
   editor.putBoolean("enable_shedule", new_checked);
   editor.commit();

   ((MenuItem2) adapter.items.get(position)).checked = new_checked;
   adapter.owner.scheduleEnabled = new_checked;
   SecurityUtils.scheduleScan(adapter.owner.context);
   adapter.owner.listView.invalidateViews();
  } else if (item.actionId > 100) {
   // Example: action 103 flips flag 3, stores it as wp_value3 and updates the menu item at
   // position 3. Action 100 matches no branch at all.
   int index = item.actionId - 100;
   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(adapter.owner.context).edit();
   boolean new_checked = Security.loadFlags(adapter.owner.context)[index];
   new_checked = !new_checked;
   editor.putBoolean("wp_value" + index, new_checked);
   editor.commit();

   ((MenuItem2) adapter.owner.menuAdapter.items.get(index)).checked = new_checked;
   adapter.owner.listView.invalidateViews();
  }
 }
}
