/*
 * Scans one file path the same way AppScanWorker scans a package. The progress message shows the
 * parent directory as location and the file name as label. Security.loadAppInfo gets true as its
 * last argument only when scanMode is 4. Any result records its path before it joins the shared
 * list, and the worker that completes the count sorts and sends finish message 1.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.io.File;
import java.util.Collections;

final class FileScanWorker extends Thread {
	final Security owner;
	private int index = 0;
	private String path;
	private boolean quiet = false;

	public FileScanWorker(Security owner, int i, String path,
			boolean quiet) {
		this.owner = owner;
		synchronized (this.owner.lock) {
			this.owner.pendingCount++;
		}
		this.index = i;
		this.path = path;
		this.quiet = quiet;
	}

	@Override
	public final void run() {
		if (!owner.stopped) {
			if (!quiet) {
				// show progress message
				Message msg = owner.handler
						.obtainMessage(10);
				msg.arg1 = owner.scannedCount;// index
				// Percent of files already counted. With 50 of 200 done this is 5000 / 200 = 25.
				msg.arg2 = (owner.scannedCount * 100) / owner.totalCount;// percent
				msg.obj = new ScanItem(owner,
						new File(path).getParent(), msg.arg2 + "%",
						new File(path).getName(),
						String.valueOf(owner.scannedCount));
				owner.handler.sendMessage(msg);
			}

			// check file
			AppItem item = Security.loadAppInfo(owner.activity,
					path,
					quiet, owner.scanMode == 4);
			boolean last;
			synchronized (owner.lock) {
				if (item != null) {
					// The path is set inside the lock, before the item becomes visible in the list
					// other threads and the adapter read.
					item.filePath = path;
					owner.appAdapter.items.add(item);
				}
				// update counter
				owner.pendingCount--;
				owner.scannedCount++;
				// Only the worker whose increment makes scannedCount equal totalCount sees true
				// here.
				last = owner.scannedCount == owner.totalCount;
			}

			if (last) {
				try {
					Collections.sort(owner.appAdapter.items);
				} catch (Exception e) {
				}
				owner.scanning = false;
				owner.scanCount--;
				owner.clearScanThread();
				owner.handler.sendEmptyMessage(1);
			}
		}
	}
}
