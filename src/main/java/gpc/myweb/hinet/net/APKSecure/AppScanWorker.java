package gpc.myweb.hinet.net.APKSecure;

import android.content.pm.PackageInfo;
import android.os.Message;

import java.util.Collections;

/**
 * Checks one package. The constructor counts it in pendingCount before it runs, so pendingCount
 * covers created but unfinished workers.
 */
final class AppScanWorker extends Thread {
    final Security owner;
    private int index = 0;
    private PackageInfo info;
    private boolean quiet = false;

    public AppScanWorker(Security owner,int i, PackageInfo info, boolean quiet) {
        this.owner = owner;
        this.owner.pendingCount++;
        this.index = i;
        this.info = info;
        this.quiet = quiet;
    }

    @Override
    public final void run() {
        if (!owner.cancelled) {
            String label = (String) owner.packageManager.getApplicationLabel(info.applicationInfo);
            if (!quiet) {
                Message msg = owner.handler.obtainMessage(10);
                msg.arg1 = owner.scannedCount;// index
                // For example, 30 scanned of 120 gives 30 * 100 / 120 = 25. totalCount is at least
                // 1 here, since workers exist only for a non-empty list.
                msg.arg2 = (owner.scannedCount * 100) / owner.totalCount;// percent
                msg.obj = new ScanItem(owner, info.packageName, msg.arg2 + "%", label, String.valueOf(owner.scannedCount));
                owner.handler.sendMessage(msg);
            }

            AppItem item = Security
                    .checkPackage(owner.activity, info, null, quiet, false);
            // A null result adds nothing to the list.
            if (item != null) {
                owner.adapter.items.add(item);
            }
            synchronized (owner.counterLock) {
                // update counter
                owner.pendingCount--;
                owner.scannedCount++;
            }
            // The worker whose increment reaches totalCount sorts the results and posts finish
            // message 1. If sorting fails, the items are left unsorted.
            if (owner.scannedCount == owner.totalCount) {
                try {
                    Collections.sort(owner.adapter.items);
                } catch (Exception e) {
                }
                owner.busy = false;
                owner.endScan();
                owner.activeScans--;
                owner.handler.sendEmptyMessage(1);
            }
        }
    }
}
