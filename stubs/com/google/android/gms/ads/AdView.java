/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not reached from here): a banner. With no
 * network, each loadAd serves a blank ad at once: a plain grey bar of the banner's size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			View ad = new View(getContext());
			ad.setBackgroundColor(Color.DKGRAY);
			ad.setContentDescription("ad " + adUnitId);
			removeAllViews();
			addView(ad, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
		});
	}

	public void destroy() {
		removeAllViews();
	}
}
