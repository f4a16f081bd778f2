/*
 * Plain data for one menu row, read by MenuAdapter and changed by MenuItemClickListener2. The
 * summary is stored as a SpannableString. The shorter constructor leaves watchMode at 0, so its
 * rows get no watch icon.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.text.SpannableString;

final class MenuItem2 {

 final Main owner;

 public int iconRes = 0;
 /**
  * 0 hides the watch icon, 1 shows an on/off icon chosen by checked, and other values are drawable
  * ids.
  */
 public int watchMode = 0;
 public String title = "";
 public SpannableString summary = new SpannableString("");
 public int actionId = -1;
 public int extraPanelId = 0;
 public boolean checked = false;

 public MenuItem2(final Main main, final int iconRes, final String title, final String summary,
   final int actionId) {
  owner = main;
  this.iconRes = iconRes;
  this.title = title;
  this.summary = new SpannableString(summary);
  this.actionId = actionId;
 }

 public MenuItem2(final Main main, final int iconRes, final String title, final String summary,
   final int watchMode, final int actionId) {
  owner = main;
  this.iconRes = iconRes;
  this.title = title;
  this.summary = new SpannableString(summary);
  this.watchMode = watchMode;
  this.actionId = actionId;
 }

}
