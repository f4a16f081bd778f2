/*
 * Resets the stored preferences through Preferences_BG when its dialog button is clicked, without
 * reloading Main's state afterwards.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class ConfirmPreferencesListener implements DialogInterface.OnClickListener {
	final Main owner;

	ConfirmPreferencesListener(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences_BG.resetPreferences(owner.context);
	}

}
