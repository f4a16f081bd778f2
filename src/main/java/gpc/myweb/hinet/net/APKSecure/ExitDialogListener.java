/*
 * Leaves the Buy screen from a dialog button, setting result code 66 for the caller before
 * finishing and adding the API_LV_5 exit transition on SDK level 5 and above.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class ExitDialogListener implements DialogInterface.OnClickListener {
  final Buy buyActivity;

  ExitDialogListener(Buy buyActivity) {
    this.buyActivity = buyActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    buyActivity.activity.setResult(66);
    buyActivity.finish();
    if (buyActivity.sdkVersion >= 5)
      new API_LV_5().overridePendingTransition(buyActivity.activity);
  }
}
