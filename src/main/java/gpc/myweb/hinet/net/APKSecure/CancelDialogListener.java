/*
 * Passes the cancellation of the dialog it is attached to on to Main's onDialogCancelled.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

 final Main main;

 CancelDialogListener(Main main) {
  this.main = main;
 }

 @Override
 public final void onCancel(DialogInterface dialog) {
  main.onDialogCancelled();
 }

}
