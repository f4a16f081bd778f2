package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long press opens the app details screen for the pressed process. It always consumes the event.
 */
final class TaskItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final TaskManager owner;
	
	TaskItemLongClickListener(TaskManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		if (owner.adapter != null && owner.adapter.items != null)
		{
	    	BoxDetail.active = true;
	    			    	
			final AppItem app = (AppItem) owner.adapter.items.get(position);
			Security.openAppDetails(owner.activity, owner.sdkVersion, app.name);
		}
		return true;
	}		
}
