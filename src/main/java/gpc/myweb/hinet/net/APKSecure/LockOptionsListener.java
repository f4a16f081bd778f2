package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

/**
 * Long-press options of the lock list: 0 locks the suggested apps, 1 clears every lock.
 */
final class LockOptionsListener implements DialogInterface.OnClickListener
{
	final Lock lock;
	
	LockOptionsListener(Lock lock)
	{
		this.lock = lock;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		lock.setAllLocked(which == 1);
		dialog.dismiss();
	}
}
