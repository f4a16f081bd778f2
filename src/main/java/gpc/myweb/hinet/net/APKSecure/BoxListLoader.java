/*
 * Background thread that downloads the account's boxes and fills CloudBox's adapter list. It posts
 * the get_box action with the email and hashed pin, parses the JSON reply into BoxRecord entries,
 * and tries to decrypt each first with the device key from aKeyDigest and then with a key from the
 * pin. It then sends message 1 with a counter in arg1, or message 2 when offline or when the
 * request fails, and CloudBoxHandler turns those into the list or an error dialog.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;
import obvario.technique.AesCrypto;
import obvario.technique.BoxRecord;
import obvario.technique.HttpPoster;

final class BoxListLoader extends Thread {
  final CloudBox cloudBox;

  BoxListLoader(CloudBox cloudBox) {
    this.cloudBox = cloudBox;
  }

  @Override
  public final void run() {
    // Set here and cleared by the handler when message 1 or 2 arrives.
    cloudBox.loading = true;
    if (SecurityUtils.isNetworkConnected(cloudBox.activity))
      try {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "get_box"));
        nameValuePairs.add(new BasicNameValuePair("email", cloudBox.email));
        nameValuePairs.add(new BasicNameValuePair("main_pin",
            SecurityUtils.hashMainPin(cloudBox.email, CloudBox.pin)));
        Calendar c = Calendar.getInstance();
        String response = HttpPoster.post(nameValuePairs);
        // Stays -4 when the reply is null or starts with GG, which the handler reports with the
        // client_is_fake dialog; a reply without a counter field gives 0.
        int counter = -4;
        if (response != null && response.startsWith("GG")) {
          // responses starting with "GG" are not parsed
        } else {
          if (response != null) {
            JSONObject json = new JSONObject(response);
            if (json.has("counter"))
              counter = json.getInt("counter");
            else
              counter = 0;
            JSONArray boxJsons = null;
            if (json.has("box"))
              boxJsons = json.getJSONArray("box");
            if (boxJsons != null)
              for (int i = 0; i < boxJsons.length(); i++)
                try {
                  // A malformed entry throws and is skipped, leaving the other entries in the
                  // list.
                  JSONObject boxJson = (JSONObject) boxJsons.get(i);
                  BoxRecord box = new BoxRecord();
                  box.id = boxJson.getInt("id");
                  // The server time is in seconds, so 1700 becomes 1700000 milliseconds.
                  box.timeMillis = boxJson.getInt("datetime") * 1000L;
                  box.imei = boxJson.getString("imei");
                  c.setTimeInMillis(box.timeMillis);
                  box.dateText = c.getTime().toLocaleString();
                  byte[] cipherText = SecurityUtils.encryptString(boxJson
                      .getString("content"));
                  byte[] encryptKey = SecurityUtils
                      .aKeyDigest(cloudBox.activity);
                  byte[] plainText = AesCrypto.decrypt(cipherText, encryptKey);
                  // A null result from the device key marks the record as strong and retries with
                  // the pin-derived key.
                  if (plainText == null) {
                    // strong encrypt
                    box.strong = true;
                    byte[] inputUserKey = SecurityUtils.bKeyDigest(
                        cloudBox.activity, CloudBox.pin);
                    plainText = AesCrypto.decrypt(cipherText, inputUserKey);
                  }
                  if (plainText != null) {
                    String content = new String(plainText);
                    box.lines = content.split("\n");
                    box.title = box.lines[0];
                    try {
                      box.type = Integer.valueOf(box.lines[6]);
                    } catch (Exception e) {
                    }
                    cloudBox.adapter.items.add(box);
                  } else {
                    // When neither key works the record is kept locked as type 0 with its cipher
                    // text, so a tap on it opens the password prompt.
                    box.type = 0;
                    box.content = cipherText;
                    box.title = cloudBox.activity
                        .getString(R.string.has_encrypted);
                    cloudBox.adapter.items.add(box);
                  }
                } catch (Exception e) {
                }
          }
        }
        Message m = cloudBox.handler.obtainMessage(1);
        m.arg1 = counter;
        cloudBox.handler.sendMessage(m);
      } catch (Exception e) {
        e.printStackTrace();
        cloudBox.handler.sendEmptyMessage(2);
      }
    else
      cloudBox.handler.sendEmptyMessage(2);
  }
}
