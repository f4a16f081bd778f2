/*
 * Forwards a click on its view to the owning Main screen's virus database update.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {
	final Main owner;

	ActionClickListener2(Main main) {
		owner = main;
	}

	@Override
	public final void onClick(View view) {
		owner.updateVirusDb();
	}

}
