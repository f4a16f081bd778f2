/*
 * Toggles one of Main's two options, chosen by the clicked view's integer tag (1 or 2), stores the
 * change and redraws the list. A toggle that would switch off the only enabled option is refused
 * with a dialog.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class OptionToggleListener implements View.OnClickListener {

 final Main owner;

 OptionToggleListener(final Main owner) {
  this.owner = owner;
 }

 @Override
 public final void onClick(View buttonView) {
  final int checkbox_id = (Integer) buttonView.getTag();
  if (checkbox_id == 1) {
   // Example: with optionOne true and optionTwo false, clearing option one would leave none, so
   // the dialog shows. With both options true, the option flips.
   if (!owner.optionTwo && owner.optionOne) {
    // At least one of the options must be used
    SecurityUtils.showDialogFromResource(owner.context, R.string.apk_bodyguard,
      R.string.at_last_one_option);
   } else {
    owner.optionOne = !owner.optionOne;
    owner.storeActiveValue();
    owner.listView.invalidateViews();
   }
  } else if (checkbox_id == 2) {
   if (!owner.optionOne && owner.optionTwo) {
    // At least one of the options must be used
    SecurityUtils.showDialogFromResource(owner.context, R.string.apk_bodyguard,
      R.string.at_last_one_option);
   } else {
    owner.optionTwo = !owner.optionTwo;
    owner.storeActiveValue();
    owner.listView.invalidateViews();
   }
  }
 }
}
