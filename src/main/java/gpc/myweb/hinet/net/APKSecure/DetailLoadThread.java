/*
 * Runs Detail.loadDetails off the UI thread, then clears the loading flag and sends message 1,
 * even when loading threw.
 */
package gpc.myweb.hinet.net.APKSecure;

final class DetailLoadThread extends Thread
{
	final DetailHandler owner;
	
	DetailLoadThread(DetailHandler owner)
	{
		super();
		
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		try
		{
			owner.detail.loadDetails ();
		}
		catch (Exception e) { e.printStackTrace(); }
		
		owner.detail.loading = false;
		owner.detail.handler.sendEmptyMessage (1);
	}
}
