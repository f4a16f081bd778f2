/*
 * Handles a tap on part of a report row by reading an integer code from the tapped view's tag.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class WarningClickListener implements View.OnClickListener {
	final ReportAdapter owner;
	private final AppItem app;
	private final int position;
	
	WarningClickListener(ReportAdapter owner, AppItem app, int position)
	{
		this.owner = owner;
		this.app = app;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Views with no tag are ignored.
		if (v.getTag() == null) return;
		
		final int index = (Integer) v.getTag();
		// A positive code shows the matching warning_type text in a dialog whose listener opens
		// the row. A code of -100 shows the item's details. Zero and other negative codes open the
		// row at once.
		if (index > 0)
		{
			final WarningDialogListener listener = new WarningDialogListener(this, position);
			
			final String mesg = owner.owner.activity.getResources().getStringArray(R.array.warning_type)[index];
			SecurityUtils.showDialogWithButtons(owner.owner.activity, R.string.apk_bodyguard, 
					mesg, listener, null, false);
		}
		else if (index == -100)
		{
			owner.owner.showDetail(app);
		}
		else
		{
			owner.owner.onItemClicked(position);
		}
	}
}
