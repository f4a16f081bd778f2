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
		// The detect button acts here only while detecting. Otherwise it falls through to the last
		// branch and re-saves the current flag.
		if (view == safeZone.detectButton && safeZone.detecting) {
			safeZone.resetState();
			safeZone.setupActive = !safeZone.setupActive;
			SafeZone.access$1500(safeZone);
			safeZone.updateViews();
		} else if (view == safeZone.moreButton) {
			if (safeZone.moreShown) {
				SafeZone.access$1200(safeZone);
			} else {
				SafeZone.access$2000(safeZone);
			}
		} else {
			
			if (view == safeZone.enableButton) {
				safeZone.safeZoneEnabled = true;
			} else if (view == safeZone.disableButton) {
				safeZone.safeZoneEnabled = false;
			}

			// By this point the flag is already changed in memory. It is written to preferences
			// only for paid or licensed users.
			if (!Main.paid && !Main.licensed) {
				SecurityUtils.showDialogFromResource(
						safeZone.activity, R.string.apk_bodyguard,
						R.string.only_paid);
			} else {
				SafeZone.access$1500(safeZone);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(safeZone.activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_safe_zone", safeZone.safeZoneEnabled);
				editor.commit();
				safeZone.updateViews();
			}
		}
	}
}
