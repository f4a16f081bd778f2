/*
 * Gathers the packages to scan, either the one named by owner.targetPackage or every installed
 * package. It then resets owner's shared counters and creates one AppScanWorker per package,
 * running each inline or on a fixed pool. This thread sends finish message 1 only when the list is
 * empty or setup throws. In other cases the worker whose count brings scannedCount to totalCount
 * sends it.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import obvario.ui.UiStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AppScanThread extends Thread {
	final Security owner;
	private final boolean quiet;
	AppScanThread(Security owner, boolean quiet) {
		this.owner = owner;
		this.quiet = quiet;
	}

	@Override
	public final void run() {
		// Quiet mode passes 0, so the returned PackageInfo carries no components, permissions,
		// metadata or signatures.
		int flags = 0;
		if (!quiet) {
			flags = PackageManager.GET_ACTIVITIES
					| PackageManager.GET_RECEIVERS
					| PackageManager.GET_SERVICES
					| PackageManager.GET_PERMISSIONS
					| PackageManager.GET_META_DATA
					| PackageManager.GET_SIGNATURES;
		}

		List<PackageInfo> packageList = null;
		try {
			if (owner.targetPackage != null
					&& owner.targetPackage.length() > 0) {
				// check a single package
				packageList = new ArrayList<PackageInfo>();
				PackageInfo info = owner.packageManager.getPackageInfo(
						owner.targetPackage, flags);
				packageList.add(info);
			} else {
				// get installed app list
				packageList = owner.packageManager
						.getInstalledPackages(flags);
			}
		} catch (Exception e) {
			// A failed single lookup leaves an empty list, which is reported as finished below. A
			// failed full listing leaves null, so size() throws into the catch that also reports
			// finish.
			e.printStackTrace();
		}

		// use single or multiple scan thread
		int threadCount = 1;
		if (owner.multiThread) {
			threadCount = UiStyle.cpuCoreCount;
		}
		// With multiThread and 4 cores, 10 packages get a 4-thread pool, while 0 or 1 package runs
		// on this thread.
		if (packageList != null && packageList.size() <= 1)
			threadCount = 1;
		ExecutorService executor = Executors.newFixedThreadPool(threadCount);
		Log.i("apk_guard", "scan app with " + threadCount + " thread(s)...");

		boolean notifyFinish = false;
		try {
			// Reset before any worker exists, since each worker's constructor raises pendingCount.
			owner.pendingCount = 0;
			owner.totalCount = packageList.size();
			owner.scannedCount = 0;
			notifyFinish = packageList.size() == 0;
			for (int i = 0; i < packageList.size()
					&& !owner.stopped; i++) {
				try {
					PackageInfo info = packageList.get(i);
					AppScanWorker worker = new AppScanWorker(owner, i, info, quiet);
					if (threadCount == 1) {
						worker.run();
					} else {
						executor.execute(worker);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} // end for
		} catch (Exception e) {
			e.printStackTrace();
			notifyFinish = true;
		}
		// Tasks already handed to the pool still run; its threads end after the last one.
		executor.shutdown();

		if (notifyFinish) {
			owner.scanning = false;
			owner.clearScanThread();
			owner.scanCount--;
			owner.handler.sendEmptyMessage(1);
		}
	}
}
