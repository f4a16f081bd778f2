/*
 * Forwards every click on its view to Main.removeUninstalledData and keeps no state of its own.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;

final class StartClickListener implements View.OnClickListener {

 final Main owner;

 StartClickListener(Main owner) {
  this.owner = owner;
 }

 @Override
 public final void onClick(View v) {
  owner.removeUninstalledData();
 }
}
