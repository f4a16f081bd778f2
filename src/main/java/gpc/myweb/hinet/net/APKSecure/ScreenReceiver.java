/*
 * Relays screen and update broadcasts to APPLockService.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes screen on, screen off and the obvario.GProtector.UPDATE broadcast to APPLockService.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final APPLockService service;
	
	ScreenReceiver(APPLockService service)
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		// Broadcasts that carry no action are ignored.
		if (action != null)
		{							
			if (action.equals(Intent.ACTION_SCREEN_OFF)) 
			{		
				// Screen off clears the last unlock time and the whitelisted package held in
				// TaskWatcher's static fields before the service is told.
				TaskWatcher.lastUnlockTime = 0;
				TaskWatcher.whitelistedPackage = "";
				
		    	service.onScreenOff();			 
			} 
			else if (action.equals(Intent.ACTION_SCREEN_ON)) 
			{
		    	service.onScreenOn();
			}
			else if (action.equals("obvario.GProtector.UPDATE"))
			{
				// When the service has no monitor, the update broadcast is dropped.
				if (service.monitor != null) service.monitor.update();
			}
		}							
	}
}
