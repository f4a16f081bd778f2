/*
 * Registers or changes the recovery email on a background thread. It takes second_pin from
 * SecurityUtils.extractDigits of the PIN hashed with the email, and posts it with the old and main
 * PINs, the email and the device id. On a positive result it migrates boxes, and it always reports
 * the code to LoginHandler through message 0.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import obvario.technique.HttpPoster;
import org.json.JSONObject;

final class SubmitEmailThread extends Thread {
	final Login login;
	private final String email;

	SubmitEmailThread(Login login, String mail) {
		this.login = login;
		this.email = mail;
	}

	@Override
	public final void run() {
		int success = 0;
		try {
			String hashedKey = SecurityUtils.hashWithSalt(login.pin, email);
			// second_pin is sent twice, raw and through Login.formatKey as hashed_password.
			String second_pin = SecurityUtils.extractDigits(hashedKey);
			List params = new ArrayList();
			params.add(new BasicNameValuePair("action", "submit_email"));
			params.add(new BasicNameValuePair("old_pin", login.oldPin));
			params.add(new BasicNameValuePair("main_pin", SecurityUtils.hashMainPin(login.email, login.pin)));
			params.add(new BasicNameValuePair("second_pin", second_pin));
			params.add(new BasicNameValuePair("hashed_password", Login.formatKey(second_pin)));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("imei", SecurityUtils.getDeviceId(login.activity)));
			String response = HttpPoster.post(params);
			if (response != null && response.length() > 0) {
				JSONObject obj = new JSONObject(response);
				// A reply without a result field counts as 0, which the handler shows as the
				// generic failure.
				int result = 0;
				if (obj.has("result"))
					result = obj.getInt("result");
				// Only a positive result calls Login.migrateBoxes; zero and negative codes
				// reach the handler unchanged.
				if (result > 0) {
					// Runs on this thread before the message is sent, so migration is complete by
					// the time the handler stores the new key.
					login.migrateBoxes();
				}
				success = result;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			Message msg = login.handler.obtainMessage(0);
			msg.arg1 = success;
			login.handler.sendMessage(msg);
		}
	}
}
