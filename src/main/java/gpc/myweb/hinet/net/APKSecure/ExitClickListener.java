package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class ExitClickListener implements DialogInterface.OnClickListener {
	final Security security;

	ExitClickListener(Security security) {
		this.security = security;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int index) {
		// The exiting flag is set before the worker is interrupted, so the worker can see it once
		// it wakes. Then the activity finishes.
		this.security.stopped = true;
		if (this.security.scanThread != null) {
			this.security.scanThread.interrupt();
		}
		this.security.activity.finish();
		
		if (this.security.sdkLevel >= 5) {
			new API_LV_5().overridePendingTransition(this.security.activity);
		}
	}
}
