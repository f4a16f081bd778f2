/*
 * Debounces typed password input on Login. In keyboard mode and in modes 9 or lower, each text
 * change re-schedules message 35 for 444 ms later, so the message fires only once typing pauses.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordTextWatcher implements TextWatcher {
	final Login owner;

	PasswordTextWatcher(Login login) {
		owner = login;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (owner.keyboardMode && owner.mode <= 9) {
			owner.handler.removeMessages(35);
			owner.handler.sendEmptyMessageDelayed(35, 444);
		}
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

}
