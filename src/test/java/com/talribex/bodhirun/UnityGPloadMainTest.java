/*
 * Tests MainActivity's expansion-file handling. It covers isAppStart's checks on the file, the
 * storage and the device, and StartDownloadObb with the file present or missing. It also covers
 * the licence refusal's retry alarm through UnityAlarmReceiver and the client messages between the
 * progress overlay and the download service. External storage is reported as mounted before every
 * test, and UnityHost.mainObb gives the expected file.
 */
package com.talribex.bodhirun;

import static com.talribex.bodhirun.UnityHost.lastDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.solbebex.downloader.UnityAlarmReceiver;
import com.solbebex.downloader.UnityDownloaderService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityGPloadMainTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** Requests that reached the download service, when the test stands in for it. */
	private final List<Integer> requests = new ArrayList<Integer>();
	/**
	 * The activity's reply Messenger, taken from the first request that carries one; tellClient
	 * sends to it.
	 */
	private Messenger client;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** MainActivity whose download service is this test, recording requests and the client. */
	private ActivityController<MainActivity> startWithTestService() {
		// The handler on the main looper logs each request's what and keeps replyTo as the client.
		Messenger service = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
			requests.add(msg.what);
			if (msg.replyTo != null)
				client = msg.replyTo;
			return true;
		}));
		// Binding to UnityDownloaderService then receives this Messenger's binder instead.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnityDownloaderService.class),
				service.getBinder());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().StartDownloadObb();
		// Idling delivers the client's first request before the test inspects requests.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private void tellClient(int what, int state, long total, long progress) throws Exception {
		// arg1 carries the new state, and arg2 is unused.
		Message msg = Message.obtain(null, what, state, 0);
		Bundle data = new Bundle();
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, total);
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, progress);
		msg.setData(data);
		client.send(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void isAppStartChecksObbStorageAndDevice() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no file, isAppStart is false and shows no dialog.
		assertFalse(activity.isAppStart());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// createNewFile returns true only when the file did not exist, which confirms the start
		// state.
		assertTrue(UnityHost.mainObb().createNewFile());
		assertTrue(activity.isAppStart());

		// The model "sdk" is treated as an emulator; the model is restored afterwards for the next
		// check.
		ShadowBuild.setModel("sdk");
		assertFalse(activity.isAppStart());
		assertEquals(activity.getString(R.string.NotOpenApkInEmulator), lastDialog());
		ShadowBuild.setModel("robolectric");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(activity.isAppStart());
		assertEquals(activity.getString(R.string.NotUseWithSD), lastDialog());
		// Pressing the dialog's positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void obbPresentNeedsNoDownload() throws Exception {
		assertTrue(UnityHost.mainObb().createNewFile());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.StartDownloadObb();
		// With the file present there is no overlay, Unity gets result with an empty argument, and
		// no service starts.
		assertNull(activity.findViewById(Helpers.getIdResource(activity, "progressBar")));
		assertTrue(UnityHost.sent().contains("Main Camera.result "));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void missingObbShowsOverlayAndLicenceRefusal() throws Exception {
		UnityHost host = new UnityHost();
		MainActivity activity = host.start();
		activity.StartDownloadObb();
		host.settle();
		assertNotNull(activity.findViewById(Helpers.getIdResource(activity, "progressBar")));
		// The dialog text is NetBusy followed by the state number 15.
		assertEquals(activity.getString(R.string.NetBusy) + 15, lastDialog());

		// the refusal's retry alarm reaches UnityAlarmReceiver, which restarts the service until the OBB is there
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The receiver's intent is read from the next scheduled alarm's pending operation.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(UnityAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
		// While the file is missing, the receiver starts the download service.
		new UnityAlarmReceiver().onReceive(app, alarm);
		assertEquals(UnityDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(UnityHost.mainObb().createNewFile());
		new UnityAlarmReceiver().onReceive(app, alarm);
		// Once the file exists, the same alarm starts nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void progressAndStatesReachTheOverlay() throws Exception {
		MainActivity activity = startWithTestService().get();
		// On connecting, the client first asks the service for an update.
		assertEquals(List.of(DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE), requests);

		// A progress of 512 out of 2048 shows as 25%.
		tellClient(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, 0, 2048, 512);
		TextView percent = activity.findViewById(Helpers.getIdResource(activity, "progressAsPercentage"));
		TextView fraction = activity.findViewById(Helpers.getIdResource(activity, "progressAsFraction"));
		assertEquals("25%", percent.getText().toString());
		assertEquals(Helpers.getDownloadProgressString(512, 2048), fraction.getText().toString());

		// State 6 appends the state number to NetFaile.
		tellClient(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 6, 0, 0);
		assertEquals(activity.getString(R.string.NetFaile) + 6, lastDialog());

		// Clearing the started activities leaves only the relaunch for the next check.
		shadowOf(app).clearNextStartedActivities();
		// State 5 removes the overlay, relaunches MainActivity, sends result and unbinds.
		tellClient(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 5, 0, 0);
		assertNull(activity.findViewById(Helpers.getIdResource(activity, "progressBar")));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UnityHost.sent().contains("Main Camera.result "));
		// the finished download lets go of the service
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void lifecycleReachesServiceAndStub() {
		ActivityController<MainActivity> controller = startWithTestService();
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and stopping send a pause request and unbind the service.
		assertEquals(DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD, (int) requests.get(requests.size() - 1));
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

		// Resuming binds again, and the client asks to continue the download.
		controller.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// connected again: the client asks for the state once more
		assertEquals(2, requests.stream().filter(r -> r == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE).count());
		assertTrue(requests.contains(DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD));
	}
}
