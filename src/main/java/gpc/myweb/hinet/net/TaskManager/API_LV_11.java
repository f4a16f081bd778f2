/*
 * Thin wrappers around Android calls that need API level 11 or higher at run time: dark-themed
 * AlertDialog builders, action bar styling, options-menu refresh, software rendering for a WebView
 * and setFinishOnTouchOutside. The NewApi lint check is suppressed for the whole class, so lint
 * won't flag these calls. No state is kept between calls.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

import gpc.myweb.hinet.net.APKSecure.MyApplication;

@SuppressLint("NewApi")
public class API_LV_11 {

	/**
	 * Always uses the Holo dark theme, whatever the SDK level, unlike give_me_builder below.
	 */
	public AlertDialog.Builder give_me_builder2(Context mContext) {

		return new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_DARK);
	}

	public AlertDialog.Builder give_me_builder(Context mContext) {
		int style = AlertDialog.THEME_HOLO_DARK;

		// From level 14 the device default dark theme replaces Holo dark; below 14, Holo dark
		// stays.
		if (MyApplication.sdkVersion >= 14) {
			style = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		}

		return new AlertDialog.Builder(mContext, style);
	}

	public void setActionBarImage(Activity MActivity, int id) {
		ActionBar ab = MActivity.getActionBar();
		Drawable drawable = MActivity.getResources().getDrawable(id);
		ab.setBackgroundDrawable(drawable);
		// Turning the title off and then on again leaves it shown after the background change.
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		MActivity.invalidateOptionsMenu();
		ab.setDisplayHomeAsUpEnabled(false);
	}

	public void invalidateOptionsMenu(Activity MActivity) {
		MActivity.invalidateOptionsMenu();
	}

	public void setLayer(WebView wv) {
		// A software layer makes this WebView draw without hardware acceleration.
		wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setFinishOnTouchOutside(Activity MActivity, boolean b) {
		MActivity.setFinishOnTouchOutside(b);

	}
}
