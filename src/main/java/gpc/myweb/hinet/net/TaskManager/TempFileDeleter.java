package gpc.myweb.hinet.net.TaskManager;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

final class TempFileDeleter implements MediaScannerConnection.OnScanCompletedListener {
	final API_LV_8 owner;

	private final String filePath;

	TempFileDeleter(API_LV_8 api_lv_8, String s) {
		owner = api_lv_8;
		filePath = s;
	}

	@Override
	public final void onScanCompleted(String s, Uri uri) {
		String deleteFile = filePath;

		new File(deleteFile).delete();
	}
}
