/*
 * Puts an activity's window into full-screen mode by setting system UI visibility flags on its
 * decor view, choosing the flag set by API level. Messages go through a private Log helper that
 * prints only while IsDebug is true.
 */
package com.melreno;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

public class Util
{
	/**
	 * Read on every Log call, so changing it at runtime starts or stops output immediately.
	 */
	public static boolean IsDebug = false;
	private static String WBOYTAG = "wboyutil";
	
	private static void Log(String info)
	{
	    if(IsDebug)
		{
			Log.i(WBOYTAG, info);
		}
	}
	
	/**
	 * 设置MainView全屏
	 */
	public static void toggleHideyBar(Activity mActivity) {

	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        // New UI modes are not available prior to API 14.
	    	Log("不需要改变");
	        return;
	    }

	    // The UI options currently enabled are represented by a bitfield.
	    // getSystemUiVisibility() gives us that bitfield.
	    int uiOptions = mActivity.getWindow().getDecorView().getSystemUiVisibility();
	    // OR-ing in the sticky flag leaves the value unchanged only when that bit is already set,
	    // so this tests one bit; the result only picks the log text, and the flags set below are
	    // the same either way.
	    boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
	    if (isImmersiveModeEnabled) {
	    	Log("Turning immersive mode mode off. ");
	    } else {
	    	Log("Turning immersive mode mode on.");
	    }

	    // Navigation bar hiding:  Backwards compatible to ICS.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    	Log("当Android Version Code > 18 时 改变 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
	        // API 19 and up gets sticky immersive mode plus hidden status and navigation bars with
	        // a stable full-screen layout.
	        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_FULLSCREEN);
	    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	Log("当Android Version Code >= 16 时 改变 View.SYSTEM_UI_FLAG_FULLSCREEN");
	        // API 16 to 18 get the same set without the sticky flag.
	        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_FULLSCREEN);
	    }else {
	    	Log("当Android Version Code >= 14 时 改变 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION");
	        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	    }
	    
	}
}
