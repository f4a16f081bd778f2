/*
 * Timer job that posts message 11 to Security's handler, so the refresh itself runs on the
 * handler's thread rather than the timer's.
 */
package gpc.myweb.hinet.net.APKSecure;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	final Security owner;

	/**
	 * Generate refresh task
	 */
	RefreshTimerTask(Security owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
		owner.handler.sendEmptyMessage(11);
	}
}
