/*
 * Clears the stored email on Login, switches to mode 13 (the new-PIN step of the keypad flow),
 * then redraws the screen.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class ResetKeyClickListener implements DialogInterface.OnClickListener {
	final LoginButtonListener owner;

	ResetKeyClickListener(LoginButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.login.email = "";
		owner.login.mode = 13;
		owner.login.updateViews();
	}

}
