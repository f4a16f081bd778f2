/*
 * Toggles the expanded flag of the clicked row's AppItem2 and invalidates the list, so ItemAdapter
 * draws the row expanded or collapsed. It does nothing while Detail has no adapter or no items.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.AdapterView;

final class ItemToggleListener implements AdapterView.OnItemClickListener
{
	final Detail detail;
	
	ItemToggleListener (Detail detail)
	{
		this.detail = detail;
	}
	
	@Override
	public final void onItemClick (AdapterView<?> parent, View v, int position, long id)
	{
		if ( (detail.adapter == null) || (detail.adapter.items == null)){ return; }
		final AppItem2 appItem = detail.adapter.items.get (position);
		appItem.expanded = !appItem.expanded;
		detail.listView.invalidateViews ();
	}
}
