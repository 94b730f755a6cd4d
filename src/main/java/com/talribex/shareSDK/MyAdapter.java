/*
 * Customizes the ShareSDK authorization screen by hiding the last child view of its title bar once
 * normal creation finishes.
 */
package com.talribex.shareSDK;

import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		super.onCreate();
		// 获取应用程序名称的TextView
		int count = getTitleLayout().getChildCount();
		getTitleLayout().getChildAt(count - 1).setVisibility(View.GONE);
	}
}
