/*
 * Starts the virus database update from the engine-info dialog, reaching Main through the menu
 * listener that created it.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class RefreshDialogListener implements DialogInterface.OnClickListener {
	final MenuItemClickListener owner;

	RefreshDialogListener(MenuItemClickListener listener) {
		owner = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.updateVirusDb();
	}
}
