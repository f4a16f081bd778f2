/*
 * Item-click handler for the task list whose method body is empty, so a plain tap on a row has no
 * effect here.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

final class TaskItemClickListener implements AdapterView.OnItemClickListener {
	final TaskManager owner;
	
	TaskItemClickListener(TaskManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
	}		
}
