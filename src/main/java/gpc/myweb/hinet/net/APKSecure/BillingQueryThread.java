/*
 * Rebuilds the app's purchase state on a background thread from the billing service. It clears
 * Main's shared static ownership flags and purchase map, then asks the service for owned in-app
 * items and marks each recognized purchased SKU. The resulting SKU list is written to a license
 * file in the data directory, and Main's handler is told through message 77. The license expiry
 * check runs afterwards.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Bundle;

import obvario.technique.JNI;
import obvario.technique.PurchaseInfo;

import org.json.JSONObject;

import java.util.ArrayList;

final class BillingQueryThread extends Thread {
	final Main owner;

	BillingQueryThread(Main main) {
		owner = main;
	}

	@Override
	public final void run() {
		// Flags and map are reset first, so a return before the loop leaves nothing marked as
		// owned.
		Main.app1Bought = false;
		Main.app2Bought = false;
		Main.app3Bought = false;
		Main.app4Bought = false;
		Main.purchases.clear();
		if (owner.billingService != null) {
			try {
				// A nonzero result is any billing answer other than success, and the thread then
				// returns without running the expiry check.
				int res = owner.billingService.isBillingSupported(3, owner.context.getPackageName(), "inapp");
				if (res != 0)
					return;
				Bundle ownedItems = owner.billingService.getPurchases(3, owner.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					String licenseData = "";
					for (int j = 0; j < ownedSkus.size(); ++j) {
						String purchaseData = ownedSkus.get(j);
						JSONObject jsonObject = new JSONObject(purchaseData);
						String sku = jsonObject.getString("productId");
						String purFlag = jsonObject.getString("purchaseToken");
						String incNo = jsonObject.getString("developerPayload");
						int state = jsonObject.getInt("purchaseState");
						PurchaseInfo purchaseInfo = new PurchaseInfo();
						purchaseInfo.developerPayload = incNo;
						purchaseInfo.purchaseToken = purFlag;
						purchaseInfo.productId = sku;
						// Only a purchase state of zero counts, and each known SKU adds its name
						// plus a carriage return: owning app1 and app3 gives "app1\rapp3\r".
						if (sku.equals("app1") && state == 0) {
							Main.app1Bought = true;
							Main.purchases.put(sku, purchaseInfo);
							licenseData += sku + "\r";
						} else if (sku.equals("app2") && state == 0) {
							Main.app2Bought = true;
							Main.purchases.put(sku, purchaseInfo);
							licenseData += sku + "\r";
							owner.handler.sendEmptyMessage(77);
						} else if (sku.equals("app3") && state == 0) {
							Main.app3Bought = true;
							Main.purchases.put(sku, purchaseInfo);
							licenseData += sku + "\r";
						} else if (sku.equals("app4") && state == 0) {
							Main.app4Bought = true;
							Main.purchases.put(sku, purchaseInfo);
							licenseData += sku + "\r";
						}
					}
					owner.handler.sendEmptyMessage(77);
					JNI.fWrite(MyApplication.dataDir + "license_iab", licenseData, licenseData.length());
					JNI.fRead(MyApplication.dataDir + "license_iab");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when the query threw, but not when billing was unsupported or there is no
			// billing service.
			SecurityUtils.checkLicenseExpiry();
		}
	}
}
