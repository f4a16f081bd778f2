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
			Security.database = null;
			Security.loadDatabase();
		}
		owner.busy = false;
		owner.handler.sendEmptyMessage(28);
	}
}
