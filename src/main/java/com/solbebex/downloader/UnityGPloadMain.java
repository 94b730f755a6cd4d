/*
 * Gates app start on device checks and the presence of the main OBB expansion file, and downloads
 * that file through the Play expansion downloader behind a progress overlay. StartDownloadObb
 * starts the service, adds the overlay and connects a client stub; the service then drives
 * onServiceConnected, onDownloadProgress and onDownloadStateChanged. The host activity must
 * forward onResume, onStop and onPause so the stub reconnects and the download pauses with it.
 * When no download is needed or state 5 arrives, the overlay is removed and Unity's "Main Camera"
 * gets a "result" message.
 */
package com.solbebex.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talribex.bodhirun.MainActivity;
import com.talribex.bodhirun.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityGPloadMain implements IDownloaderClient {

	private LinearLayout downloader;
	private ProgressBar mPB;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;
	private long totalPackage = 0;
	private Activity mActivity;
	/**
	 * Keeps the overlay from being inflated and added to the decor view more than once per
	 * instance.
	 */
	private boolean isInitProgressShow = false;

	public UnityGPloadMain(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Stores the passed activity, which later dialogs and views use, reconnects the stub so
	 * callbacks resume, then asks the service to continue the download.
	 */
	public void onResume(Activity activity) {
		mActivity = activity;
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(activity);
		}
		if (mRemoteService != null)
			mRemoteService.requestContinueDownload();
	}

	public void onStop(Activity activity) {
		mActivity = activity;
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(activity);
		}
	}

	public void onPause() {
		if (mRemoteService != null) {
			mRemoteService.requestPauseDownload();
		}
	}

	/**
	 * Returns true only when the emulator check passes, external storage is mounted and the main
	 * OBB exists; the first two failures show a dialog that finishes the activity, while a missing
	 * OBB returns false with no dialog.
	 */
	public boolean isAppStart() {
		boolean b = false;
		if (isEmulator()) {
			ShowAlertDialogFinish(mActivity.getString(R.string.NotOpenApkInEmulator));
		} else if (!isSDCardUse()) {
			ShowAlertDialogFinish(mActivity.getString(R.string.NotUseWithSD));
		} else if (isExitMainObb()) {
			b = true;
		}
		return b;
	}

	private boolean isEmulator() {
		boolean bRet = false;
		try {
			// Any exception here, such as a null manager or a refused telephony permission, is
			// swallowed and leaves the result false.
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String strImei = tm.getDeviceId();
			if ((strImei != null) && (strImei.equals("000000000000000"))) {
				bRet = true;
			} else if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
				bRet = true;
			}
		} catch (Exception e) {
		}
		return bRet;
	}

	private boolean isSDCardUse() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private boolean isExitMainObb() {

		boolean bRet = false;
		try {
			String strPackageName = mActivity.getPackageName();
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(strPackageName, 0);
			int versioncode = packageInfo.versionCode;
			// Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb;
			// for package com.a.b at version 3 the path ends in
			// Android/obb/com.a.b/main.3.com.a.b.obb.
			String strObbFilePath = String.format("%1$s/%2$s/%3$s/main.%4$d.%5$s.obb",
					Environment.getExternalStorageDirectory().getPath(), "Android/obb", strPackageName, versioncode,
					strPackageName);
			File file = new File(strObbFilePath);
			if (file.exists())
				bRet = true;
		} catch (Exception e) {

		}
		return bRet;
	}

	public void StartDownloadObb() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {
					Intent intentToLaunchMainActivityFromNotification = new Intent(mActivity,
							MainActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0,
							intentToLaunchMainActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

					// 启动下载服务
					int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent,
							UnityDownloaderService.class);

					// 是否需要开启下载
					if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
						// The overlay is added before the stub connects, so mPB and the text views
						// are set before any progress or state callback reads them.
						InitProgressShow();
						// 创建客户端stub
						mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(UnityGPloadMain.this,
								UnityDownloaderService.class);
						if (mDownloaderClientStub != null) {
							// 连接stub与服务
							mDownloaderClientStub.connect(mActivity);
						}
					} else {
						// With nothing to download, the overlay is removed if an earlier call
						// added it, and Unity is told to continue right away.
						if (downloader != null)
							((ViewGroup) mActivity.getWindow().getDecorView()).removeView(downloader);
						UnityPlayer.UnitySendMessage("Main Camera", "result", "");
					}

				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		});
	}

	private void InitProgressShow() {
		if (!isInitProgressShow) {
			isInitProgressShow = true;
			downloader = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.mydownloader, null);
			LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(downloader, ll2);
			// IDs are looked up by name through Helpers and found through the activity, which
			// works because the overlay is now inside its decor view.
			mPB = mActivity.findViewById(Helpers.getIdResource(mActivity, "progressBar"));
			mProgressFraction = mActivity.findViewById(Helpers.getIdResource(mActivity, "progressAsFraction"));
			mProgressPercent = mActivity.findViewById(Helpers.getIdResource(mActivity, "progressAsPercentage"));
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Registers the stub's messenger with the service so updates reach this client; this
		// relies on the stub created in StartDownloadObb.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// states 1-3 and unknown states keep the progress bar indeterminate
		boolean showDash = true;
		switch (newState) {
		case 1:
		case 2:
		case 3:
			break;
		case 4:
		case 7:
			showDash = false;
			break;
		case 5:
			// The stub lets go of the service; clearing both makes later onResume, onStop and
			// onPause calls do nothing. This case returns before setIndeterminate.
			mRemoteService = null;
			if (mDownloaderClientStub != null)
				mDownloaderClientStub.disconnect(mActivity);
			mDownloaderClientStub = null;
			// Shows the bar full from the last known total, shifted by 8 like the progress
			// updates.
			mPB.setMax((int) (totalPackage >> 8));
			mPB.setProgress((int) (totalPackage >> 8));
			mProgressPercent.setText("100%");
			mProgressFraction.setText(Helpers.getDownloadProgressString(totalPackage, totalPackage));

			if (downloader != null)
				((ViewGroup) mActivity.getWindow().getDecorView()).removeView(downloader);
			Intent i = new Intent(mActivity, MainActivity.class);
			mActivity.startActivity(i);
			UnityPlayer.UnitySendMessage("Main Camera", "result", "");
			return;
		case 6:
		case 10:
		case 11:
		case 12:
		case 13:
			showDash = false;
			// The state number is appended to the network message, so state 12 shows that text
			// followed by "12".
			ShowAlertDialog(mActivity.getString(R.string.NetFaile) + newState);
			break;
		case 8:
		case 9:
			showDash = false;
			ShowAlertDialog(mActivity.getString(R.string.NotAuthorized));
			break;
		case 14:
		case 17:
			showDash = false;
			ShowAlertDialog(mActivity.getString(R.string.NotUseWithSD));
			break;
		case 15:
		case 16:
		case 18:
		case 19:
			showDash = false;
			ShowAlertDialog(mActivity.getString(R.string.NetBusy) + newState);
			break;
		default:
			break;
		}
		mPB.setIndeterminate(showDash);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo p) {
		totalPackage = p.mOverallTotal;
		// Shifting right by 8 divides bytes by 256 so totals beyond the int range still fit
		// ProgressBar; a total of 1073741824 bytes becomes a max of 4194304.
		mPB.setMax((int) (p.mOverallTotal >> 8));
		mPB.setProgress((int) (p.mOverallProgress >> 8));
		// Integer division on the full longs: 50000000 of 200000000 bytes gives 5000000000 /
		// 200000000 = 25%.
		mProgressPercent.setText(Long.toString(p.mOverallProgress * 100 / p.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(p.mOverallProgress, p.mOverallTotal));
	}

	private void ShowAlertDialogFinish(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity).setMessage(message)
						.setPositiveButton(mActivity.getString(R.string.BtnClose), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Closing this dialog ends the activity, so the app stops after a
								// failed start check.
								mActivity.finish();
							}
						}).show();
			}
		});
	}

	private void ShowAlertDialog(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null listener makes the button only dismiss the dialog, leaving the download
				// overlay in place.
				new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton(mActivity.getString(R.string.BtnClose), null).show();
			}
		});
	}
}
