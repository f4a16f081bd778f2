package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class LockHandler extends Handler
{
	final Lock lock;
	
	LockHandler(Lock lock)
	{
		super();
		this.lock = lock;
	}

	@Override
	public final void handleMessage (Message msg)
	{
		try
		{
			// Do nothing if finishing
			if (lock.activity.isFinishing()){ return; }
			
			// Do something in main UI thread depending on message type and content
			switch (msg.what)
			{
				case 1: // List loading complete, update data
					lock.progressBar.setVisibility (View.GONE);
					// The adapter is attached only here, on the UI thread, after the loader has
					// filled it.
					lock.listView.setAdapter (lock.adapter);
					
					// Show empty list message if list is empty
					if (lock.listView.getCount() == 0){ lock.messageView.setVisibility (View.VISIBLE); }
					else{ lock.messageView.setVisibility (View.GONE); }
					
					break;
			}
		}
		catch (Exception e)
		{
			
		}
	}
}
