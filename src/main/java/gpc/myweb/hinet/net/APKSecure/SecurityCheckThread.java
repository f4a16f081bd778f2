package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import obvario.technique.DatabaseUpdater;

final class SecurityCheckThread extends Thread {

 final Main owner;

 SecurityCheckThread(final Main owner) {
  this.owner = owner;
 }

 @Override
 public final void run() {
  owner.refreshCoreVersion();
  boolean has_error = DatabaseUpdater.downloadUpdates(owner.context);
  // Empty defaults are used when the virus database has fewer than 3 lines.
  String previous_db_version = "";
  String previous_core_version = "";
  // Remember the database and engine versions before the reload
  if (Security.virusDb != null && Security.virusDb.length > 2) {
   previous_db_version = Security.virusDb[0];
   previous_core_version = owner.coreVersion;
  }
  // When downloadUpdates returns false, the database is reloaded to detect a version change.
  // Otherwise message 28 is sent.
  if (!has_error) {

   boolean changed = false;
   Security.dataPermissions = null;
   Security.loadVirusDb();
   owner.refreshCoreVersion();
   // Compare the versions after the reload with the remembered ones
   if (Security.virusDb != null && Security.virusDb.length > 2) {
    changed = !(previous_core_version.equals(owner.coreVersion) && previous_db_version
      .equals(Security.virusDb[0]));
    if (changed) {
     SecurityUtils.appendEventLog("3\r" + owner.context.getString(R.string.event3));
    }
   } else {
    changed = false;
   }

   Message msg = owner.handler.obtainMessage(2);
   // Message 2 carries the result in arg1: 1 if a version changed, else 0.
   msg.arg1 = changed ? 1 : 0;
   owner.handler.sendMessage(msg);
  } else {
   Message msg = owner.handler.obtainMessage(28);
   owner.handler.sendMessage(msg);
  }
  // Runs on both paths, after the handler message has been sent.
  owner.loadLastUpdateTime();
 }

}
