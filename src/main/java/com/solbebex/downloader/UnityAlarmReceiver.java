/*
 * Builds a pending intent that reopens MainActivity and passes it to
 * DownloaderClientMarshaller.startDownloadServiceIfRequired. That call starts
 * UnityDownloaderService only while the expansion file is still missing. A NameNotFoundException
 * is printed and the alarm is otherwise ignored.
 */
package com.solbebex.downloader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.talribex.bodhirun.MainActivity;

/**
 * Receives the download service's retry alarm and starts UnityDownloaderService again while the
 * expansion file is still missing.
 */
public class UnityAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// FLAG_UPDATE_CURRENT reuses any existing pending intent with request code 0 and
			// updates its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, UnityDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
