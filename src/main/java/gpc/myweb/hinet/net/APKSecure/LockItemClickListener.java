package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

final class LockItemClickListener implements AdapterView.OnItemClickListener
{
	final Lock lock;
	
	LockItemClickListener(Lock lock)
	{
		this.lock = lock;
	}
	
	@Override
	public final void onItemClick (AdapterView<?> parent, View v, int position, long id)
	{
		if ( (lock.adapter == null) || (lock.adapter.items == null)) return;

		final AppItem appItem = (AppItem) (lock.adapter.items.get (position));
		appItem.selected = !appItem.selected; // Toggle the selection state
		
		// Without the paid or trial version, at most 3 apps can be locked;
		// going beyond that shows the paid-only dialog
		if ( (lock.lockedPackages.size() >= 3) && (!Main.app1Bought) && (!Main.app3Bought) && (appItem.selected == true))
		{
			appItem.selected = false;
			SecurityUtils.showDialogFromResource (lock.activity, R.string.apk_bodyguard, R.string.only_paid2);
		}
		else
		{
			// Remove from or add to our index list of locked apps based on user input
			// Also, persist the settings for future reference
			if (appItem.selected == false)
			{
				lock.lockedPackages.remove (appItem.name);
			}
			else
			{
				// The contains check keeps the list free of duplicates.
				if (!lock.lockedPackages.contains (appItem.name))
				{
					lock.lockedPackages.add (appItem.name);
				}
			}
			
			// Every accepted change is saved and broadcast.
			SecurityUtils.saveLockList (lock.lockedPackages, lock.activity);
			SecurityUtils.sendUpdateBroadcast (lock.activity);
			lock.listView.invalidateViews(); // Update the list view
		}
	}
}
