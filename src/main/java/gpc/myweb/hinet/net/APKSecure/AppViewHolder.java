/*
 * Looks up a row's name, detail and icon views once, so AppListAdapter can refill a recycled row
 * without searching its views again.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder{
	final AppListAdapter adapter;
	TextView name, detail;
	ImageView icon;
	
	public AppViewHolder(AppListAdapter adapter, View v){
		this.adapter = adapter;
		name = (TextView) v.findViewById(R.id.tv1);
		detail = (TextView) v.findViewById(R.id.tv1d);		
		icon = (ImageView) v.findViewById(R.id.ImageView00);
	}
}
