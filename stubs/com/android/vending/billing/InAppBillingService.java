/*
 * Stand-in for Google Play's billing service (not rebuilt here). Every SKU costs the setting
 * billing.price (default 1.99 USD). It answers unpaid: PurchaseActivity, its purchase screen, never
 * comes back paid unless a test's own call sets answerPaid. Consuming needs a token it issued.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
	/** Only a test sets this; the stand-in otherwise answers unpaid. */
	public static boolean answerPaid = false;
	/** Purchase tokens issued for paid purchases and not consumed yet. */
	static final Set<String> owned = new HashSet<String>();

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// This stub answers 3 for anything other than version 3 inapp, including subs, which
			// Play answers 0 for where subscriptions are supported.
			return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle answer = new Bundle();
			ArrayList<String> details = new ArrayList<String>();
			// Every SKU gets one price here, while Play gives each SKU its own price, title and
			// description.
			BigDecimal price = new BigDecimal(System.getProperty("billing.price", "1.99"));
			try {
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$" + price)
							.put("price_amount_micros", price.movePointRight(6).longValue())
							.put("price_currency_code", "USD").toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class).putExtra("sku", sku)
					.putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT));
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.remove(purchaseToken) ? 0 : 8;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
