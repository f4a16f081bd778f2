/*
 * Names the backup from the chosen dialog item: 0 uses the app label plus its version, 1 uses the
 * package name, and any other choice does nothing.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class VersionDialogListener implements DialogInterface.OnClickListener
{
	final Detail detail;
	
	VersionDialogListener(Detail detail)
	{
		this.detail = detail;
	}

	@Override
	public final void onClick (DialogInterface dialog, int which)
	{
		switch (which)
		{
			case 0:
				String versionPostfix;
				// This avoids a doubled "v": versionName "v2.1" takes a plain space and "2.1"
				// takes " v", so both give "Label v2.1".
				if( (detail.packageInfo.versionName != null) &&
					(detail.packageInfo.versionName.length() > 0) &&
					(detail.packageInfo.versionName.substring(0,1).equalsIgnoreCase("v")) )
					versionPostfix = " ";
				else
					versionPostfix = " v";
				
				detail.backupApk (detail.appLabel + versionPostfix + detail.packageInfo.versionName);
			break;
			case 1:
				detail.backupApk (detail.packageName);
			break;
		}
	}
}
