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
		if (id == 13) {
			if (owner.input.length() < 4) {
				SecurityUtils.showDialogFromResource(owner.context,
						R.string.set_key, R.string.password_is_too_short);
			} else if (owner.state == 12) {
				if (owner.isSetup) {
					owner.hash = SecurityUtils.hashMainPin(owner.salt,
							owner.input);
					owner.pin = owner.input;
					Login.access$2400(owner);
				} else {
					owner.firstEntry = owner.input;
					owner.hash = SecurityUtils.hashMainPin(owner.salt,
							owner.input);
					owner.pin = owner.input;
					owner.state = 13;
					owner.saveKey();
					owner.updateUi();
				}
			} else if (owner.state == 13) {
				if (owner.input.equals(owner.firstEntry)) {
					owner.state = 13;
					SecurityUtils.showDialogFromResource(owner.context,
							R.string.set_key, R.string.no_new_password);
					owner.updateUi();
				} else {
					owner.state = 14;
					owner.confirmEntry = owner.input;
					owner.state = 14;
					owner.confirmEntry = owner.input;
					owner.saveKey();
					owner.updateUi();
				}
			} else if (owner.state == 14) {
				if (owner.input.equals(owner.confirmEntry)) {
					Login.access$2400(owner);
				} else {
					owner.state = 13;
					owner.updateUi();
					SecurityUtils.showDialogFromResource(owner.context,
							R.string.set_key, R.string.password_is_not_match);
				}
			}
		} else if (id == 11) {
			if (owner.state == 0 || owner.state == 5) {
				if (owner.recoveryEnabled) {
					owner.previousState = owner.state;
					owner.state = 16;
					owner.saveKey();
					owner.updateUi();
				} else {
					SecurityUtils.showDialogFromResource(owner.context,
							R.string.app_lock, R.string.no_recovery);
				}
			} else {
				SecurityUtils.showDialogFromResource(owner.context,
						R.string.apk_bodyguard, R.string.cannot_use_recovery);
			}
		} else {
			if (id == 12) {
				if (owner.input.length() == 0)
					return;
				owner.input = owner.input.substring(0,
						owner.input.length() - 1);
			} else if (id < 10) {
				if (owner.input.length() >= 16)
					return;
				owner.input += id;
			}
			// show the hint while the entered PIN is still too short
			owner.hintView.setVisibility(owner.input.length() < 4 ? View.VISIBLE
					: View.GONE);
			owner.passwordView.setText(Login.access$3400("\u25cf",
					owner.input.length()));
			if (owner.state <= 9) {
				Login.access$3300(owner, owner.input);
			}
		}
	}
}
