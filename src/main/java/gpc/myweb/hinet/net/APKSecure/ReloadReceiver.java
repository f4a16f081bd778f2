/*
 * Turns any broadcast it receives into message 0 on APKMaster's handler, so the list reload runs
 * wherever that handler runs instead of inside onReceive.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReloadReceiver extends BroadcastReceiver
{
	final APKMaster master;
	
	ReloadReceiver(APKMaster master)
	{
		super();
		this.master = master;
	}
	
	@Override
	public final void onReceive (Context context, Intent intent)
	{
		// Reload list with a message
		master.handler.sendEmptyMessage (0);
	}
}
