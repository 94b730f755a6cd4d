/*
 * Stand-in for ShareSDK's Facebook platform (see cn/sharesdk/framework/ShareSDK.java).
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
	public static final String NAME = "Facebook";

	public static class ShareParams extends Platform.ShareParams {
	}

	public Facebook(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
