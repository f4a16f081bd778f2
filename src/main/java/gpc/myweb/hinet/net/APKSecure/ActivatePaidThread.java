/*
 * Asks the server, on a background thread, to upgrade the account to the paid type chosen in the
 * activation dialog, sending the matching store purchase token and payload. The finally block
 * always sends message 4 with the server's result code, or 0 on any failure.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import obvario.technique.HttpPoster;
import obvario.technique.PurchaseInfo;
import org.json.JSONObject;

final class ActivatePaidThread extends Thread {
	final Login login;
	private final int accountType;

	ActivatePaidThread(Login login, int atype) {
		this.login = login;
		this.accountType = atype;
	}

	@Override
	public final void run() {
		int result = 0;
		try {
			List params = new ArrayList();
			params.add(new BasicNameValuePair("action", "activate_paid"));
			params.add(new BasicNameValuePair("atype", String.valueOf(accountType)));
			params.add(new BasicNameValuePair("main_pin", SecurityUtils.hashMainPin(login.email, login.pin)));
			params.add(new BasicNameValuePair("email", login.email));
			// The key is "app" plus the type, so type 1 reads app1 and type 2 reads app2; a
			// missing entry throws and the result stays 0.
			PurchaseInfo pi = (PurchaseInfo) Main.purchases.get("app" + accountType);
			params.add(new BasicNameValuePair("token", pi.purchaseToken));
			params.add(new BasicNameValuePair("payload", pi.developerPayload));
			String s = HttpPoster.post(params);
			if (s != null && s.length() > 0) {
				JSONObject obj = new JSONObject(s);
				result = obj.getInt("result");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			Message msg = login.handler.obtainMessage(4);
			msg.arg1 = result;
			login.handler.sendMessage(msg);
		}
	}
}
