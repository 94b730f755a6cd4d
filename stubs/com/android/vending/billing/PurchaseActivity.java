/*
 * Stand-in for Google Play's purchase screen (see InAppBillingService.java in this folder): it
 * answers at once, unpaid (cancelled) unless a test set InAppBillingService.answerPaid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		if (!InAppBillingService.answerPaid) {
			result.putExtra("RESPONSE_CODE", 1);
			setResult(RESULT_CANCELED, result);
		} else {
			String token = UUID.randomUUID().toString();
			try {
				result.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("orderId", "GPA." + token)
						.put("packageName", getIntent().getStringExtra("packageName"))
						.put("productId", getIntent().getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0).put("developerPayload", getIntent().getStringExtra("developerPayload"))
						.put("purchaseToken", token).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			InAppBillingService.owned.add(token);
			// The signature is left empty here, whereas Play signs the purchase data and sends
			// that signature in Base64.
			result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "");
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
