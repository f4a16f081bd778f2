package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

final class ShortcutLongClickListener implements View.OnLongClickListener
{
	final Detail detail;
	
	ShortcutLongClickListener(Detail detail)
	{
		this.detail = detail;
	}
	
	@Override
	public final boolean onLongClick(View v)
	{
		final ActionTag tag = (ActionTag) (v.getTag());
		// Only activity tags (type 1) get a shortcut; other types still return true, which
		// consumes the long press.
		if (tag.actionType != 1){ return true; }
		
		// Create shortcut of this activity
		final Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName (detail.packageName, tag.className);
		shortcutIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Drawable icon = null;
		// If the icon lookup fails, icon stays null and is passed to drawableToBitmap as null.
		try { icon = detail.packageManager.getApplicationIcon (detail.packageName); } catch (Exception e) {}
		
		// The actual command to create a shortcut on home screen
		final Intent addIntent = new Intent();
		addIntent.putExtra (Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra (Intent.EXTRA_SHORTCUT_NAME, tag.label);
		addIntent.putExtra (Intent.EXTRA_SHORTCUT_ICON, detail.drawableToBitmap (icon));
		addIntent.setAction ("com.android.launcher.action.INSTALL_SHORTCUT");
		detail.getBaseContext().sendBroadcast (addIntent);
		// The vibration confirms as soon as the broadcast is sent; no reply is awaited.
		detail.vibrate ();
		
		return true;
	}
}
