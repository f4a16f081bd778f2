/*
 * Deletes the event log file from the app's data directory when the dialog button is clicked, then
 * has Main reload the log view.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import java.io.File;

final class ClearLogClickListener implements DialogInterface.OnClickListener {
	final Main owner;

	ClearLogClickListener(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new File(MyApplication.dataDir + "/event_log").delete();
		owner.refreshEventLog();
	}

}
