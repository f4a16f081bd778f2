/*
 * Holds the views of one report row, found once when the row is built, so ReportAdapter can refill
 * the row without looking them up again. It covers the title texts, two icons, four report
 * buttons, the launch and uninstall buttons, and the panels that group them.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class DetailViewHolder
{
	final ReportAdapter owner;
	
	TextView title, subtitle, summary;
	Button goodButton, badButton, slowButton;
	Button powerButton, launchButton, uninstallButton;
	RelativeLayout detailPanel, packageList;
	LinearLayout reportPanel, reportPanel2, operationPanel;
	ImageView icon, iconAlt;
	
	public DetailViewHolder(ReportAdapter owner, View v)
	{
		this.owner = owner;
		
		// tv1, tv1d and ImageView00 are the same ids that AppViewHolder and TaskViewHolder read
		// for name, detail and icon.
		title = (TextView) v.findViewById(R.id.tv1);
		subtitle = (TextView) v.findViewById(R.id.tv1d);		
		summary = (TextView) v.findViewById(R.id.tv2);	
		
		// Each lookup is cast to a fixed widget type, so changing a view's type in the layout
		// makes the cast fail when the holder is built.
		goodButton = (Button) v.findViewById(R.id.button_report_good);
		badButton = (Button) v.findViewById(R.id.button_report_bad);
		slowButton = (Button) v.findViewById(R.id.button_report_slow);
		powerButton = (Button) v.findViewById(R.id.button_report_power);
		
		launchButton = (Button) v.findViewById(R.id.button_launch);
		uninstallButton = (Button) v.findViewById(R.id.button_uninstall);
			
		detailPanel = (RelativeLayout) v.findViewById(R.id.package_detail_panel);	
		packageList = (RelativeLayout) v.findViewById(R.id.package_list);		
		reportPanel = (LinearLayout) v.findViewById(R.id.report_panel);
		reportPanel2 = (LinearLayout) v.findViewById(R.id.report_panel2);
		operationPanel = (LinearLayout) v.findViewById(R.id.operation_panel);
		
		icon = (ImageView) v.findViewById(R.id.ImageView00);
		iconAlt= (ImageView) v.findViewById(R.id.ImageView01);
	}
}
