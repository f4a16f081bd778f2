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

		// Index 0 adds the current cell to the front of the list unless it is already present. Any
		// other index replaces the list with it.
		if (index == 0) {
			if (!location.equals("-1")) {
				if (!this.safeZone.safeZoneCells.contains(location)) {
					this.safeZone.safeZoneCells = location + "," + this.safeZone.safeZoneCells;
					if (this.safeZone.safeZoneCells.endsWith(",")) {
						this.safeZone.safeZoneCells = this.safeZone.safeZoneCells.substring(
																0,
																this.safeZone.safeZoneCells.length() - 1
															   );
					}
				}
			}
		} else {
			// An unavailable location ("-1") leaves the list as it is, but the list is still saved
			// and the views refreshed.
			if (!location.equals("-1")) {
				this.safeZone.safeZoneCells = location;
			}
		}

		editor.putString("enable_safe_zone_string", this.safeZone.safeZoneCells);
		editor.commit();

		SafeZone.access$1500(this.safeZone);
		this.safeZone.updateViews();
	}
}
