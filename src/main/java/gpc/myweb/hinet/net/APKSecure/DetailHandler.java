/*
 * Applies the Detail screen's background results on the UI thread. Message 1 shows the loaded list
 * and restores the saved scroll position, message 2 starts a DetailLoadThread, and messages 7, 8
 * and 9 dismiss the progress dialog, with 8 showing its text in a dialog and 9 opening its file
 * path as plain text in a viewer app. Nothing runs once the activity is finishing.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

final class DetailHandler extends Handler {
  final Detail detail;

  DetailHandler(Detail detail) {
    this.detail = detail;
  }

  @Override
  public final void handleMessage(Message msg) {
    try {
      if (!detail.activity.isFinishing()) {
        final int LOAD_DONE = 1;
        final int LOAD_DATA = 2;
        final int FAILED = 7;
        final int MSG_TEXT = 8;
        final int MSG_FILE = 9;
        switch (msg.what) {
        case LOAD_DONE:
          detail.progressBar.setVisibility(View.GONE);
          detail.listView.setAdapter(detail.adapter);
          detail.listView.setEnabled(true);
          // setSelection is called only when there are rows to select.
          if (detail.listView.getCount() != 0)
            detail.listView.setSelection(detail.scrollPosition);
          break;
        case LOAD_DATA:
          new DetailLoadThread(this).start();
          break;
        case FAILED:
          if (detail.progressDialog != null
              && detail.progressDialog.isShowing())
            detail.progressDialog.dismiss();
          break;
        case MSG_TEXT:
          if (detail.progressDialog != null
              && detail.progressDialog.isShowing())
            detail.progressDialog.dismiss();
          String text = (String) msg.obj;
          SecurityUtils.showDialog(detail.activity, R.string.backup_apk,
              text);
          break;
        case MSG_FILE:
          if (detail.progressDialog != null
              && detail.progressDialog.isShowing())
            detail.progressDialog.dismiss();
          String fileName = (String) msg.obj;
          // A missing viewer app or a bad path throws here and is ignored, so only the dialog
          // dismissal takes effect.
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // msg.obj must be a file path string; Uri.fromFile turns it into a file URI.
            Uri uri = Uri.fromFile(new File(fileName));
            intent.setDataAndType(uri, "text/plain");
            detail.startActivity(intent);
          } catch (Exception e) {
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
