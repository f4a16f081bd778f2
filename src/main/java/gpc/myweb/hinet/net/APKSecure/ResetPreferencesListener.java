/*
 * Resets the stored preferences, then reloads Main's state and refreshes the screen, in that order
 * so the reload reads the reset values.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class ResetPreferencesListener implements DialogInterface.OnClickListener {
	final Main owner;

	ResetPreferencesListener(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences_BG.resetPreferences(owner.context);
		owner.loadStates();
		owner.finishUpdate();
	}
}
