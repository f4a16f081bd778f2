package gpc.myweb.hinet.net.APKSecure;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Handles each timer tick (message 1) on the handler's thread. Any exception drops that tick
 * silently.
 */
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
					// A value of "-1" from getLocationId means no location is available.
					if (!location.equals("-1")) {
						this.safeZone.locationText.setText(location);
					} else {
						this.safeZone.locationText.setText(R.string.unavailable);
					}

					boolean setup_enough = false;

					if (this.safeZone.detecting) {
						this.safeZone.lastLocation = location;

						if (!location.equals("-1")) {
							if (!this.safeZone.detectedCells.contains(location)) {
								// New cells are prepended, and the trailing comma is cut when the
								// list was empty. For example, "" gives "A", and then "B,A".
								this.safeZone.detectedCells = location + "," + this.safeZone.detectedCells;
								if (this.safeZone.detectedCells.endsWith(",")) {
									this.safeZone.detectedCells = this.safeZone.detectedCells.substring(
													   0,
													   this.safeZone.detectedCells.length() - 1
													  );
								}
								
								this.safeZone.detectCount = this.safeZone.detectCount + 1;
							}
							
							detect_status = this.safeZone.activity.getResources().getStringArray(R.array.detect_status);
							
							if (this.safeZone.detectCount < detect_status.length) {
								this.safeZone.statusText.setText(detect_status[this.safeZone.detectCount]);
							}
							
							// A cell containing ":" completes setup at once. Otherwise the chance
							// grows with detectCount, since (int)(random*100) runs 0 to 99: 2 in
							// 100 at one cell, 6 at two, 81 at three, and always from four.
							if (this.safeZone.detectedCells.contains(":") && this.safeZone.detectCount > 0) {
								setup_enough = true;
								
							} else if (this.safeZone.detectCount >= 4) {
								setup_enough = true;
								
							} else if (this.safeZone.detectCount >= 3) {
								if ((int) (Math.random() * 100.0) <= 80) {
									setup_enough = true;
								}
								
							} else if (this.safeZone.detectCount >= 2) {
								if ((int) (Math.random() * 100.0) <= 5) {
									setup_enough = true;
								}
								
							} else if (this.safeZone.detectCount > 0) {
								if ((int) (Math.random() * 100.0) <= 1) {
									setup_enough = true;
								}
							}

							if (setup_enough) {
								this.safeZone.safeZoneCells = this.safeZone.detectedCells;
								SharedPreferences prefs = PreferenceManager
										.getDefaultSharedPreferences(
												this.safeZone.activity
										);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("enable_safe_zone_string", this.safeZone.safeZoneCells);
								editor.commit();
								
								Toast.makeText(
									    this.safeZone.activity,
									    R.string.safe_zone_setup_ok,
									    Toast.LENGTH_SHORT
									).show();
								
								// These are the same steps the detect button runs while detecting.
								this.safeZone.resetState();
								this.safeZone.setupActive = !this.safeZone.setupActive;
								SafeZone.access$1500(this.safeZone);
								this.safeZone.updateViews();
							}
						}

					} else if (!this.safeZone.lastLocation.equals(location)) {
						this.safeZone.lastLocation = location;
						this.safeZone.updateViews();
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
