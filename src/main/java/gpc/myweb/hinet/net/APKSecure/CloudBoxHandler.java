/*
 * Receives the results of CloudBox's background threads on the UI thread and updates the screen.
 * Message 1 from BoxListLoader binds the filled adapter and may show an account error dialog,
 * message 2 reports no network and offers only exit, and message 4 from BoxItemDeleter reloads the
 * list on success. Messages that arrive once the activity is finishing are ignored.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CloudBoxHandler extends Handler {
  final CloudBox cloudBox;

  CloudBoxHandler(CloudBox cloudBox) {
    this.cloudBox = cloudBox;
  }

  @Override
  public final void handleMessage(Message msg) {
    try {
      if (!cloudBox.activity.isFinishing()) {
        final int LOAD_FINISH = 1;
        final int TIMEOUT = 2;
        final int DELETED_BOX = 4;
        switch (msg.what) {
        case LOAD_FINISH:
          if (cloudBox.progressDialog != null
              && cloudBox.progressDialog.isShowing())
            cloudBox.progressDialog.dismiss();
          cloudBox.progressDialog = null;
          cloudBox.loading = false;
          // The adapter is attached only now, after the loader thread has added its items.
          cloudBox.listView.setAdapter(cloudBox.adapter);
          int counter = msg.arg1;
          DialogInterface.OnClickListener resetListener = new CloudBoxPinResetListener(this);
          // Each of these counters ends the session: the button runs CloudBoxPinResetListener,
          // which clears the stored pin and closes the screen.
          if (counter == -1)
            SecurityUtils.showDialogWithButtons(cloudBox.activity,
                R.string.app_box, cloudBox.activity
                    .getString(R.string.box_email_error), resetListener, null,
                false);
          else if (counter == -2)
            SecurityUtils.showDialogWithButtons(cloudBox.activity,
                R.string.app_box, cloudBox.activity
                    .getString(R.string.box_email_not_activate),
                resetListener, null, false);
          else if (counter == -4)
            SecurityUtils.showDialogWithButtons(cloudBox.activity,
                R.string.app_box, cloudBox.activity
                    .getString(R.string.client_is_fake), resetListener, null,
                false);
          // Negative counters hide the empty view even when there are no rows, because an error
          // dialog explains the state; counter 0 with no rows shows it.
          if (counter >= 0 && cloudBox.listView.getCount() == 0)
            cloudBox.emptyView.setVisibility(View.VISIBLE);
          else
            cloudBox.emptyView.setVisibility(View.GONE);
          break;
        case TIMEOUT:
          if (cloudBox.progressDialog != null
              && cloudBox.progressDialog.isShowing())
            cloudBox.progressDialog.dismiss();
          cloudBox.progressDialog = null;
          cloudBox.loading = false;
          DialogInterface.OnClickListener exitListener = new CloudBoxErrorListener(this);
          SecurityUtils.showDialogWithButtons(cloudBox.activity,
              R.string.app_box, cloudBox.activity
                  .getString(R.string.no_network), exitListener, null, false);
          cloudBox.emptyView.setVisibility(View.VISIBLE);
          break;
        case DELETED_BOX:
          // Only arg1 of 1 reloads; any other value just drops the progress dialog and leaves the
          // list unchanged.
          if (msg.arg1 == 1)
            CloudBox.reloadBoxes(cloudBox);
          else {
            if (cloudBox.progressDialog != null
                && cloudBox.progressDialog.isShowing())
              cloudBox.progressDialog.dismiss();
            cloudBox.progressDialog = null;
          }
          break;
        default:
          break;
        }
      }
    } catch (Exception e) {
    }
  }
}
