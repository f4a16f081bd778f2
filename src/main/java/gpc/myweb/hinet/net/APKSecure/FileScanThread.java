/*
 * Builds a fresh file adapter for the picker and fills it by scanning each storage path that
 * exists as a directory. It then posts message 20 so that PickerHandler shows the list on the UI
 * thread.
 */
package gpc.myweb.hinet.net.APKSecure;

import java.io.File;
import java.util.Collections;
import java.util.List;

final class FileScanThread extends Thread {

 final Picker picker;

 FileScanThread(final Picker picker) {
  this.picker = picker;
 }

 @Override
 public final void run() {
  List<String> scan_paths = MyApplication.storagePaths;
  picker.fileAdapter = new FileListAdapter(picker, picker.ctx);
  for (String single_scan_path : scan_paths) {
   if (new File(single_scan_path).exists() && new File(single_scan_path).isDirectory()) {
    Picker.scanFromRoot(picker, single_scan_path);
   }
  }
  try {
   // If sorting throws, the items keep their scan order and the message is still sent.
   Collections.sort(picker.fileAdapter.items);
  } catch (Exception e) {

  }
  picker.uiHandler.sendEmptyMessage(20);
 }

}
