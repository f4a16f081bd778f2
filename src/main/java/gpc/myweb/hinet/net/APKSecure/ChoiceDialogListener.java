/*
 * Reacts to a tap in the sort dialog. A different choice is stored as owner.sortType and
 * AppItem.sortMode, then the dialog closes and a new scan starts. Tapping the current choice does
 * nothing.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class ChoiceDialogListener implements
		DialogInterface.OnClickListener {
	final Security owner;
	ChoiceDialogListener(Security owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (owner.sortType != which) {
			owner.sortType = which;
			AppItem.sortMode = owner.sortType;
			dialog.dismiss();
			owner.startScan();
		}
	}
}
