/*
 * Handles the button of the fake-client dialog that ScanHandler shows. It closes the Security
 * activity reached through the handler's owner, and on SDK level 5 or higher passes that activity
 * to API_LV_5 for its transition override.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class ExitDialogListener2 implements
        DialogInterface.OnClickListener {
    final ScanHandler owner;
    ExitDialogListener2(ScanHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.finish();
        if(owner.owner.sdkLevel>=5){
        	 new API_LV_5().overridePendingTransition(owner.owner.activity);
        }
    }
}
