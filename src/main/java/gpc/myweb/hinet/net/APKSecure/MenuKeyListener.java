package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MenuKeyListener implements DialogInterface.OnKeyListener
{
	@Override
	public final boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Consume the first press of the search key
		if ( (KeyEvent.KEYCODE_SEARCH == keyCode) && (event.getRepeatCount() == 0)){ return true; }
		
		// Repeated presses and all other keys return false, which leaves them to the dialog's
		// default handling.
		return false;
	}
}
