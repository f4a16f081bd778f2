/*
 * Applies a sort order picked in a dialog to APKMaster.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class SortOrderListener implements DialogInterface.OnClickListener {
	final APKMaster activity;
	
	SortOrderListener(APKMaster activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Picking the current order leaves the dialog open and skips the refresh.
		if (activity.sortIndex != which)
		{
			activity.sortIndex = which;
			// sortMode is a static field, so every SortableItem shares the new order, not only
			// this screen's items.
			SortableItem.sortMode = activity.sortIndex;
			dialog.dismiss();
			activity.refresh();
		}
	}
}
