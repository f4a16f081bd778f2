/*
 * Routes the OK and cancel buttons of the email screens according to login.mode; clicks in any
 * other mode do nothing. Mode 15 saves the new key for the stored email, mode 11 takes an account
 * option and address and moves on to mode 12 or 13, and mode 16 requests password recovery. Cancel
 * closes the screen except in mode 16, where it returns to the previous mode.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;
import obvario.technique.EmailValidator;

final class LoginButtonListener implements View.OnClickListener {
    final Login login;

    LoginButtonListener(Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        if (login.mode == 15) {
            if (view == login.mailOkButton) {
                login.saveNewKey(login.email);
            } else if (view == login.mailCancelButton) {
                login.hideKeyboard();
                login.finish();
                if (login.sdkVersion >= 5) {
                    new API_LV_5().overridePendingTransition(login.activity);
                }
            }
        } else if (login.mode == 11) {
            if (view == login.mailOkButton) {
                // Nothing happens until one of the three options is checked.
                if ((login.newAccountOption.isChecked()) || (login.existingAccountOption.isChecked()) || (login.noMailOption.isChecked())) {
                    String address = login.passwordField.getText().toString();
                    boolean valid = (new EmailValidator()).isValid(address);
                    // The no-mail choice is tested before the address, so an empty or invalid
                    // field is accepted here and only a confirmation dialog is shown.
                    if (login.noMailOption.isChecked()) {
                        ResetKeyClickListener listener = new ResetKeyClickListener(this);
                        SecurityUtils.showDialogWithButtons(login.activity, R.string.set_key,
                                login.activity.getString(R.string.are_you_sure_to_cancel_mail), listener, null, true);
                    } else if (!valid) {
                        SecurityUtils.showDialogFromResource(login.activity, R.string.set_key, R.string.no_email_address);
                    } else {
                        login.email = address;
                        // Example: a valid address with the new-account option gives mode 13; with
                        // the existing-account option it gives 12.
                        login.mode = (login.newAccountOption.isChecked()) ? 13 : 12;
                        login.updateViews();
                    }
                }
            } else if (view == login.mailCancelButton) {
                login.hideKeyboard();
                login.finish();
                if (login.sdkVersion >= 5) {
                    new API_LV_5().overridePendingTransition(login.activity);
                }
            }
        } else if (login.mode == 16) {
            if (view == login.mailOkButton) {
                String address = login.passwordField.getText().toString();
                if (!new EmailValidator().isValid(address)) {
                    SecurityUtils.showDialogFromResource(login.activity, R.string.set_key, R.string.no_email_address);
                } else {
                    login.requestRecovery(address);
                }
            } else if (view == login.mailCancelButton) {
                // Returns to login.lastMode rather than closing, so the recovery form can be left
                // without leaving the screen.
                login.mode = login.lastMode;
                login.vibrateIfEnabled();
                login.updateViews();
            }
        }
    }
}
