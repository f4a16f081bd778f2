/*
 * UI-thread end of the file scan, driven by message 20 from FileScanThread. Unless the picker is
 * finishing, it binds the filled adapter, hides the progress bar, shows the status text for an
 * empty result and re-enables the list.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PickerHandler extends Handler {

 final Picker picker;

 PickerHandler(final Picker picker) {
  this.picker = picker;
 }

 @Override
 public final void handleMessage(Message msg) {
  try {
   switch (msg.what) {
   case 20:
    if (!picker.ctx.isFinishing()) {
     picker.listView.setAdapter(picker.fileAdapter);
     picker.progressBar.setVisibility(View.GONE);
     if (picker.fileAdapter.getCount() == 0) {
      picker.statusText.setVisibility(View.VISIBLE);
     }
     picker.listView.setEnabled(true);
     picker.listView.invalidateViews();
    }
    break;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
}
