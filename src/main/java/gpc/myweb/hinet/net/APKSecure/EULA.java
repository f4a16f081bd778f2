/*
 * Shows an HTML asset in a WebView with accept and decline buttons. The "file" extra picks the
 * asset, eula.html by default, and its name chooses the title. In view-only mode the decline
 * button is hidden and closing does not start Main.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;

public class EULA extends Activity {
	Activity activity = this;
	WebView webView;
	Button acceptButton;
	boolean justView = false;
	String fileName = "";
	int sdkLevel = MyApplication.sdkVersion;

	/**
	 * After the first acceptance, Main is started as a new task; in view-only mode the screen just
	 * closes.
	 */
	void finishEula() {
		finish();
		if (sdkLevel >= 5)
			new API_LV_5().overridePendingTransition(activity);
		if (!justView) {
			Intent intent = new Intent();
			intent.setClass(activity, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (sdkLevel >= 14) // API LEVEL >= 14: ICE CREAM SANDWICH
			this.setTheme(android.R.style.Theme_DeviceDefault);
		else if (sdkLevel >= 11)// API LEVEL >= 11: HONEYCOMB
			this.setTheme(android.R.style.Theme_Holo);
		else
			this.setTheme(android.R.style.Theme_Black);
		if (sdkLevel >= 11)// API LEVEL >= 11: HONEYCOMB
			new API_LV_11().setActionBarImage(activity, R.drawable.app_background2);
		Intent intent = getIntent();
		if (intent != null) {
			fileName = intent.getStringExtra("file");
			justView = (intent.getBooleanExtra("just_view", false));
		}
		// An empty or missing "file" extra falls back to the EULA text and title.
		if (fileName == null || fileName.length() == 0) {
			setTitle(R.string.eula);
			fileName = "eula.html";
		} else {
			if (fileName.equals("license.html")) {
				setTitle(R.string.license);
			} else if (fileName.contains("tos")) {
				setTitle(R.string.tos);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_and_two_button);
		try {
			webView = (WebView) this.findViewById(R.id.TextView01);
			String text = SecurityUtils.readAssetText(fileName, "utf-8", activity);
			webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
			// A transparent background lets the theme background show through the page.
			webView.setBackgroundColor(Color.TRANSPARENT);
			if (sdkLevel >= 11)
				new API_LV_11().setLayer(webView);
			acceptButton = (Button) findViewById(R.id.Button01);
			Button declineButton = (Button) findViewById(R.id.Button02);

			acceptButton.setOnClickListener(new EulaAcceptListener(this));
			declineButton.setOnClickListener(new EulaDeclineListener(this));
			// View-only mode keeps only the accept button, which then serves as the close button.
			if (justView) {
				acceptButton.setEnabled(true);
				declineButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
