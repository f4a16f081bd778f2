/*
 * Forwards every click on the attached view to Main, which shows its option panel.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class ActionClickListener3 implements View.OnClickListener {

 final Main main;

 ActionClickListener3(Main main) {
  this.main = main;
 }

 @Override
 public final void onClick(View v) {
  main.showOptionPanel();
 }

}
