/*
 * Runs off the UI thread and shares fields with the box detail. It reads the attachment name from
 * boxData[3] and keeps the encrypted download under a SHA-1 named file in the same folder. It
 * writes the plain copy under the attachment's own name at cacheFilePath, which BoxHandler decodes
 * for image previews. The encrypted copy is kept for later opens when useCache is set and deleted
 * otherwise.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Environment;
import android.os.Message;

import obvario.technique.AesCrypto;
import obvario.technique.HttpPoster;
import obvario.technique.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads a box attachment, decrypts it into .G-Protector, and reports its type. Message 8 and
 * clearBusy always follow, even after a failure.
 */
final class CacheWorker extends Thread {
    
    final BoxDetail detail;
    
    CacheWorker(BoxDetail boxDetail) {
        super();
        this.detail = boxDetail;
    }
    
    @Override
    public final void run() {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File cacheDir = new File(sdCard.getAbsolutePath() + "/.G-Protector");
            cacheDir.mkdir();
            File outFile = new File(cacheDir, detail.boxData[3]);
            // The name comes from box data, so the resolved path must stay inside the cache
            // folder; a name such as ../x resolves outside it and aborts before anything is
            // written.
            if (!outFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + detail.boxData[3]);
            }
            detail.cacheFilePath = sdCard.getAbsolutePath() + "/.G-Protector/" + detail.boxData[3];
            
            // The server path is the SHA-1 of box id then email, while the local encrypted copy
            // hashes email, id and file name; SaveWorker deletes that same local hash after an
            // upload.
            String url = JNI.getServer() + "aes_storage/" + 
                SecurityUtils.sha1Hex(detail.boxId + detail.email);
            String cachePath = sdCard.getAbsolutePath() + "/.G-Protector/" + SecurityUtils.sha1Hex(detail.email + detail.boxId + detail.boxData[3]);
            int dot = detail.boxData[3].lastIndexOf(".");
            // A name with no dot gives dot = -1, so the whole name is taken as the extension.
            String ext = detail.boxData[3].substring(dot + 1).toLowerCase();
            String type = JNI.getType(ext);
            File cacheFile = new File(cachePath);
            // A zero-length file counts as missing, so an empty leftover triggers a new download.
            if (cacheFile.exists() == false || cacheFile.length() == 0) {
                HttpPoster.initSsl();
                URL urlObj = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) urlObj.openConnection();
                conn.setHostnameVerifier(HttpPoster.hostnameVerifier);
                conn.setConnectTimeout(5000);
                cacheFile.delete();
                // A download that breaks off leaves no partial copy, so the next attempt fetches it again.
                try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(cacheFile)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                        fos.flush();
                    }
                } catch (IOException e) {
                    cacheFile.delete();
                    throw e;
                }
            }
            FileInputStream fin = new FileInputStream(cacheFile);
            byte[] encrypted = new byte[fin.available()];
            fin.read(encrypted);
            fin.close();
            // The attachment is decrypted with the aKeyDigest key, which is the same key
            // SaveWorker uses to encrypt uploaded files.
            byte[] plain = AesCrypto.decrypt(encrypted, SecurityUtils.aKeyDigest(detail.activity));
            FileOutputStream fout = new FileOutputStream(new File(detail.cacheFilePath));
            fout.write(plain);
            fout.flush();
            fout.close();
            
            if (!detail.useCache) {
                cacheFile.delete();
            }
            
            // The prefix of the type picks the preview message; an empty type sends none, which
            // leaves only message 8 after it.
            if (type.startsWith("image/")) {
                detail.handler.sendEmptyMessage(7);
            } else if (type.startsWith("video/")) {
                detail.handler.sendEmptyMessage(6);
            } else if (type.startsWith("audio/")) {
                detail.handler.sendEmptyMessage(10);
            } else if (type.length() > 0) {
                Message msg = detail.handler.obtainMessage(9);
                msg.obj = type;
                detail.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        detail.handler.sendEmptyMessage(8);
        detail.clearBusy();
    }
}
