/*
 * Confirmation listener that puts the text given at construction into the box password field,
 * replacing what was there, whichever button fires it.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class ReplacePasswordCallback implements DialogInterface.OnClickListener {
    
    private final String text;
    
    final BoxDetail detail;

    ReplacePasswordCallback(BoxDetail boxDetail, String text) {
        this.detail = boxDetail;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        detail.passwordEdit.setText(text);
    }
}
