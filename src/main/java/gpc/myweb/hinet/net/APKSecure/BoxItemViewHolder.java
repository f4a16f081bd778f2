/*
 * Caches one box row's title and date text views, type icon and delete button, looked up once when
 * BoxListAdapter inflates the row and reused through the row view's tag.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class BoxItemViewHolder {
  TextView titleView, detailView;
  ImageView typeIcon, deleteButton;
  final BoxListAdapter adapter;

  public BoxItemViewHolder(BoxListAdapter adapter, View base) {
    this.adapter = adapter;
    titleView = (TextView) base.findViewById(R.id.tv1);
    detailView = (TextView) base.findViewById(R.id.tv1d);
    typeIcon = (ImageView) base.findViewById(R.id.ImageView00);
    deleteButton = (ImageView) base.findViewById(R.id.imageView0);
  }
}
