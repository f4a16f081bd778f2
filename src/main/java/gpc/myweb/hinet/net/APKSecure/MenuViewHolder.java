/*
 * Caches the widgets that MenuAdapter fills on each bind: title and subtitle text, the item icon
 * and the clickable watch icon. It also keeps the extra panel that receives inflated layouts and
 * the main panel whose backgrounds grid mode 2 replaces.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class MenuViewHolder {

 final MenuAdapter adapter;
 TextView title;
 TextView subtitle;
 ImageView icon;
 ImageView watchIcon;
 RelativeLayout extraPanel;
 RelativeLayout mainPanel;

 public MenuViewHolder(MenuAdapter adapter, View view) {
  this.adapter = adapter;
  title = (TextView) view.findViewById(R.id.tv1);
  subtitle = (TextView) view.findViewById(R.id.tv1d);
  icon = (ImageView) view.findViewById(R.id.ImageView00);
  watchIcon = (ImageView) view.findViewById(R.id.ImageView01);
  extraPanel = (RelativeLayout) view.findViewById(R.id.extra_panel);
  mainPanel = (RelativeLayout) view.findViewById(R.id.main_panel);
 }

}
