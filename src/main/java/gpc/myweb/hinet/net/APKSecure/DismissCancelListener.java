/*
 * Cancel handler for Main's dialogs that does nothing, so cancelling only closes the dialog.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final Main owner;

	DismissCancelListener(Main main) {
		owner = main;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}

}
