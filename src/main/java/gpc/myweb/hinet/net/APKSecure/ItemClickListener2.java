package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener2 implements
		AdapterView.OnItemClickListener {
	final Security security;

	ItemClickListener2(Security security) {
		this.security = security;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only the position is forwarded; the view and row id are not used.
		this.security.onItemClicked(position);
	}
}
