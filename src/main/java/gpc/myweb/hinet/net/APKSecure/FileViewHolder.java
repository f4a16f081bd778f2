/*
 * Caches the four widgets of one lock_list row, so FileListAdapter looks them up only once per
 * inflated row. tv1 holds the title, tv1d the subtitle, ImageView00 the icon and ImageView01 the
 * check mark.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {

 final FileListAdapter adapter;
 TextView title;
 TextView subtitle;
 ImageView icon;
 ImageView checkIcon;

 public FileViewHolder(FileListAdapter adapter, View view) {
  this.adapter = adapter;
  title = (TextView) view.findViewById(R.id.tv1);
  subtitle = (TextView) view.findViewById(R.id.tv1d);
  icon = (ImageView) view.findViewById(R.id.ImageView00);
  checkIcon = (ImageView) view.findViewById(R.id.ImageView01);
 }

}
