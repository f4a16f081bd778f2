package gpc.myweb.hinet.net.APKSecure;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class EulaAcceptListener implements View.OnClickListener
{
	final EULA eula;
	
	EulaAcceptListener (EULA eula)
	{
		this.eula = eula;
	}
	
	@Override
	public final void onClick (View v)
	{
		// Get edit for preference
		final SharedPreferences.Editor editor =
			PreferenceManager.getDefaultSharedPreferences(eula.activity).edit();
		
		// Online terms and the EULA are recorded under separate keys.
		if (eula.fileName.equals ("tos_online.html"))
		{
			editor.putInt ("tos_online", 1);
		}
		else{ editor.putInt ("eula_value", 7); }
		
		// commit writes synchronously, so the acceptance is stored before finishEula continues.
		editor.commit();
		
		// Continue initiation
		eula.finishEula();
	}
}
