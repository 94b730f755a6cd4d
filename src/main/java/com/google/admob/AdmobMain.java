/*
 * Puts a hidden AdMob banner at the bottom centre of the activity's content and prepares one
 * interstitial whose listener either shows it or, after it closes, loads the next one.
 * mShowWhenLoaded is the only state shared between callers and the listener.
 * OpenAdmobInterstitialAd sets it when no ad is ready, onAdLoaded acts on it, and
 * CloseAdmobInterstitialAd clears it. DestoryAdmob destroys the banner and detaches it from its
 * parent.
 */
package com.google.admob;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob banner at the bottom of the window and a full-screen interstitial. Unity calls the Open and
 * Close methods from its own thread, so view work goes through runOnUiThread.
 */
public class AdmobMain {
	private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	private Activity mActivity;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	/** A show request that waits for its ad to load. */
	private boolean mShowWhenLoaded = false;

	public AdmobMain(Activity activity) {
		mActivity = activity;
		mAdView = new AdView(activity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(BANNER_AD_UNIT_ID);
		// Starts GONE, so nothing shows until OpenAdmobBanner runs.
		mAdView.setVisibility(View.GONE);
		// addContentView adds the banner on top of the existing content, and these FrameLayout
		// params keep it wrap-sized at the bottom centre.
		activity.addContentView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad is shown only when a show request is still pending. A load started by
				// onAdClosed just waits for the next OpenAdmobInterstitialAd.
				if (mShowWhenLoaded) {
					// The flag is cleared before show(), so a later load cannot show a second time
					// for the same request.
					mShowWhenLoaded = false;
					mInterstitialAd.show();
				}
			}

			@Override
			public void onAdClosed() {
				// load the next one, so that the next show needs no wait
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
	}

	public void OpenAdmobBanner() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each open sends a new request, so reopening a closed banner also refreshes its
				// ad.
				mAdView.loadAd(new AdRequest.Builder().build());
				mAdView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void CloseAdmobBanner() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This only hides the banner; the view stays attached, so OpenAdmobBanner can show
				// it again.
				mAdView.setVisibility(View.GONE);
			}
		});
	}

	public void OpenAdmobInterstitialAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A loaded ad shows at once; otherwise the request is remembered and onAdLoaded
				// shows it when the load finishes.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					mShowWhenLoaded = true;
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			}
		});
	}

	public void CloseAdmobInterstitialAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This drops only a pending show; it does not close an interstitial already on
				// screen.
				mShowWhenLoaded = false;
			}
		});
	}

	public void DestoryAdmob() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdView.destroy();
				// After the banner has been removed its parent is null, so the check skips
				// removeView on a repeat call.
				ViewGroup parent = (ViewGroup) mAdView.getParent();
				if (parent != null)
					parent.removeView(mAdView);
			}
		});
	}
}
