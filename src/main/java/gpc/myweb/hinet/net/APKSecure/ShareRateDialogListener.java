/*
 * Answers the share-or-rate dialog. The positive button opens a share chooser with a text
 * containing the app's store link, and the neutral button opens the app's page in the market app.
 * Whichever button is pressed, 8 is then stored under the "share" preference.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

final class ShareRateDialogListener implements DialogInterface.OnClickListener {
	final Main owner;

	ShareRateDialogListener(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Failures, such as no app handling the intent, are ignored so that the preference is
			// still saved.
			try {
				String link = "https://play.google.com/store/apps/details?id="
						+ owner.context.getPackageName();
				// share2 is a format string that takes the app name and then the link.
				String txt = String.format(
						owner.context.getString(R.string.share2), owner.context.getString(R.string.apk_bodyguard), link);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, txt);
				owner.startActivity(Intent.createChooser(intent,
						owner.getTitle()));
			} catch (Exception ignored) {
			}
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			try {
				Uri uri = Uri
						.parse("market://search?q=pname:" + owner.context.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.startActivity(intent);
			} catch (Exception ignored) {
			}
		}
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(owner.context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("share", 8);
		editor.commit();
	}

}
