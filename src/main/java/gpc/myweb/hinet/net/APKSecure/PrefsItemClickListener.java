package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Dispatches clicks by comparing the clicked preference by identity with the fields held in
 * Preferences_BG.
 */
final class PrefsItemClickListener implements
		Preference.OnPreferenceClickListener {
	final Preferences_BG preferences;

	PrefsItemClickListener(Preferences_BG pref) {
		this.preferences = pref;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		if (preference == preferences.resetAccountPref) {
			try {
				Uri uri = Uri.parse("http://samplesoft.example/web/?action=reset_account");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
	            intent.setFlags(268435456);
	            preferences.startActivity(intent);
			} catch(Exception ex) {
				// Ignore.
			}
		} else if (preference == preferences.uploadBlacklistPref) {
			Preferences_BG.uploadBlacklist(preferences.context);
		} else if (preference == preferences.downloadBlacklistPref) {
			Preferences_BG.downloadBlacklist(preferences.context);
		} else if (preference == preferences.cleanIncompatibleListPref) {
			Preferences_BG.cleanIncompatibleList(preferences.context);
		} else if (preference == preferences.termsPref) {
			Preferences_BG.access$000(this.preferences);
		}

		// Returning false leaves the click unconsumed, so the preference's default handling still
		// runs.
		return false;
	}
}
