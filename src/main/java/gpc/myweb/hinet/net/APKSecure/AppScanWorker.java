/*
 * Scans one installed package. It posts a progress message, runs Security.scanPackage, then under
 * owner.lock adds any result to the adapter's list and advances the counters. The thread calls run
 * directly or hands the worker to an executor; it is not started as its own thread here. The
 * worker whose count reaches totalCount sorts the results and sends finish message 1.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.pm.PackageInfo;
import android.os.Message;

import java.util.Collections;

final class AppScanWorker extends Thread {
    final Security owner;
    private int index = 0;
    private PackageInfo info;
    private boolean quiet = false;

    public AppScanWorker(Security owner,int i, PackageInfo info, boolean quiet) {
        this.owner = owner;
        // Raised under the lock when the worker is created, which is before it is queued; lowered
        // only after its scan.
        synchronized (this.owner.lock) {
            this.owner.pendingCount++;
        }
        this.index = i;
        this.info = info;
        this.quiet = quiet;
    }

    @Override
    public final void run() {
        // A worker that sees stopped returns without counting itself, so scannedCount then stays
        // below totalCount.
        if (!owner.stopped) {
            String label = owner.packageManager.getApplicationLabel(info.applicationInfo).toString();
            if (!quiet) {
                Message msg = owner.handler.obtainMessage(10);
                msg.arg1 = owner.scannedCount;// index
                // With 3 of 12 packages done this is 300 / 12 = 25, shown as "25%".
                msg.arg2 = (owner.scannedCount * 100) / owner.totalCount;// percent
                msg.obj = new ScanItem(owner, info.packageName, msg.arg2 + "%", label, String.valueOf(owner.scannedCount));
                owner.handler.sendMessage(msg);
            }

            AppItem item = Security
                    .scanPackage(owner.activity, info, null, quiet, false);
            boolean last;
            // Adding the item and counting happen in one lock, so exactly one worker sees last
            // true. With totalCount 3, that is the one making the third increment.
            synchronized (owner.lock) {
                if (item != null) {
                    owner.appAdapter.items.add(item);
                }
                // update counter
                owner.pendingCount--;
                owner.scannedCount++;
                last = owner.scannedCount == owner.totalCount;
            }
            if (last) {
                try {
                    // A sort failure is ignored and the list stays in arrival order.
                    Collections.sort(owner.appAdapter.items);
                } catch (Exception e) {
                }
                owner.scanning = false;
                owner.clearScanThread();
                owner.scanCount--;
                owner.handler.sendEmptyMessage(1);
            }
        }
    }
}
