/*
 * Drives MainActivity under Robolectric the way a Unity player would, and plays the simulated
 * Android side between the calls. play() may first copy an OBB into the path that mainObb()
 * builds, then builds the device in start(). For each semicolon-separated call it resolves a
 * public method by name and arity through call(), then runs settle(). settle() uses the
 * downloader, controller and counters kept in fields: it drains the main looper, feeds started
 * services and activities back into the app, and prints new dialogs, repeating until a pass finds
 * nothing new. sent(), answer() and lastDialog() read back what the run recorded.
 */
package com.talribex.bodhirun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.solbebex.downloader.UnityDownloaderService;
import com.unity3d.player.UnityPlayer;

import cn.sharesdk.framework.authorize.AuthorizeActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The example start: does Unity's part and no more. It starts MainActivity under Robolectric on a
 * device with its external storage mounted, then plays the calls given as
 * -Dcalls="exLoginIn 1;exLoadUserInfo;BannerAd true", each a public method of MainActivity called
 * by name with its arguments, as Unity's AndroidJavaObject calls do. Between calls it does Android's
 * part for what the app asked of it and prints the message of each dialog shown; UnityPlayer prints
 * each UnitySendMessage. -Dobb=FILE puts FILE where Google Play puts the main OBB.
 * Run alone: mvn test -Dtest=UnityHost -Dcalls="..."
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * The shadow of this application records each startService and startActivity and resolves
	 * bindings, and settle drains those records.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built by start() and driven by hand, since Robolectric records service starts rather than
	 * running them; settle hands it each start intent that carries the pending intent.
	 */
	private UnityDownloaderService downloader;
	private ActivityController<MainActivity> controller;
	/**
	 * Index in ShadowDialog.getShownDialogs() of the first dialog not yet printed, so each dialog
	 * prints once across all settle passes.
	 */
	private int dialogsPrinted = 0;
	/**
	 * Start id for onStartCommand, incremented before use, so the first forwarded start gets 1.
	 */
	private int startId = 0;

	@Test
	public void play() throws Exception {
		// The copy happens before start(), so the file is already in place when the app first
		// looks for it; REPLACE_EXISTING lets a rerun overwrite it.
		String obb = System.getProperty("obb");
		if (obb != null)
			Files.copy(new File(obb).toPath(), mainObb().toPath(), StandardCopyOption.REPLACE_EXISTING);
		MainActivity activity = start();
		// With no calls property the string is empty and nothing runs; empty pieces from stray or
		// trailing semicolons are skipped. For example "exLoginIn 1;exLoadUserInfo" gives the
		// words [exLoginIn, 1] and then [exLoadUserInfo].
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.trim().isEmpty())
				continue;
			System.out.println("> " + call.trim());
			String[] words = call.trim().split("\\s+");
			Object result = call(activity, words);
			if (result != null)
				System.out.println("returned " + result);
			// Settling after every call means each call sees the effects of the one before it.
			settle();
		}
	}

	/** The device: storage mounted, Play's billing service and the download service bindable. */
	MainActivity start() {
		// Set before the activity is built, so any storage check during its startup sees mounted
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.buildService(InAppBillingService.class).create().get().onBind(billing));
		Intent download = new Intent(app, UnityDownloaderService.class);
		// The download service is created once and its binder is registered for its own component,
		// so both binding and the starts that settle forwards reach this one instance.
		downloader = Robolectric.buildService(UnityDownloaderService.class, download).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(download.getComponent(), downloader.onBind(download));
		// setup() takes the activity through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Settles right away, so work the activity posted while starting is done before the first
		// call.
		settle();
		return controller.get();
	}

	ActivityController<MainActivity> controller() {
		return controller;
	}

	/** Where Google Play puts the main OBB of this version. */
	static File mainObb() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		int versionCode = app.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		File file = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
		file.getParentFile().mkdirs();
		return file;
	}

	/** Calls the public method of that name, the words after it as its string or boolean arguments. */
	static Object call(Object target, String... words) throws Exception {
		// The first public method whose name matches and whose parameter count is the word count
		// minus one wins, and inherited methods count too. Overloads of equal arity are tried in
		// getMethods() order, which is unspecified.
		for (Method m : target.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(words[0]) || types.length != words.length - 1)
				continue;
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				args[i] = types[i] == boolean.class ? Boolean.valueOf(words[i + 1]) : words[i + 1];
			return m.invoke(target, args);
		}
		throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
	}

	/** Android's part: runs the main looper and starts what the app asked for, until nothing is left. */
	void settle() {
		MainActivity main = controller.get();
		// Repeats while a pass started any service or activity, because the looper can start more
		// and a started screen can post more work. Dialogs alone do not cause another pass.
		for (boolean busy = true; busy;) {
			// Runs every task due on the main looper, including those posted by the ad stubs and
			// the downloader's Handler.
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				// bound services are listed too; a start of the download service carries the pending intent
				busy = true;
				// Other service starts are consumed without action, but busy is still set, so one
				// more pass runs.
				if (started.hasExtra(DownloaderService.EXTRA_PENDING_INTENT))
					downloader.onStartCommand(started, 0, ++startId);
			}
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				busy = true;
				// The authorization page is built and set up so its onCreate runs, and the
				// purchase screen's result is fed back to the activity. Any other activity is only
				// printed, never run.
				if (started.getComponent().getClassName().equals(AuthorizeActivity.class.getName()))
					Robolectric.buildActivity(AuthorizeActivity.class, started).setup();
				else if (started.getComponent().getClassName().equals(PurchaseActivity.class.getName()))
					deliverPurchase(main, Robolectric.buildActivity(PurchaseActivity.class, started).setup().get());
				else
					System.out.println("started " + started.getComponent().getShortClassName());
			}
			// Printing on every pass shows dialogs raised by looper tasks or by started screens
			// right after the call that led to them.
			printDialogs();
		}
	}

	/** Play's purchase screen answers the request that MainActivity started for a result. */
	private static void deliverPurchase(MainActivity main, Activity screen) {
		// The result goes with the request code of the last IntentSender that MainActivity started
		// for a result, so it answers whichever request was started last.
		main.onActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** What UnitySendMessage carried so far, "object.method message" each. */
	static List<String> sent() {
		return log(UnityPlayer.TAG);
	}

	/** The lines logged under that tag so far. */
	static List<String> log(String tag) {
		// Keeps only the message text, in the order it was logged.
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	/** The answer last sent to the "_IOSDoor" object through that method. */
	static JSONObject answer(String method) throws JSONException {
		// The trailing space keeps one method name from matching another that only begins with it,
		// such as onLogin and onLoginX.
		String prefix = "_IOSDoor." + method + " ";
		List<String> lines = sent();
		// Scans from the newest line back, so the latest of several answers wins; if none was sent
		// it returns null.
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).startsWith(prefix))
				return new JSONObject(lines.get(i).substring(prefix.length()));
		return null;
	}

	/** The message of the dialog shown last. */
	static String lastDialog() {
		// Only AlertDialogs count, so a full-screen dialog shown afterwards does not hide an
		// earlier alert; String.valueOf turns a null message into "null".
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private void printDialogs() {
		// Walks from the saved index to the current end of the list. Non-alert dialogs, like the
		// interstitial stub's, have no message to print.
		for (; dialogsPrinted < ShadowDialog.getShownDialogs().size(); dialogsPrinted++) {
			Dialog d = ShadowDialog.getShownDialogs().get(dialogsPrinted);
			System.out.println("dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage()
					: "full-screen, no message"));
		}
	}
}
