/*
 * Opens Lock's options on a long press of any row, whichever row it is, and returns true so the
 * press counts as handled.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

final class LockItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final Lock lock;
	
	LockItemLongClickListener(Lock lock)
	{
		this.lock = lock;
	}
	
	@Override
	public final boolean onItemLongClick (AdapterView<?> parent, View v, int position, long id)
	{
		Lock.showLockOptions (lock);
		return true;
	}
}
