package gpc.myweb.hinet.net.APKSecure;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs the app lock: started by SecurityUtils.toggleAppLockService while app lock is on and a PIN
 * is set. It watches the foreground app while the screen is on.
 */
public class APPLockService extends Service {

	TaskWatcher monitor;
	private ScreenReceiver screenReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		monitor = new TaskWatcher(this);

		// Screen broadcasts reach only receivers registered at run time.
		screenReceiver = new ScreenReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("obvario.GProtector.UPDATE");
		registerReceiver(screenReceiver, filter);

		monitor.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);
		monitor.stop();
		monitor = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final void onScreenOff() {
		monitor.stop();
	}

	final void onScreenOn() {
		monitor.start();
	}
}
