/*
 * Adapter for Main's menu list, turning each MenuItem2 into a row held by a MenuViewHolder in the
 * view tag. The row's icon tint depends on the action id and Main's selected colour. A row can
 * also carry an inflated extra panel and a watch icon whose clicks go to MenuItemClickListener2.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import obvario.ui.UiStyle;

import java.util.ArrayList;
import java.util.List;

final class MenuAdapter extends BaseAdapter {

 /**
  * Modes -1 and 1 use the list layout and show non-empty summaries. Modes 0 and 2 hide summaries,
  * and mode 2 also replaces the panel backgrounds.
  */
 int viewMode = -1;
 List items = new ArrayList();
 LayoutInflater inflater;
 MenuViewHolder holder;
 final Main owner;

 public MenuAdapter(Main main, Context context) {
  owner = main;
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

  if (convertView == null) {
   View view = null;
   // The layout is chosen only when a row is created, so a recycled row keeps the layout of the
   // mode it was built under.
   if (viewMode == 1 || viewMode == -1) {
    view = inflater.inflate(R.layout.menu_list, null);
   } else {
    view = inflater.inflate(R.layout.menu_grid, null);
   }
   holder = new MenuViewHolder(this, view);
   view.setTag(holder);
   convertView = view;
  } else {
   holder = (MenuViewHolder) convertView.getTag();
  }
  MenuItem2 item = (MenuItem2) items.get(position);
  holder.title.setTextColor(Color.WHITE);
  holder.subtitle.setTextColor(UiStyle.COLOR_GRAY);
  holder.title.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
  holder.subtitle.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);
  holder.title.setText(item.title);
  holder.subtitle.setText(item.summary);

  if (viewMode != 2 && viewMode != 0) {
   if (item.summary == null || item.summary.length() == 0) {
    holder.subtitle.setVisibility(View.GONE);
   } else {
    holder.subtitle.setVisibility(View.VISIBLE);
   }
  } else {
   holder.subtitle.setVisibility(View.GONE);
   if (viewMode == 2) {
    holder.mainPanel.setBackgroundResource(R.drawable.text_bg);
    ((ViewGroup) holder.mainPanel.getParent())
      .setBackgroundResource(R.drawable.empty);
   }
  }

  holder.icon.setImageResource(item.iconRes);

  // Action 50 always gets a light gray tint. Other actions below 100 take the palette colour at
  // selectedColorIndex when it is 0 or more. Everything else has its filter cleared, which
  // recycled rows need.
  if (item.actionId == 50) {
   int forecolor = Color.rgb(0xd0, 0xd0, 0xd0);
   // SRC_ATOP paints the colour only over the icon's existing pixels, which keeps its shape.
   int tint_color = Color.argb(254, Color.red(forecolor), Color.green(forecolor),
     Color.blue(forecolor));
   PorterDuffColorFilter filter = new PorterDuffColorFilter(tint_color,
     PorterDuff.Mode.SRC_ATOP);
   holder.icon.setColorFilter(filter);
  } else if (item.actionId < 100 && owner.selectedColorIndex >= 0) {
   int forecolor = UiStyle.COLOR_SEQUENCE[owner.selectedColorIndex];
   int tint_color = Color.argb(254, Color.red(forecolor), Color.green(forecolor),
     Color.blue(forecolor));
   PorterDuffColorFilter filter = new PorterDuffColorFilter(tint_color,
     PorterDuff.Mode.SRC_ATOP);
   holder.icon.setColorFilter(filter);
  } else {
   holder.icon.setColorFilter(null);
  }

  // The panel is emptied before the add, so a recycled row never stacks two panels.
  if (item.extraPanelId > 0) {
   holder.extraPanel.setVisibility(View.VISIBLE);
   holder.extraPanel.removeAllViews();
   holder.extraPanel.addView(owner.inflateXmlLayout(item.extraPanelId));
  } else {
   holder.extraPanel.setVisibility(View.GONE);
  }
  if (item.watchMode == 0) {
   holder.watchIcon.setVisibility(View.GONE);
  } else {
   holder.watchIcon.setVisibility(View.VISIBLE);
   // watchMode 1 is an on/off toggle drawn from checked. Any other non-zero value is used directly
   // as the drawable id.
   int icon_id = item.watchMode;
   if (item.watchMode == 1) {
    if (item.checked) {
     icon_id = R.drawable.watch_on;
    } else {
     icon_id = R.drawable.watch_off;
    }
   }
   holder.watchIcon.setImageResource(icon_id);
   // A new listener is attached on each bind, so the click acts on this row's current item and
   // position.
   holder.watchIcon.setOnClickListener(new MenuItemClickListener2(this, item, position));
  }
  return convertView;
 }
}
