/*
 * Binds the billing service to Main. On connect it wraps the binder as the in-app billing
 * interface, stores it in Main's billingService field and then notifies Main. On disconnect it
 * clears that field, so Main must check for null before use.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection {

 final Main owner;

 BillingServiceConnection(Main owner) {
  this.owner = owner;
 }

 @Override
 public final void onServiceDisconnected(ComponentName name) {
  owner.billingService = null;
 }

 @Override
 public final void onServiceConnected(ComponentName name, IBinder service) {
  owner.billingService = IInAppBillingService.Stub.asInterface(service);
  owner.onBillingConnected();
 }
}
