/*
 * Caches one task row's name text, memory text and two icons, so TaskListAdapter can refill a
 * recycled row and attach the kill action to iconAlt.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class TaskViewHolder{
	final TaskListAdapter adapter;
	TextView name, memory;
	ImageView icon, iconAlt;
	
	public TaskViewHolder(TaskListAdapter adapter, View v){
		this.adapter = adapter;
		name = (TextView) v.findViewById(R.id.tv1);
		memory = (TextView) v.findViewById(R.id.tv1d);		
		icon = (ImageView) v.findViewById(R.id.ImageView00);
		iconAlt = (ImageView) v.findViewById(R.id.ImageView01);
	}
}
