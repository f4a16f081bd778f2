package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SafeZoneSelectListener implements
		DialogInterface.OnClickListener {
	final SafeZone safeZone;

	SafeZoneSelectListener(SafeZone safeZone) {
		this.safeZone = safeZone;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int index) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.safeZone.activity);
		SharedPreferences.Editor editor = prefs.edit();
		String location = SecurityUtils.getLocationId(this.safeZone.activity);

		// With the list "12,345" and current id "7", choice 0 gives "7,12,345" and other choices
		// give "7". An id already present, or "-1", leaves the list unchanged, but the list is
		// still written back.
		if (index == 0) {
			if (!location.equals("-1")) {
				if (!("," + this.safeZone.zoneLocations + ",").contains("," + location + ",")) {
					this.safeZone.zoneLocations = location + "," + this.safeZone.zoneLocations;
					if (this.safeZone.zoneLocations.endsWith(",")) {
						this.safeZone.zoneLocations = this.safeZone.zoneLocations.substring(
																0,
																this.safeZone.zoneLocations.length() - 1
															   );
					}
				}
			}
		} else {
			if (!location.equals("-1")) {
				this.safeZone.zoneLocations = location;
			}
		}

		editor.putString("enable_safe_zone_string", this.safeZone.zoneLocations);
		editor.commit();

		SafeZone.stopScanning(this.safeZone);
		this.safeZone.refreshUi();
	}
}
