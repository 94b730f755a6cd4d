/*
 * Stand-in for the ShareSDK sign-in and share service (not served by any registry here): it
 * hands out the platforms by name once initialised.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareSDK {
	private static boolean initialised;

	public static void initSDK(Context context) {
		initialised = true;
		Log.i("ShareSDK", "initSDK " + context.getPackageName());
	}

	public static Platform getPlatform(Context context, String name) {
		if (!initialised)
			throw new IllegalStateException("ShareSDK.initSDK was not called");
		if (Facebook.NAME.equals(name))
			return new Facebook(context);
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo(context);
		return null;
	}
}
