/*
 * Stand-in for Google Play's expansion-file downloader library (not served by any registry here):
 * the overall progress of a download, in bytes.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	/**
	 * The library's class also holds mTimeRemaining and mCurrentSpeed.
	 */
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
