/*
 * Turns message codes from scan and check threads into UI work on the handler's Looper thread.
 * Code 10 moves the progress bar and labels, and 11 shows elapsed time. Code 1 ends a scan and
 * shows the list or empty view, then by target file and scanMode stays open, logs, notifies or
 * closes. Codes 20, 28, 44 and 777 first dismiss and drop the progress dialog, and 45 starts a new
 * scan. One try covers the whole switch, so a failure in any case is printed instead of reaching
 * the Looper.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class ScanHandler extends Handler {
	final Security owner;
	
	ScanHandler(Security owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1: // scan AP/APK finish
				// clear progress dialog
				if (owner.progressDialog != null
						&& owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
				// Set to null even when it was not showing, so later cases see no dialog.
				owner.progressDialog = null;
				owner.cancelTimer();
				// scan widget = gone
				owner.bottomPanel.setVisibility(View.GONE);
				// progress/label = none
				owner.percentView.setText("0%");
				owner.detailView.setText("");
				owner.scannedCountView.setText("0");
				owner.resultCountView.setText("0");
				// progress image = none
				owner.loadingImage.setVisibility(View.GONE);
				owner.progressBar.setVisibility(View.GONE);

				// show list
				owner.listView.setAdapter(owner.appAdapter);
				// A stopped scan with no results leaves the empty view as it was. A null list or
				// any results hide it.
				if (owner.appAdapter != null && owner.appAdapter.items != null
						&& owner.appAdapter.items.size() == 0) {
					if (!owner.stopped) // user don't cancel scan
						owner.emptyView.setVisibility(View
								.VISIBLE);
				} else {
					// show list
					owner.emptyView.setVisibility(View.GONE);
				}
				 
				// ///////////////////////
				// scan done
				// ///////////////////////
				int count = owner.listView.getCount();
				// Single-file mode ends here. With no result it hands the file to the installer and
				// closes; with results it stays open to show them.
				if (owner.targetFile != null
						&& owner.targetFile.length() > 0) {
					if (count == 0) {
						owner.emptyView.setVisibility(View.GONE);
						owner.installApk(owner.targetFile);
						// exit
						owner.finish();
						if(owner.sdkLevel>=5){
							
							new API_LV_5().overridePendingTransition(owner.activity);
						}
					}
					break;
				}
				// Mode 1 only logs event 2 and keeps the activity open on the list.
				if (owner.scanMode == 1) {
					SecurityUtils.appendEventLog("2\r"
							+ owner.activity
									.getString(R.string.event2));
					break;
				}
				if (owner.scanMode == 3) {
					// Mode 3 posts a notification only when the list has rows, with the title
					// formatted with the count, for example 3. It then always logs event 5 and
					// closes.
					if (count > 0) {
						// show notification
						String title = String.format(owner.activity
								.getString(R.string.schedule_scan_result), count);
						SecurityUtils.showScanNotification(owner.activity, title);
					}
					SecurityUtils.appendEventLog("5\r"
							+ owner.activity
									.getString(R.string.event5));
					// exit
					owner.finish();
					if(owner.sdkLevel>=5){
						
						new API_LV_5().overridePendingTransition(owner.activity);
					}
				}

				break;
			case 10: // progress update
				if (owner.targetFile != null
						&& owner.targetFile.length() > 0) {
					// Single-file mode skips progress, so loadingImage and progressBar are not
					// shown.
					break;
				}

				ScanItem item = (ScanItem) msg.obj;
				owner.loadingImage.setVisibility(View.VISIBLE);
				owner.progressBar.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.progressBar
						.getLayoutParams();
				// Multiplying before dividing keeps the integer result exact. A list 1000 px wide,
				// an inset of 40 and 25% give (960 * 25) / 100 = 240 px.
				lp.width = (owner.listView.getWidth() - owner.progressInset)
						* msg.arg2 / 100;// percent
				owner.progressBar.setLayoutParams(lp);
				owner.percentView.setText(item.progress);
				owner.detailView.setText(item.label + "\n" + item.location
						+ "\n");
				owner.scannedCountView.setText(item.count);
				if (owner.appAdapter != null
						&& owner.scanMode > 0) {
					owner.resultCountView.setText(String.valueOf(owner.appAdapter
							.getCount()));
				}
				break;
			case 11: // elapsed time update
				if (owner.scanStartTime > 0) {
					long elapsedTime = (System.currentTimeMillis() - owner.scanStartTime);
					// The elapsed milliseconds are formatted as a time after the epoch. 125000 ms
					// shows 02:05, and past an hour the minutes wrap, so 3723000 ms shows 02:03.
					Date date = new Date(elapsedTime);
					SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
					// elapsed time must not be shifted by the device time zone
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					owner.elapsedView.setText(dateFormat
							.format(date));
				}
				break;
			case 777: // show report dialog
				if (owner.progressDialog != null
						&& owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
				owner.progressDialog = null;
				// Only arg1 equal to 1 shows the report dialog. Either way invalidateViews rebinds
				// every visible row.
				if (msg.arg1 == 1) {
					SecurityUtils.showDialogFromResource(owner.activity,
							R.string.apk_bodyguard, R.string.report_apk2);
				}
				owner.listView.invalidateViews();
				break;
			case 44: // fake client detected
				// clear progress dialog
				if (owner.progressDialog != null
						&& owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
				owner.progressDialog = null;
				String prompt = owner.activity.getString(R.string.client_is_fake);
				ExitDialogListener2 listener = new ExitDialogListener2(this);
				SecurityUtils.showDialogWithButtons(owner.activity,
						R.string.app_box, prompt,
						listener, null, false);
				break;
			case 45:
				owner.startScan();
				break;
			case 20:
				// clear progress dialog
				if (owner.progressDialog != null
						&& owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
				owner.progressDialog = null;
				owner.listView.setEnabled(true);
				owner.listView.invalidateViews();
				break;
			case 28: // database check finished
				// clear progress dialog
				if (owner.progressDialog != null
						&& owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
				owner.progressDialog = null;
				// enableAutoScan decides whether to resume the scan or close the activity.
				if (owner.enableAutoScan) {
					owner.startAppScan();
					break;
				}
				// Without auto scan the activity closes, with the transition override on SDK level
				// 5 or higher.
				owner.finish();
				if(owner.sdkLevel>=5){
					
					new API_LV_5().overridePendingTransition(owner.activity);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
