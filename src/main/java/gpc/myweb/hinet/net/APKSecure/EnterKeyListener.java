package gpc.myweb.hinet.net.APKSecure;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener {
	final Login login;

	EnterKeyListener(Login login) {
		this.login = login;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Enter key down copies the text and acts as a press of the enter key; returns false so
		// normal handling continues.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			login.pin = login.passwordField.getText().toString();
			login.keypadListener.onClick(login.enterButton);
		}
		return false;
	}
}
