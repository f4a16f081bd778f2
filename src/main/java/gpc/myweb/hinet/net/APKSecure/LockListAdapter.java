package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import obvario.ui.UiStyle;

/**
 * Adapter over items, which must hold AppItem entries; getView casts each one and shows its title,
 * description, icon and watch state.
 */
final class LockListAdapter extends BaseAdapter {

	final Lock lock;

	List items = new ArrayList();

	LayoutInflater inflater;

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
	public final Object getItem(int i) {
		return items == null ? Integer.valueOf(0) : items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		// A recycled row reuses its tagged holder; a new row is inflated only when none is passed
		// in.
		if (view == null) {
			view = inflater.inflate(R.layout.lock_list, null);
			holder = new ViewHolder2(this, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder2) view.getTag();
		}
		AppItem appitem2 = (AppItem) items.get(i);
		// Colors and shadows are set on every bind, so a recycled row always gets the same
		// styling.
		holder.title.setTextColor(-1);
		holder.subtitle.setTextColor(UiStyle.COLOR_GRAY);
		holder.title.setShadowLayer(1.3f, 3f, 3f, UiStyle.COLOR_DARK);
		holder.subtitle.setShadowLayer(1.3f, 3f, 3f, UiStyle.COLOR_DARK);
		holder.title.setText(appitem2.title);
		holder.subtitle.setText(appitem2.description);
		// A null or empty description hides the subtitle line entirely.
		if (appitem2.description == null || appitem2.description.length() == 0)
			holder.subtitle.setVisibility(View.GONE);
		else
			holder.subtitle.setVisibility(View.VISIBLE);
		holder.icon.setImageDrawable(appitem2.icon);
		holder.watchIcon.setImageResource(appitem2.selected ? R.drawable.watch_on : R.drawable.watch_off);
		return view;
	}
}
