/*
 * Runs when the user confirms deletion, passing the record's id and the CloudBox reached through
 * the click listener and its adapter to CloudBox.deleteBox.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import obvario.technique.BoxRecord;

final class BoxDeleteConfirmListener implements DialogInterface.OnClickListener {
  private final BoxRecord item;
  final BoxDeleteClickListener parent;

  BoxDeleteConfirmListener(BoxDeleteClickListener parent, BoxRecord item) {
    this.parent = parent;
    this.item = item;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    CloudBox.deleteBox(parent.adapter.cloudBox, item.id);
  }
}
