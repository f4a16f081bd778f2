package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class EulaDeclineListener implements View.OnClickListener
{
	final EULA eula;
	
	EulaDeclineListener (EULA eula)
	{
		this.eula = eula;
	}
	
	@Override
	public final void onClick (View v)
	{
		// User clicked the disagree button. Turn off web info for the online terms, else post an uninstall request
		if (eula.fileName.equals ("tos_online.html"))
		{
			final SharedPreferences.Editor editor =
					PreferenceManager.getDefaultSharedPreferences(eula.activity).edit();
			editor.putBoolean("use_web_info", false);
			// Writes the same tos_online value as the accept path; only use_web_info differs.
			editor.putInt("tos_online", 1);
			editor.commit();
		}
		else
		{
			// If the uninstall screen cannot start, the failure is ignored and the activity still
			// finishes.
			try
			{
				final Uri packageUri = Uri.parse ("package:"+eula.activity.getPackageName());
				final Intent uninstallIntent = new Intent (Intent.ACTION_DELETE, packageUri);
				uninstallIntent.putExtra ("com.android.settings.changed", true);
				uninstallIntent.putExtra ("chg", true);
				eula.startActivity (uninstallIntent);
			}
			catch (Exception e) { }
		}
		
		// End activity
		eula.finish();
		
		// If SDK level is 5 (Android 2.0) or higher, add transition animation
		if (eula.sdkLevel >= 5){ new API_LV_5().overridePendingTransition (eula.activity); }
	}
}
