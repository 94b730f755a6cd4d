/*
 * Handles Google Play in-app billing purchases in a fixed order: InitIAB binds the service,
 * StartPay launches the buy flow, and the activity must pass its onActivityResult here so the
 * purchase is consumed. mService is set on connection and cleared when support is missing, on
 * disconnect, and in Dispose. Every call that needs it checks for null first. StartPay stores
 * mCallBack and mMoney for the later result. A single mProgress dialog is reused and replaced by
 * an alert whenever a step ends.
 */
package com.solbebex.IAB3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.talribex.bodhirun.R;
import com.talribex.bodhirun.util.CallBackFun;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play In-app Billing version 3: binds Play's billing service, buys a SKU through its buy
 * intent, consumes the purchase, and reports each outcome by dialog, to the caller's CallBackFun
 * (1, price) when paid, and to Unity as PayBack "1" or "0". Unity calls it from its own thread, so
 * dialogs go through runOnUiThread.
 */
public class IABMain {
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/** Request code of the purchase started for a result. */
	public static final int RC_REQUEST = 10001;

	private Activity mActivity;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private ProgressDialog mProgress;
	private CallBackFun mCallBack;
	private int mMoney;

	public IABMain(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Binds Play's billing service; OpenIABError when it can't be bound or has no in-app billing.
	 */
	public void InitIAB() {
		// The progress dialog stays up until onServiceConnected confirms billing support; every
		// failure path replaces it with an alert.
		ShowProgress(R.string.Connect_Str);
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Any response other than 0, or a RemoteException, falls through to clearing
					// mService. StartPay then fails with BuyFailNoNet.
					if (mService != null && mService.isBillingSupported(API_VERSION, mActivity.getPackageName(),
							ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK) {
						HideProgress();
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mService = null;
				ShowAlertDialog(R.string.OpenIABError);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the bind intent explicit, so it resolves only inside the Play
		// Store package.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false no connection callback will come. Clearing mServiceConn
		// keeps Dispose from unbinding it.
		if (!mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			ShowAlertDialog(R.string.OpenIABError);
		}
	}

	/**
	 * Asks for the SKU's buy intent and starts it for a result; the answer comes to onActivityResult.
	 */
	public void StartPay(String sku, CallBackFun callBack) {
		// Without a connected service nothing is started: the user sees BuyFailNoNet and Unity
		// gets PayBack "0".
		if (mService == null) {
			PayFailed(R.string.BuyFailNoNet);
			return;
		}
		try {
			String packageName = mActivity.getPackageName();
			Bundle skus = new Bundle();
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(sku);
			skus.putStringArrayList("ITEM_ID_LIST", skuList);
			// Details are fetched for the one SKU only; a null or empty list means the store does
			// not know it.
			ArrayList<String> details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, skus)
					.getStringArrayList("DETAILS_LIST");
			// The buy intent is asked for with an empty developer payload.
			Bundle buy = mService.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, "");
			if (details == null || details.isEmpty() || buy.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
				PayFailed(R.string.BuyFail);
				return;
			}
			// price_amount_micros is the price in millionths of the currency unit
			mMoney = (int) (new JSONObject(details.get(0)).getLong("price_amount_micros") / 1000000);
			// These fields carry the callback and price to onActivityResult. A newer StartPay
			// overwrites them.
			mCallBack = callBack;
			ShowProgress(R.string.PleaseWaiting);
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// RC_REQUEST lets onActivityResult recognise this result; the zero flags add nothing
			// to the fill-in intent.
			mActivity.startIntentSenderForResult(buyIntent.getIntentSender(), RC_REQUEST, new Intent(), 0, 0, 0);
		} catch (RemoteException | JSONException | IntentSender.SendIntentException e) {
			e.printStackTrace();
			PayFailed(R.string.BuyFail);
		}
	}

	/**
	 * Returns true when the result is this helper's purchase: it is consumed when paid.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST)
			return false;
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// A missing RESPONSE_CODE counts as OK, while null data gives -1 and therefore fails.
		int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// A cancelled flow, an error code, missing data or a lost service all report BuyFail. The
		// method still returns true because the result belongs to this request.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null
				|| mService == null) {
			PayFailed(R.string.BuyFail);
			return true;
		}
		try {
			String token = new JSONObject(purchaseData).getString("purchaseToken");
			// Consuming lets the same SKU be bought again. Success is reported only after consume
			// returns 0.
			if (mService.consumePurchase(API_VERSION, mActivity.getPackageName(), token) == BILLING_RESPONSE_RESULT_OK) {
				ShowAlertDialog(R.string.BuySuccess);
				UnityPlayer.UnitySendMessage("Main Camera", "PayBack", "1");
				if (mCallBack != null)
					mCallBack.CallBack(1, mMoney);
				return true;
			}
		} catch (RemoteException | JSONException e) {
			e.printStackTrace();
		}
		// Reached when consume answers non-zero or the token or remote call throws.
		PayFailed(R.string.BuyFail);
		return true;
	}

	public void Dispose() {
		HideProgress();
		// Unbinds only when a bind succeeded, and the fields are nulled so a second Dispose does
		// nothing.
		if (mServiceConn != null)
			mActivity.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}

	private void PayFailed(int messageId) {
		ShowAlertDialog(messageId);
		UnityPlayer.UnitySendMessage("Main Camera", "PayBack", "0");
	}

	private void ShowProgress(final int messageId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once and reused; its title and message are set again on
				// every show.
				if (mProgress == null)
					mProgress = new ProgressDialog(mActivity);
				mProgress.setTitle(mActivity.getString(R.string.PayTitle));
				mProgress.setMessage(mActivity.getString(messageId));
				mProgress.setCancelable(false);
				mProgress.show();
			}
		});
	}

	private void HideProgress() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgress != null)
					mProgress.dismiss();
			}
		});
	}

	/** Closes the progress dialog and shows the message with the Close button. */
	private void ShowAlertDialog(final int messageId) {
		// The hide is posted first, so on the UI queue it runs before the alert appears.
		HideProgress();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.PayTitle))
						.setMessage(mActivity.getString(messageId))
						.setPositiveButton(mActivity.getString(R.string.BtnClose), null).show();
			}
		});
	}
}

