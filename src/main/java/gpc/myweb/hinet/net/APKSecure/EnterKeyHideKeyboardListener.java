/*
 * Hides the soft keyboard for an EditText in the CloudBox screen when Enter is pressed, on both
 * key down and key up. It returns false every time, so the key event still reaches the field's
 * normal handling.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class EnterKeyHideKeyboardListener implements View.OnKeyListener {
  final CloudBox cloudBox;
  private final EditText input;

  EnterKeyHideKeyboardListener(CloudBox cloudBox, EditText input) {
    this.cloudBox = cloudBox;
    this.input = input;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      InputMethodManager imm = (InputMethodManager) cloudBox.activity
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    return false;
  }
}
