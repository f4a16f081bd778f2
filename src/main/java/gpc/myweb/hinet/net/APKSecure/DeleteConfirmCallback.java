/*
 * Confirm-button listener for deleting the shown box; it passes the detail's current boxId and
 * ignores which button fired it.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class DeleteConfirmCallback implements DialogInterface.OnClickListener {
    
    final BoxDetail detail;
    
    DeleteConfirmCallback(BoxDetail boxDetail) {
        this.detail = boxDetail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Deletes the current box: deleteBox starts DeleteWorker (delete_box).
        detail.deleteBox(detail.boxId);
    }
}
