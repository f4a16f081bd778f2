/*
 * Opens the tapped entry of APKMaster's list, but only for users owning app0, app1 or app4;
 * everyone else gets the upgrade dialog.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final APKMaster owner;

	ItemClickListener(APKMaster master) {
		owner = master;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (Main.app1Bought || Main.app0Bought || Main.app4Bought) {
			// The position indexes the adapter's item list directly, so that list must match the
			// rows shown.
			if (owner.adapter != null && owner.adapter.items != null) {
				SortableItem item = (SortableItem) owner.adapter.items.get(position);
				APKMaster.openItem(owner, item);
			}
		} else {
			SecurityUtils.showDialogFromResource(owner.context,
					R.string.upgrade, R.string.only_paid);
		}
	}
}
