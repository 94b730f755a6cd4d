/*
 * Stand-in for Google Play's expansion-file downloader library (not served by any registry here):
 * the requests a client makes of the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	void requestPauseDownload();

	void requestContinueDownload();

	/** Makes the service send its current state to this client messenger. */
	void onClientUpdated(Messenger clientMessenger);
}
