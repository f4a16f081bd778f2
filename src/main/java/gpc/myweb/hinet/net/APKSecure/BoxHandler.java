/*
 * Runs on the UI thread and turns the numbered messages sent by the box detail's worker threads
 * into screen changes. Message 4 carries a save or delete result in arg1 and closes the progress
 * dialog. Messages 7, 6, 10 and 9 show a preview for an image, video, audio or other typed file
 * once CacheWorker has decrypted it, and message 8 only hides the progress bar. Messages that
 * arrive after the activity has started finishing are dropped, and any exception while handling
 * one is swallowed.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView.ScaleType;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class BoxHandler extends Handler {
    
    final BoxDetail detail;

    BoxHandler(BoxDetail boxDetail) {
        super();
        this.detail = boxDetail;
    }
    
    /**
     * Built once with this handler, so the listener can reach the box detail through the handler's
     * detail field.
     */
    DialogInterface.OnClickListener dialogListener = new DeleteConfirmListener2(BoxHandler.this);

    @Override
    public final void handleMessage(Message msg) {
        try {
            if (detail.activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 4:
                    // Positive codes mean success. A code of -2 shows one failure dialog, and
                    // every other value shows the generic one, including the 0 a worker reports
                    // when it is offline or the response has no result.
                    int code = msg.arg1;
                    if (detail.progressDialog != null && detail.progressDialog.isShowing()) {
                        detail.progressDialog.dismiss();
                    }
                    // The reference is dropped even when the dialog was not showing, so the next
                    // operation starts without it.
                    detail.progressDialog = null;
                    if (code > 0) {
                        // obj is the path SaveWorker encrypted. When it is present, the user is
                        // asked about deleting the local copy, and both buttons go to
                        // DeleteConfirmListener2. DeleteWorker never sets obj, so a successful
                        // delete closes at once.
                        if (msg.obj != null) {
                            SecurityUtils.showDialogWithButtons(detail.activity, R.string.app_box, detail.activity.getString(R.string.are_you_sure_to_delete_from_local), dialogListener, dialogListener, false);
                        } else {
                            // Result code 333 is the same one DeleteConfirmListener2 sets, so the
                            // caller gets one code whichever path closes the screen.
                            detail.setResult(333);
                            detail.clearUploadedFile();
                            detail.finish();
                            // The closing transition through API_LV_5 is applied only on SDK 5 and
                            // above.
                            if (detail.sdkVersion >= 5) {
                                (new API_LV_5()).overridePendingTransition(detail.activity);
                            }
                        }
                    } else if (code == -2) {
                        SecurityUtils.showDialogFromResource(detail.activity, R.string.app_box, R.string.box_save_fail3);
                    } else {
                        SecurityUtils.showDialogFromResource(detail.activity, R.string.app_box, R.string.box_save_fail2);
                    }
                    break;
                case 8:
                    detail.progressBar.setVisibility(View.GONE);
                    break;
                case 7:
                    detail.progressBar.setVisibility(View.GONE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    detail.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int h = metrics.heightPixels;
                    int w = metrics.widthPixels;
                    // The image is decoded against the shorter screen side; for example, a 480 by
                    // 800 display gives a limit of 480 in both portrait and landscape.
                    int widthLimit = (w > h) ? h : w;
                    detail.bitmap = SecurityUtils.decodeScaledFile(detail.cacheFilePath, widthLimit);
                    detail.pictureView.setImageBitmap(detail.bitmap);
                    detail.pictureView.setTag("image/*");
                    detail.pictureView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    detail.progressBar.setVisibility(View.GONE);
                    detail.pictureView.setVisibility(View.VISIBLE);
                    detail.pictureView.setImageResource(R.drawable.video);
                    detail.pictureView.setScaleType(ScaleType.CENTER);
                    detail.pictureView.setBackgroundResource(R.drawable.call_background);
                    // Video and audio use the same drawable, scale type and background and differ
                    // only in this tag.
                    detail.pictureView.setTag("video/*");
                    break;
                case 10:
                    detail.progressBar.setVisibility(View.GONE);
                    detail.pictureView.setVisibility(View.VISIBLE);
                    detail.pictureView.setImageResource(R.drawable.video);
                    detail.pictureView.setScaleType(ScaleType.CENTER);
                    detail.pictureView.setBackgroundResource(R.drawable.call_background);
                    detail.pictureView.setTag("audio/*");
                    break;
                case 9:
                    detail.progressBar.setVisibility(View.GONE);
                    detail.pictureView.setVisibility(View.VISIBLE);
                    detail.pictureView.setImageResource(R.drawable.file);
                    detail.pictureView.setScaleType(ScaleType.CENTER);
                    detail.pictureView.setBackgroundResource(R.drawable.call_background);
                    // CacheWorker puts the type string from JNI.getType in obj for this message
                    // only.
                    String type = (String) msg.obj;
                    detail.pictureView.setTag(type);
                    break;
            }
        } catch (Exception e) {}
    }
}
