/*
 * Stand-in for ShareSDK's account store of one platform (see ShareSDK.java in this folder): kept
 * per platform name in the app's SharedPreferences, so every instance of a platform sees it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	void signIn(String userId, String token) {
		prefs.edit().putString("userId", userId).putString("token", token).commit();
	}

	void clear() {
		prefs.edit().clear().commit();
	}
}
