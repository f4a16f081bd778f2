/*
 * Decodes the APK at detail.apkPath into manifest text on a background thread and writes it to a
 * fixed file in a .G-Protector folder on external storage. If decoding or writing throws, Detail's
 * handler gets message 7; otherwise it gets message 9 carrying the file path.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;

import obvario.technique.ManifestDecoder;

final class ManifestExportThread extends Thread
{
	final Detail detail;
	
	ManifestExportThread(Detail detail)
	{
		super();
		
		this.detail = detail;
	}
	
	@Override
	public final void run()
	{
		final File sd = Environment.getExternalStorageDirectory();
		(new File (sd.getAbsolutePath() + "/.G-Protector")).mkdir();
		// The result of mkdir is not checked; if the folder is missing, opening the stream throws
		// and message 7 is sent.
		final String manifestPath = sd.getAbsolutePath() + "/.G-Protector/AndroidManifest.xml.txt";
		
		try
		{
			final String manifest = ManifestDecoder.readManifestXml (detail.apkPath);
			
			try (FileOutputStream fos = new FileOutputStream (manifestPath))
			{
				// getBytes encodes with the platform's default charset.
				fos.write (manifest.getBytes());
				fos.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			detail.handler.sendEmptyMessage (7);
			return;
		}
		// Reached only after a write that did not throw.
		{
			final Message msg = detail.handler.obtainMessage (9);
			msg.obj = manifestPath;
			detail.handler.sendMessage (msg);
		}
	}
}
