/*
 * Caches the six child views of one detail_list row, found by id once when the row is inflated, so
 * ItemAdapter can rebind a recycled row without searching again. The casts throw at construction
 * if the layout's views have other types.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewHolder
{
	final ItemAdapter adapter;
	
	RelativeLayout row;
	ImageView icon, arrow;
	TextView title, subtitle;
	LinearLayout extras;
    
    public ViewHolder(ItemAdapter adapter, View view)
    {
    	this.adapter = adapter;
    	
    	this.row = (RelativeLayout) view.findViewById(R.id.package_list);
    	this.title = (TextView) view.findViewById(R.id.tv1);
    	this.subtitle = (TextView) view.findViewById(R.id.tv1d);
        this.extras = (LinearLayout) view.findViewById(R.id.tv2);
        this.icon = (ImageView) view.findViewById(R.id.ImageView00);
        this.arrow = (ImageView) view.findViewById(R.id.ImageView01);
    }
}
