package gpc.myweb.hinet.net.APKSecure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Real-time protection: registered in the manifest for PACKAGE_ADDED. While protection is on
 * (the enable_apk_auto_scan preference Main's toggle stores), every added package is scanned.
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean active = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_apk_auto_scan", false);
		
		if (active && intent.getData() != null) {
			new InstallScanThread(context.getApplicationContext(), intent.getData().getSchemeSpecificPart()).start();
		}
	}
}
