package gpc.myweb.hinet.net.TaskManager;

import android.annotation.SuppressLint;
import android.app.Notification;

@SuppressLint("NewApi")
public class API_LV_16 {

	/*
	 * Lowest priority: the notification stays in the list but shows no status bar icon.
	 */
	public void hide_icon(Notification notification) {
		notification.priority = Notification.PRIORITY_MIN;
	}
}
