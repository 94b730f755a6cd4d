/*
 * Stand-in for Google Play's expansion-file downloader library (not served by any registry here):
 * the download service that a subclass completes with its key, salt and alarm receiver. Started, it
 * asks the licence server for the expansion files; the licence server's stand-in always refuses, so
 * the state becomes failed-unlicensed, each client is told, and a retry alarm goes to the receiver.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service {
	public static final String EXTRA_PENDING_INTENT = "EPI";
	public static final String ACTION_RETRY = "android.intent.action.DOWNLOAD_WAKEUP";
	private static final String TAG = "DownloaderService";
	private static final long RETRY_DELAY_MILLIS = 60 * 1000;

	private final List<Messenger> clients = new ArrayList<Messenger>();
	private int state = IDownloaderClient.STATE_IDLE;
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRequest));

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!licenceServerAllows(getPackageName(), getPublicKey(), getSALT())) {
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			scheduleRetryAlarm();
		}
		return START_NOT_STICKY;
	}

	/** Stand-in for Play's licence server: it refuses every request. */
	private boolean licenceServerAllows(String packageName, String publicKey, byte[] salt) {
		Log.i(TAG, "licence check for " + packageName + " refused");
		return false;
	}

	private boolean handleRequest(Message msg) {
		switch (msg.what) {
		// Pause and continue are only logged, since no transfer runs in this stub, whereas the
		// library's service actually pauses or resumes its expansion-file download.
		case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
			Log.i(TAG, "pause requested");
			break;
		case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
			Log.i(TAG, "continue requested");
			break;
		case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
			if (!clients.contains(msg.replyTo))
				clients.add(msg.replyTo);
			sendState(msg.replyTo);
			break;
		default:
			return false;
		}
		return true;
	}

	private void setState(int newState) {
		state = newState;
		for (Messenger client : new ArrayList<Messenger>(clients))
			sendState(client);
	}

	private void sendState(Messenger client) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			clients.remove(client);
		}
	}

	private void scheduleRetryAlarm() {
		Intent retry = new Intent(ACTION_RETRY).setClassName(getPackageName(), getAlarmReceiverClassName());
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + RETRY_DELAY_MILLIS, alarm);
	}
}
