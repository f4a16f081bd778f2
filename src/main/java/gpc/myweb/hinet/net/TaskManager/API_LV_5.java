/*
 * Helpers for calls available from API level 5: turning off an activity transition animation,
 * reading a Google account name, and reading the CDMA base station id from a TelephonyManager.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

public class API_LV_5 {

	public void overridePendingTransition(Activity act) {
		// Zero for both the enter and exit resources turns off the animation for the transition
		// that just started.
		act.overridePendingTransition(0, 0);
	}

	/*
	 * 讀取主要Google帳號
	 */
	public String acc(Context ctx) {

		String r = "";
		Account[] accounts = null;
		try {
			AccountManager am = AccountManager.get(ctx);
			accounts = am.getAccounts();

			// The loop does not stop at the first match, so with several com.google accounts the
			// last one in the array wins; no match or any exception leaves "".
			for (Account account : accounts) {
				if (account.type.equals("com.google")) {
					r = account.name;
				}
			}
		} catch (Exception e) {

		}

		if (r == null) {
			r = "";
		}
		return r;
	}

	/*
	 * 傳回CDMA ID
	 */
	public int getCdmaID(TelephonyManager tm) {
		// -1 is returned when the telephony manager has no cell location.
		int id = -1;
		CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
		if (cdmaCellLocation != null) {
			id = cdmaCellLocation.getBaseStationId();
		}
		return id;
	}
}
