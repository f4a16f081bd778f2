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
		// which is the chosen row index and becomes the sort mode, shared with AppItem. Picking
		// the current mode leaves the dialog open and skips the reload.
		if (owner.sortMode != which) {
			owner.sortMode = which;
			AppItem.sortMode = owner.sortMode;
			dialog.dismiss();
			owner.reloadList();
		}
	}
}
