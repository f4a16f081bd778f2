/*
 * Loads memory and storage percentages off the UI thread, then posts a CacheSizeUpdater to Main's
 * handler 1800 ms later.
 */
package gpc.myweb.hinet.net.APKSecure;

final class StartupThread extends Thread {
	final Main owner;

	StartupThread(Main main) {
		owner = main;
	}

	@Override
	public final void run() {
		owner.dataLoader.loadMemoryPercent();
		owner.dataLoader.loadStoragePercent();
		owner.handler.postDelayed(new CacheSizeUpdater(this), 1800);
	}

}
