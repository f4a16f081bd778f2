package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final Login login;

	ToggleClickListener(Login login) {
		this.login = login;
	}

	@Override
	public final void onClick(View view) {
		// Plays feedback, flips login.keyboardMode, then hands the new state to Login.applyInputMode.
		login.vibrateIfEnabled();
		if (login.keyboardMode) {
			login.keyboardMode = false;
		} else {
			login.keyboardMode = true;
		}
		login.applyInputMode(login.keyboardMode);
	}
}
