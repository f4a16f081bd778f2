/*
 * Answers the question BoxHandler asks after a successful save about removing the local copy of
 * the uploaded file. Only the positive button removes the file that was encrypted and uploaded. It
 * marks that file first, deletes it, and then asks for a media scan of the same path.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import java.io.File;

final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
    
    final BoxHandler handler;
    
    DeleteConfirmListener2(BoxHandler boxHandler) {
        this.handler = boxHandler;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            
            // The mark is placed before the delete, and the scan runs on the path after the file
            // is gone.
            handler.detail.markUploadedFileForDeletion();
            (new File(handler.detail.uploadedFilePath)).delete();
            handler.detail.scanMedia(handler.detail.uploadedFilePath);
        }
        // Every button ends here: result 333, uploaded file forgotten, activity closed.
        handler.detail.setResult(333);
        handler.detail.clearUploadedFile();
        handler.detail.finish();
        if (handler.detail.sdkVersion >= 5) {
            (new API_LV_5()).overridePendingTransition(handler.detail.activity);
        }

    }
}
