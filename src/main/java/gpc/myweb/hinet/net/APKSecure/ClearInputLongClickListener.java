/*
 * Long-pressing clears the typed PIN and the password field and shows the mode text again.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class ClearInputLongClickListener implements View.OnLongClickListener {
	final Login login;

	ClearInputLongClickListener(Login login) {
		this.login = login;
	}

	@Override
	public final boolean onLongClick(View view) {
		if (login.pin.length() != 0) {
			login.vibrateIfEnabled();
			login.pin = "";
			login.modeText.setVisibility(View.VISIBLE);
			login.passwordField.setText("");
		}
		// Returning true consumes the long press, even when there was nothing to clear.
		return true;
	}

}
