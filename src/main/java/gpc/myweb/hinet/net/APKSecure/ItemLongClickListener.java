package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final Security security;

	ItemLongClickListener(Security security) {
		this.security = security;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Any failure, such as an index out of range or an item that is not an AppItem, is
		// swallowed, and the press is always reported as consumed.
		try {
			AppItem app = (AppItem) this.security.appAdapter.items.get(position);

			Security.openAppDetails(this.security.activity, this.security.sdkLevel, app.name);
		} catch (Exception ex) {
			// Ignore exception.
		}
		return true;
	}
}
