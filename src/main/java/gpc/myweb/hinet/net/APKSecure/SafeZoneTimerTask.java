package gpc.myweb.hinet.net.APKSecure;

import java.util.TimerTask;

final class SafeZoneTimerTask extends TimerTask {
	final SafeZone zone;

	SafeZoneTimerTask(SafeZone safeZone) {
		this.zone = safeZone;
	}

	@Override
	public final void run() {
		// Runs on the timer thread and only posts message 1 for SafeZoneHandler.
		zone.uiHandler.sendEmptyMessage(1);
	}
}
