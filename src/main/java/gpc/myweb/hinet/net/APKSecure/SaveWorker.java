/*
 * Background thread that saves one box to the server. If the attached file is usable, it is first
 * encrypted into a temporary file in the app data folder. The form fields are then joined into one
 * newline-separated record, encrypted, and posted with action put_box together with that temporary
 * file. The result goes to BoxHandler as message 4, with the server code in arg1 and, in obj, the
 * attached file's path only when its encryption succeeded; that path is what makes the handler ask
 * about deleting the local copy.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Environment;
import android.os.Message;

import obvario.technique.AesCrypto;
import obvario.technique.HttpPoster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class SaveWorker extends Thread {
    
    private final String filePath;
    private final String title;
    private final String account;
    private final String password;
    private final String memo;
    private final String date;
    private final int type;
    private final int boxId;
    
    final BoxDetail detail;

    SaveWorker(BoxDetail boxDetail, String filePath, int boxId, String title, String account, String password,
            String memo, String date, int type) {
        super();
        this.detail = boxDetail;
        this.filePath = filePath;
        this.boxId = boxId;
        this.title = title;
        this.account = account;
        this.password = password;
        this.memo = memo;
        this.date = date;
        this.type = type;
    }
    
    @Override
    public final void run() {
        String fileName = "";
        String tempDataPath = null;
        
        // Cleared first, so a missing or failed attachment reports null in obj and no local
        // deletion is offered.
        detail.uploadedFilePath = null;
        
        // attached files must be non-empty and smaller than 6 MB
        if ((new File(filePath)).exists() && (new File(filePath)).length() > 0L && (new File(filePath)).length() < 6291456L) {
            tempDataPath = MyApplication.dataDir + File.separator + "aes_tmp_data";
            (new File(tempDataPath)).delete();
            fileName = (new File(filePath)).getName();
            try {
                FileInputStream fin = new FileInputStream(filePath);
                byte[] plain = new byte[fin.available()];
                fin.read(plain);
                fin.close();
                byte[] encrypted = AesCrypto.encrypt(plain, SecurityUtils.aKeyDigest(detail.activity));
                FileOutputStream fos = new FileOutputStream(tempDataPath);
                fos.write(encrypted);
                fos.flush();
                fos.close();

                // Set only after the encrypted copy is fully written, so an exception above leaves
                // it null.
                detail.uploadedFilePath = filePath;
            } catch (Exception e) {}
        } else {
            // Without a usable file, an existing box (id > 0) keeps filePath as its file name, while
            // a new box gets an empty file name.
            if (boxId > 0) {
                fileName = filePath;
            }
        }
        
        // Follows the same convention as DeleteWorker: 0 when offline or the response has no
        // result, -1 for a null response, and otherwise the server's value.
        int code = 0;
        if (SecurityUtils.isNetworkConnected(detail.activity)) {
            try {
                // Fields are joined in the order title, account, password, file name, memo, date,
                // type, then the current time in milliseconds; a new box with no file has an empty
                // fourth line.
                String content = title + "\n" + account + "\n" + password + "\n" + fileName + "\n" + memo + "\n" + date + "\n" + type + "\n" + System.currentTimeMillis();
                byte[] enc = AesCrypto.encrypt(content.getBytes(), SecurityUtils.bKeyDigest(detail.activity, detail.cloudKey));
                
                // useStrongEncrypt picks the key: the cloud-key digest when it is set, otherwise
                // the aKeyDigest key also used for attachments; the result is then turned into the
                // posted string by decryptToString.
                enc = AesCrypto.encrypt(content.getBytes(), detail.useStrongEncrypt ? SecurityUtils.bKeyDigest(detail.activity, detail.cloudKey) : SecurityUtils.aKeyDigest(detail.activity));
                content = SecurityUtils.decryptToString(enc);
                enc = content.getBytes();
                
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("content", content));
                params.add(new BasicNameValuePair("id", String.valueOf(boxId)));
                params.add(new BasicNameValuePair("action", "put_box"));
                params.add(new BasicNameValuePair("email", detail.email));
                params.add(new BasicNameValuePair("main_pin", SecurityUtils.hashMainPin(detail.email, detail.cloudKey)));
                params.add(new BasicNameValuePair("imei", SecurityUtils.getDeviceId(detail.activity)));
                // tempDataPath is null when no file was encrypted, and it is passed to post in
                // either case.
                String response = HttpPoster.post(params, tempDataPath);
                // Once post returns, with or without a response, the temporary file is removed,
                // along with the local encrypted copy that CacheWorker keeps under the same email,
                // id and file name hash.
                if (tempDataPath != null && tempDataPath.length() > 0) {
                    (new File(tempDataPath)).delete();
                    File sdCard = Environment.getExternalStorageDirectory();
                    String cachePath = sdCard.getAbsolutePath() + "/.G-Protector/" + SecurityUtils.sha1Hex(detail.email + boxId + fileName);
                    (new File(cachePath)).delete();
                }
                if (response == null) {
                    code = -1;
                } else {
                    JSONObject json = new JSONObject(response);
                    if (json.has("result"))
                        code = json.getInt("result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        Message msg = detail.handler.obtainMessage(4);
        msg.arg1 = code;
        msg.obj = detail.uploadedFilePath;
        detail.handler.sendMessage(msg);
    }
}
