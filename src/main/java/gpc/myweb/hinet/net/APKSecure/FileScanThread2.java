package gpc.myweb.hinet.net.APKSecure;

import android.util.Log;

import obvario.ui.UiStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the file list, then runs one FileScanWorker per file. The list holds either the single
 * target file or the files collectFiles finds under each existing scan directory.
 */
final class FileScanThread2 extends Thread {
	final Security owner;
	private final boolean quiet;
	FileScanThread2(Security owner, boolean quiet) {
		this.owner = owner;
		this.quiet = quiet;
	}

	@Override
	public final void run() {
		// scan file list
		owner.fileList = new ArrayList<String>();
		if (owner.targetFile != null
				&& owner.targetFile.length() > 0) {
			// check a single target file
			owner.fileList.add(owner.targetFile);
		} else {
			for (String dir : (List<String>) MyApplication.storagePaths) {
				if (new File(dir).exists()
						&& new File(dir).isDirectory()) {
					owner.collectFiles(dir);
				}
			}
		}

		// use single or multiple scan thread
		int threadCount = 1;
		if (owner.multiThread) {
			threadCount = UiStyle.cpuCoreCount;
		}
		// A list of zero or one file always uses a single thread.
		if (owner.fileList != null && owner.fileList.size() <= 1)
			threadCount = 1;
		ExecutorService executor = Executors.newFixedThreadPool(threadCount);
		Log.i("apk_guard", "scan file with " + threadCount + " thread(s)...");

		boolean notifyFinish = false;
		try {
			owner.pendingCount = 0;
			owner.totalCount = owner.fileList.size();
			owner.scannedCount = 0;
			// With no files, no worker reaches the final count. This thread then sends the finish
			// message itself, and does the same after an exception.
			notifyFinish = owner.fileList.size() == 0;
			// The loop ends once stopped is set; workers already queued check the flag again
			// themselves.
			for (int i = 0; i < owner.fileList.size()
					&& !owner.stopped; i++) {
				String path = (String) owner.fileList.get(i);
				FileScanWorker worker = new FileScanWorker(owner, i, path, quiet);
				// With one thread, workers run inline on this thread and the pool is never used.
				if (threadCount == 1) {
					worker.run();
				} else {
					executor.execute(worker);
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
