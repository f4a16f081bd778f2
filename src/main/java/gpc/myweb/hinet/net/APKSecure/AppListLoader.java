package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AppListLoader extends Thread
{
	final Lock lock;
	
	AppListLoader(Lock lock)
	{
		super();
		this.lock = lock;
	}
	
	@Override
	public final void run()
	{
        // Iterating through all packages and create list items.
		lock.lockedPackages = SecurityUtils.loadLockList();
		// The adapter and name list are rebuilt on this thread; LockHandler attaches them to the
		// list view later.
		lock.adapter = new LockListAdapter (lock, lock.activity);
		lock.installedApps = new ArrayList<String>();
		
		try
		{
			Intent mainIntent;
			AppItem appItem;
			
			// Search for package including regular app
			mainIntent = new Intent (android.content.Intent.ACTION_MAIN, null);
			mainIntent.addCategory (Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> packagesMain = lock.packageManager.queryIntentActivities (mainIntent, 0);
			for (ResolveInfo packagesMainItem: packagesMain)
			{
				// Cancelling stops the scan, but the partial list is still sorted and posted.
				if (lock.destroyed){ break; }
				// Launcher entries pass true and home entries pass false. packageNames keeps the
				// first one seen, so an app in both lists keeps its launcher entry.
				appItem = lock.buildAppInfo (packagesMainItem, true);
				
				if (appItem != null)
				{
					if (!lock.installedApps.contains (appItem.name))
					{
						lock.installedApps.add (appItem.name);
						lock.adapter.items.add (appItem);
					}
				}
			}
			
			// the following search for the packages for home application.
			mainIntent = new Intent (android.content.Intent.ACTION_MAIN, null);
			mainIntent.addCategory (Intent.CATEGORY_HOME);
			final List<ResolveInfo> packagesHome = lock.packageManager.queryIntentActivities (mainIntent, 0);
			for (ResolveInfo packagesHomeItem: packagesHome)
			{
				if (lock.destroyed){ break; }
				appItem = lock.buildAppInfo (packagesHomeItem, false);
				
				if (appItem != null)
				{
					if (!lock.installedApps.contains (appItem.name))
					{
						lock.installedApps.add (appItem.name);
						lock.adapter.items.add (appItem);
					}
				}
			}
			
			// Sort list
			Collections.sort (lock.adapter.items);
		}
		catch (Exception e){ e.printStackTrace(); }
		
		// Also reached after an exception, with whatever was collected so far.
		Lock.onListLoaded (lock);
		
		// Post the message back to the UI thread to update the list view
		final Message msg = lock.handler.obtainMessage (1);
		lock.handler.sendMessage (msg);
	}
}
