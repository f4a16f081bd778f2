/*
 * Applies a whitelist preset chosen from a list dialog. It loads the current flags, overwrites
 * them for choices 0 to 3, then copies each flag to the menu item at the same position and to the
 * "wp_value" preference with that index.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class WhitelistDialogListener implements DialogInterface.OnClickListener {
	final Main owner;

	WhitelistDialogListener(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(owner.context);
		SharedPreferences.Editor editor = preferences.edit();
		boolean[] perms = Security.loadFlags(owner.context);
		int size = perms.length;
		// Choice 0 sets only flags 0 and 1; choice 1 adds 3, 4, 10 and 12; choice 2 sets 0, 1 and
		// 4 to 7; choice 3 sets all. Any other choice keeps the loaded flags.
		if (which == 0) {
			for (int i = 0; i < size; i++) {
				if (i == 0 || i == 1)
					perms[i] = true;
				else
					perms[i] = false;
			}
		} else if (which == 1) {
			for (int i = 0; i < size; i++) {
				if (i == 0 || i == 1 || i == 3 || i == 4 || i == 10 || i == 12)
					perms[i] = true;
				else
					perms[i] = false;
			}
		} else if (which == 2) {
			for (int i = 0; i < size; i++) {
				if (i == 0 || i == 1 || i == 4 || i == 5 || i == 6 || i == 7)
					perms[i] = true;
				else
					perms[i] = false;
			}
		} else if (which == 3) {
			for (int i = 0; i < size; i++) {
				perms[i] = true;
			}
		}

		for (int i = 0; i < size; i++) {
			// Flags beyond the menu's length are still saved but change no item.
			if (i < owner.menuAdapter.items.size()) {
				MenuItem2 menuItem = (MenuItem2) owner.menuAdapter.items
						.get(i);
				menuItem.checked = perms[i];
			}
			editor.putBoolean("wp_value" + i, perms[i]);
			editor.commit();
		}
		owner.listView.invalidateViews();
		dialog.dismiss();
	}

}
