/*
 * Clears the static CloudBox.pin and closes the CloudBox screen after an account error, applying
 * the API_LV_5 exit transition on SDK level 5 and above.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class CloudBoxPinResetListener implements DialogInterface.OnClickListener {
  final CloudBoxHandler handler;

  CloudBoxPinResetListener(CloudBoxHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    CloudBox.pin = "";
    handler.cloudBox.finish();
    if (handler.cloudBox.sdkVersion >= 5)
      new API_LV_5().overridePendingTransition(handler.cloudBox.activity);
  }
}
