/*
 * Answers the activation confirmation dialog: the positive button starts activation of the type
 * chosen earlier, and any other button closes the login screen without activating.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class ActivationConfirmListener implements DialogInterface.OnClickListener {
	final ActivationChoiceListener choiceListener;
	private final int choice;

	ActivationConfirmListener(ActivationChoiceListener cc, int type) {
		this.choiceListener = cc;
		this.choice = type;
	}

	public void onClick(DialogInterface dialog, int i) {
		// choice is 1 or 2, as set by ActivationChoiceListener.
		if (i == -1) {
			choiceListener.handler.login.activatePaid(choice);
		} else {
			choiceListener.handler.login.hideKeyboard();
			choiceListener.handler.login.finish();
			if (choiceListener.handler.login.sdkVersion >= 5) {
				new API_LV_5().overridePendingTransition(choiceListener.handler.login.activity);
			}
		}
	}
}
