/*
 * List dialog listener that stores the picked row as boxType, counted from one so row 0 becomes
 * type 1, and then redraws the form to match.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class TypeSelectListener implements DialogInterface.OnClickListener {
    final BoxDetail detail;
    
    TypeSelectListener(BoxDetail boxDetail) {
        this.detail = boxDetail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        detail.boxType = which + 1;
        detail.refreshForm();
    }
}
