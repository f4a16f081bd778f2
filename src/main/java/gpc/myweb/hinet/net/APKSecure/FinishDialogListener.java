/*
 * Closes the Security activity when a dialog button is tapped, and on SDK level 5 or higher passes
 * it to API_LV_5 for its transition override.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class FinishDialogListener implements
		DialogInterface.OnClickListener {
	final Security owner;
	FinishDialogListener(Security owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.finish();
		if(owner.sdkLevel>=5){
			new API_LV_5().overridePendingTransition(owner.activity);
		}
	}
}
