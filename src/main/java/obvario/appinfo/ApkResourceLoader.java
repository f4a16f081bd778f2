/*
 * Reads an APK's display label and icon without installing it. A separate AssetManager is pointed
 * at the archive and wrapped in Resources that use the activity's display metrics and
 * configuration, so resource ids from the ApplicationInfo resolve against the APK. Failed lookups
 * fall back to plain text or the default activity icon, and the asset manager is closed before the
 * result is returned.
 */
package obvario.appinfo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

/****** 取出APK中的icon和Label ******/

public final class ApkResourceLoader {
	public static LabelIcon loadLabelIcon(Activity activity, ApplicationInfo app, String archiveFilePath) {
		System.gc();
		
		LabelIcon item = new LabelIcon();
		
		Resources res = activity.getResources();
		
		AssetManager assetManager = new AssetManager();
	   	assetManager.addAssetPath(archiveFilePath);
	   	
	   	// These Resources resolve ids from the archive, not from this app, while matching the
	   	// current screen and locale settings.
	   	Resources resources = new Resources(assetManager, res.getDisplayMetrics(),res.getConfiguration());
	   	
	   	/*************取label***************/
	   	if (app.labelRes != 0) {
			try {
				item.label = resources.getText(app.labelRes);
			} catch (Resources.NotFoundException e) {
			}
		}
		if (item.label == null) {
			// Fallback order is the non-localized label, then the package name, so a missing or
			// failing label resource still yields text.
			item.label = (app.nonLocalizedLabel != null ? app.nonLocalizedLabel : app.packageName);
		}
		
		/*************取icon***************/
		if (app.icon != 0) {
		    try {
		    	item.icon = resources.getDrawable(app.icon);
		    } catch (Exception e) {
		    }
		}
		
		if (item.icon == null) {
			// A missing icon id or any failure while loading it falls back to the system's default
			// activity icon.
			item.icon = activity.getPackageManager().getDefaultActivityIcon();
		}
		
		// Closed only after both lookups, since the label and drawable were read through it.
		assetManager.close();
		
		return item;
	}
}
