/*
 * Tests ShareSDKMain through MainActivity's ex* entry points against a local HTTP server that
 * plays the Weibo and Facebook APIs. System properties point requests at that server and supply
 * the signed-in account. Answers come back through UnityHost.answer as JSON with a result of "1"
 * or "0" and, on success, a msg field. Dialog texts are read through lastDialog.
 */
package com.talribex.bodhirun;

import static com.talribex.bodhirun.UnityHost.answer;
import static com.talribex.bodhirun.UnityHost.lastDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.talribex.bodhirun.util.Hashon;
import com.talribex.shareSDK.ShareSDKMain;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareSDKMainTest {
	private HttpServer api;
	private UnityHost host;
	private MainActivity activity;

	/** The platforms' APIs on this machine; each answer names the uid or path it was asked for. */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the base URL is
		// built.
		api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// String.valueOf turns a missing query into the text "null", so the contains check
			// cannot throw.
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			String body;
			// A Weibo user echoes the uid parameter as its id, so uid=x gives "x". Bilateral
			// friends return one user, and friends asked for with those fields return one Facebook
			// friend. Any other path is a Facebook user whose id is the path without its slash.
			if (path.equals("/2/users/show.json"))
				body = "{\"id\":\"" + query.replaceAll(".*uid=([^&]*).*", "$1") + "\",\"name\":\"Ann\",\"avatar_large\":\"http://img/ann\",\"gender\":\"m\"}";
			else if (path.equals("/2/friendships/friends/bilateral.json"))
				body = "{\"users\":[{\"id\":\"7\",\"name\":\"Bo\",\"avatar_large\":\"http://img/bo\",\"gender\":\"f\"}]}";
			else if (path.endsWith("/friends") && query.contains("fields=gender,name,username"))
				body = "{\"data\":[{\"id\":\"8\",\"name\":\"Cy\",\"gender\":\"male\"}]}";
			else
				body = "{\"id\":\"" + path.substring(1) + "\",\"username\":\"ann.fb\",\"gender\":\"female\"}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The declared length is exactly the body's UTF-8 byte count.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		api.start();
		// The port is only known after the server starts, so the URL is built from it here.
		System.setProperty("sharesdk.api", "http://127.0.0.1:" + api.getAddress().getPort());
		System.setProperty("sharesdk.account", "alice");
		host = new UnityHost();
		activity = host.start();
	}

	@After
	public void tearDown() {
		api.stop(0);
		// Clearing the properties keeps later tests from seeing this server or account.
		System.clearProperty("sharesdk.api");
		System.clearProperty("sharesdk.account");
	}

	private void call(String... words) throws Exception {
		UnityHost.call(activity, words);
		// Settling after each call lets the answers and dialogs posted to the main thread arrive
		// before the asserts.
		host.settle();
	}

	@Test
	public void logInShowsAdaptedPageAndKeepsOnePlatform() throws Exception {
		// Called directly, without settling, so the started authorize activity can be built and
		// inspected.
		activity.exLoginIn("1");
		AuthorizeActivity page = Robolectric
				.buildActivity(AuthorizeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
		// The page's title bar is the first child of the content's first child.
		ViewGroup title = (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, title.getChildAt(0).getVisibility());
		assertEquals(View.GONE, title.getChildAt(title.getChildCount() - 1).getVisibility());
		assertEquals("1", answer("LoginInBack").getString("result"));
		assertTrue(ShareSDK.getPlatform(activity, SinaWeibo.NAME).isValid());

		// Signing in with type 2 makes Facebook valid and drops the Weibo session, so only one
		// platform stays signed in.
		call("exLoginIn", "2");
		assertEquals("1", answer("LoginInBack").getString("result"));
		assertTrue(new Facebook(activity).isValid());
		assertFalse(new SinaWeibo(activity).isValid());

		// An unknown type answers "0".
		call("exLoginIn", "3");
		assertEquals("0", answer("LoginInBack").getString("result"));
	}

	@Test
	public void logInWithoutAccountFails() throws Exception {
		// With no account set, both platforms fail with NetFaile.
		System.clearProperty("sharesdk.account");
		for (String type : new String[] { "1", "2" }) {
			call("exLoginIn", type);
			assertEquals("0", answer("LoginInBack").getString("result"));
			assertEquals(activity.getString(R.string.NetFaile), lastDialog());
		}
	}

	@Test
	public void logOutRemovesBothAccounts() throws Exception {
		call("exLoginIn", "1");
		call("exLogout");
		assertEquals("1", answer("LogoutBack").getString("result"));
		assertFalse(new SinaWeibo(activity).isValid());
		assertFalse(new Facebook(activity).isValid());
		call("exLoadUserInfo");
		// After logout the loaders answer only result "0" with no msg.
		assertEquals("{\"result\":\"0\"}", answer("LoadUserInfoBack").toString());
		call("exLoadUserFriendList");
		assertEquals("{\"result\":\"0\"}", answer("LoadUserFriendListBack").toString());
	}

	@Test
	public void loadsWeiboUserAndFriends() throws Exception {
		call("exLoginIn", "1");
		call("exLoadUserInfo");
		JSONObject user = answer("LoadUserInfoBack").getJSONObject("msg");
		// The id comes from the requested uid, headurl from avatar_large, and the gender "m" from
		// the server becomes "male".
		assertEquals("{\"id\":\"alice\",\"name\":\"Ann\",\"headurl\":\"http://img/ann\",\"gender\":\"male\",\"type\":\"1\"}",
				sorted(user, "id", "name", "headurl", "gender", "type"));
		call("exLoadUserFriendList");
		JSONObject friend = answer("LoadUserFriendListBack").getJSONArray("msg").getJSONObject(0);
		// The friend's gender "f" is mapped to "female".
		assertEquals("{\"id\":\"7\",\"name\":\"Bo\",\"headurl\":\"http://img/bo\",\"gender\":\"female\"}",
				sorted(friend, "id", "name", "headurl", "gender"));
	}

	@Test
	public void loadsFacebookUserAndFriends() throws Exception {
		call("exLoginIn", "2");
		call("exLoadUserInfo");
		JSONObject user = answer("LoadUserInfoBack").getJSONObject("msg");
		// For Facebook the name comes from username, and headurl is built from the id as a picture
		// URL.
		assertEquals("{\"id\":\"alice\",\"name\":\"ann.fb\",\"headurl\":\"https://graph.facebook.com/alice/picture?type=normal\",\"gender\":\"female\",\"type\":\"2\"}",
				sorted(user, "id", "name", "headurl", "gender", "type"));
		call("exLoadUserFriendList");
		JSONArray friends = answer("LoadUserFriendListBack").getJSONArray("msg");
		assertEquals(1, friends.length());
		// Friend 8 gets the same picture URL pattern built from its own id.
		assertEquals("https://graph.facebook.com/8/picture?type=normal", friends.getJSONObject(0).getString("headurl"));
		assertEquals("male", friends.getJSONObject(0).getString("gender"));
	}

	@Test
	public void failedRequestAnswersZero() throws Exception {
		call("exLoginIn", "1");
		// With the server stopped the request fails and the answer is "0".
		api.stop(0);
		call("exLoadUserInfo");
		assertEquals("0", answer("LoadUserInfoBack").getString("result"));
	}

	@Test
	public void sharesOnlyWhenSignedIn() throws Exception {
		for (String type : new String[] { "1", "2" }) {
			// Sharing before login fails with NetFaile; after login it succeeds with
			// Socail_share_ok.
			call("exShareInfo", type, "hello", "http://img/share.png");
			assertEquals("0", answer("ShareInfoBack").getString("result"));
			assertEquals(activity.getString(R.string.NetFaile), lastDialog());
			call("exLoginIn", type);
			call("exShareInfo", type, "hello", "http://img/share.png");
			assertEquals("1", answer("ShareInfoBack").getString("result"));
			assertEquals(activity.getString(R.string.Socail_share_ok), lastDialog());
		}
	}

	@Test
	public void formatsTimeAndJson() {
		// With UTC as the default zone, time 0 formats as the epoch at midnight.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("1970-01-01 00:00:00", new ShareSDKMain(activity).getTime(0));
		HashMap<String, Object> inner = new HashMap<String, Object>();
		inner.put("list", new ArrayList<Object>(Arrays.asList(1, "a")));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("inner", inner);
		map.put("ints", new int[] { 1, 2 });
		// The int[] becomes a JSON array and the nested map and list are written recursively. The
		// expected key order is the HashMap's iteration order for these two keys.
		assertEquals("{\"ints\":[1,2],\"inner\":{\"list\":[1,\"a\"]}}", new Hashon().fromHashMap(map));
	}

	/** The object's fields in the given order, as JSON. */
	private static String sorted(JSONObject o, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : keys)
			out.put(key, o.get(key));
		// Comparing the lengths rules out extra fields in the answer.
		assertEquals(keys.length, o.length());
		// org.json escapes slashes as \/, so they are restored before URLs are compared as text.
		return out.toString().replace("\\/", "/");
	}
}
