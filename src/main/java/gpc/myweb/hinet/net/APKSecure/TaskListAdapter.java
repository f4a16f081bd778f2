/*
 * Feeds the task-manager list with AppItem rows. Each row shows the title, a memory line with the
 * type name, the formatted size and the share of total memory, an icon, and a second icon. Tapping
 * the second icon hands the app to TaskManager.killApp. Row views are recycled through a
 * TaskViewHolder kept in the view's tag.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import obvario.technique.Memory;
import obvario.ui.UiStyle;

import java.util.ArrayList;
import java.util.List;

final class TaskListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private String[] typeNames;
	TaskViewHolder holder;
	final TaskManager owner;
	List items;
	
	public TaskListAdapter(TaskManager owner, Context context){
		this.owner = owner;
		// typeNames is indexed by app.type, so system_type needs an entry for every type value or
		// getView throws.
		typeNames = owner.activity.getResources().getStringArray(R.array.system_type);
		items = new ArrayList<AppItem>();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getCount() {
		return items == null? 0 : items.size();
	}

	@Override
	public final Object getItem(int index) {
		return items == null? 0 : items.get(index);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int index, View originView, ViewGroup parent) {
		holder = null;
		if (originView == null){
			originView = inflater.inflate(R.layout.task_list, null);
			holder = new TaskViewHolder(this, originView);
			originView.setTag(holder);
		}else holder = (TaskViewHolder) originView.getTag();
		
		final AppItem app = (AppItem) items.get(index);

		holder.name.setTextColor(Color.WHITE);
		holder.memory.setTextColor(UiStyle.COLOR_GRAY);
		
		holder.name.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		holder.memory.setShadowLayer(1.3f,3,3,UiStyle.COLOR_DARK);

		holder.name.setText(app.title);
		
		// Dividing by 1024 is integer division done before the cast, and the result is truncated.
		// For example, priority 52428800 with 2000000 total kB gives 51200*100/2000000 = 2.56,
		// shown as 2%.
		final int percentage = (int) ((double) (app.priority / 1024) * 100.0 / Memory.getTotalMemoryKb());
		// Only type 0 gets a trailing space after its name.
		final String text = String.format(owner.activity.getString(R.string.memory_string), typeNames[app.type] + (app.type == 0? " " : ""), 
				SecurityUtils.formatFileSize(app.priority), percentage + "%");
		holder.memory.setText(text);

		// set onClickListener for iconAlt
		holder.iconAlt.setOnClickListener(new TaskAdapterClickListener(this, app));
		
		holder.icon.setImageDrawable(app.icon);
		
		return originView;
	}
}
