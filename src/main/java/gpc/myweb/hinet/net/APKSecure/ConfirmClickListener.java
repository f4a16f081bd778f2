package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

/**
 * On confirm, kills background processes and frees cache, then stores active and reports what was released.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

 final Main owner;

 ConfirmClickListener(Main owner) {
  this.owner = owner;
 }

 @Override
 public final void onClick(DialogInterface dialog, int which) {
  owner.memory.killBackgroundProcesses();
  owner.memory.freeStorageCache();
  owner.active = true;
  owner.storeActiveValue();
  owner.startReleaseReport();
 }
}
