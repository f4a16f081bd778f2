/*
 * Dialog handler that closes SecuritySuggestion and then starts Security, passing the package name
 * in the target_apk extra.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.Intent;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class RescanClickListener implements DialogInterface.OnClickListener {
	final SecuritySuggestion activity;
	private final String packageName;
	
	RescanClickListener(SecuritySuggestion activity, String packageName)
	{
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
		if (activity.sdkVersion >= 5) new API_LV_5().overridePendingTransition(activity.activity);						
		
		final Intent intent = new Intent().setClass(activity.activity, Security.class);
		// With CLEAR_TOP, an existing Security instance in the task is brought forward and the
		// activities above it are closed. NO_ANIMATION suppresses the transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("target_apk", packageName);
		activity.startActivity(intent);
	}
}
