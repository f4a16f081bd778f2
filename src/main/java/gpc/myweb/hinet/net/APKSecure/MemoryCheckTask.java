/*
 * Timer task that passes the current memory-used and storage-used percentages to Main's display
 * update each time it runs.
 */
package gpc.myweb.hinet.net.APKSecure;

import obvario.technique.Memory;

import java.util.TimerTask;

final class MemoryCheckTask extends TimerTask {

 final Main owner;

 MemoryCheckTask(final Main owner) {
  this.owner = owner;
 }

 @Override
 public final void run() {
  owner.updateMemoryDisplay(owner.memory.getMemoryUsedPercent(),
    Memory.storageUsedPercent());
 }
}
