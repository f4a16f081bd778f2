/*
 * Handles the Login keypad, where each button's tag is an integer: values below 10 are digits, 12
 * deletes, 11 starts recovery and 13 confirms. Digits build the PIN string, which is shown as
 * bullets and checked at once in modes 9 or lower. Confirm drives the key-change flow through
 * modes 12, 13 and 14.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class KeypadClickListener implements View.OnClickListener {
	final Login owner;

	KeypadClickListener(Login login) {
		owner = login;
	}

	@Override
	public final void onClick(View view) {
		int id = (Integer) view.getTag();
		// On confirm, PINs under four digits are rejected first. Mode 12 takes the first PIN, mode
		// 13 takes a different new one, and mode 14 must repeat that new PIN.
		if (id == 13) {
			if (owner.pin.length() < 4) {
				SecurityUtils.showDialogFromResource(owner.activity,
						R.string.set_key, R.string.password_is_too_short);
			} else if (owner.mode == 12) {
				if (owner.portraitLocked) {
					owner.lastInput = SecurityUtils.hashMainPin(owner.email,
							owner.pin);
					owner.finishMailSetup();
				} else {
					owner.oldPin = owner.pin;
					owner.lastInput = SecurityUtils.hashMainPin(owner.email,
							owner.pin);
					owner.mode = 13;
					owner.vibrateIfEnabled();
					owner.updateViews();
				}
			} else if (owner.mode == 13) {
				// A new PIN equal to the one kept in mode 12 is refused, and the screen stays in
				// mode 13.
				if (owner.pin.equals(owner.oldPin)) {
					owner.mode = 13;
					SecurityUtils.showDialogFromResource(owner.activity,
							R.string.set_key, R.string.no_new_password);
					owner.updateViews();
				} else {
					owner.mode = 14;
					owner.newPin = owner.pin;
					owner.mode = 14;
					owner.newPin = owner.pin;
					owner.vibrateIfEnabled();
					owner.updateViews();
				}
			} else if (owner.mode == 14) {
				if (owner.pin.equals(owner.newPin)) {
					owner.finishMailSetup();
				} else {
					// A mismatch goes back to mode 13, so the new PIN has to be entered twice
					// again.
					owner.mode = 13;
					owner.updateViews();
					SecurityUtils.showDialogFromResource(owner.activity,
							R.string.set_key, R.string.password_is_not_match);
				}
			}
		} else if (id == 11) {
			// Recovery (mode 16) is offered only from modes 0 and 5, and lastMode records the mode
			// it came from.
			if (owner.mode == 0 || owner.mode == 5) {
				if (owner.hasRecovery) {
					owner.lastMode = owner.mode;
					owner.mode = 16;
					owner.vibrateIfEnabled();
					owner.updateViews();
				} else {
					SecurityUtils.showDialogFromResource(owner.activity,
							R.string.app_lock, R.string.no_recovery);
				}
			} else {
				SecurityUtils.showDialogFromResource(owner.activity,
						R.string.apk_bodyguard, R.string.cannot_use_recovery);
			}
		} else {
			if (id == 12) {
				if (owner.pin.length() == 0)
					return;
				owner.pin = owner.pin.substring(0,
						owner.pin.length() - 1);
			} else if (id < 10) {
				// Input is capped at 16 digits: pressing 7 after "123" makes "1237".
				if (owner.pin.length() >= 16)
					return;
				owner.pin += id;
			}
			// show the hint while the entered PIN is still too short
			owner.modeText.setVisibility(owner.pin.length() < 4 ? View.VISIBLE
					: View.GONE);
			owner.passwordField.setText(Login.repeatString(owner.bullet,
					owner.pin.length()));
			if (owner.mode <= 9) {
				owner.checkPassword(owner.pin);
			}
		}
	}
}
