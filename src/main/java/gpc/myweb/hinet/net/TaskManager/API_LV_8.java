/*
 * Helpers for calls available from API level 8: a media scan that deletes the file once scanning
 * ends, install location, killing background processes, and per-UID traffic counters.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.TrafficStats;

public class API_LV_8 {

	public void update_file(Context context, String path) {

		// The scan runs asynchronously; when it completes, TempFileDeleter deletes the file at
		// path, so the file must not be needed after this call.
		MediaScannerConnection.scanFile(context, new String[] { path.toString() }, null, new TempFileDeleter(this, path));
	}

	public int get(PackageInfo pkg) {
		return pkg.installLocation;

	}

	public void KillPro(ActivityManager mActivityManager, String mPackageName) {
		mActivityManager.killBackgroundProcesses(mPackageName);
	}

	public long getReceived(int id) {
		// TrafficStats counts bytes per UID, not per process id.
		return TrafficStats.getUidRxBytes(id);
	}

	public long getSend(int id) {
		return TrafficStats.getUidTxBytes(id);
	}
}
