package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Dispatches on ActionTag.actionType: 1 activity, 2 service, 10 backup, 11 uninstall, 12 market,
 * 13 system app details, 14 run, 20 manifest export. Any other value, including the default 0, does nothing.
 */
final class ActionClickListener implements View.OnClickListener
{
	final Detail detail;
	
	ActionClickListener(Detail detail)
	{
		this.detail = detail;
	}
	
	@Override
	public final void onClick(View v)
	{
		final ActionTag tag = (ActionTag) (v.getTag());
		final int actionType = tag.actionType;
		
		if ( (actionType == 1) || (actionType == 2))
		{
			final Intent intent = new Intent();
			intent.setClassName (detail.packageName, tag.className);
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			try
			{
				if (actionType == 1) // this is an activity.
				{
					detail.activity.startActivity (intent);
				}
				else if (actionType == 2) // this is a service
				{
					detail.activity.startService (intent);
				}
			}
			catch (Exception e)
			{
				// Only start failures for types 1 and 2 are reported; the other actions fail
				// silently.
				Toast.makeText (detail, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		else if (actionType == 10) // this is the backup button.
		{
			detail.showBackupDialog();
		}
		else if (actionType == 11) // this is the uninstall button.
		{
			try
			{
				final Uri packageUri = Uri.parse ("package:"+detail.packageName);
				final Intent uninstallIntent = new Intent (Intent.ACTION_DELETE, packageUri);
				uninstallIntent.putExtra ("com.android.settings.changed", true);
				uninstallIntent.putExtra ("chg", true);
				detail.startActivity (uninstallIntent);
			}
			catch (Exception e) { }
		}
		else if (actionType == 12) // this is the market button.
		{
			try
			{
				// By package name
				final Uri browserUri = Uri.parse ("market://search?q=pname:"+detail.packageName);
				
				// Open the market search for this package
				final Intent browserIntent = new Intent (Intent.ACTION_VIEW, browserUri);
				detail.startActivity (browserIntent);
			}
			catch (Exception e) { }
		}
		else if(actionType == 13 ) // this is the System app details button.
		{
			BoxDetail.active = true;
			Security.openAppDetails(detail.activity , detail.sdkLevel , detail.packageName );
		}
		else if(actionType == 14 ) // this is the Run button.
		{
			try
			{
				// getLaunchIntentForPackage returns null for a package with no launcher activity;
				// startActivity then throws and the catch ignores it.
				final Intent appIntent = detail.packageManager.getLaunchIntentForPackage (detail.packageName);
				detail.startActivity (appIntent);
			}
			catch (Exception e) { }
		}
		else if (actionType == 20) // this is the Export AndroidManifest.xml item.
		{
			detail.exportXml();
		}
	}
}
