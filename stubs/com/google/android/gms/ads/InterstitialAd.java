/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not reached from here): a full-screen ad.
 * With no network, loadAd serves a blank ad at once and reports onAdLoaded; show() puts up a plain
 * black full-screen dialog, whose dismissal reports onAdClosed.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.onAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		// This stub uses a Dialog, while the SDK shows interstitials in an activity of its own.
		Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View blank = new View(context);
		blank.setContentDescription("ad " + adUnitId);
		blank.setOnClickListener(v -> ad.dismiss());
		ad.setContentView(blank);
		ad.setOnDismissListener(d -> {
			if (listener != null)
				listener.onAdClosed();
		});
		ad.show();
	}
}
