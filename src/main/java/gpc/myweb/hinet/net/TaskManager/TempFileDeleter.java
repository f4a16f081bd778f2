/*
 * Scan-completion callback that deletes the file whose path was given at construction, once the
 * media scanner reports it is done.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

final class TempFileDeleter implements MediaScannerConnection.OnScanCompletedListener {
	final API_LV_8 owner;

	private final String filePath;

	TempFileDeleter(API_LV_8 api, String path) {
		owner = api;
		filePath = path;
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		// Deletes the stored path, not the path argument; the result of delete is ignored.
		new File(filePath).delete();
	}
}
