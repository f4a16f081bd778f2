/*
 * Applies the filter picked in a dialog to the APKMaster list.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class FilterListener implements DialogInterface.OnClickListener {
	final APKMaster activity;
	
	FilterListener(APKMaster activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Picking the current filter does nothing and leaves the dialog open. A new filter clears
		// the list's adapter, so refresh rebuilds it from scratch.
		if (activity.filterIndex != which)
		{
			activity.filterIndex = which;
			
			dialog.dismiss();
			
			activity.listView.setAdapter(null);
			activity.adapter = null;
			activity.refresh();
		}
	}
}
