/*
 * Copies the installed package's source APK into dir on a background thread, then asks Detail to
 * scan the new file. If the copy or the scan throws, Detail's handler gets message 7; otherwise it
 * gets message 8 carrying the target path.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.io.File;

final class ApkCopyThread extends Thread
{
	final Detail detail;
	
	private final File dir;
	private final String fileName;
	
	ApkCopyThread(Detail detail, File dir, String fileName)
	{
		super();
		
		this.detail = detail;
		this.dir = dir;
		this.fileName = fileName;
	}
	
	@Override
	public final void run()
	{
		// The name is fileName plus ".apk", so fileName "App v1.0" under dir "backup" gives
		// "backup/App v1.0.apk".
		final String filePath = dir.getPath() + File.separator + fileName + ".apk";
		
		try
		{
			Detail.copyFile (detail.packageInfo.applicationInfo.sourceDir, filePath);
			detail.scanFile (filePath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			detail.handler.sendEmptyMessage (7);
			return;
		}
		// Reached only after a copy that did not throw.
		{
			final Message msg = detail.handler.obtainMessage (8);
			msg.obj = filePath;
			detail.handler.sendMessage (msg);
		}
	}
}
