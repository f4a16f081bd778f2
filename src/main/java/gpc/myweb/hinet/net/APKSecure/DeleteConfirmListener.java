/*
 * Runs when the delete confirmation is accepted. It deletes the file at the item's path, passes
 * that path to scanFile, drops the item from the shown list and redraws the list.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final AppActionListener parent;
	private final AppItem app;
	
	DeleteConfirmListener(AppActionListener parent, AppItem app)
	{
		this.parent = parent;
		this.app = app;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new File(app.filePath).delete();
		parent.owner.owner.scanFile(app.filePath);
		
		parent.owner.owner.appAdapter.items.remove(app);
		parent.owner.owner.appAdapter.notifyDataSetChanged();
		
		// In mode 5 the screen closes after the delete; in every other mode the owner's handler
		// gets message 1 instead.
		if (parent.owner.owner.scanMode == 5)
		{
			parent.owner.owner.finish();
			if (parent.owner.owner.sdkLevel >= 5) new API_LV_5().overridePendingTransition(parent.owner.owner.activity);
		}
		else parent.owner.owner.handler.sendEmptyMessage(1);							
	}
}
