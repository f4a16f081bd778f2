/*
 * List adapter for the picker's scanned files. FileScanThread fills items with AppItem entries.
 * Each row shows the item's title, an optional description and its icon through a FileViewHolder
 * kept in the row's tag.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import obvario.ui.UiStyle;

import java.util.ArrayList;
import java.util.List;

final class FileListAdapter extends BaseAdapter {

 /**
  * This is a raw list filled from outside, and getView casts each entry to AppItem, so only
  * AppItem objects may be added.
  */
 List items = new ArrayList();
 LayoutInflater inflater;
 /**
  * This is the holder of the row bound most recently, and it is overwritten on every getView call.
  */
 FileViewHolder holder;
 final Picker picker;

 public FileListAdapter(final Picker picker, Context context) {
  this.picker = picker;
  inflater = LayoutInflater.from(context);
 }

 @Override
 public final int getCount() {
  if (items == null) {
   return 0;
  } else {
   return items.size();
  }
 }

 @Override
 public final Object getItem(int position) {
  // A null list counts as zero rows, and this placeholder stands in for an item.
  if (items == null) {
   return Integer.valueOf(0);
  } else {
   return items.get(position);
  }
 }

 @Override
 public final long getItemId(int position) {
  return position;
 }

 @Override
 public final View getView(int position, View convertView, ViewGroup parent) {
  View view = null;
  if (convertView == null) {
   // New rows store a holder in the view tag, so recycled rows skip the findViewById lookups.
   view = inflater.inflate(R.layout.lock_list, null);
   holder = new FileViewHolder(this, view);
   view.setTag(holder);
  } else {
   view = convertView;
   holder = (FileViewHolder) view.getTag();
  }
  AppItem item = (AppItem) items.get(position);
  holder.title.setTextColor(Color.WHITE);
  holder.subtitle.setTextColor(UiStyle.COLOR_GRAY);
  holder.title.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
  holder.subtitle.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
  holder.title.setText(item.title);
  holder.subtitle.setText(item.description);
  // Both branches are needed because a recycled row may arrive with its subtitle already hidden.
  if (item.description == null || item.description.length() == 0) {
   holder.subtitle.setVisibility(View.GONE);
  } else {
   holder.subtitle.setVisibility(View.VISIBLE);
  }
  // item.iconRes is used directly as a drawable resource id.
  holder.icon.setImageResource(item.iconRes);
  // The check icon from the shared row layout is never shown in this list.
  holder.checkIcon.setVisibility(View.GONE);
  return view;
 }
}
