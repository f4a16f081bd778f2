package gpc.myweb.hinet.net.APKSecure;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class HelpClickListener implements View.OnClickListener
{
	final Help help;
	
	HelpClickListener (Help help)
	{
		this.help = help;
	}
	
	@Override
	public final void onClick (View v)
	{
		// Dots map to zero-based indexes: dot1 passes 0 and dot6 passes 5.
		if (v == help.dot1){ help.pager.setCurrentItem (0); }
		else if (v == help.dot2){ help.pager.setCurrentItem (1); }
		else if (v == help.dot3){ help.pager.setCurrentItem (2); }
		else if (v == help.dot4){ help.pager.setCurrentItem (3); }
		else if (v == help.dot5){ help.pager.setCurrentItem (4); }
		else if (v == help.dot6){ help.pager.setCurrentItem (5); }
		else if (v == help.helpDoneButton)
		{
			// User clicked the skip button.
			final SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(help.activity).edit();
			// Both skip and confirm set disable_help.
			editor.putBoolean ("disable_help", true);
			editor.commit();
			
			// End activity
			help.activity.finish();
			
			// If SDK level is 5 (Android 2.0) or higher, add transition animation
			if (help.sdkVersion >= 5){ new API_LV_5().overridePendingTransition (help.activity); }
		}
		else if (v == help.createAccountButton)
		{
			final SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(help.activity).edit();
			editor.putBoolean ("disable_help", true);
			// The result is set before finish so the caller receives code 2; skip leaves the
			// default result.
			editor.commit();
			
			// Post result to the calling activity
			help.activity.setResult (2);
			
			// End activity
			help.activity.finish();
			
			// If SDK level is 5 (Android 2.0) or higher, add transition animation
			if (help.sdkVersion >= 5){ new API_LV_5().overridePendingTransition (help.activity); }
		}
	}
}
