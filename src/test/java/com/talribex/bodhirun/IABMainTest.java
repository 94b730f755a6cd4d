/*
 * Runs IABMain's purchase flow through MainActivity's InitPay and StartPay, with UnityHost
 * standing in for the game. Each test reads the last dialog text, the messages sent to Unity and
 * the UMGameAgent log. InAppBillingService.answerPaid chooses whether the purchase comes back
 * paid.
 */
package com.talribex.bodhirun;

import static com.talribex.bodhirun.UnityHost.lastDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.solbebex.IAB3.IABMain;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IABMainTest {
	private final UnityHost host = new UnityHost();

	@After
	public void unpaid() {
		// answerPaid is static, so it is reset after every test to stop a paid answer reaching the
		// next one.
		InAppBillingService.answerPaid = false;
	}

	private static List<String> payEvents() {
		// Keeps only the UMGameAgent lines that record a payment.
		return UnityHost.log("UMGameAgent").stream().filter(line -> line.startsWith("pay")).toList();
	}

	/** Unity's InitPay then StartPay("coins_100"), each with Android's part after it. */
	private MainActivity buyCoins() {
		MainActivity activity = host.start();
		activity.InitPay();
		// settle() lets the bind and the dialogs posted during InitPay finish before StartPay.
		host.settle();
		activity.StartPay("coins_100");
		host.settle();
		return activity;
	}

	@Test
	public void standInAnswersUnpaid() {
		MainActivity activity = buyCoins();
		assertEquals(activity.getString(R.string.BuyFail), lastDialog());
		// The last message to Unity must be the failed PayBack.
		assertEquals("Main Camera.PayBack 0", UnityHost.sent().get(UnityHost.sent().size() - 1));
		assertTrue(payEvents().isEmpty());
	}

	@Test
	public void paidPurchaseIsConsumedAndReported() {
		InAppBillingService.answerPaid = true;
		MainActivity activity = buyCoins();
		assertEquals(activity.getString(R.string.BuySuccess), lastDialog());
		assertTrue(UnityHost.sent().contains("Main Camera.PayBack 1"));
		// The first pay event reports the money, coin and source values.
		assertEquals("pay money=1.0 coin=100.0 source=90", payEvents().get(0));
	}

	@Test
	public void withoutBillingConnectionPayFails() {
		// This activity is built directly instead of through host.start, and its InitPay ends in
		// OpenIABError.
		MainActivity unbound = Robolectric.buildActivity(MainActivity.class).setup().get();
		unbound.InitPay();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(unbound.getString(R.string.OpenIABError), lastDialog());

		MainActivity activity = host.start();
		activity.StartPay("coins_100");
		// StartPay runs with no InitPay, so mService is null and the failure dialog appears
		// without settling.
		assertEquals(activity.getString(R.string.BuyFailNoNet), lastDialog());
	}

	@Test
	public void takesOnlyItsOwnResultAndDisposesOnDestroy() {
		MainActivity activity = host.start();
		activity.InitPay();
		host.settle();
		ShadowAlertDialog.reset();
		// A request code other than RC_REQUEST is left to others: no dialog and no PayBack.
		activity.onActivityResult(IABMain.RC_REQUEST + 1, Activity.RESULT_OK, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(UnityHost.sent().contains("Main Camera.PayBack 0"));

		host.controller().pause().stop().destroy();
		// Destroying the activity disposes IABMain, which unbinds its single connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
