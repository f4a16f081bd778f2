/*
 * Handles the preferences dialog. The positive button applies the settings, the neutral button
 * resets them and reloads Main's state and screen, and any other button does nothing.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class PreferencesDialogListener implements DialogInterface.OnClickListener {
	final Main owner;

	PreferencesDialogListener(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Preferences_BG.applyPreferences(owner.context);
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			Preferences_BG.resetPreferences(owner.context);
			owner.loadStates();
			owner.finishUpdate();
		}
	}

}
