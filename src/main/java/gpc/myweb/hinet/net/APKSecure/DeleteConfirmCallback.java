package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class DeleteConfirmCallback implements DialogInterface.OnClickListener {
    
    final BoxDetail detail;
    
    DeleteConfirmCallback(BoxDetail boxDetail) {
        this.detail = boxDetail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button saves, using the current boxId.
        detail.doSave(detail.boxId);
    }
}
