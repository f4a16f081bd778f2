/*
 * Feeds the cloud box list: items holds BoxRecord entries that BoxListLoader and the decrypt
 * listener fill, and getView draws each into a recycled row with title, date, a type icon and a
 * delete button. Rows are reused through the view's tag, which holds a BoxItemViewHolder.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import obvario.technique.BoxRecord;
import obvario.ui.UiStyle;

final class BoxListAdapter extends BaseAdapter {
  /**
   * Raw list of BoxRecord objects; other classes add and replace entries directly, so getView
   * casts each one.
   */
  List items = new ArrayList();
  LayoutInflater myInflater;
  /**
   * Holds whichever row was bound last; it is reassigned on every getView call.
   */
  BoxItemViewHolder holder;
  final CloudBox cloudBox;

  public BoxListAdapter(CloudBox cloudBox, Context c) {
    this.cloudBox = cloudBox;
    myInflater = LayoutInflater.from(c);
  }

  @Override
  public final int getCount() {
    return (items == null) ? 0 : items.size();
  }

  @Override
  public final Object getItem(int position) {
    return (items == null) ? 0 : items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = myInflater.inflate(R.layout.box_list, null);
      holder = new BoxItemViewHolder(this, convertView);
      convertView.setTag(holder);
    } else
      holder = (BoxItemViewHolder) convertView.getTag();
    BoxRecord item = (BoxRecord) items.get(position);
    holder.titleView.setTextColor(Color.WHITE);
    holder.detailView.setTextColor(UiStyle.COLOR_GRAY);
    holder.titleView.setShadowLayer(1.3f, 3.0f, 3.0f,
        UiStyle.COLOR_DARK);
    holder.detailView.setShadowLayer(1.3f, 3.0f, 3.0f,
        UiStyle.COLOR_DARK);
    String detail = item.dateText;
    holder.titleView.setText(item.title);
    holder.detailView.setText(detail);
    // Rows with no date text hide the detail line rather than show an empty one.
    if (detail == null || detail.length() == 0)
      holder.detailView.setVisibility(View.GONE);
    else
      holder.detailView.setVisibility(View.VISIBLE);
    // The icon is looked up by name from the type, so type 3 loads the drawable box_type_3.
    int resId =
        cloudBox.activity.getResources().getIdentifier(
            "box_type_" + item.type, "drawable",
            cloudBox.activity.getPackageName());
    holder.typeIcon.setImageResource(resId);

    // A fresh listener is attached on each bind, so a recycled row deletes the record it now
    // shows.
    holder.deleteButton.setOnClickListener(new BoxDeleteClickListener(this, item));
    holder.deleteButton.setVisibility(View.VISIBLE);
    return convertView;
  }
}
