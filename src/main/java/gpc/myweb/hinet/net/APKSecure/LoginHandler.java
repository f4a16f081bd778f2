/*
 * Receives the results of Login's background requests and some UI events as numbered messages and
 * shows the matching dialog, toast or progress change. Codes 0, 1, 3 and 4 carry the outcomes of
 * the email submission, recovery, account info and activation threads in arg1; 12 and 13 drive a
 * transfer progress dialog; 35 checks the typed password; 475 shows the activation toast. The
 * three listener fields are shared by every dialog it builds.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import obvario.ui.UiStyle;

final class LoginHandler extends Handler {

	final Login login;
	private DialogInterface.OnClickListener recoveryListener = new RecoveryOkListener(this);
	private DialogInterface.OnClickListener okListener = new ExitOnClickListener(this);
	private DialogInterface.OnClickListener activationListener = new ActivationChoiceListener(this);

	LoginHandler(Login login) {
		this.login = login;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			// Stops here so no dialog is attached to an activity that is already closing.
			if (login.activity.isFinishing())
				return;
			switch (message.what) {
			case 0:
				// Each result case first closes the progress dialog shown while the request ran.
				if (login.progressDialog != null && login.progressDialog.isShowing()) {
					login.progressDialog.dismiss();
				}
				if (message.arg1 > 0) {
					// On success the email, the recovery flag and the hashWithSalt key are stored,
					// the PIN goes to CloudBox and the license timestamp is reset to 0, the value
					// AccountInfoThread treats as not yet activated.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(login.activity).edit();
					editor.putString("myemail", login.email);
					editor.putBoolean("has_recovery", true);
					SecurityUtils.saveKeyList(SecurityUtils.hashWithSalt(login.pin, login.email));
					editor.putBoolean("has_recovery", true);
					editor.commit();
					CloudBox.pin = login.pin;
					SecurityUtils.saveLicenseTimestamp(0);
					login.activity.setResult(8);
					// Code 1 shows the need-activate text and code 2 the plain success text; any
					// other positive code stores the data without a dialog.
					if (message.arg1 == 1)
						SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
								login.activity.getString(R.string.submit_email_ok_need_activate), okListener, null, false);
					else if (message.arg1 == 2)
						SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
								login.activity.getString(R.string.submit_email_ok), okListener, null, false);
				} else {
					// -1 is shown as an existing-email failure when the new-account option is
					// checked and as a password failure otherwise; -2 and every other code,
					// including the 0 a failed request sends, get their own texts.
					if (message.arg1 == -1) {
						if ((login.newAccountOption).isChecked())
							SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
									login.activity.getString(R.string.submit_email_exist_fail), okListener, null, false);
						else
							SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
									login.activity.getString(R.string.submit_email_pwd_fail), okListener, null, false);
					} else if (message.arg1 == -2) {
						SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
								login.activity.getString(R.string.submit_email_noexist_fail), okListener, null, false);
					} else
						SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
								login.activity.getString(R.string.submit_email_fail), okListener, null, false);
				}
				break;

			case 1:
				if (login.progressDialog != null && login.progressDialog.isShowing()) {
					login.progressDialog.dismiss();
				}
				if (message.arg1 > 0) {
					// Both outcomes use recoveryListener, so either one returns the screen to mode
					// 0.
					SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
							login.activity.getString(R.string.make_recovery_ok), recoveryListener, null, false);
				} else {
					SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
							login.activity.getString(R.string.make_recovery_fail), recoveryListener, null, false);
				}
				break;

			case 3:
				if (login.progressDialog != null && login.progressDialog.isShowing()) {
					login.progressDialog.dismiss();
				}
				if (message.arg1 > 0) {
					String s1 = (String) message.obj;
					// arg2 is slot_all from AccountInfoThread. Example: 4 slots with both
					// purchases recorded shows both buttons, while 16 slots can show only the
					// cloud one and 32 or more shows neither.
					int i = message.arg2;
					android.app.AlertDialog.Builder builder = null;
					if (MyApplication.sdkVersion >= 11)
						builder = (new API_LV_11()).give_me_builder(login.activity);
					else
						builder = new android.app.AlertDialog.Builder(login.activity);
					builder.setTitle(R.string.gprotector0_3);
					builder.setMessage(Html.fromHtml(s1));
					builder.setOnKeyListener(SecurityUtils.backKeyListener);
					builder.setCancelable(false);
					if (i < 8 && Main.app1Bought && Main.purchases.get("app1") != null)
						builder.setPositiveButton(R.string.activate_as_pro, activationListener);
					if (i < 32 && Main.app2Bought && Main.purchases.get("app2") != null)
						builder.setNeutralButton(R.string.activate_as_cloud, activationListener);
					builder.setNegativeButton(R.string.ok, okListener);
					builder.show();
				} else {
					SecurityUtils.showDialogWithButtons(login.activity, R.string.gprotector0_3,
							login.activity.getString(R.string.get_info_fail), okListener, null, false);
				}
				break;

			case 4:
				if (login.progressDialog != null && login.progressDialog.isShowing()) {
					login.progressDialog.dismiss();
				}
				if (message.arg1 > 0)
					SecurityUtils.showDialogWithButtons(login.activity, R.string.activate_as_paid,
							login.activity.getString(R.string.activate_as_paid_ok), okListener, null, false);
				else
					SecurityUtils.showDialogWithButtons(login.activity, R.string.activate_as_paid,
							login.activity.getString(R.string.activate_as_paid_fail), okListener, null, false);
				break;

			case 35:
				// Reads the field directly so the check sees exactly what is typed now.
				login.pin = login.passwordField.getText().toString();
				login.checkPassword(login.pin);
				break;

			case 13:
				if (login.progressDialog != null && login.progressDialog.isShowing()) {
					login.progressDialog.dismiss();
				}
				// Any showing dialog is replaced by a fresh progress dialog starting at 0 of 1;
				// code 12 updates it and is ignored if none is showing, so 13 must come first.
				login.progressDialog = UiStyle.showProgress(login.progressDialog, login.activity, login.getString(R.string.transfer),
						login.getString(R.string.plz_wait), 1);
				login.progressDialog.setProgress(0);
				login.progressDialog.setMax(1);
				break;
				
			case 12: {
				if (login.progressDialog != null && login.progressDialog.isShowing()) {
					login.progressDialog.setProgress(message.arg1);
					login.progressDialog.setMax(message.arg2);
				}
				break;
			}
			case 475: {
				Toast.makeText(login.activity, R.string.activate_ok, Toast.LENGTH_SHORT).show();
				break;
			}

			default:

				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
