/*
 * Unity player activity that ties ad, billing, sharing, analytics and download helpers into the
 * Android lifecycle and offers public entry points that forward to them. The Admob and ShareSDK
 * helpers are built in onCreate. The billing and download helpers are created lazily on first use,
 * so the lifecycle hooks null-check those two before forwarding.
 */
package com.talribex.bodhirun;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import com.talribex.bodhirun.util.CallBackFun;
import com.talribex.shareSDK.ShareSDKMain;
import com.google.admob.AdmobMain;
import com.solbebex.IAB3.IABMain;
import com.solbebex.downloader.UnityGPloadMain;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayerActivity;
import com.melreno.Util;

public class MainActivity extends UnityPlayerActivity {
	
	/**
	 * 谷歌检测apk更新
	 */
	private UnityGPloadMain mUnityGPloadMain = null;
	
	/**
	 * 谷歌支付
	 */
	private IABMain mIABMain = null;
	
	/**
	 * Admob广告
	 */
	private AdmobMain mAdmobMain = null;
	
	/**
	 * ShareSDK
	 */
	private ShareSDKMain shareSDK;
	
	/**
	 * Admob must be built here: BannerAd, InterstitialAd and onDestroy call it without a null
	 * check.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ShareSDK===========================================================
		shareSDK=new ShareSDKMain(this);
		ShareSDK.initSDK(this);
		//ShareSDK===========================================================
		Util.toggleHideyBar(this);
		UMGameAgent.init(this);
    	
    	/**
    	 * Admob广告初始化
		 */
    	mAdmobMain = new AdmobMain(this);
	}
	
	//ShareSDK===========================================================
	//登录
	public void exLoginIn(final String plat)
	{
		// Uses the wrapper built in onCreate, so it must not be called before onCreate has run.
		shareSDK.shareSDK_exLoginIn(plat);
    }
	public void exLogout()
	{
		shareSDK.shareSDK_exLogout();
    }
	
	public void exLoadUserInfo()
	{
		shareSDK.shareSDK_exLoadUserInfo();
    }
	
	public void exLoadUserFriendList()
	{
		shareSDK.shareSDK_exLoadUserFriendList();
    }
	
	//分享
	public void exShareInfo(final String plat,final String textString,final String imageUrl)
	{
		shareSDK.shareSDK_ShareInfo(plat, textString, imageUrl);
	}
	//ShareSDK===========================================================
	
	/**
	 * 初始化谷歌支付
	 */
	public void InitPay() {
		// Created on first use, so this and StartPay share one helper whichever is called first.
		if(mIABMain == null)
			mIABMain = new IABMain(this);
		mIABMain.InitIAB();
	}

	public void StartPay(String sku) {
		if(mIABMain == null)
			mIABMain = new IABMain(this);
	    
		// Only a callback code of 1 is reported to analytics, with the callback's arg passed as
		// the first value; every other code is ignored.
		mIABMain.StartPay(sku, new CallBackFun() {
			
			@Override
			public void CallBack(int callFun, int arg) {
				if(callFun == 1)
				{
					UMGameAgent.pay(arg, 100.00, 90);
				}
			}
		});
	}
	
	@Override protected void onPause() {
		// The download helper exists only after isAppStart or StartDownloadObb has run, so these
		// forwards are skipped until then.
		if(mUnityGPloadMain != null)
			mUnityGPloadMain.onPause();
		UMGameAgent.onPause(this);
		super.onPause();
	}
	
	@Override protected void onResume() {
		if(mUnityGPloadMain != null)
			mUnityGPloadMain.onResume(this);
		Util.toggleHideyBar(this);
		UMGameAgent.onResume(this);
		super.onResume();
	}
	
	@Override protected void onStart() {
		super.onStart();
	}
	
	@Override protected void onStop() {
		if(mUnityGPloadMain != null)
			mUnityGPloadMain.onStop(this);
	
		super.onStop();
	}
	
	@Override protected void onDestroy() {
		// Admob is released here without a null check; billing is disposed only if it was ever
		// created.
		mAdmobMain.DestoryAdmob();
		mAdmobMain = null;
		if(mIABMain != null)
		{
			mIABMain.Dispose();
			mIABMain = null;
		}
		super.onDestroy();
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the result first. The base class receives it only when the
		// helper exists and returns false.
		if (mIABMain != null && !mIABMain.onActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The helper is reapplied only when focus is gained, as it also is in onCreate and
		// onResume.
		if(hasFocus){
			Util.toggleHideyBar(this);
		}
		
		super.onWindowFocusChanged(hasFocus);
    }
	
	/**
	 * 检测apk是否需要更新
	 */
	public boolean isAppStart() {
		// Creating the helper here also turns on the onPause, onResume and onStop forwarding.
		if(mUnityGPloadMain == null)
			mUnityGPloadMain = new UnityGPloadMain(this);
		return mUnityGPloadMain.isAppStart();
	}

	/**
	 * 启动下载obb包下载
	 */
	public void StartDownloadObb() {
		if(mUnityGPloadMain == null)
			mUnityGPloadMain = new UnityGPloadMain(this);
		mUnityGPloadMain.StartDownloadObb();
	}

	/**
	 * 底部Banner广告
	 * @param isShow true显示
	 * 				 false隐藏
	 */
	public void BannerAd(boolean isShow) {
		if(isShow)
			mAdmobMain.OpenAdmobBanner();
		else
			mAdmobMain.CloseAdmobBanner();
	}
	
	/**
	 * 全屏广告
	 * @param isShow true显示
	 * 				 false隐藏
	 */
	public void InterstitialAd(boolean isShow) {
		// (int)(Math.random()*100) is 0 to 99, and values 76 to 99 skip the show. For example,
		// 0.80 gives 80, which is more than 75, so no ad opens. About 24% of show requests are
		// dropped, but hide requests always go through.
		if(isShow && (int)(Math.random()*100) > 75)
			return;
		if(isShow)
			mAdmobMain.OpenAdmobInterstitialAd();
		else
			mAdmobMain.CloseAdmobInterstitialAd();
	}
}
