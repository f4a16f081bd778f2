/*
 * Handles the encryption-type dialog. The negative button only shows help about strong encryption.
 * Any other click sets useStrongEncrypt, which SaveWorker reads to pick the key for the box
 * content.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;

final class EncryptTypeListener implements DialogInterface.OnClickListener {
    final BoxDetail detail;
    
    EncryptTypeListener(BoxDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            SecurityUtils.showDialogFromResource(detail.activity, R.string.app_box, R.string.strong_crypto_help);
            
        } else {
            // second choice selects the strong encryption
            detail.useStrongEncrypt = (which == 1);
            
            // On SDK 11 and above the options menu is rebuilt so it can reflect the new choice.
            if (detail.sdkVersion >= 11) {
                (new API_LV_11()).invalidateOptionsMenu(detail.activity);
            }
        }
    }
}
