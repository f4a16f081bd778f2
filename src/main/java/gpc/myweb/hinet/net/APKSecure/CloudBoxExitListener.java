/*
 * Closes the CloudBox screen from a dialog button and, on SDK level 5 or later, applies the exit
 * transition through API_LV_5; unlike the pin reset listener it leaves CloudBox.pin alone.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class CloudBoxExitListener implements DialogInterface.OnClickListener {
  final CloudBox cloudBox;

  CloudBoxExitListener(CloudBox cloudBox) {
    this.cloudBox = cloudBox;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    cloudBox.finish();
    if (cloudBox.sdkVersion >= 5)
      new API_LV_5().overridePendingTransition(cloudBox.activity);
  }
}
