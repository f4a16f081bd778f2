/*
 * Sends a password recovery request on a background thread with the email, login.keyDigits and the
 * device id, and reports back through message 1.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import obvario.technique.HttpPoster;

final class ForgetPasswordThread extends Thread {
    final Login login;
    private final String email;

    ForgetPasswordThread(Login login, String mail) {
        this.login = login;
        this.email = mail;
    }

    @Override
    public final void run() {
        int result = 0;
        try {
            List params = new ArrayList();
            params.add(new BasicNameValuePair("action", "forget_password"));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("second_pin", login.keyDigits));
            params.add(new BasicNameValuePair("imei", SecurityUtils.getDeviceId(login.activity)));
            String response = HttpPoster.post(params);
            if (response != null && response.length() > 0) {
                // The reply is a plain integer, not JSON; a non-numeric body throws and result
                // stays 0, which the handler shows as failure.
                result = Integer.valueOf(response);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Sent from finally, so the handler can dismiss the progress dialog on every outcome.
            Message msg = login.handler.obtainMessage(1);
            msg.arg1 = result;
            login.handler.sendMessage(msg);
        }
    }
}
