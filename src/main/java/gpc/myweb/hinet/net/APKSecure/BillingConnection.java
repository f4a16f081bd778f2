/*
 * Links the billing service binding to the Buy screen: connecting stores the service in Buy's
 * billingService and starts the product query, while disconnecting clears that field.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

final class BillingConnection implements ServiceConnection {
  final Buy buyActivity;

  BillingConnection(Buy buyActivity) {
    this.buyActivity = buyActivity;
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    buyActivity.billingService = null;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    buyActivity.billingService = IInAppBillingService.Stub.asInterface(service);
    // Called only after billingService is set, since the query reads that field.
    buyActivity.startBillingQuery();
  }
}
