package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final Login login;

	ToggleClickListener(Login login) {
		this.login = login;
	}

	@Override
	public final void onClick(View view) {
		// Plays feedback, flips login.toggled, then hands the new state to Login.applyToggle.
		login.playFeedback();
		if (login.toggled) {
			login.toggled = false;
		} else {
			login.toggled = true;
		}
		Login.applyToggle(login, login.toggled);
	}
}
