/*
 * Handles a tap on a box row's delete button by showing a confirmation dialog. The dialog's
 * listener, BoxDeleteConfirmListener, gets this listener and the record and performs the deletion.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.view.View;

import obvario.technique.BoxRecord;

final class BoxDeleteClickListener implements View.OnClickListener {
  final BoxListAdapter adapter;
  private final BoxRecord item;

  BoxDeleteClickListener(BoxListAdapter adapter, BoxRecord item) {
    this.adapter = adapter;
    this.item = item;
  }

  @Override
  public final void onClick(View v) {
    String msg = adapter.cloudBox.activity
        .getString(R.string.are_you_sure_to_delete);
    // The record is captured per row, so confirming deletes the box whose button was tapped.
    DialogInterface.OnClickListener listener = new BoxDeleteConfirmListener(this, item);
    SecurityUtils.showDialogWithButtons(adapter.cloudBox.activity,
        R.string.app_box, msg, listener, null, true);
  }
}
