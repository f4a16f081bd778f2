package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PrefsMenuClickListener implements
		DialogInterface.OnClickListener {
	final Preferences_BG preferences;

	PrefsMenuClickListener(Preferences_BG pref) {
		this.preferences = pref;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int index) {
		Intent intent;

		// Indices 0, 1 and 3 pass a "file" extra (tos_online.html, tos.html, license.html). Index
		// 2 sends no file extra.
		if (index == 0) {
			intent = new Intent(preferences.ctx, EULA.class);
			// NO_ANIMATION suppresses the transition, and "just_view" is set to true in each EULA
			// case.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("just_view", true);
			intent.putExtra("file", "tos_online.html");
			preferences.ctx.startActivity(intent);
		} else if (index == 1) {
			intent = new Intent(preferences.ctx, EULA.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("just_view", true);
			intent.putExtra("file", "tos.html");
			preferences.ctx.startActivity(intent);
		} else if (index == 2) {
			intent = new Intent(preferences.ctx, EULA.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("just_view", true);
			preferences.ctx.startActivity(intent);
		} else if (index == 3) {
			intent = new Intent(preferences.ctx, EULA.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("just_view", true);
			intent.putExtra("file", "license.html");
			preferences.ctx.startActivity(intent);
		} else if (index == 4) {
			// The asset is read as UTF-8 text and shown in a dialog titled with the changelog
			// string.
			String changelog = SecurityUtils.readAssetText("changelog.txt",
					"utf-8", preferences.ctx);
			SecurityUtils.showDialog(preferences.ctx, R.string.changelog,
					changelog);
		} else if (index == 5) {
			try {
				Uri uri = Uri.parse("http://www.samplesoft.example/");
				// NEW_TASK is set and the intent is started through preferences. Any exception,
				// such as no app able to open the URI, is ignored.
				intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            preferences.startActivity(intent);
			} catch (Exception ex) {
				// Ignore
			}
		} else if (index == 6) {
			try {
				Uri uri = Uri.parse("market://search?q=pub:SampleSoft");
				intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            preferences.startActivity(intent);
			} catch (Exception ex) {
				// Ignore
			}
		}
	}
}
