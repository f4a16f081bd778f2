/*
 * When the dialog is confirmed, stores the picker's time under schedule_time in the default shared
 * preferences. It then reschedules the scan and redraws Main's list.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

final class TimePickerSaveListener implements DialogInterface.OnClickListener {

 final Main owner;
 private final TimePicker picker;

 TimePickerSaveListener(Main main, TimePicker picker) {
  this.owner = main;
  this.picker = picker;
 }

 @Override
 public final void onClick(DialogInterface dialog, int which) {
  String hours = String.valueOf(picker.getCurrentHour());
  String minutes = String.valueOf(picker.getCurrentMinute());
  // Padding keeps the format fixed: hour 7 and minute 5 become "07:05", while 14 and 30 stay
  // "14:30".
  if (hours.length() == 1) {
   hours = "0" + hours;
  }
  if (minutes.length() == 1) {
   minutes = "0" + minutes;
  }
  String time_target = hours + ":" + minutes;

  SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
  editor.putString("schedule_time", time_target);
  editor.commit();

  SecurityUtils.scheduleScan(owner.context);
  owner.listView.invalidateViews();
 }

}
