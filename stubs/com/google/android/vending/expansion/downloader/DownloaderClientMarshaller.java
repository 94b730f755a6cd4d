/*
 * Stand-in for Google Play's expansion-file downloader library (not served by any registry here):
 * starts the download service when the main expansion file is missing, and gives the client
 * its stub, which binds the service and turns the service's messages into client calls on the main
 * thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String PARAM_OVERALL_TOTAL = "overallTotal";
	public static final String PARAM_OVERALL_PROGRESS = "overallProgress";

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		// Only the file's existence is checked here, while the library also checks its download
		// records and the file's expected size, and can answer LVL_CHECK_REQUIRED.
		if (Helpers.mainObbFile(context).exists())
			return NO_DOWNLOAD_REQUIRED;
		Intent service = new Intent(context, serviceClass);
		service.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(service);
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
					client.onDownloadStateChanged(msg.arg1);
				} else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
					Bundle data = msg.getData();
					client.onDownloadProgress(new DownloadProgressInfo(data.getLong(PARAM_OVERALL_TOTAL),
							data.getLong(PARAM_OVERALL_PROGRESS)));
				}
				return true;
			}));
			private final ServiceConnection connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			private Context bound;

			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				if (bound == null && c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE))
					bound = c;
			}

			@Override
			public void disconnect(Context c) {
				if (bound != null) {
					bound.unbindService(connection);
					bound = null;
				}
			}
		};
	}
}
