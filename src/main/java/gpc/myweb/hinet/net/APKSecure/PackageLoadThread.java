package gpc.myweb.hinet.net.APKSecure;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import obvario.technique.HttpPoster;

// Load the app data.
final class PackageLoadThread extends Thread {
	final Security security;
	private final AppItem appInfo;
	private final int index;

	PackageLoadThread(Security security, AppItem appInfo, int i) {
		this.security = security;
		this.appInfo = appInfo;
		this.index = i;
	}

	@Override
	public final void run() {
		try {
			AppItem appItem = null;

			int mode = 0;
			
			// A sortEnabled item is reloaded. A non-empty filePath is loaded as an APK file;
			// otherwise the name is looked up as an installed package.
			if (this.appInfo.sortEnabled) {
				PackageManager pm = this.security.activity.getPackageManager();
				if (appInfo.filePath != null && appInfo.filePath.length() > 0) {
					appItem = Security.loadAppInfo(
							this.security.activity,
							this.appInfo.filePath,
							false,
							true
					);
					appItem.filePath = this.appInfo.filePath;
				} else {
					PackageInfo packageInfo = pm.getPackageInfo(
							this.appInfo.name, PackageManager.GET_ACTIVITIES
									| PackageManager.GET_RECEIVERS
									| PackageManager.GET_SERVICES
									| PackageManager.GET_PERMISSIONS
									| PackageManager.GET_META_DATA
									| PackageManager.GET_SIGNATURES
					);
					appItem = Security.scanPackage(
							this.security.activity,
							packageInfo,
							null,
							false,
							true
					);
				}
				
				// A null scan result falls back to the original item, so the row still gets a
				// report.
				if (appItem == null) {
					appItem = this.appInfo;
				}
				
				// Clearing sortEnabled means the item takes the no-reload branch if it is passed
				// here again. A reloaded row is hidden, while the other branch makes it visible.
				appItem.sortEnabled = false;
				appItem.visible = false;
				
				// index must be the item's current position in items. An out-of-range index throws
				// into the outer catch, and then no UI message is sent.
				this.security.appAdapter.items.set(index, appItem);
				
			} else {
				appItem = this.appInfo;
				appItem.visible = true;
			}
			
			// For example, scanMode 2 gives mode 1 and scanMode 0 gives mode 0.
			if (this.security.scanMode != 0) {
				mode = 1;
			}
			appItem.report = Security.buildReport(this.security.activity, appItem, mode);
			appItem.webInfo = "";
			appItem.enabled = true;
			// The webInfo stays "" when offline or when the request throws. Otherwise it holds
			// the server response, which may be null.
			if (this.security.useWebInfo) {
				if (SecurityUtils.isNetworkConnected(this.security.activity)) {					
					try {
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();				
						parameters.add(new BasicNameValuePair("action", "get"));
						parameters.add(new BasicNameValuePair("package", appItem.name));
						parameters.add(new BasicNameValuePair("md5", appItem.signatureHash));
						parameters.add(new BasicNameValuePair("version", appItem.versionName));
						parameters.add(new BasicNameValuePair("imei", SecurityUtils.getDeviceId(this.security.activity)));
						// The request carries action "get", the package name, signature hash,
						// version name and device id. A reply starting with "GG" also posts
						// message 44.
						String response = HttpPoster.post(parameters);
						if (response != null) {
							if (response.startsWith("GG")) {
								Security.uiHandler.sendEmptyMessage(44);
							}
						}
						appItem.webInfo = response;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// These flags are cleared only if nothing threw earlier. An exception jumps to the
			// outer catch and leaves them unchanged.
			appItem.scanning = false;
			appItem.checking = false;
			if (Security.uiHandler != null) {
				Message msg = Security.uiHandler.obtainMessage(20);
				Security.uiHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
