/*
 * Handles the product choice in the Buy dialog: the chosen row index maps to a product id, and
 * unless the Main purchase flags mark that choice as covered it asks the billing service for a buy
 * intent and launches it with request code 1001.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class PurchaseClickListener implements DialogInterface.OnClickListener {
  final Buy buyActivity;

  PurchaseClickListener(Buy buyActivity) {
    this.buyActivity = buyActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, final int which) {
    // Row index 0 maps to app1, 1 to app2, and so on.
    String sku = "app" + (which + 1);
    // Owning app1 counts for every row except index 1, so with app1 bought only the app2 row can
    // start a purchase.
    boolean ownsApp1 = (Main.app1Bought && which != 1);
    boolean ownsApp2 = (Main.app2Bought && which == 1);
    boolean ownsApp3 = (Main.app3Bought && which == 2);
    boolean ownsApp4 = (Main.app4Bought && which == 3);
    boolean authenticated = (ownsApp1 || ownsApp2 || ownsApp3 || ownsApp4);
    if (!authenticated) {
      if (buyActivity.billingService != null)
        try {
          Bundle buyIntentBundle = buyActivity.billingService.getBuyIntent(3,
              buyActivity.getPackageName(), sku, "inapp",
              SecurityUtils.getDeviceId(buyActivity.activity));
          PendingIntent pendingIntent = buyIntentBundle
              .getParcelable("BUY_INTENT");
          int flagsMask = Integer.valueOf(0);
          int flagsValues = Integer.valueOf(0);
          int extraFlags = Integer.valueOf(0);
          buyActivity.activity.startIntentSenderForResult(
              pendingIntent.getIntentSender(), 1001, new Intent(), flagsMask,
              flagsValues, extraFlags);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }
      // Reached when the service is null or the buy intent call fails.
      SecurityUtils.showDialogFromResource(buyActivity.activity,
          R.string.apk_bodyguard, R.string.google_play_fail);
    } else
      SecurityUtils.showDialogFromResource(buyActivity.activity,
          R.string.apk_bodyguard, R.string.no_need_to_buy);
  }
}
