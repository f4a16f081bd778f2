/*
 * Feeds AppItem2 rows to Detail's list, reusing row views through a ViewHolder kept as each view's
 * tag. Each getView call resets the icon, colors, text and subtitle visibility. It then picks one
 * of three layouts: expanded, with the item's extraView moved into the row; collapsed, with the
 * arrow shown; or no arrow at all when the item has no extraView or no children.
 * ItemToggleListener flips expanded and invalidates the list, which runs getView again.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import obvario.ui.UiStyle;

// the following class is for inflating the list view in detail activity.

final class ItemAdapter extends BaseAdapter
{
	final Detail detail;
	
	LayoutInflater inflater;
	List<AppItem2> items = new ArrayList<AppItem2>();
	/**
	 * Starts as 4 and is converted to pixels once in the constructor, so every later read is in
	 * pixels; at a density of 2.0 it becomes 8.
	 */
	private int padding = 4; //dp
	
	public ItemAdapter(Detail detail, Context context)
	{
		this.detail = detail;
		this.inflater = LayoutInflater.from(context);
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, detail.getResources().getDisplayMetrics());
	}
	
	@Override
	public final int getCount(){ return (items == null) ? 0 : items.size(); }
	
	@Override
	public final Object getItem(int position){ return (items == null) ? 0 : items.get(position); }
	
	@Override
	public final long getItemId(int position){ return position; }
	
	/**
	 * One field is shared by all getView calls rather than kept per row; each call sets it before
	 * using it.
	 */
	ViewHolder holder;
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.detail_list, null);
			holder = new ViewHolder(this, convertView);
			convertView.setTag(holder);
		}
		else{ holder = (ViewHolder) convertView.getTag(); }
		
		final AppItem2 appItem = items.get(position);
	    // A positive resource id takes priority over the drawable icon.
	    if(appItem.iconResId > 0){ holder.icon.setImageResource(appItem.iconResId); }
	    else{ holder.icon.setImageDrawable(appItem.icon); }
	    
	    holder.title.setTextColor (android.graphics.Color.WHITE);
	    holder.subtitle.setTextColor (UiStyle.COLOR_GRAY);
	    holder.title.setShadowLayer (1.3f, 3.0f, 3.0f, UiStyle.COLOR_DARK); // apply shadow effect
	    holder.subtitle.setShadowLayer (1.3f, 3.0f, 3.0f, UiStyle.COLOR_DARK); // apply shadow effect
	    
	    holder.title.setText (appItem.title);
	    holder.subtitle.setText (appItem.subtitle);
	    if ( (appItem.subtitle == null) || (appItem.subtitle.length() == 0) )
	    {
	    	holder.subtitle.setVisibility (View.GONE);
	    }
	    else
	    {
	    	holder.subtitle.setVisibility (View.VISIBLE);
	    }
	    
	    if ( (appItem.extraView != null) && (appItem.children != null) && (appItem.children.size() != 0) )
	    {
	    	if (appItem.expanded)
	    	{
	    		holder.row.setBackgroundResource (R.drawable.panel_picture_frame_bg_normal);
	    		holder.arrow.setVisibility (View.INVISIBLE);
	    		holder.extras.setVisibility (View.VISIBLE);
	    		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
	    				LinearLayout.LayoutParams.MATCH_PARENT,
	    				LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.extras.removeAllViews();
				// A view can have only one parent, so extraView is taken out of the row that last
				// held it before it is added here; this removes every child of that old parent.
				final ViewParent oldParent = appItem.extraView.getParent();
				if ( (oldParent != null) && (oldParent instanceof ViewGroup) ){ ((ViewGroup) oldParent).removeAllViews(); }
	    		holder.extras.addView (appItem.extraView, params);
	    	}
	    	else
	    	{
	    		holder.row.setBackgroundResource (R.drawable.empty);
	    		holder.arrow.setVisibility (View.VISIBLE);
	    		holder.extras.setVisibility (View.GONE);
				// Clearing extras on each path that is not expanded keeps a recycled row from
				// showing another item's extraView.
				holder.extras.removeAllViews();
	    	}
	    }
	    else
	    {
	    	holder.row.setBackgroundResource (R.drawable.empty);
	    	holder.arrow.setVisibility (View.GONE);
	    	holder.extras.setVisibility (View.GONE);
			holder.extras.removeAllViews();
	    }
	    
	    convertView.setBackgroundColor (android.graphics.Color.TRANSPARENT);
		convertView.setPadding (padding, 0, padding, 0);
	    
	    return convertView;
	}
}
