/*
 * Background thread that asks the server to delete one box and reports back to CloudBox's handler.
 * It posts the box id, the delete_box action, the account email and a hash of the email with the
 * shared CloudBox.pin, then sends message 4 with the outcome in arg1, which the handler treats as
 * success only when it is 1.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONObject;
import obvario.technique.HttpPoster;

final class BoxItemDeleter extends Thread {
  private final int boxId;
  final CloudBox cloudBox;

  BoxItemDeleter(CloudBox cloudBox, int boxId) {
    this.cloudBox = cloudBox;
    this.boxId = boxId;
  }

  @Override
  public final void run() {
    // Stays 0 when offline, when the call throws, or when the reply lacks a result field; a null
    // response gives -1.
    int result = 0;
    if (SecurityUtils.isNetworkConnected(cloudBox.activity))
      try {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", String
            .valueOf(boxId)));
        nameValuePairs.add(new BasicNameValuePair("action", "delete_box"));
        nameValuePairs.add(new BasicNameValuePair("email", cloudBox.email));
        nameValuePairs.add(new BasicNameValuePair("main_pin",
            SecurityUtils.hashMainPin(cloudBox.email, CloudBox.pin)));
        String response = HttpPoster.post(nameValuePairs);
        if (response != null) {
          JSONObject json = new JSONObject(response);
          if (json.has("result"))
            result = json.getInt("result");
        } else
          result = -1;
      } catch (Exception e) {
        e.printStackTrace();
      }
    // Sent in every case, including failures, so the handler always gets a reply to act on.
    Message m = cloudBox.handler.obtainMessage(4);
    m.arg1 = result;
    cloudBox.handler.sendMessage(m);
  }
}
