/*
 * Drives AdmobMain through MainActivity's BannerAd and InterstitialAd entry points under
 * Robolectric. The interstitial is observed as ShadowDialog's latest dialog. idle() runs the work
 * queued on the main looper, such as ad loads.
 */
package com.talribex.bodhirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdmobMainTest {
	/**
	 * setup() takes the activity through create, start and resume, so the banner is already
	 * attached.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for the interstitial until a request gets past MainActivity's random skip (bounded). */
	private void requestInterstitial() {
		Dialog before = ShadowDialog.getLatestDialog();
		// The loop stops as soon as a new dialog appears, or after 40 tries.
		for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == before; i++) {
			activity.InterstitialAd(true);
			idle();
		}
	}

	@Test
	public void bannerShowsAtTheBottomAndGoesWithTheActivity() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// addContentView appends, so the banner is the content's last child.
		AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.GONE, banner.getVisibility());
		activity.BannerAd(true);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, banner.getChildCount());
		// The mask drops the horizontal bits, so the centring does not affect the check.
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		activity.BannerAd(false);
		// Test code runs on the main thread, where runOnUiThread runs at once, so no idle is
		// needed here.
		assertEquals(View.GONE, banner.getVisibility());
		controller.pause().stop().destroy();
		// Destroying the activity reaches DestoryAdmob, which detaches the banner.
		assertNull(banner.getParent());
	}

	@Test
	public void interstitialShowsAndTheNextOneLoads() {
		requestInterstitial();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertNotNull(ad);
		ad.dismiss();
		idle();
		// the next ad is already loaded: a request that gets through shows it at once
		for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == ad; i++)
			activity.InterstitialAd(true);
		// The ad preloaded in onAdClosed shows within the same call, which is why the loop before
		// this needs no idle.
		assertNotSame(ad, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void closingBeforeTheAdArrivesDropsTheShow() {
		// Twenty requests are queued with no idle, and the close comes before any load finishes,
		// so onAdLoaded finds the flag cleared.
		for (int i = 0; i < 20; i++)
			activity.InterstitialAd(true);
		activity.InterstitialAd(false);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
