/*
 * Hides the soft keyboard opened for a dialog's EditText when this button is pressed, using the
 * field's window token; it does nothing else.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class KeyboardHideCancelListener implements DialogInterface.OnClickListener {
  final CloudBox cloudBox;
  private final EditText input;

  KeyboardHideCancelListener(CloudBox cloudBox, EditText input) {
    this.cloudBox = cloudBox;
    this.input = input;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    InputMethodManager imm = (InputMethodManager) cloudBox.activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
  }
}
