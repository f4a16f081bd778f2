package gpc.myweb.hinet.net.APKSecure;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

final class SafeZoneHandler extends Handler {
	final SafeZone safeZone;

	SafeZoneHandler(SafeZone safeZone) {
		this.safeZone = safeZone;
	}

	@Override
	public final void handleMessage(Message msg) {
		String[] detect_status;

		try {
			switch (msg.what) {
			case 1:
				if (!this.safeZone.activity.isFinishing()) {
					String location = SecurityUtils.getLocationId(this.safeZone.activity);
					// The id "-1" is shown as unavailable and is never added to the list.
					if (!location.equals("-1")) {
						this.safeZone.infoText.setText(location);
					} else {
						this.safeZone.infoText.setText(R.string.unavailable);
					}

					boolean setup_enough = false;

					if (this.safeZone.scanning) {
						this.safeZone.currentLocation = location;

						if (!location.equals("-1")) {
							// Wrapping both sides in commas matches whole entries only. With the
							// list "12,345", the id "34" becomes ",34,", which is not found in
							// ",12,345,", so it is added.
							if (!("," + this.safeZone.scannedLocations + ",").contains("," + location + ",")) {
								// New ids go to the front. With an empty list the result is "12,",
								// and the trailing comma is cut to give "12". With "12" and the id
								// "345" the result is "345,12".
								this.safeZone.scannedLocations = location + "," + this.safeZone.scannedLocations;
								if (this.safeZone.scannedLocations.endsWith(",")) {
									this.safeZone.scannedLocations = this.safeZone.scannedLocations.substring(
													   0,
													   this.safeZone.scannedLocations.length() - 1
													  );
								}
								
								// scanCount grows only when a new distinct id is added, so staying
								// at one location does not advance it.
								this.safeZone.scanCount = this.safeZone.scanCount + 1;
							}
							
							detect_status = this.safeZone.activity.getResources().getStringArray(R.array.detect_status);
							
							// scanCount selects the status line. Once it reaches the array length,
							// the last text shown stays.
							if (this.safeZone.scanCount < detect_status.length) {
								this.safeZone.statusText.setText(detect_status[this.safeZone.scanCount]);
							}
							
							// A cell containing ":" completes setup at once. Otherwise the chance
							// grows with scanCount, since (int)(random*100) runs 0 to 99: 2 in
							// 100 at one cell, 6 at two, 81 at three, and always from four.
							if (this.safeZone.scannedLocations.contains(":") && this.safeZone.scanCount > 0) {
								setup_enough = true;
								
							} else if (this.safeZone.scanCount >= 4) {
								setup_enough = true;
								
							} else if (this.safeZone.scanCount >= 3) {
								if ((int) (Math.random() * 100.0) <= 80) {
									setup_enough = true;
								}
								
							} else if (this.safeZone.scanCount >= 2) {
								if ((int) (Math.random() * 100.0) <= 5) {
									setup_enough = true;
								}
								
							} else if (this.safeZone.scanCount > 0) {
								if ((int) (Math.random() * 100.0) <= 1) {
									setup_enough = true;
								}
							}

							if (setup_enough) {
								// The whole scanned list replaces zoneLocations and is written
								// under "enable_safe_zone_string", the same key
								// SafeZoneSelectListener writes.
								this.safeZone.zoneLocations = this.safeZone.scannedLocations;
								SharedPreferences prefs = PreferenceManager
										.getDefaultSharedPreferences(
												this.safeZone.activity
										);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("enable_safe_zone_string", this.safeZone.zoneLocations);
								editor.commit();
								
								Toast.makeText(
									    this.safeZone.activity,
									    R.string.safe_zone_setup_ok,
									    Toast.LENGTH_SHORT
									).show();
								
								// These are the same steps the state icon runs while scanning.
								this.safeZone.startVibrate();
								this.safeZone.rotating = !this.safeZone.rotating;
								SafeZone.stopScanning(this.safeZone);
								this.safeZone.refreshUi();
							}
						}

					} else if (!this.safeZone.currentLocation.equals(location)) {
						this.safeZone.currentLocation = location;
						this.safeZone.refreshUi();
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			// Ignore exception.
		}
	}
}
