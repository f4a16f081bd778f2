package gpc.myweb.hinet.net.APKSecure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SecurityReceiver extends BroadcastReceiver {
	final Security security;

	SecurityReceiver(Security security) {
		this.security = security;
	}

	@Override
	public final void onReceive(Context c, Intent i) {
		// Broadcasts are acted on only in scan mode 0, by posting message 45. Other modes ignore
		// them.
		if (this.security.scanMode == 0) {
			this.security.handler.sendEmptyMessage(45);
		}
	}
}
