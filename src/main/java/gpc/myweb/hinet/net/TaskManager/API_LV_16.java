package gpc.myweb.hinet.net.TaskManager;

import android.annotation.SuppressLint;
import android.app.Notification;

@SuppressLint("NewApi")
public class API_LV_16 {

	/** The lowest priority keeps the ongoing notification's icon out of the status bar. */
	public void hide_icon(Notification notification) {
		notification.priority = Notification.PRIORITY_MIN;
	}
}
