package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;

/**
 * The clicks BoxDetail wires: delete, type, password, attachment (pick, view, clear), date and the
 * help overlay.
 */
final class BoxDetailClickListener implements View.OnClickListener {
    
    final BoxDetail detail;
    
    BoxDetailClickListener(BoxDetail boxDetail) {
        this.detail = boxDetail;
    }

    @Override
    public final void onClick(View v) {
        if (v == detail.deleteButton) {
            // shown only for a saved entry
            detail.confirmDelete();
        } else if (v == detail.typeButton) {
            detail.showTypeChooser();
        } else if (v == detail.generatePasswordButton) {
            detail.generatePassword();
        } else if (v == detail.pickPictureButton) {
            // the result comes back as request 7
            BoxDetail.active = true;
            Intent intent = new Intent(detail.activity, Picker.class);
            intent.putExtra("filter", "jpg|jpeg|png|gif|bmp|mp4|3gp|mp3|amr|ogg|m4a|wav|txt|pdf|doc|xls|ppt|docx|xlsx|pptx");
            detail.startActivityForResult(intent, 7);
        } else if (v == detail.pathText) {
            detail.loadPicture();
        } else if (v == detail.pictureView) {
            // opens the decrypted copy with the viewer for its MIME type (the view's tag)
            try {
                BoxDetail.active = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(detail.cacheFilePath)), (String) v.getTag());
                detail.startActivity(intent);
            } catch (Exception e) {
                BoxDetail.active = false;
            }
        } else if (v == detail.clearPictureButton) {
            detail.pathText.setText("");
            detail.pictureView.setVisibility(View.GONE);
            detail.clearPictureButton.setVisibility(View.GONE);
        } else if (v == detail.dateButton) {
            detail.createDatePicker().show();
        } else if (v == detail.helpMask) {
            detail.helpMask.setVisibility(View.GONE);
            PreferenceManager.getDefaultSharedPreferences(detail.activity).edit()
                    .putBoolean("show_help", false).commit();
        }
    }
}
