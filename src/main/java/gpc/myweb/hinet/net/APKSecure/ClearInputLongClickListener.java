package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class ClearInputLongClickListener implements View.OnLongClickListener {
	final Login login;

	ClearInputLongClickListener(Login login) {
		this.login = login;
	}

	@Override
	public final boolean onLongClick(View view) {
		// Clears only non-empty input and shows the hint again; the long press is always consumed.
		if (login.password.length() != 0) {
			login.playFeedback();
			login.password = "";
			login.hintView.setVisibility(View.VISIBLE);
			login.inputField.setText("");
		}
		return true;
	}

}
