/*
 * Feeds a list view with rows for AppItem entries, each showing title, optional description, icon
 * and a watch marker for whether the item is selected. Rows are recycled through the view's tag,
 * which holds a ViewHolder2 with the child views already looked up.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import obvario.ui.UiStyle;

final class LockListAdapter extends BaseAdapter {

	final Lock lock;

	/**
	 * Raw list expected to hold AppItem objects, since getView casts each entry.
	 */
	List items = new ArrayList();

	LayoutInflater inflater;

	/**
	 * Shared across calls and reassigned on each getView, so it only holds the row currently being
	 * bound.
	 */
	ViewHolder2 holder;

	public LockListAdapter(Lock lock, Context context) {
		this.lock = lock;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items == null ? Integer.valueOf(0) : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.lock_list, null);
			holder = new ViewHolder2(this, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder2) view.getTag();
		}
		AppItem appItem = (AppItem) items.get(position);
		holder.title.setTextColor(Color.WHITE);
		holder.subtitle.setTextColor(UiStyle.COLOR_GRAY);
		holder.title.setShadowLayer(1.3f, 3f, 3f, UiStyle.COLOR_DARK);
		holder.subtitle.setShadowLayer(1.3f, 3f, 3f, UiStyle.COLOR_DARK);
		holder.title.setText(appItem.title);
		holder.subtitle.setText(appItem.description);
		// Visibility is set in both branches because a recycled row keeps whatever the previous
		// item set; an empty or null description uses GONE.
		if (appItem.description == null || appItem.description.length() == 0)
			holder.subtitle.setVisibility(View.GONE);
		else
			holder.subtitle.setVisibility(View.VISIBLE);
		holder.icon.setImageDrawable(appItem.icon);
		holder.watchIcon.setImageResource(appItem.selected ? R.drawable.watch_on : R.drawable.watch_off);
		return view;
	}
}
