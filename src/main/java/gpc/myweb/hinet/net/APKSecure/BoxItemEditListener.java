/*
 * Handles the OK button of the password prompt for a locked box: it hides the keyboard, derives a
 * key from the typed text with SecurityUtils.bKeyDigest and tries to decrypt the record's stored
 * content. On success the record's lines, title and type are filled from the text and the list is
 * redrawn; empty input or a wrong key leaves the record locked.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import obvario.technique.AesCrypto;
import obvario.technique.BoxRecord;

final class BoxItemEditListener implements DialogInterface.OnClickListener {
  final CloudBox cloudBox;
  private final EditText input;
  private final BoxRecord item;
  private final int pos;

  BoxItemEditListener(CloudBox cloudBox, EditText input, BoxRecord item, int pos) {
    this.cloudBox = cloudBox;
    this.input = input;
    this.item = item;
    this.pos = pos;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    InputMethodManager imm = (InputMethodManager) cloudBox.activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    if (input.getText() != null && input.getText().toString().length() > 0) {
      String unencryptedKey = input.getText().toString();
      byte[] inputUserKey = SecurityUtils.bKeyDigest(cloudBox.activity,
          unencryptedKey);
      byte[] plainText = AesCrypto.decrypt(item.content, inputUserKey);
      if (plainText != null) {
        String content = new String(plainText);
        item.lines = content.split("\n");
        item.title = item.lines[0];
        try {
          item.type = Integer.valueOf(item.lines[6]);
        } catch (Exception e) {
        }
        // Replaces the entry at its list position and invalidates the views so the new title
        // shows.
        cloudBox.adapter.items.set(pos, item);
        cloudBox.listView.invalidateViews();
      }
    }
  }
}
