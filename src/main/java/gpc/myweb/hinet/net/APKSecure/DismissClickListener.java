/*
 * Dialog button handler that closes the SecuritySuggestion screen. On SDK level 5 and above, it
 * also applies the API_LV_5 transition override to the closing activity.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final SecuritySuggestion activity;
	
	DismissClickListener(SecuritySuggestion activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
		if (activity.sdkVersion >= 5) new API_LV_5().overridePendingTransition(activity.activity);						
	}
}
