/*
 * Runs Main's UI updates on the handler's thread, dispatching on the message code. Code 1 animates
 * the two percentage bars one step per message toward arg1 (left) and arg2 (right), and re-posts
 * itself until both shown values match. Codes 2 and 28 close the progress dialog and report an
 * update result, then restart the service or refresh the screen depending on updateMode. Codes 3
 * and 77 refresh the screen. Any exception is caught and dropped.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

final class MainHandler extends Handler {
	final Main owner;

	MainHandler(Main main) {
		owner = main;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				int left = msg.arg1;
				int right = msg.arg2;
				if (owner.leftValue != left || owner.rightValue != right) {
					// The step delay grows with the current left value: 50 adds (int)(2 * 1.699) =
					// 3 ms to each step.
					int extraDelay = (int) (2 * Math.log10(owner.leftValue));
					// Before the bars have a maximum height, the same target is re-posted
					// unchanged and no step is taken.
					if (owner.barMaxHeight == 0) {
						Message m = owner.handler.obtainMessage(1);
						m.arg1 = left;
						m.arg2 = right;
						owner.handler.sendMessageDelayed(m, owner.animDelay);
					} else {
						if (right != owner.rightValue) {
							if (right > owner.rightValue)
								owner.rightValue++;
							else
								owner.rightValue--;
							// Bar height shrinks as the percentage grows, using integer math: with
							// barMaxHeight 200 and a value of 30, height is 200 - 30*200/100 =
							// 140.
							int height = owner.barMaxHeight - owner.rightValue
									* owner.barMaxHeight / 100;
							owner.rightText.setText(""
									+ owner.rightValue + "%");
							ViewGroup.LayoutParams lp = owner.rightBar.getLayoutParams();
							lp.height = height;
							owner.rightBar.setLayoutParams(lp);
						}
						if (left != owner.leftValue) {
							if (left > owner.leftValue)
								owner.leftValue++;
							else
								owner.leftValue--;
							int height = owner.barMaxHeight - owner.leftValue
									* owner.barMaxHeight / 100;
							owner.leftText
									.setText("" + owner.leftValue + "%");
							ViewGroup.LayoutParams lp = owner.leftBar.getLayoutParams();
							lp.height = height;
							owner.leftBar.setLayoutParams(lp);
						}
						if (owner.leftValue != left || owner.rightValue != right) {
							Message m = owner.handler.obtainMessage(1);
							m.arg1 = left;
							m.arg2 = right;
							owner.handler.sendMessageDelayed(m, owner.animDelay
									+ extraDelay);
						}
					}
				}
				break;
			case 2:
				if (owner.progressDialog != null
						&& owner.progressDialog.isShowing())
					owner.progressDialog.dismiss();
				// The result dialog appears only when a core version and a virus database with
				// more than two entries exist; otherwise only the progress dialog closes.
				if (owner.coreVersion != null
						&& owner.coreVersion.length() > 0
						&& Security.virusDb != null
						&& Security.virusDb.length > 2) {
					String msgStr = owner.context.getString(R.string.no_new_update);
					// An arg1 of 1 replaces the no-update text with the database's first entry and
					// the core version.
					if (msg.arg1 == 1)
						msgStr = owner.context.getString(R.string.apk_bodyguard_db) + "\n"
								+ Security.virusDb[0] + "\n\n"
								+ owner.context.getString(R.string.core_version) + "\n"
								+ owner.coreVersion;
					SecurityUtils
							.showDialog(owner.context, R.string.update_vdb, msgStr);
					if (owner.updateMode == 1)
						owner.restartService();
					else
						owner.finishUpdate();
				}
				break;
			case 3:
				owner.finishUpdate();
				break;
			case 28:
				if (owner.progressDialog != null
						&& owner.progressDialog.isShowing())
					owner.progressDialog.dismiss();
				SecurityUtils.showDialogFromResource(owner.context,
						R.string.update_vdb, R.string.core_version_err);
				if (owner.updateMode == 1)
					owner.restartService();
				else
					owner.finishUpdate();
				break;
			case 77:
				if (!owner.context.isFinishing())
					owner.finishUpdate();
				break;
			}
		} catch (Exception ignored) {
		}
	}
}
