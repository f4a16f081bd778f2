package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

/**
 * Passes the row's app to TaskManager.killApp on a tap of the second icon.
 */
final class TaskAdapterClickListener implements View.OnClickListener {
	final TaskListAdapter adapter;
	private final AppItem app;
	
	TaskAdapterClickListener(TaskListAdapter adapter, AppItem app)
	{
		this.adapter = adapter;
		this.app = app;
	}

	@Override
	public final void onClick(View v) {
		TaskManager.killApp(adapter.owner, app);
	}
}
