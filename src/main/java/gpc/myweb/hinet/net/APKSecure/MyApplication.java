/*
 * Sets up process-wide state when the application starts. It fills the static fields that other
 * code reads: SDK level, files directory, native library path, candidate storage mount points and
 * the software key. It copies the native library for the device's CPU ABI out of the assets. It
 * then loads licences and the virus database, schedules scanning and toggles the app-lock service.
 * Until onCreate runs, the statics keep their initial values.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import obvario.technique.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Candidate mount points for external or removable storage, rebuilt by loadStoragePaths. No
     * entry appears twice: the fixed entries are distinct, and every later addition is checked
     * with contains.
     */
    public static List storagePaths = new ArrayList();
    public static String libPath = null;
    /**
     * Placeholder until onCreate replaces it with the real files directory, which always ends in a
     * separator.
     */
    public static String dataDir = "/data/data/gpc.myweb.hinet.net.APKSecure/files/";
    public static int sdkVersion = 0;
    public static String softwareKey = "";

    @Override // android.app.Application
    public void onCreate() {
        Context ctx = getApplicationContext();
        // Build.VERSION.SDK holds the API level as a string. Parsing it gives the number that
        // version checks across the app compare against, for example 16 on Android 4.1.
        sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
        File dataFolder = ctx.getFilesDir();
        // Rebuilt from the parent and the name so the path ends with File.separator, which lets
        // file names be appended directly, as on the next line.
        dataDir = dataFolder.getParent() + File.separator + dataFolder.getName() + File.separator;
        libPath = dataDir + "libGProtector.so";
        String abiFolder = "armeabi";
        String abi = SecurityUtils.getCpuAbi();
        // Order matters: "armeabi-v7a" is tested before "armeabi" because any string containing
        // the first also contains the second. For example, "armeabi-v7a" picks the armeabi-v7a
        // folder, "x86_64" picks x86, and an unknown value falls back to armeabi.
        if (abi.equals("arm")) {
            abiFolder = "armeabi";
        } else if (abi.contains("armeabi-v7a")) {
            abiFolder = "armeabi-v7a";
        } else if (abi.contains("armeabi")) {
            abiFolder = "armeabi";
        } else if (abi.contains("x86")) {
            abiFolder = "x86";
        } else if (abi.contains("mips")) {
            abiFolder = "mips";
        } else {
            abiFolder = "armeabi";
        }

        //copy libGProtector.so to libPath
        String libRes = abiFolder + "/libGProtector.so";
        // The asset path becomes, for example, "armeabi-v7a/libGProtector.so". It is copied to
        // libPath on every start, before the licence, JNI and virus database steps below.
        SecurityUtils.copyAssetToFile(libRes, libPath, this);
        Log.i("gpc", "load native code with ABI = " + abiFolder);
        loadStoragePaths();
        SecurityUtils.checkFreedomApp(ctx);
        SecurityUtils.loadLicenseList(ctx);
        softwareKey = JNI.getSoftwareKey();
        Security.loadVirusDb();
        SecurityUtils.scheduleScan(this);
        SecurityUtils.toggleAppLockService(this);
        super.onCreate();
    }

    /**
     * Rebuilds storagePaths from scratch: a fixed list of known mount paths, a pair chosen by API
     * level, the primary external storage directory, then field 2 of each dev_mount line in
     * /etc/vold.fstab. Clearing first keeps repeated calls from piling up entries.
     */
    private static void loadStoragePaths() {
        if (storagePaths == null) {
            storagePaths = new ArrayList();
        } else {
            storagePaths.clear();
        }
        storagePaths.add("/mnt/sdcard/_external");
        storagePaths.add("/mnt/sdcard/_ExternalSD");
        storagePaths.add("/mnt/sdcard/external_sd");
        storagePaths.add("/mnt/sdcard-ext");
        storagePaths.add("/mnt/sdcard/extStorages/SdCard");
        storagePaths.add("/emmc");
        storagePaths.add("/Removable/MicroSD");
        storagePaths.add("/mnt/Removable/MicroSD");
        storagePaths.add("/mnt/external1");
        storagePaths.add("/disk");
        storagePaths.add("/sdcard2");
        storagePaths.add("/mnt/sdcard/ext_sd");
        storagePaths.add("/storage/sdcard0");
        storagePaths.add("/storage/UsbDriveA");
        // On API 16 and later, the pair below takes the place of /sdcard and /mnt/extSdCard.
        if (sdkVersion >= 16) {
            storagePaths.add("/disable_for_test2");
            storagePaths.add("/storage/extSdCard");
        } else {
            storagePaths.add("/sdcard");
            storagePaths.add("/mnt/extSdCard");
        }
        File dir = Environment.getExternalStorageDirectory();
        if (dir != null && !storagePaths.contains(dir.getAbsolutePath())) {
            storagePaths.add(dir.getAbsolutePath());
        }
        // Any failure reading the fstab, such as the file not existing, is swallowed and leaves
        // the paths gathered so far.
        try {
            FileInputStream is = new FileInputStream("/etc/vold.fstab");
            byte buffer[] = new byte[is.available()];
            int count = is.read(buffer);
            // Fields are split on single spaces, so "dev_mount sdcard /mnt/sdcard auto ..." yields
            // /mnt/sdcard as field 2.
            String lines[] = new String(buffer, 0, count).split("\n");
            if (lines != null) {
                for (String line : lines) {
                    if (line != null && line.startsWith("dev_mount")) {
                        String[] fields = line.split(" ");
                        if (fields.length >= 3) {
                            String path = fields[2];
                            if (!storagePaths.contains(path)) {
                                storagePaths.add(path);
                            }
                        }
                    }
                }
            }
            is.close();
        } catch (Exception e) {
        }
    }
}
