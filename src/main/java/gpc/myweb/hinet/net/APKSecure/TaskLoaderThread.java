package gpc.myweb.hinet.net.APKSecure;

import android.app.ActivityManager;
import android.os.Message;

import obvario.technique.JNI;

import java.util.Collections;
import java.util.List;

/**
 * Builds a new adapter from running processes and their memory, then posts message 1 to the
 * handler.
 */
final class TaskLoaderThread extends Thread {
	final TaskManager owner;
	
	/**
	 * Load task list
	 */
	TaskLoaderThread(TaskManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		final TaskListAdapter adapter = new TaskListAdapter(owner, owner.activity);
		owner.processMap.clear();
				
		// Read memory usage information for each process
		final String text = JNI.getMemory(0);
		// Each line is comma-separated, with the pid in field 0 and the size in field 3. Lines
		// with fewer than four fields or non-numeric values are skipped.
		if (text != null)
		{
			final String[] lines = text.split("\n");
			for (String line : lines)
			{
				final String[] fields = line.split(",");
				if (fields != null && fields.length >= 4) 
				{
					final String pidText = fields[0], sizeText = fields[3];
					int pid;
					long size;
					
					try
					{
						pid = Integer.valueOf(pidText);
						size = Long.valueOf(sizeText);
						
						owner.processMap.put(pid, size);
					} catch (Exception e) {}
				}
			}
		}
					    		
		// Get Running Task List
		try
		{
			final List<ActivityManager.RunningAppProcessInfo> runningProcesses = owner.activityManager.getRunningAppProcesses();
			owner.processCount = runningProcesses.size();
			
			for (ActivityManager.RunningAppProcessInfo process : runningProcesses)
			{
				// Closing the screen stops the scan early; the partial list is still sorted and shown.
				if (owner.destroyed) break;
				
				final String[] packageList = process.pkgList;
				if (packageList != null && packageList.length > 0)
				{
					AppItem exist, app = owner.loadAppInfo(packageList[0]);
					// Processes with no memory entry, or with size 0, are left out.
					final Long memSize = (Long) owner.processMap.get(process.pid);
					
					if (app != null && memSize != null && memSize != 0)
					{
						// intValue keeps only the low 32 bits of the size.
						app.priority = memSize.intValue();
						
						// check if this item already existed in list
						exist = null;
						for (AppItem item : (List<AppItem>) adapter.items)
						{
							if (item.name.equals(app.name)) 
							{
								exist = item;
								break;
							}
						}
						
						// Processes with the same first package share one row. Sizes are added, so
						// 2000 and 3000 give 5000.
						if (exist != null) // sum up memory usage
						{
							exist.priority += app.priority;
							exist.sizeBytes += app.sizeBytes;
							app = null;
						}
						
						if (app != null) adapter.items.add(app);
					}
				}
			}
			
			Collections.sort(adapter.items);	
		}
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
		
		// Reached even after an exception, so the handler always receives message 1 and hides the
		// progress view.
		// The new list is handed over only when complete; until then the screen keeps the shown one.
		owner.adapter = adapter;
		TaskManager.clearRefreshing(owner);			    		
		final Message msg = owner.handler.obtainMessage(1);
	    owner.handler.sendMessage(msg);
	}
}
