/*
 * Waits 33 ms on its own thread, then vibrates for 33 ms through Detail's system vibrator; any
 * failure is only printed.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.os.Vibrator;

final class VibrateThread extends Thread
{
	final Detail detail;
	
	VibrateThread(Detail detail)
	{
		super();
		
		this.detail = detail;
	}

	@Override
	public final void run()
	{
		try
		{
			sleep(33);
			((Vibrator)detail.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(33);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
