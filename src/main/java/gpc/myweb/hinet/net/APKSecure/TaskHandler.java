/*
 * Runs steps posted by TaskManager code on the handler's thread. Message 1 shows the loaded list
 * in place of the progress bar, and message 4 starts a reload.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class TaskHandler extends Handler {
	final TaskManager owner;
	
	TaskHandler(TaskManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{	
		try
		{
			// Messages that arrive once the screen is finishing are dropped, and any exception in
			// the steps below is swallowed.
			if (owner.activity.isFinishing()) return;
			
			switch (msg.what)
			{
			case 1:
				owner.progressBar.setVisibility(View.GONE);
		    	owner.listView.setAdapter(owner.adapter);
		    	owner.listView.setEnabled(true);
		    	
				// An empty list shows statusText. Otherwise the scroll position kept in
				// savedPosition is restored.
				if (owner.listView.getCount() == 0) owner.statusText.setVisibility(View.VISIBLE);
				else 
				{
					owner.statusText.setVisibility(View.GONE);
					
					owner.listView.setSelection(owner.savedPosition);
				}
				
				// The title gets the row count, for example "name (12)" for twelve rows.
				owner.activity.setTitle(owner.activity.getString(R.string.taskmanager) 
						+ " (" + owner.adapter.getCount() + ")");
				break;	
			case 4:
				owner.refresh();
				break;
			}
		} catch (Exception e) {}
	}
}
