/*
 * Feeds a list view with SortableItem rows from the items list. Each row shows the name, a line
 * with the modification time and the formatted size, and an icon. getView inflates app_list only
 * when no recycled view is passed in. It keeps an AppViewHolder in the view's tag, so later calls
 * reuse the child views found the first time. The single Calendar field is reset for every row, so
 * rows are built one at a time.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import obvario.ui.UiStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class AppListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	AppViewHolder holder;
	Calendar calendar = Calendar.getInstance();
	List items = new ArrayList();
	final APKMaster owner;
	
	/*以參數傳進來（owner, context），分別做為活動容器與顯示數據的容器。*/
	public AppListAdapter(APKMaster owner, Context context){
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getCount() {
		return items == null? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items == null? 0 : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// A recycled row already carries the holder that was set in its tag when it was first
		// inflated, so only new rows pay for inflation and view lookups.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.app_list, null);
			holder = new AppViewHolder(this, convertView);
			convertView.setTag(holder);
		}
		else holder = (AppViewHolder) convertView.getTag();
		
		// items is a raw list, and each entry must be a SortableItem or this cast throws.
		final SortableItem app = (SortableItem) items.get(position);
		holder.name.setTextColor(Color.WHITE);
		holder.detail.setTextColor(UiStyle.COLOR_GRAY);

		holder.name.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
		holder.detail.setShadowLayer(1.3f,3,3,UiStyle.COLOR_DARK);
		
		// The shared calendar is moved to this row's time before formatting, so no value carries
		// over from the previous row.
		calendar.setTimeInMillis(app.modified);
		holder.name.setText(app.name);
		holder.detail.setText(calendar.getTime().toLocaleString() + " " + SecurityUtils.formatFileSize(app.size));

		if (app.iconRes > 0) holder.icon.setImageResource(app.iconRes); // a positive value is used as icon resource id
		else holder.icon.setImageDrawable(app.icon);
		
		return convertView;
	}
}
