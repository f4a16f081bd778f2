/*
 * Stores the chosen dialog index as Lock's filterMode before reloading, so the reload uses that
 * mode, then dismisses the dialog.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener
{
	final Lock lock;
	
	DialogChoiceListener(Lock lock)
	{
		this.lock = lock;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		lock.filterMode = which;
		lock.loadApps();
		dialog.dismiss();
	}
}
