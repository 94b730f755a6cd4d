/*
 * Stand-in for ShareSDK's hook into its authorization page (see cn/sharesdk/framework/ShareSDK.java):
 * the page hands its title bar to the adapter that its manifest meta-data "AuthorizeAdapter" names,
 * then runs the adapter's onCreate().
 */
package cn.sharesdk.framework.authorize;

import android.widget.LinearLayout;

public class AuthorizeAdapter {
	private LinearLayout titleLayout;

	void setTitleLayout(LinearLayout title) {
		titleLayout = title;
	}

	public LinearLayout getTitleLayout() {
		return titleLayout;
	}

	public void onCreate() {
	}
}
