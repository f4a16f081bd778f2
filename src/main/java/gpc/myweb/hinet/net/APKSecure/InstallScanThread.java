package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Scans one newly installed package. The notification shows while it runs; a package with a
 * visible risk opens the SecuritySuggestion warning screen.
 */
final class InstallScanThread extends Thread {
	private final Context context;
	private final String packageName;

	InstallScanThread(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES
					| PackageManager.GET_RECEIVERS
					| PackageManager.GET_SERVICES
					| PackageManager.GET_PERMISSIONS
					| PackageManager.GET_META_DATA
					| PackageManager.GET_SIGNATURES);
			
			SecurityUtils.showInstalledAppNotification(context, pm.getApplicationLabel(info.applicationInfo).toString());
			Security.loadVirusDb();
			Security.loadFlags(context);
			AppItem item = Security.toAppInfo(context, info);
			SecurityUtils.cancelScanNotification(context);
			
			if (item != null) {
				Intent intent = new Intent(context, SecuritySuggestion.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("word", Security.buildReport(context, item, 2));
				intent.putExtra("pkg", packageName);
				intent.putExtra("md5", item.signatureHash);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
