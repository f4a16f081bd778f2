/*
 * Gives a 33 ms vibration after a 33 ms delay, off the calling thread; any error, including
 * interruption, is only printed.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.os.Vibrator;

final class VibrateThread2 extends Thread {
	final Login login;

	VibrateThread2(Login login) {
		this.login = login;
	}

	@Override
	public final void run() {
		try {
			sleep(33);
			((Vibrator) login.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(33);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
