/*
 * Dialog handler that opens the system uninstall screen for the package and then closes
 * SecuritySuggestion.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class UninstallClickListener implements DialogInterface.OnClickListener {
	final SecuritySuggestion activity;
	private final String packageName;
	
	UninstallClickListener(SecuritySuggestion activity, String packageName)
	{
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// If the uninstall screen cannot be started, the failure is ignored and the screen still
		// closes below.
		try
		{
			final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
	        // Two boolean extras are set: one under the name held in changedAction, and one under
	        // chg.
	        intent.putExtra(activity.changedAction, true);
	        intent.putExtra("chg", true);
			activity.startActivity(intent);
		} catch (Exception e) {}
		
		activity.finish();
		if (activity.sdkVersion >= 5) new API_LV_5().overridePendingTransition(activity.activity);						
	}
}
