/*
 * Holds the title, description, icon and watch marker views of one lock_list row, so
 * LockListAdapter can rebind a recycled row without looking them up again.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder2 {
	final LockListAdapter adapter;
	TextView title, subtitle;
	ImageView icon, watchIcon;

	public ViewHolder2(LockListAdapter adapter, View v) {
		this.adapter = adapter;
		title = (TextView) v.findViewById(R.id.tv1);
		subtitle = (TextView) v.findViewById(R.id.tv1d);
		icon = (ImageView) v.findViewById(R.id.ImageView00);
		watchIcon = (ImageView) v.findViewById(R.id.ImageView01);
	}
}
