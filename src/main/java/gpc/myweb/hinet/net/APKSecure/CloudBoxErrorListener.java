/*
 * Closes the CloudBox screen when the user dismisses the no-network dialog, applying the exit
 * transition through API_LV_5 on SDK level 5 and above.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class CloudBoxErrorListener implements DialogInterface.OnClickListener {
  final CloudBoxHandler handler;

  CloudBoxErrorListener(CloudBoxHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    handler.cloudBox.finish();
    if (handler.cloudBox.sdkVersion >= 5)
      new API_LV_5().overridePendingTransition(handler.cloudBox.activity);
  }
}
