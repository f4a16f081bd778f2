package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.os.Vibrator;

/**
 * Waits 33 ms, then vibrates for 33 ms, off the UI thread. Failures are only printed.
 */
final class VibrateThread3 extends Thread {
	final SafeZone safeZone;

	VibrateThread3(SafeZone safeZone) {
		this.safeZone = safeZone;
	}

	@Override
	public final void run() {
		try {
			sleep(33L);
			Vibrator vibrator = (Vibrator) this.safeZone.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(33L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
