package gpc.myweb.hinet.net.APKSecure;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class SafeZoneClickListener implements View.OnClickListener {
	final SafeZone safeZone;

	SafeZoneClickListener(SafeZone safeZone) {
		this.safeZone = safeZone;
	}

	@Override
	public final void onClick(View view) {
		// The state icon stops a running scan without saving it. Otherwise it falls through to the
		// last branch and re-saves the current flag.
		if (view == safeZone.stateIcon && safeZone.scanning) {
			safeZone.startVibrate();
			safeZone.rotating = !safeZone.rotating;
			SafeZone.stopScanning(safeZone);
			safeZone.refreshUi();
		} else if (view == safeZone.setZoneButton) {
			if (safeZone.advancedMode) {
				SafeZone.showOperationDialog(safeZone);
			} else {
				SafeZone.onSetZoneClicked(safeZone);
			}
		} else {
			
			// The flag is changed and written to preferences only for paid or licensed users.
			if (!Main.app1Bought && !Main.app3Bought) {
				SecurityUtils.showDialogFromResource(
						safeZone.activity, R.string.apk_bodyguard,
						R.string.only_paid);
			} else {
				if (view == safeZone.enableButton) {
					safeZone.zoneEnabled = true;
				} else if (view == safeZone.disableButton) {
					safeZone.zoneEnabled = false;
				}

				SafeZone.stopScanning(safeZone);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(safeZone.activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_safe_zone", safeZone.zoneEnabled);
				editor.commit();
				safeZone.refreshUi();
			}
		}
	}
}
