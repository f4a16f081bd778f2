/*
 * Runs on the UI thread for the Buy screen: message 0 puts the loaded billingStatus text in
 * priceText and makes it clickable, and message 1 shows the billing failure dialog; both are
 * skipped once the activity is finishing.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;

final class BuyHandler extends Handler {
	final Buy buyActivity;

	BuyHandler(Buy buyActivity) {
		this.buyActivity = buyActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			final int MSG_TEXT = 0;
			final int MSG_ERROR = 1;
			switch (msg.what) {
			case MSG_TEXT:
				if (!buyActivity.activity.isFinishing()) {
					buyActivity.priceText.setText(buyActivity.billingStatus);
					buyActivity.priceText.setOnClickListener(buyActivity.clickListener);
				}
				break;
			case MSG_ERROR:
				if (!buyActivity.activity.isFinishing())
					SecurityUtils.showDialogFromResource(buyActivity.activity,
							R.string.apk_bodyguard, R.string.google_play_fail);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
}
