package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

/**
 * Click handler for one app's report, launch and uninstall buttons; the clicked view's Integer tag
 * picks the action.
 */
final class AppActionListener implements View.OnClickListener {
	final ReportAdapter owner;
	private final AppItem app;
	
	AppActionListener(ReportAdapter owner, AppItem app)
	{
		this.owner = owner;
		this.app = app;
	}

	@Override
	public final void onClick(View v) {
		int tag = (Integer) v.getTag();
		
		switch (tag)
		{
		// Tags 0 to 3 go to Security.report as the report kind unchanged.
		case 0:
		case 1:
		case 2:
		case 3:
			owner.owner.confirmReport(app, tag);
			break;
		case 4:
			try
			{
				// Mode 5 installs targetFile and closes this screen; other modes start the app's
				// launch intent. Launch failures are ignored.
				if (owner.owner.scanMode == 5)
				{
					owner.owner.installApk(owner.owner.targetFile);
					owner.owner.finish();
					if (owner.owner.sdkLevel >= 5) new API_LV_5().overridePendingTransition(owner.owner.activity);
				}
				else {
					final Intent intent = owner.owner.packageManager.getLaunchIntentForPackage(app.name);
					owner.owner.activity.startActivity(intent);
				}
			} catch (Exception e) {
			}
			break;
		case 5:
			// A non-empty filePath is a file to delete; otherwise the package goes to the
			// system uninstall screen.
			if (app.filePath != null && app.filePath.length() > 0) // ask before deleting the file
			{
				final DeleteConfirmListener listener = new DeleteConfirmListener(this, app);
				
				SecurityUtils.showDialogWithButtons(owner.owner.activity, R.string.scan_title, owner.owner.activity.getString(R.string.are_you_sure_to_delete) + "\n\n" + app.filePath, 
						listener, null, true);
			}
			else try
			{
				final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.name));
		        intent.putExtra("com.android.settings.changed", true);				
				owner.owner.activity.startActivity(intent);
			} catch (Exception e) {
			}
			break;
		}
	}
}
