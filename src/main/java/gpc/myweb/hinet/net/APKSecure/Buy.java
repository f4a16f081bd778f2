/*
 * Shows the purchase screen and talks to Google Play's in-app billing service. onCreate binds to
 * that service through BillingConnection, and startBillingQuery only starts ProductPriceLoader
 * once billingService is set. The four billing strings and BuyHandler are shared with those
 * helpers. When the purchase activity returns, the purchase JSON is checked against this device's
 * id before SecurityUtils.markPurchased records the purchase.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;

public class Buy extends Activity
{
	TextView priceText;
	Button buyButton;
	IInAppBillingService billingService;
	
	int sdkVersion = 0;
	Activity activity = this;
	View.OnClickListener clickListener = new BuyClickListener(this);
	final Handler handler = new BuyHandler(this);
	private ServiceConnection serviceConnection = new BillingConnection(this);
	
	/**
	 * All four start as "-" and are filled by the billing helpers.
	 */
	String billingStatus = "-", billingDetail = "-", billingPrice = "-", billingOwner = "-";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1001 is the purchase flow; a result with no intent data is ignored.
		if(requestCode == 1001 && data != null)
		{
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		 
		    if(resultCode == Activity.RESULT_OK)
		    {
		        try
		        {
		            JSONObject jo = new JSONObject(purchaseData);
		            // The value is discarded, but JSONObject.getString throws when the key is
		            // missing, which sends a purchase without productId to the catch block.
		            jo.getString("productId");
		            String token = jo.getString("purchaseToken");
		            String owner = jo.getString("developerPayload");
		            
		            // The purchase counts only if its developerPayload equals this device's id and
		            // the purchase token is non-empty; otherwise nothing is recorded and no dialog
		            // appears.
		            if(SecurityUtils.getDeviceId(activity).equals(owner) &&
		            	token.length() > 0)
		            {
		            	DialogInterface.OnClickListener listener =
		            			new ExitDialogListener(this);
		            	// The purchase is recorded before the dialog appears, so it stays marked
		            	// whatever button the user presses.
		            	SecurityUtils.markPurchased(activity);
		            	SecurityUtils.showDialogWithButtons(activity, R.string.apk_bodyguard,
		            			activity.getString(R.string.buy_ok),
		            			listener, null, false);
		            }
		        }
		        catch(Exception e)
		        {
		            e.printStackTrace();
		        }
		    }
		 
		}
	}

	void showMarketList()
	{
		DialogInterface.OnClickListener listener = new PurchaseClickListener(this);
		AlertDialog.Builder builder;
		if(sdkVersion >= 11)
			builder = new API_LV_11().give_me_builder(activity);
		else
			builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.buy);
		builder.setItems(R.array.market_list, listener);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		sdkVersion = MyApplication.sdkVersion;
		if(sdkVersion >= 11)
			this.setTheme(android.R.style.Theme_Holo);
		else
    		this.setTheme(android.R.style.Theme_Black);
		
		if(sdkVersion >= 11)
    		new API_LV_11().setActionBarImage(activity, R.drawable.app_background2);
		
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(this);
		
		if(sdkVersion >= 11)
    		new API_LV_11().invalidateOptionsMenu(activity);
			
		setTitle(activity.getString(R.string.buy));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		
		priceText = (TextView) this.findViewById(R.id.price1);
		buyButton = (Button) this.findViewById(R.id.button_buy);
		
		buyButton.setOnClickListener(clickListener);
		
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package restricts the bind to the Play Store app rather than any app that
		// answers this action.
		intent.setPackage("com.android.vending");
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	void startBillingQuery()
	{
		// Nothing happens until the connection has supplied the service, so calling this before
		// binding completes loads no price.
		if(billingService != null)
			new ProductPriceLoader(this).start();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.commit();
		try
		{
			if(serviceConnection != null)
			{
				// unbindService throws if the bind never succeeded, so the call sits inside a
				// catch that ignores it.
				unbindService(serviceConnection);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
