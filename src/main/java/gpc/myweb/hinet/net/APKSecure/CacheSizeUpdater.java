/*
 * Finishes a release pass on the UI of the startup thread's owner. It refreshes the memory,
 * storage and suggestion displays, swaps the progress view for a disabled release text, and then
 * reports the freed amount. That amount is the memory gained plus the storage gained since the
 * start values the owner recorded, each clamped at zero.
 */
package gpc.myweb.hinet.net.APKSecure;

 final class CacheSizeUpdater implements Runnable {

  final StartupThread owner;

  CacheSizeUpdater(StartupThread owner) {
   this.owner = owner;
  }

  @Override
  public final void run() {
   owner.owner.refreshMemory();
   owner.owner.refreshStorage();
   owner.owner.refreshSuggestion();

   owner.owner.releaseText.setEnabled(false);
   owner.owner.releaseText.setVisibility(android.view.View.VISIBLE);
   owner.owner.progressView.setVisibility(android.view.View.GONE);
   int available_after = (int) owner.owner.memory.getAvailableMemoryKb();
   // The kilobyte difference becomes bytes: 2048 KB more available gives 2097152 bytes, and a drop
   // in available memory is reported as 0.
   long memory_diff = (available_after - owner.owner.startAvailableKb) * 1024L;
   if (memory_diff < 0) {
    memory_diff = 0;
   }

   long storage_after = Main.readStorageStats()[1];
   long storage_diff = 0;

   storage_diff = storage_after - owner.owner.startStorageBytes;

   if (storage_diff < 0) {
    storage_diff = 0;
   }
   long sum_diff = memory_diff + storage_diff;
   owner.owner.releaseText.setText(String.format(owner.owner.context
     .getString(R.string.release_string), SecurityUtils.formatFileSize(sum_diff)));
  }

 }
