package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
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
  boolean update_status = DatabaseUpdater.downloadUpdates(owner.context);
  // Empty defaults are used when tokens has fewer than 3 entries.
  String previous_time = "";
  String current_time = "";
  // Remember the token state before the check
  if (Security.virusDb != null && Security.virusDb.length > 2) {
   previous_time = Security.virusDb[0];
   current_time = owner.coreVersion;
  }
  // When downloadUpdates returns false, the state is reset and re-read to detect a token change.
  // Otherwise message 28 is sent.
  if (!update_status) {

   boolean resigned = false;
   Security.dataPermissions = null;
   Activity activity = owner.context;
   Security.loadVirusDb();
   owner.refreshCoreVersion();
   // Compare the token state after the reset with the remembered one
   if (Security.virusDb != null && Security.virusDb.length > 2) {
    resigned = !(current_time.equals(owner.coreVersion) && previous_time
      .equals(Security.virusDb[0]));
    if (resigned) {
     SecurityUtils.appendEventLog("3\r" + owner.context.getString(R.string.event3));
    }
   } else {
    resigned = false;
   }

   Message msg = owner.handler.obtainMessage(2);
   // Message 2 carries the result in arg1: 1 if the tokens changed, else 0.
   msg.arg1 = resigned ? 1 : 0;
   owner.handler.sendMessage(msg);
  } else {
   Message msg = owner.handler.obtainMessage(28);
   owner.handler.sendMessage(msg);
  }
  // Runs on both paths, after the handler message has been sent.
  owner.loadLastUpdateTime();
 }

}
