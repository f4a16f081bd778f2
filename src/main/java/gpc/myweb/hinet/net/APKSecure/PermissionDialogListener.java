/*
 * Saves the answer of a permission dialog for one menu position. The negative button stores false
 * and any other button stores true, and the matching menu item's check mark is updated.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class PermissionDialogListener implements DialogInterface.OnClickListener {
	final Main owner;
	private final int index;

	PermissionDialogListener(Main main, int index) {
		owner = main;
		this.index = index;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(owner.context);
		SharedPreferences.Editor editor = preferences.edit();
		boolean check = true;
		if (which == DialogInterface.BUTTON_NEGATIVE)
			check = false;
		editor.putBoolean("wp_value" + index, check);
		editor.commit();
		// The preference index is also the menu position: index 3 writes wp_value3 and updates
		// item 3.
		MenuItem2 item = (MenuItem2) owner.menuAdapter.items.get(index);
		item.checked = check;
		owner.listView.invalidateViews();
	}
}
