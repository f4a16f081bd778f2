/*
 * Dialog handler for the warning shown by WarningClickListener. It opens the row at the stored
 * position through onItemClicked, the same call made for a tap that has no warning.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class WarningDialogListener implements DialogInterface.OnClickListener {
	final WarningClickListener parent;
	private final int position;
	
	WarningDialogListener(WarningClickListener parent, int position)
	{
		this.parent = parent;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.owner.owner.onItemClicked(position);
	}
}
