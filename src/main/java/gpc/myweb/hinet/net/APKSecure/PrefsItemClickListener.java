package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import obvario.technique.JNI;

final class PrefsItemClickListener implements
		Preference.OnPreferenceClickListener {
	final Preferences_BG preferences;

	PrefsItemClickListener(Preferences_BG pref) {
		this.preferences = pref;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		if (preference == preferences.deleteAccountPref) {
			try {
				// The address is the base from JNI.getServer() with the reset path appended. Parse
				// and start failures are ignored.
				Uri uri = Uri.parse(JNI.getServer() + "web/?action=reset_account");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            preferences.startActivity(intent);
			} catch(Exception ex) {
				// Ignore.
			}
		} else if (preference == preferences.accountPref) {
			Preferences_BG.startLoginMode7(preferences.ctx);
		} else if (preference == preferences.changePinPref) {
			Preferences_BG.startLoginMode6(preferences.ctx);
		} else if (preference == preferences.emailPref) {
			Preferences_BG.startLoginMode8(preferences.ctx);
		} else if (preference == preferences.changelogPref) {
			Preferences_BG.showAboutDialog(this.preferences);
		}

		// Returning false for every entry, handled or not, leaves the default click handling to
		// the preference framework.
		return false;
	}
}
