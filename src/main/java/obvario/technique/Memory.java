/*
 * Reports storage and memory use and frees resources. Static helpers read StatFs for the data
 * partition and parse /proc/meminfo; instance methods use the stored context to reach the activity
 * and package managers. killBackgroundProcesses stops packages that are neither system apps nor
 * the top task and returns counts. freeStorageCache asks the package manager, through reflection,
 * to clear cached files and logs from AMC when the request completes. Percentages come out as
 * truncated ints.
 */
package obvario.technique;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import gpc.myweb.hinet.net.TaskManager.API_LV_8;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/** 此類負責釋放快取的工作 */
public final class Memory {
	/**
	 * Only the instance methods use this context, to reach the activity and package managers; the
	 * static helpers don't need it.
	 */
	private Context context = null;

	public Memory(Context context) {
		this.context = context;
	}

	/** 計算總共內儲空間 */
	@SuppressWarnings("deprecation")
	private static double totalStorageKb() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		double blockSize = stat.getBlockSize();
		double totalBlocks = stat.getBlockCount();
		// Block count times block size gives the partition size in bytes, divided here into
		// kilobytes.
		return (totalBlocks * blockSize) / 1024.0;
	}

	/** 回傳已經使用的內儲百分比 */
	@SuppressWarnings("deprecation")
	public static int storageUsedPercent() {
		double total = totalStorageKb();
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		double blockSize = stat.getBlockSize();
		double availableBlocks = stat.getAvailableBlocks();
		double remaining = (availableBlocks * blockSize) / 1024.0;
		// Example: 1,000,000 KB in total with 250,000 KB available gives (750,000 x 100) /
		// 1,000,000 = 75.
		return (int) (((total - remaining) * 100.0) / totalStorageKb());
	}

	/** 讀取Meminfo 檔 */
	private static String readMemInfo() {
		String content = "";
		try {
			FileInputStream fis = new FileInputStream("/proc/meminfo");
			byte[] buffer = new byte[256];
			// A single read of at most 256 bytes, so only fields near the top of /proc/meminfo,
			// such as MemTotal on its first line, can be found; any failure leaves an empty
			// string.
			fis.read(buffer);
			fis.close();
			content = new String(buffer);
		} catch (Exception e) {
		}
		return content;
	}

	/** 從字串中解析數字出來並且傳回 */
	private static double parseMemInfoValue(String content, String find) {
		double value = 0.0;

		try {
			// Takes the text between the label and the next 'k'; "MemTotal:    2048000 kB" yields
			// "    2048000 ", which Double.valueOf trims to 2048000.0, and any parse failure
			// leaves 0.0.
			value = Double.valueOf(content.substring(content.indexOf(find) + find.length(), content.indexOf("k",
					content.indexOf(find) + find.length())));
		} catch (Exception e) {
		}

		return value;
	}

	/** 計算並傳回手機可用的記憶體空間kByte */
	public final double getAvailableMemoryKb() {
		ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo memoryinfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryinfo);
		// availMem is in bytes, and the long division truncates before widening: 524,288,500 bytes
		// gives 512,000 KB.
		return memoryinfo.availMem / 1024;
	}

	/** 計算並傳回手機總共的記憶體空間kByte */
	public static double getTotalMemoryKb() {
		return parseMemInfoValue(readMemInfo(), "MemTotal:");
	}

	/** 回傳計算記憶體的使用百分比 */
	public final int getMemoryUsedPercent() {
		// Example: 512,000 KB available of 2,048,000 KB total is 25 percent free, so 75 is
		// returned.
		return (int) (100 - (long) ((getAvailableMemoryKb() * 100) / getTotalMemoryKb()));
	}

	/** 結束背景的行程 */
	public final long[] killBackgroundProcesses() {
		PackageManager packMgmr = context.getPackageManager();
		ActivityManager activityMgmr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		return killBackgroundTasks(activityMgmr, packMgmr);
	}

	private static long[] killBackgroundTasks(ActivityManager activityMgmr, PackageManager packMgmr) {
		int mySdkVer = 1;

		String currentHomeLauncherPackage = "";
		long killSuccsessTaskCount = 0;
		long killFailTaskCount = 0;
		long clearMemoryBytes = 0;

		try {
			// 取得目前前景工作的套件名稱
			List<RunningTaskInfo> runningTasks = activityMgmr.getRunningTasks(2);
			Iterator<RunningTaskInfo> listOfRunningTasks = runningTasks.iterator();
			// The first entry from getRunningTasks is the task on top, so its package is spared
			// below.
			currentHomeLauncherPackage = listOfRunningTasks.next().topActivity.getPackageName();


			// 取得App Package訊息
			List<ActivityManager.RunningAppProcessInfo> runningAppsList = activityMgmr.getRunningAppProcesses();
			// Build.VERSION.SDK holds the level as a string; it is parsed once, before the loop.
			mySdkVer = Integer.valueOf(Build.VERSION.SDK).intValue();
			for (int i = 0; i < runningAppsList.size(); i++) {
				ActivityManager.RunningAppProcessInfo app = runningAppsList.get(i);

				// Processes with no package list or a pid of 0 or less are skipped.
				if (app.pkgList != null && app.pkgList.length > 0 && app.pid > 0) {
					// pkgList holds every package running in this process
					for (int j = 0; j < app.pkgList.length; j++) {

						// If getApplicationInfo throws, this stays 0, so the package counts as a
						// user app and is stopped.
						int isSystemPackage = 0;
						
						try {
							// check if a system app
							ApplicationInfo ai = packMgmr.getApplicationInfo(app.pkgList[j], 0);
							isSystemPackage = (ai.flags & ApplicationInfo.FLAG_SYSTEM); // flag!=non-zero mean system app
							if ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
								isSystemPackage = 0; // if updated system app, then it is not a system app
						} catch (Exception e) {
						}

						// skip system apps and the foreground app
						if (isSystemPackage == 0 && !(currentHomeLauncherPackage.equals(app.pkgList[j]))) {

							// restartPackage is called at every level, and from level 8
							// killBackgroundProcesses is called too; each package reaching here
							// counts as a success, whatever those calls do.
							activityMgmr.restartPackage(app.pkgList[j]);
							if (mySdkVer >= 8) {
								new API_LV_8().KillPro(activityMgmr, app.pkgList[j]);
							}
							killSuccsessTaskCount++;

						}
					}
				}
			}

			// Index 0 is the kill count; indexes 1 and 2 return the starting value 0.
			return new long[] { killSuccsessTaskCount, killFailTaskCount, clearMemoryBytes };
		} catch (Exception e) {
		}

		// Any exception, for example from an empty task list, drops the counts made so far and
		// returns three zeros.
		return new long[3];
	}

	/**
	 * 刪除快取的檔案
	 */
	public final void freeStorageCache() {
		try {
			PackageManager pm = context.getPackageManager();
			Class<Long> sizeType = long.class; // 獲取需要的空間
			Class<IPackageDataObserver> observerType = IPackageDataObserver.class; // 快取清理完回撥用的
			// getDeclaredMethod looks only at the package manager's runtime class, so a method
			// that is only inherited or not there ends in the catch with a printed stack trace.
			Method m = pm.getClass().getDeclaredMethod("freeStorageAndNotify", sizeType, observerType);

			// 8589934592 bytes is 8 GiB, or 2^33.
			Object[] args = new Object[] { 8589934592L, // freeStorageSize: free storage size in bytes
					new AMC(this) // observer
			};

			m.invoke(pm, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Observer handed to freeStorageAndNotify; on completion it only logs, ignoring the package
	 * name and the success flag.
	 */
	static class AMC extends IPackageDataObserver.Stub {
		final Memory memory;

		AMC(final Memory memory) {
			this.memory = memory;
		}

		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			Log.i("CacheCleaner", "cache_clean_done");
		}
	}
}
