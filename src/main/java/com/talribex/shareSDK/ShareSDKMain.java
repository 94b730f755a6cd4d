/*
 * Bridges a Unity game to ShareSDK for Sina Weibo (type code "1") and Facebook (type code "2").
 * Public entry methods pick a platform, attach a PlatformActionListener, then start authorization,
 * sharing or a custom HTTP request on it. Results go back to Unity through UnitySendMessage on the
 * "_IOSDoor" object. Each carries a callback name such as LoginInBack and a serialized map holding
 * "result" as "1" or "0", plus an optional "msg" payload. The constructor must run before any
 * other call, because it initializes the SDK with the shared Activity. Cancelled actions send
 * nothing back to Unity.
 */
package com.talribex.shareSDK;

import android.app.Activity;
import android.app.AlertDialog;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.talribex.bodhirun.R;
import com.talribex.bodhirun.util.Hashon;
import com.unity3d.player.UnityPlayer;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSDKMain {
    /**
     * Action code handed to every customerProtocol request below, for the Facebook requests as
     * well as the Weibo ones.
     */
    private final static short	ACTION_SINA	 = 0;
    /**
     * Activity shared by all platform lookups, platform constructors, string resources and the
     * dialogs shown from listener callbacks.
     */
    private Activity context;
    
    /**
     * Initializes ShareSDK with the given Activity, so an instance must exist before any platform
     * lookup in the methods below.
     */
    public ShareSDKMain(Activity mcontext){
    	context=mcontext;
    	ShareSDK.initSDK(context);
    }
    
	/**
	 * Starts login for type "1" (Weibo) or "2" (Facebook), then removes the stored account of the
	 * other platform, so only the chosen one can keep a session. Any other type, such as "3",
	 * answers LoginInBack "0" at once. The login outcome itself comes later through the listener
	 * set by the chosen login method.
	 */
	public void shareSDK_exLoginIn(String type) 
	{
		if(type.equals("1"))
		{
			ShareSDK_Login_Weibo();
			Platform plat = ShareSDK.getPlatform(context, Facebook.NAME);
			plat.removeAccount();
		}
		else if(type.equals("2"))
		{
			ShareSDK_Login_Facebook();
			Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			plat.removeAccount();
		}
		else 
			sendBackInfo("LoginInBack","0");
	}
	/**
	 * Clears the stored accounts of both platforms and reports LogoutBack "1" straight away,
	 * without waiting for any callback.
	 */
	public void shareSDK_exLogout() 
	{
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		plat.removeAccount();
		plat = ShareSDK.getPlatform(context, Facebook.NAME);
		plat.removeAccount();
		sendBackInfo("LogoutBack","1");
	}
	/**
	 * Checks Facebook first, so Facebook's profile is loaded when both sessions are valid. With
	 * neither valid it replies LoadUserInfoBack "0".
	 */
	public void shareSDK_exLoadUserInfo()
	{ 
		Platform facebook = ShareSDK.getPlatform(context, Facebook.NAME);
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		
		if (facebook.isValid()) 
		{
			ShareSDK_LoadUserInfo_Facebook(facebook);
		} 
		else if (weibo.isValid()) 
		{
			ShareSDK_LoadUserInfo_Weibo(weibo);
		}
		else 
			sendBackInfo("LoadUserInfoBack","0");
	}
	/**
	 * Uses the same Facebook-first choice as the profile load, replying LoadUserFriendListBack "0"
	 * when neither platform has a valid session.
	 */
	public void shareSDK_exLoadUserFriendList() 
	{
		Platform facebook = ShareSDK.getPlatform(context, Facebook.NAME);
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (facebook.isValid()) {
			ShareSDK_LoadUserFriendList_Facebook(facebook);
		} else if (weibo.isValid()) {
			ShareSDK_LoadUserFriendList_Weibo(weibo);
		} else
			sendBackInfo("LoadUserFriendListBack","0");
	}

	/**
	 * Routes a share to Weibo for "1" or Facebook for "2"; any other type code replies
	 * ShareInfoBack "0" immediately.
	 */
	public void shareSDK_ShareInfo(String type,String text,String url) 
	{
		if(type.equals("1"))
			ShareSDK_Share_Weibo(text,url);
		else if(type.equals("2"))
			ShareSDK_Share_Facebook(text,url);
		else 
			sendBackInfo("ShareInfoBack","0");
	}
	/**
	 * Sends a result with no payload; for example, value "0" produces a map holding only result
	 * "0".
	 */
	private void sendBackInfo(String fun,String value){
		sendBackInfo(fun,value, null);
	}
	/**
	 * Wraps value under "result" and the optional map under "msg", serializes the wrapper with
	 * Hashon, and sends it to the named method on the "_IOSDoor" Unity object.
	 */
	private void sendBackInfo(String fun,String value, HashMap<String,Object> map){
		HashMap<String,Object> result = new HashMap<String,Object>();
		result.put("result",value);
		if(map != null){
			result.put("msg", map);
		}
		Hashon hashon=new Hashon();
		String str=hashon.fromHashMap(result);
		UnityPlayer.UnitySendMessage("_IOSDoor",fun,str);
	}
	
	// The unused last parameter only tells this overload apart from the map version
	private void sendBackInfo(String fun,String value,ArrayList<HashMap<String,Object>> map,String nothing){
		// The friend list goes under the same "msg" key as a single profile, so Unity reads both
		// callbacks the same way.
		HashMap<String,Object> result = new HashMap<String,Object>();
		result.put("result",value);
		if(!map.equals(null)){
			result.put("msg", map);
		}
		Hashon hashon=new Hashon();
		String str=hashon.fromHashMap(result);
		UnityPlayer.UnitySendMessage("_IOSDoor",fun,str);
	}
	/**
	 * Shares the text with the image at url on Weibo. The listener reports ShareInfoBack and also
	 * shows a success or network-failure dialog.
	 */
	public void ShareSDK_Share_Weibo(String text, String url) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = text;
		sp.imageUrl = url;
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		plat.SSOSetting(true);
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) 
			{
				sendBackInfo("ShareInfoBack","0");
				// AlertDialog has to be created on the UI thread, so the dialog is posted there
				// instead of being shown from the thread running the callback.
				context.runOnUiThread(new Runnable() {
					public void run() 
					{
						new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.TitleShare))
						.setMessage(context.getString(R.string.NetFaile))
						.setPositiveButton(context.getString(R.string.BtnClose), null).show();
					}
				});
			}

			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) 
			{
				sendBackInfo("ShareInfoBack","1");
				context.runOnUiThread(new Runnable() {
					public void run() 
					{
						new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.TitleShare))
						.setMessage(context.getString(R.string.Socail_share_ok))
						.setPositiveButton(context.getString(R.string.BtnClose), null).show();
					}
				});
			}

			public void onCancel(Platform arg0, int arg1) 
			{
			}
		});
		// This call only starts the share; the outcome arrives through the listener above, which
		// has to be attached before this line.
		plat.share(sp);
	}

	/**
	 * Shares on Facebook, placing only the text in the share parameters, with the same
	 * ShareInfoBack reporting and dialogs as the Weibo share.
	 */
	public void ShareSDK_Share_Facebook(String text, String url) {
		Facebook.ShareParams sp = new Facebook.ShareParams();
		sp.text = text;
		Platform plat = ShareSDK.getPlatform(context, Facebook.NAME);
		plat.SSOSetting(true);
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				sendBackInfo("ShareInfoBack","0");
				context.runOnUiThread(new Runnable() {
					public void run() 
					{
						new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.TitleShare))
						.setMessage(context.getString(R.string.NetFaile))
						.setPositiveButton(context.getString(R.string.BtnClose), null).show();
					}
				});
			}

			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) 
			{
				sendBackInfo("ShareInfoBack","1");
				context.runOnUiThread(new Runnable() {
					public void run() 
					{
						new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.TitleShare))
								.setMessage(context.getString(R.string.Socail_share_ok))
								.setPositiveButton(context.getString(R.string.BtnClose), null).show();
					}
				});
			}

			public void onCancel(Platform arg0, int arg1) 
			{
			}
		});
		plat.share(sp);
	}

	/**
	 * Authorizes Weibo. Success reports LoginInBack "1" with no dialog, while an error reports "0"
	 * and shows the network-failure dialog.
	 */
	public void ShareSDK_Login_Weibo() {
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		plat.SSOSetting(true);
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) 
			{
				sendBackInfo("LoginInBack","0");
				context.runOnUiThread(new Runnable() {
					public void run() 
					{
						new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.TitleShare))
						.setMessage(context.getString(R.string.NetFaile))
						.setPositiveButton(context.getString(R.string.BtnClose), null).show();
					}
				});
			}
			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) 
			{
				sendBackInfo("LoginInBack","1");
			}
			public void onCancel(Platform arg0, int arg1) 
			{
			}
		});
		// Authorization starts only after the listener is attached, so both outcomes reach Unity.
		plat.authorize();
	}

	/**
	 * Gives the same outcomes as the Weibo login, but builds the payload directly as a JSONObject
	 * holding only result instead of going through sendBackInfo.
	 */
	public void ShareSDK_Login_Facebook() {
		Platform plat = ShareSDK.getPlatform(context, Facebook.NAME);
		plat.SSOSetting(true);
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				JSONObject jsonobj = new JSONObject();
				try {
					// JSONException is a checked exception; with a literal key and a string value
					// it is only logged here.
					jsonobj.put("result", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String json = jsonobj.toString();
				UnityPlayer.UnitySendMessage("_IOSDoor", "LoginInBack", json);
				context.runOnUiThread(new Runnable() {
					public void run() 
					{
						new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.TitleShare))
						.setMessage(context.getString(R.string.NetFaile))
						.setPositiveButton(context.getString(R.string.BtnClose), null).show();
					}
				});
			}

			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("result", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String json = jsonobj.toString();
				UnityPlayer.UnitySendMessage("_IOSDoor", "LoginInBack", json);
			}

			public void onCancel(Platform arg0, int arg1) {
			}
		});
		plat.authorize();
	}
	/**
	 * Fetches the Weibo profile with a custom GET on a fresh SinaWeibo instance, using the uid and
	 * access token stored in the already authorized plat.
	 */
	public void ShareSDK_LoadUserInfo_Weibo(Platform plat) {
		Platform mweibo = new SinaWeibo(context);
		mweibo.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) 
			{
				sendBackInfo("LoadUserInfoBack","0");
			}

			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) 
			{
				String id = arg2.get("id").toString();
				String name = arg2.get("name").toString();
				String headurl = arg2.get("avatar_large").toString();
				String gender = "";
				// Weibo gender "m" becomes "male"; any other value, such as "f", becomes "female".
				if (arg2.get("gender").toString().equals("m"))
					gender = "male";
				else
					gender = "female";
				// Type "1" tags the profile as Weibo, matching the login type code.
				String type = "1";
				HashMap<String,Object> user = new HashMap<String,Object>();
				user.put("id",id);
				user.put("name",name);
				user.put("headurl",headurl);
				user.put("gender",gender);
				user.put("type",type);
				sendBackInfo("LoadUserInfoBack","1",user);
			}

			public void onCancel(Platform arg0, int arg1) 
			{
			}
		});

		String url = "https://api.weibo.com/2/users/show.json";
		String method = "GET";
		String uid = plat.getDb().getUserId();
		String token = plat.getDb().getToken();
		short customerAction = ACTION_SINA;
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("access_token", token);
		values.put("uid", uid);

		mweibo.customerProtocol(url, method, customerAction, values, null);
	}

	/**
	 * Fetches the Facebook profile with a GET on the graph path built from the user id stored in
	 * the new Facebook instance, not the one in plat.
	 */
	public void ShareSDK_LoadUserInfo_Facebook(Platform plat) {
		Platform myFacebook = new Facebook(context);
		myFacebook.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) 
			{
				sendBackInfo("LoadUserInfoBack","0");
			}

			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) 
			{
				String id = arg2.get("id").toString();
				String name = arg2.get("username").toString();
				// The avatar address is derived from the id; for example, id 123 gives the graph
				// path 123/picture with type=normal.
				String headurl = "https://graph.facebook.com/"+ arg2.get("id").toString() + "/picture?type=normal";
				String gender = arg2.get("gender").toString();
				// Type "2" marks a Facebook profile, and gender is passed through exactly as the
				// graph returns it.
				String type = "2";
				HashMap<String,Object> user = new HashMap<String,Object>();
				user.put("id",id);
				user.put("name",name);
				user.put("headurl",headurl);
				user.put("gender",gender);
				user.put("type",type);
				sendBackInfo("LoadUserInfoBack","1",user);
			}

			public void onCancel(Platform arg0, int arg1) {
			}
		});

		String url = "https://graph.facebook.com/"+ myFacebook.getDb().getUserId();
		String method = "GET";
		short customerAction = ACTION_SINA;
		myFacebook.customerProtocol(url, method, customerAction, null, null);
	}

	/**
	 * Loads the Weibo bilateral friend list with the stored uid and token. Each entry is reduced
	 * to id, name, large avatar and mapped gender, with no type field.
	 */
	public void ShareSDK_LoadUserFriendList_Weibo(Platform plat) {
		Platform mweibo = new SinaWeibo(context);
		mweibo.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) 
			{
				sendBackInfo("LoadUserFriendListBack","0");
			}

			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) 
			{

				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> maps = (List<HashMap<String, Object>>) arg2
						.get("users");
				// A response whose users list has two entries produces a msg list of two maps with
				// four keys each.
				ArrayList<HashMap<String, Object>> li = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> map : maps) {
					String id = map.get("id").toString();
					String name = map.get("name").toString();
					String headurl = map.get("avatar_large").toString();
					String gender = map.get("gender").toString();
					// Uses the same rule as the profile: "m" gives "male", anything else gives
					// "female".
					if (gender.equals("m"))
						gender = "male";
					else
						gender = "female";
					HashMap<String,Object> user = new HashMap<String,Object>();
					user.put("id",id);
					user.put("name",name);
					user.put("headurl",headurl);
					user.put("gender",gender);
					li.add(user);
				}
				// The trailing null selects the list overload of sendBackInfo.
				sendBackInfo("LoadUserFriendListBack","1",li,null);
			}

			public void onCancel(Platform arg0, int arg1) {
			}
		});

		String url = "https://api.weibo.com/2/friendships/friends/bilateral.json";
		String method = "GET";
		String uid = plat.getDb().getUserId();
		String token = plat.getDb().getToken();
		short customerAction = ACTION_SINA;
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("access_token", token);
		values.put("uid", uid);

		mweibo.customerProtocol(url, method, customerAction, values, null);

	}

	/**
	 * Loads the stored Facebook user's friends, requesting the gender, name and username fields.
	 * Each entry of data is converted like the Weibo list, but gender is kept as returned.
	 */
	public void ShareSDK_LoadUserFriendList_Facebook(Platform plat) {
		Platform myFacebook = new Facebook(context);
		myFacebook.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) 
			{
				sendBackInfo("LoadUserFriendListBack","0");
			}

			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) 
			{

				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> maps = (List<HashMap<String, Object>>) arg2
						.get("data");
				ArrayList<HashMap<String, Object>> li = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> map : maps) {
					String id = map.get("id").toString();
					String name = map.get("name").toString();
					// Uses the same id-based avatar path as the Facebook profile.
					String headurl = "https://graph.facebook.com/"+ map.get("id").toString() + "/picture?type=normal";
					String gender = map.get("gender").toString();
					HashMap<String,Object> user = new HashMap<String,Object>();
					user.put("id",id);
					user.put("name",name);
					user.put("headurl",headurl);
					user.put("gender",gender);
					li.add(user);
				}
				sendBackInfo("LoadUserFriendListBack","1",li,null);
			}

			public void onCancel(Platform arg0, int arg1) {
			}
		});

		String url = "https://graph.facebook.com/"+ myFacebook.getDb().getUserId() + "/friends";
		String method = "GET";
		short customerAction = ACTION_SINA;
		HashMap<String, Object> values = new HashMap<String, Object>();
		// The access token is sent as a query value, read from the new instance's stored data.
		values.put("fields","gender,name,username");
		values.put("access_token", myFacebook.getDb().getToken());

		myFacebook.customerProtocol(url, method, customerAction, values, null);

	}
	
	/**
	 * Formats a millisecond epoch time with the pattern yyyy-MM-dd HH:mm:ss in the default time
	 * zone. On any exception it logs the trace and returns null.
	 */
	public String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeReturn = null;
		try {
			timeReturn = format.format(new Timestamp(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeReturn;
	}
}
