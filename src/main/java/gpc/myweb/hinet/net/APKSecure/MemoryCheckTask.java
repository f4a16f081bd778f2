package gpc.myweb.hinet.net.APKSecure;

import obvario.technique.Memory;

import java.util.TimerTask;

final class MemoryCheckTask extends TimerTask {

 final Main owner;

 private MemoryCheckTask(final Main owner) {
  this.owner = owner;
 }

 /**
  * The marker byte is unused. This constructor only exposes the private one within the package.
  */
 MemoryCheckTask(final Main owner, byte marker) {
  this(owner);
 }

 @Override
 public final void run() {
  owner.updateMemoryDisplay(owner.memory.getMemoryUsedPercent(),
    Memory.storageUsedPercent());
 }
}
