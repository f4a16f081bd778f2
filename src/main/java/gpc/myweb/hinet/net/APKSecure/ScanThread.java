package gpc.myweb.hinet.net.APKSecure;

import android.content.pm.PackageInfo;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ScanThread extends Thread {
	final APKMaster apkMaster;

	ScanThread(APKMaster apkMaster) {
		this.apkMaster = apkMaster;
	}

	@Override
	public final void run() {
		SortableItem appItem = null;
		PackageInfo packageInfo = null;
		
		// The fresh adapter replaces the old one before scanning, so the earlier list is dropped
		// even if the scan fails.
		this.apkMaster.adapter = new AppListAdapter(this.apkMaster, this.apkMaster.activity);
		try {
			if (this.apkMaster.filterIndex == 1) {
				// apkPaths is reset, then filled by collectApkFiles for each storage path that
				// exists and is a directory.
				this.apkMaster.apkPaths = new ArrayList<String>();

				for (String path : (List<String>) MyApplication.storagePaths) {
					File dir = new File(path);
					if (dir.exists() && dir.isDirectory()) {
						APKMaster.collectApkFiles(this.apkMaster, path);
					}
				}

				Iterator<String> iterator = ((ArrayList<String>) this.apkMaster.apkPaths).iterator();
				while (iterator.hasNext()) {
					if (this.apkMaster.stopRequested) {
						break;
					}

					String path = iterator.next();
					appItem = APKMaster.parseApkFile(path);

					if (appItem != null) {
						// Null results from parsing are skipped, so unreadable files leave no row.
						this.apkMaster.adapter.items.add(appItem);
					}
				}
			} else {
				List<PackageInfo> packages = this.apkMaster.packageManager
						.getInstalledPackages(0);

				Iterator<PackageInfo> iterator = packages.iterator();
				while (iterator.hasNext()) {
					if (this.apkMaster.stopRequested) {
						break;
					}

					packageInfo = iterator.next();
					appItem = this.apkMaster.createItem(packageInfo);

					if (appItem != null) {
						this.apkMaster.adapter.items.add(appItem);
					}
				}
			}

			// An exception anywhere in the scan skips the sort, but the refreshing state is still
			// cleared and the message still sent.
			Collections.sort(this.apkMaster.adapter.items);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		APKMaster.clearRefreshing(this.apkMaster);

		Message msg = this.apkMaster.handler.obtainMessage(1);
		this.apkMaster.handler.sendMessage(msg);
	}
}
