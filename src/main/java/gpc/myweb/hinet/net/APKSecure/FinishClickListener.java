package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class FinishClickListener implements
		DialogInterface.OnClickListener {
	final SafeZone safeZone;

	FinishClickListener(SafeZone safeZone) {
		this.safeZone = safeZone;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int index) {
		// Closes the screen. The transition override runs only from SDK level 5; earlier levels
		// use the default.
		this.safeZone.finish();
		
		if (this.safeZone.sdkLevel >= 5) {
			new API_LV_5().overridePendingTransition(this.safeZone.activity);
		}
	}
}
