/*
 * Background thread that asks the server to delete one box. It posts the box id, the action
 * delete_box, the account email and a main-PIN hash built from the email and cloud key. It reports
 * the outcome to BoxHandler as message 4 with the code in arg1 and no obj, so on success the
 * handler closes the screen without asking about a local file.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import obvario.technique.HttpPoster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class DeleteWorker extends Thread {
    
    private final int boxId;
    
    final BoxDetail detail;

    DeleteWorker(BoxDetail boxDetail, int id) {
        super();
        this.detail = boxDetail;
        this.boxId = id;
    }
    
    @Override
    public final void run() {
        // Stays 0 when offline, when the response lacks result, or when posting or parsing throws;
        // only a null response gives -1, and BoxHandler shows the generic failure for both.
        int code = 0;
        if (SecurityUtils.isNetworkConnected(detail.activity)) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", String.valueOf(boxId)));
                params.add(new BasicNameValuePair("action", "delete_box"));
                params.add(new BasicNameValuePair("email", detail.email));
                params.add(new BasicNameValuePair("main_pin", SecurityUtils.hashMainPin(detail.email, detail.cloudKey)));
                String response = HttpPoster.post(params);
                if (response != null) {
                    JSONObject json = new JSONObject(response);
                    if (json.has("result"))
                        code = json.getInt("result");
                } else {
                    code = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Message msg = detail.handler.obtainMessage(4);
        msg.arg1 = code;
        detail.handler.sendMessage(msg);
    }
}
