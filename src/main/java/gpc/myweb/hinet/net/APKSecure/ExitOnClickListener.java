/*
 * Dialog button handler that hides the keyboard and closes the login screen, using the custom exit
 * transition only on SDK level 5 or later.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
	final LoginHandler handler;

	ExitOnClickListener(LoginHandler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int i) {
		handler.login.hideKeyboard();
		handler.login.finish();
		if (handler.login.sdkVersion >= 5) {
			new API_LV_5().overridePendingTransition(handler.login.activity);
		}
	}
}
