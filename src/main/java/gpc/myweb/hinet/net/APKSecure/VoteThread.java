package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import obvario.technique.HttpPoster;
import org.json.JSONObject;

final class VoteThread extends Thread {
	final VoteClickListener parent;
	private final AppItem appInfo;
	private final int vote;

	VoteThread(VoteClickListener parent, AppItem appInfo, int vote) {
		this.parent = parent;
		this.appInfo = appInfo;
		this.vote = vote;
	}

	@Override
	public final void run() {
		// result stays 0 when the reply is null or empty, is not JSON or lacks "result", or when
		// the request throws.
		int result = 0;
		
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();				
			parameters.add(new BasicNameValuePair("action", "do"));
			parameters.add(new BasicNameValuePair("package", this.appInfo.name));
			parameters.add(new BasicNameValuePair("md5", this.appInfo.signatureHash));
			parameters.add(new BasicNameValuePair("version", this.appInfo.versionName));
			parameters.add(new BasicNameValuePair("vote", String.valueOf(vote)));
			parameters.add(new BasicNameValuePair("imei", SecurityUtils.getDeviceId(this.parent.security.activity)));
			// The request carries action "do", the package name, signature hash, version, the vote
			// as text and the device id.
			String response = HttpPoster.post(parameters);
			if (response != null && response.length() > 0) {
				if (response != null) {
					if (response.startsWith("GG")) {
						Security.uiHandler.sendEmptyMessage(44);
					}
				}

				JSONObject json = new JSONObject(response);
				if (json.has("result")) {
					result = json.getInt("result");
				} 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// These steps sit in finally, so they run even after a network or JSON exception.
			appInfo.enabled = false;
			// The key is the name followed by the filePath; for example, "com.a" and "x" give
			// "com.ax".
			this.parent.security.ignoredApps.remove(appInfo.name + appInfo.filePath);
			
			if (Security.uiHandler != null) {
				// arg1 holds the result and obj the package name; nothing is sent when uiHandler
				// is null.
				Message msg = Security.uiHandler.obtainMessage(777);	
				msg.obj = this.appInfo.name;
				msg.arg1 = result;
				Security.uiHandler.sendMessage(msg);
			}
		}
	}
}
