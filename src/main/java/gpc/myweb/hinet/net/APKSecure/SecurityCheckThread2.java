/*
 * Runs the database update download off the UI thread. When it returns false,
 * Security.dataPermissions is set to null and the virus database reloaded. It then clears scanning
 * and sends message 28.
 */
package gpc.myweb.hinet.net.APKSecure;

import obvario.technique.DatabaseUpdater;

final class SecurityCheckThread2 extends Thread {
	final Security owner;
	SecurityCheckThread2(Security owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// check for database updates
		if (!DatabaseUpdater.downloadUpdates(owner.activity)) {
			Security.dataPermissions = null;
			Security.loadVirusDb();
		}
		owner.scanning = false;
		owner.handler.sendEmptyMessage(28);
	}
}
