/*
 * Stand-in for Google Play's expansion-file downloader library (not served by any registry here):
 * id lookup, progress text and where Google Play puts the main expansion file.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class Helpers {
	public static int getIdResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * Unlike the library, which returns an empty string when the total is zero, this stub still
	 * formats zero as 0.00MB.
	 */
	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	/** <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb */
	static File mainObbFile(Context context) throws PackageManager.NameNotFoundException {
		String pkg = context.getPackageName();
		int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		return new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
	}
}
