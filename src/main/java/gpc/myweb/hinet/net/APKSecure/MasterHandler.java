/*
 * UI-thread handler for APKMaster. Message 0 asks the owner to reload its data. Message 1 shows
 * the loaded list: it hides the progress view, then either reveals the empty view or restores the
 * saved selection.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MasterHandler extends Handler {

 final APKMaster owner;

 MasterHandler(final APKMaster owner) {
  this.owner = owner;
 }

 @Override
 public final void handleMessage(Message msg) {
  try {
   // Messages that arrive once the activity is finishing are dropped without touching its views.
   if (!owner.activity.isFinishing()) {
    switch (msg.what) {
    case 0:
     owner.reloadData();
     break;
    case 1:
     owner.progressView.setVisibility(View.GONE);
     owner.listView.setAdapter(owner.adapter);
     owner.listView.setEnabled(true);
     if (owner.listView.getCount() == 0) {
      owner.emptyView.setVisibility(View.VISIBLE);
     } else {
      owner.emptyView.setVisibility(View.GONE);
      owner.listView.setSelection(owner.selection);
     }
     break;
    }
   }
  } catch (Exception e) {
  }
 }
}
