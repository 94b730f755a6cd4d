/*
 * Stand-in for ShareSDK's authorization page (see cn/sharesdk/framework/ShareSDK.java). Its title
 * bar holds a back control and the app's name. The account the user would enter here is the
 * setting (system property) sharesdk.account; the page signs it in as soon as it opens, then closes.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

public class AuthorizeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleLayout = new LinearLayout(this);
		TextView back = new TextView(this);
		back.setText("<");
		back.setOnClickListener(v -> finish());
		TextView name = new TextView(this);
		name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		titleLayout.addView(back);
		titleLayout.addView(name);
		page.addView(titleLayout);
		TextView platform = new TextView(this);
		platform.setText(getIntent().getStringExtra("platform"));
		page.addView(platform);
		setContentView(page);
		runAdapter(titleLayout);
		Platform.authorizeWith(System.getProperty("sharesdk.account"));
		finish();
	}

	private void runAdapter(LinearLayout titleLayout) {
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			String name = info.metaData == null ? null : info.metaData.getString("AuthorizeAdapter");
			if (name == null)
				return;
			AuthorizeAdapter adapter = (AuthorizeAdapter) Class.forName(name).getDeclaredConstructor().newInstance();
			adapter.setTitleLayout(titleLayout);
			adapter.onCreate();
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("AuthorizeAdapter could not run", e);
		}
	}
}
