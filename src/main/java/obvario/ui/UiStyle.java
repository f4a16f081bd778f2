/*
 * Shared UI constants and one progress-dialog helper. It holds thread counts derived from the
 * processor count, a gray and accent color palette with a fixed color sequence, and showProgress,
 * which replaces any dialog still showing with a new, non-cancelable ProgressDialog themed for the
 * SDK level in MyApplication.sdkVersion.
 */
package obvario.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;

import gpc.myweb.hinet.net.APKSecure.MyApplication;
import gpc.myweb.hinet.net.APKSecure.SecurityUtils;

public final class UiStyle
{
	/**
	 * Example: 2 cores give 4 workers and 6 cores give 12, capped at 8; cpuCoreCount caps the
	 * plain core count at 8.
	 */
	public static int workerCount = Math.min(Runtime.getRuntime().availableProcessors() * 2, 8);
	public static int cpuCoreCount = Math.min(Runtime.getRuntime().availableProcessors(), 8);
	
	public static final int COLOR_GRAY = Color.rgb(172, 172, 172);
	public static final int COLOR_LIGHT_GRAY = Color.rgb(208, 208, 208);
	public static final int COLOR_PALE_GRAY = Color.rgb(228, 228, 228);
	public static final int COLOR_DARK = Color.rgb(32, 32, 32);
	public static final int COLOR_ORANGE = Color.rgb(255, 129, 65);
	public static final int COLOR_BLUE = Color.rgb(105, 198, 238);
	public static final int COLOR_GREEN = Color.rgb(21, 195, 54);
	public static final int COLOR_YELLOW = Color.rgb(255, 245, 113);
	
	/**
	 * Four colors in a fixed order: green, blue, a third RGB color and white.
	 */
	public static final int[] COLOR_SEQUENCE = {
		COLOR_GREEN,
		COLOR_BLUE,
		Color.rgb(215, 129, 55),
		Color.WHITE
		};
	
    public static ProgressDialog showProgress(ProgressDialog pd, Context context, String title, String msg, int style) {
    	// A previous dialog still showing is dismissed first, so repeated calls don't stack
    	// dialogs; the caller should keep the returned dialog to pass in next time.
    	if (pd != null && pd.isShowing()) {
    		pd.dismiss();
    	}
    	
		// Traditional theme below level 11, Holo dark for 11 to 13, and device default dark from
		// 14.
		int theme = AlertDialog.THEME_TRADITIONAL;
 
		if (MyApplication.sdkVersion >= 14) {
			theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		} else if (MyApplication.sdkVersion >= 11) {
			theme = AlertDialog.THEME_HOLO_DARK;
		}
		
		pd = new ProgressDialog(context, theme);
		pd.setTitle(title);
		pd.setMessage(msg);
		pd.setOnKeyListener(SecurityUtils.backKeyListener);
		// Not cancelable; key presses go to SecurityUtils.backKeyListener.
		pd.setCancelable(false);
		pd.setProgressStyle(style);
		
		try {
			// If showing fails, the exception is swallowed and the unshown dialog is still
			// returned.
			pd.show();
		} catch (Exception e) {
			;
		}
		
		return pd;
    }
    
}
