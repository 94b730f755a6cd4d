/*
 * Starts MainActivity once and checks the whole lifecycle. It verifies the immersive flags on
 * start and again after focus returns, the ShareSDK init with the package name, and the banner
 * added last to the content. It also checks the UMGameAgent calls for create, resume and pause,
 * and that the banner is detached on destroy.
 */
package com.talribex.bodhirun;

import static com.talribex.bodhirun.UnityHost.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startHidesBarsInitialisesPartsAndForwardsLifecycle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		int hidden = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		// The mask isolates the three hiding flags, so other system UI bits do not matter.
		assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
		assertTrue(log("ShareSDK").contains("initSDK com.talribex.bodhirun"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner instanceof AdView);

		// The flags are cleared by hand; regaining window focus must set them again.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		controller.windowFocusChanged(true);
		assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);

		controller.pause().stop().destroy();
		// The exact list shows there are no other UMGameAgent calls, in this order.
		assertEquals(List.of("init com.talribex.bodhirun", "onResume MainActivity", "onPause MainActivity"),
				log("UMGameAgent"));
		assertNull(banner.getParent());
	}
}
