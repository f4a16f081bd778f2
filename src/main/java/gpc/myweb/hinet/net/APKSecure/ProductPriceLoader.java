/*
 * Background thread that loads prices for the four in-app products app1 to app4 through billing
 * API version 3 and stores them in Buy's billingStatus, billingDetail, billingPrice and
 * billingOwner fields. It then sends message 0 so BuyHandler shows the text, or message 1 when
 * billing is not supported.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

final class ProductPriceLoader extends Thread {
  final Buy buy;

  ProductPriceLoader(Buy buy) {
    this.buy = buy;
  }

  @Override
  public final void run() {
    try {
      int response = buy.billingService.isBillingSupported(3,
          buy.activity.getPackageName(), "inapp");
      if (response == 0) {
        // Reset to - first, so a product missing from the reply shows - rather than an older
        // value.
        buy.billingStatus = "-";
        buy.billingDetail = "-";
        buy.billingPrice = "-";
        buy.billingOwner = "-";
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("app1");
        skuList.add("app2");
        skuList.add("app3");
        skuList.add("app4");
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = buy.billingService.getSkuDetails(3,
            buy.getPackageName(), "inapp", query);
        int respCodez = skuDetails.getInt("RESPONSE_CODE");
        if (respCodez == 0) {
          ArrayList<String> responseList = skuDetails
              .getStringArrayList("DETAILS_LIST");
          // Each detail is a JSON string, and its productId decides which field receives its
          // price.
          for (String detail : responseList) {
            JSONObject object = new JSONObject(detail);
            String price = object.getString("price");
            String id = object.getString("productId");
            if (id.equals("app1"))
              buy.billingStatus = price;
            else if (id.equals("app2"))
              buy.billingDetail = price;
            else if (id.equals("app3"))
              buy.billingPrice = price;
            else if (id.equals("app4"))
              buy.billingOwner = price;
          }
        }
      } else {
        buy.handler.sendEmptyMessage(1);
        return;
      }
    } catch (Exception e) {
      // A failed query still falls through to message 0, which shows whatever values were already
      // set.
      e.printStackTrace();
    }
    buy.handler.sendEmptyMessage(0);
  }
}
