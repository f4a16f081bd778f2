/*
 * Whichever recovery result button is pressed, Login returns to mode 0 and redraws its views.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class RecoveryOkListener implements DialogInterface.OnClickListener {
	final LoginHandler handler;

	RecoveryOkListener(LoginHandler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int i) {
		handler.login.mode = 0;
		handler.login.updateViews();
	}
}
