/*
 * Two small helpers: one tells whether the screen falls in the extra-large size class, and one
 * clamps an app's target SDK level to a fixed range.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

public class API_LV_4 {

	public boolean isTablet(Context Con) {
		// True only for the XLARGE size class; LARGE and smaller screens give false.
		return (Con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/*
	 * 回傳目標SDK等級，限制在1到18之間
	 */
	public int getLevel(android.content.pm.ApplicationInfo ai) {
		int r = ai.targetSdkVersion;
		// Example: a target of 23 becomes 18, and a target of 0 or below becomes 1.
		if (r > 18) {
			r = 18;
		}
		if (r <= 0) {
			r = 1;
		}
		return r;
	}
}
