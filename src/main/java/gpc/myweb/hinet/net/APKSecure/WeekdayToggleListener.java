/*
 * Flips one day's schedule flag, picked by the clicked view's integer tag, in the shared states
 * array. It commits the flag as schedule_w plus the index, recolours that day's button and
 * reschedules the scan.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

final class WeekdayToggleListener implements View.OnClickListener {

 final Main owner;
 private final boolean[] states;
 private final Button[] buttons;

 WeekdayToggleListener(final Main owner, final boolean[] states, final Button[] buttons) {
  this.owner = owner;
  this.states = states;
  this.buttons = buttons;
 }

 @Override
 public final void onClick(View v) {
  final int idx = (Integer) v.getTag();
  final boolean new_value = !states[idx];
  states[idx] = new_value;
  final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
  editor.putBoolean("schedule_w" + idx, new_value);
  editor.commit();
  // When switched on, indexes 0 to 5 use the blue button and higher indexes use yellow, so index 6
  // shows yellow. Any day switched off shows black.
  int new_res_id = idx <= 5 ? R.drawable.button_blue : R.drawable.button_yellow;
  new_res_id = new_value ? new_res_id : R.drawable.button_black;
  buttons[idx].setBackgroundResource(new_res_id);
  SecurityUtils.scheduleScan(owner.context);
 }
}
