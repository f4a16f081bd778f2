package gpc.myweb.hinet.net.APKSecure;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Watches the foreground app for APPLockService. A locked package coming to the foreground opens
 * Login in mode 0 with its package, unless it was just unlocked or the device is in the safe zone.
 */
final class TaskWatcher implements Runnable {

	/** Login sets these on unlock; ScreenReceiver clears them on screen off. */
	static long lastUnlockTime = 0;
	static boolean locking = false;
	static String whitelistedPackage = "";

	/** An unlock lets every locked app through for this long. */
	static final long UNLOCK_GRACE = 3000;
	static final long INTERVAL = 500;

	final Context context;
	final ActivityManager activityManager;
	final Handler handler = new Handler();
	List<String> lockedPackages;
	boolean running = false;

	TaskWatcher(Context context) {
		this.context = context;
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		update();
	}

	/** Reloads the lock list (the UPDATE broadcast). */
	final void update() {
		lockedPackages = SecurityUtils.loadLockList();
	}

	final void start() {
		if (!running) {
			running = true;
			handler.post(this);
		}
	}

	final void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		if (!running) return;
		try {
			check();
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.postDelayed(this, INTERVAL);
	}

	final String getForegroundPackage() {
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null)
			return tasks.get(0).topActivity.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.pkgList != null && process.pkgList.length > 0)
					return process.pkgList[0];
			}
		}
		return null;
	}

	final void check() {
		String pkg = getForegroundPackage();
		if (pkg == null) return;

		// Login belongs to this app; any other unlocked app in front ends a pending lock.
		if (pkg.equals(context.getPackageName()) || !lockedPackages.contains(pkg)) {
			locking = false;
			return;
		}
		if (locking || pkg.equals(whitelistedPackage)) return;
		if (System.currentTimeMillis() - lastUnlockTime < UNLOCK_GRACE) return;

		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_app_lock", false)) return;
		String key = SecurityUtils.loadKeyList()[0];
		if (key == null || key.length() == 0) return;
		if (SecurityUtils.isInSafeZone(context)) return;

		locking = true;
		Intent intent = new Intent(context, Login.class);
		intent.putExtra("mode", 0);
		intent.putExtra("pkg", pkg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
