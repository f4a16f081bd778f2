/*
 * When clicked, shows Main's current suggestion text in a dialog whose action is applySuggestion;
 * empty text shows nothing.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class SuggestionClickListener implements View.OnClickListener {
	final Main owner;

	SuggestionClickListener(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(View view) {
		if (owner.suggestionText.length() > 0) {
			// Removes one trailing newline and stores the trimmed text back, so each click strips
			// at most one.
			if (owner.suggestionText.endsWith("\n")) {
				owner.suggestionText = owner.suggestionText.substring(0, owner.suggestionText.length() - 1);
			}

			SecurityUtils.showDialogWithButtons(owner.context,
					R.string.suggestion_action, owner.suggestionText,
					owner.applySuggestion, null, true);
		}
	}
}
