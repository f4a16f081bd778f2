/*
 * Handles the activation buttons of the account info dialog: positive or neutral asks for
 * confirmation before activating, and any other button closes the login screen.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class ActivationChoiceListener implements DialogInterface.OnClickListener {
	final LoginHandler handler;

	ActivationChoiceListener(LoginHandler h) {
		this.handler = h;
	}

	public void onClick(DialogInterface dialog, int i) {
		if (i == -1 || i == -3) {
			// Positive (-1) maps to type 1, the pro button; neutral (-3) maps to type 2, the cloud
			// button.
			int type = i == -1 ? 1 : 2;
			ActivationConfirmListener listener = new ActivationConfirmListener(this, type);
			SecurityUtils.showDialogWithButtons(handler.login.activity, R.string.activate_as_paid,
					String.format(handler.login.activity.getString(R.string.activate_as_paid_confirm), handler.login.email),
					listener, listener, true);
		} else {
			handler.login.hideKeyboard();
			handler.login.finish();
			if (handler.login.sdkVersion >= 5) {
				new API_LV_5().overridePendingTransition(handler.login.activity);
			}
		}
	}
}
