/*
 * Reacts to changes of two settings: the anti-uninstall checkbox switches a device lock on or off
 * through DeviceLockTool, and unchecking the cache checkbox deletes the files in the
 * ".G-Protector" folder of external storage. A false return keeps the checkbox at its old value.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import gpc.myweb.hinet.net.TaskManager.DeviceLockTool;

import java.io.File;

final class DeviceLockPrefListener implements
		Preference.OnPreferenceChangeListener {
	final Preferences_BG preferences;
	private final CheckBoxPreference cleanCachePref;

	DeviceLockPrefListener(Preferences_BG pref, CheckBoxPreference cleanCachePref) {
		this.preferences = pref;
		this.cleanCachePref = cleanCachePref;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		boolean ret = true;

		// On SDK 8 or later, an unlocked device gets locked. If locking fails, device admin is
		// requested and the change is refused, so the box stays as it was. A locked device has its
		// lock removed and the change is accepted. Below SDK 8 the change is always refused.
		if (pref == preferences.antiUninstallPref) {
			if (MyApplication.sdkVersion >= 8) {
				DeviceLockTool tool = new DeviceLockTool();
				if (!tool.isLock(preferences.ctx)) {
					if (!tool.lock(preferences.ctx)) {
						Preferences_BG.requestDeviceAdmin(preferences);
						ret = false;
					}
				} else {
					Log.i("samplesoft", "Remove the device lock !!");
					new DeviceLockTool().remove(preferences.ctx);
				}
			} else {
				ret = false;
			}
		} else if (pref == cleanCachePref) {
			// Only a change to unchecked cleans anything. Only plain files directly inside the
			// folder are deleted; subfolders stay, and the toast shows only when the folder held
			// at least one entry.
			if (!(Boolean) newValue) {
				File sd = Environment.getExternalStorageDirectory();
				File gpcPath = new File(sd.getAbsolutePath() + "/.G-Protector");
				if (gpcPath.exists() && gpcPath.isDirectory()) {
					File paths[] = gpcPath.listFiles();
					if (paths.length > 0) {
						for (File path : paths) {
							if (path.exists() && path.isFile()) {
								path.delete();
							}
						}
						Toast.makeText(preferences.ctx, R.string.clean_cache_ok, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		return ret;
	}
}
