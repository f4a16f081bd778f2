/*
 * Draws dialog list rows from parallel arrays of styled text and icon resource ids. getView
 * inflates the type_list layout only when no recycled row is given and keeps the row's views in an
 * ItemViewHolder stored as the view's tag. Each row shows multi-line span text in white with a
 * dark shadow, next to its icon.
 */
package obvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import gpc.myweb.hinet.net.APKSecure.R;

public final class TypeListAdapter extends ArrayAdapter
{
	private String[] texts = null;
	private SpannableString[] spans = null;
	private Integer[] icons;
	/**
	 * Shared across calls; it holds whichever row getView bound last.
	 */
	ItemViewHolder holder;
    private LayoutInflater inflater;
    
    public TypeListAdapter(Context context, SpannableString[] text, Integer[] icon) {
        // The empty String array only sets the item count to the number of spans; the row content
        // comes from spans and icons in getView.
        super(context, android.R.layout.select_dialog_item, new String[text.length]);
        
        spans = text;

        icons = icon;
        
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	// A new row is inflated and tagged with its holder; a recycled row gets its holder back
    	// from the tag.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.type_list, null);
    		
    		holder = new ItemViewHolder(this, convertView);
    		
    		convertView.setTag(holder);
    	} else {
    		holder = (ItemViewHolder) convertView.getTag();
    	}
    	
    	// The constructor sets only spans, so rows take the multi-line span branch; the
    	// single-line branch reads texts.
    	if (spans == null)
    	{
    		holder.text.setSingleLine(true);
    		holder.text.setText(texts[position]);
    	}
    	else
    	{
    		holder.text.setSingleLine(false);
    		holder.text.setText(spans[position]);
    	}
    	
    	// icons must be at least as long as spans, matched index for index.
    	holder.image.setImageResource(icons[position]);
    	
    	holder.text.setTextColor(Color.WHITE);
    	holder.text.setShadowLayer(1.3f, 3, 3, UiStyle.COLOR_DARK);

    	return convertView;
    }
    
}
