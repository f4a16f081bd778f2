package gpc.myweb.hinet.net.APKSecure;

 /**
  * Sets up the finished view, then reports the memory and storage gained since the start values
  * were taken.
  */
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
   // Converts KB to bytes, so a gain of 2048 KB gives 2097152. A loss is clamped to zero.
   long current_diff = (available_after - owner.owner.startAvailableKb) * 1024L;
   if (current_diff < 0) {
    current_diff = 0;
   }

   long storage_after = Long.valueOf(Main.readStorageStats()[1]);
   long current_diff_s = 0;

   current_diff_s = storage_after - owner.owner.startStorageBytes;

   if (current_diff_s < 0) {
    current_diff_s = 0;
   }
   long sum_diff = current_diff + current_diff_s;
   owner.owner.releaseText.setText(String.format(owner.owner.context
     .getString(R.string.release_string), SecurityUtils.formatFileSize(sum_diff)));
  }

 }
