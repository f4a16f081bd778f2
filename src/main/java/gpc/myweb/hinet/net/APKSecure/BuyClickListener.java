/*
 * Handles taps on the buy screen: tapping the price text shows its full text in a dialog, tapping
 * the buy button opens the market list, and taps on any other view are ignored.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.view.View;
import android.widget.TextView;

final class BuyClickListener implements View.OnClickListener {
	
	final Buy buy;
	
	BuyClickListener(Buy buy) {
		this.buy = buy;
	}
	
	@Override
	public final void onClick(View v) {
        if (v == buy.priceText) {
            TextView tv = (TextView) v;
            SecurityUtils.showDialog(buy.activity, R.string.buy, tv.getText().toString());
            
        } else if (v == buy.buyButton) {
        	buy.showMarketList();
        }
    }
}
