/*
 * Opens the soft keyboard for Login. toggleSoftInput flips the keyboard's state, so running it
 * while the keyboard is already showing may hide it.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {
	final Login owner;

	ShowKeyboardTask(Login login) {
		owner = login;
	}

	@Override
	public final void run() {
		InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

}
