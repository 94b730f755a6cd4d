/*
 * Stand-in for a ShareSDK platform (see ShareSDK.java in this folder). Signing in goes through the
 * stand-in authorization page; the account is kept in PlatformDb. customerProtocol does the real
 * HTTP request; the setting sharesdk.api (e.g. http://127.0.0.1:8080) replaces the URL's scheme
 * and host.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.authorize.AuthorizeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;
	public static final int ACTION_CUSTOMER = 655360;

	/** The platform whose authorization page is open. */
	private static Platform authorizing;

	public static class ShareParams {
		public String text;
		public String imageUrl;
	}

	protected final Context context;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context) {
		this.context = context;
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void removeAccount() {
		db.clear();
	}

	/** Opens the authorization page, which signs in the account the user gives there. */
	public void authorize() {
		authorizing = this;
		Intent page = new Intent(context, AuthorizeActivity.class).putExtra("platform", getName())
				.putExtra("sso", !ssoDisabled).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(page);
	}

	/** Called by the authorization page with the account entered there (null or empty: none). */
	public static void authorizeWith(String account) {
		Platform plat = authorizing;
		authorizing = null;
		if (plat == null)
			return;
		if (account == null || account.isEmpty()) {
			plat.error(ACTION_AUTHORIZING, new IllegalStateException("no account signed in"));
			return;
		}
		plat.db.signIn(account, UUID.randomUUID().toString());
		plat.complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/**
	 * The share posts nothing and completes as soon as a token is stored, whereas the real
	 * platform sends the post to the service and reports how that went.
	 */
	public void share(ShareParams params) {
		if (isValid())
			complete(ACTION_SHARE, new HashMap<String, Object>());
		else
			error(ACTION_SHARE, new IllegalStateException(getName() + " is not signed in"));
	}

	/** GET with the values as query parameters; the JSON answer comes back as HashMap/ArrayList. */
	public void customerProtocol(String url, String method, short action, HashMap<String, Object> values,
			HashMap<String, String> files) {
		try {
			StringBuilder target = new StringBuilder();
			String api = System.getProperty("sharesdk.api");
			target.append(api == null ? url : api + URI.create(url).getRawPath());
			if (values != null) {
				char sep = target.indexOf("?") < 0 ? '?' : '&';
				for (Map.Entry<String, Object> e : values.entrySet()) {
					target.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					sep = '&';
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(target.toString()).openConnection();
			conn.setRequestMethod(method);
			try {
				if (conn.getResponseCode() >= 400)
					throw new IOException("HTTP " + conn.getResponseCode() + " from " + target);
				String body = read(conn.getInputStream());
				complete(ACTION_CUSTOMER, toJava(new JSONObject(body)));
			} finally {
				conn.disconnect();
			}
		} catch (IOException | JSONException | RuntimeException e) {
			error(ACTION_CUSTOMER, e);
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T toJava(Object json) throws JSONException {
		Object value = json;
		if (json instanceof JSONObject) {
			JSONObject o = (JSONObject) json;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(o.get(key)));
			}
			value = map;
		} else if (json instanceof JSONArray) {
			JSONArray a = (JSONArray) json;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++)
				list.add(toJava(a.get(i)));
			value = list;
		} else if (json == JSONObject.NULL) {
			value = null;
		}
		return (T) value;
	}

	private void complete(int action, HashMap<String, Object> res) {
		if (listener != null)
			listener.onComplete(this, action, res);
	}

	private void error(int action, Throwable t) {
		if (listener != null)
			listener.onError(this, action, t);
	}
}
