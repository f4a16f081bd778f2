package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PickerHandler extends Handler {

 final Picker p;

 PickerHandler(final Picker p) {
  this.p = p;
 }

 @Override
 public final void handleMessage(Message msg) {
  try {
   switch (msg.what) {
   // FileScanThread sends 20 after sorting. The adapter is attached here, not on the scan thread.
   case 20:
    if (!p.ctx.isFinishing()) {
     p.listView.setAdapter(p.fileAdapter);
     p.progressBar.setVisibility(View.GONE);
     if (p.fileAdapter.getCount() == 0) {
      p.statusText.setVisibility(View.VISIBLE);
     }
     p.listView.setEnabled(true);
     p.listView.invalidateViews();
    }
    break;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
}
