package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

import obvario.ui.UiStyle;

final class VoteClickListener implements
		DialogInterface.OnClickListener {
	final Security security;
	private final AppItem appInfo;
	private final int vote;

	VoteClickListener(Security security, AppItem appInfo, int vote) {
		this.security = security;
		this.appInfo = appInfo;
		this.vote = vote;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int index) {
		// Shows the progress dialog, then runs the network vote on a separate thread, which
		// reports back through message 777.
		this.security.progressDialog = UiStyle.showProgress(
				this.security.progressDialog,
				this.security.activity, this.security.getString(R.string.apk_bodyguard),
				this.security.getString(R.string.plz_wait), 0
		);
		new VoteThread(this, this.appInfo, this.vote).start();
	}
}
