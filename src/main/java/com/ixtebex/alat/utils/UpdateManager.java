/*
 * A check is one round trip. checkUpdate fires a GET, and the handler receives the body and parses
 * it against the installed version. It then shows either the notice dialog or an optional toast.
 * Choosing to update opens the progress dialog and starts the download thread.
 */
package com.ixtebex.alat.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixtebex.alat.config.DBConfig;
import com.ixtebex.alat.info.UpdateInfo;
import com.ixtebex.alat.json.GetUpDateInfoJson;

/**
 * Asks the server for the current app version (DBConfig.APP_VERSION, answered with
 * {"version","tip","downloadlink"}). When it differs from the installed versionName, a dialog shows
 * the tip and offers the download; DownLoadThread then fetches the APK with a progress dialog and
 * opens the installer. A failed request or an unreadable answer is ignored.
 */
public class UpdateManager {

	private Context mContext;
	private boolean isToast;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so an
	 * UpdateManager must be built on a thread with a Looper, normally the main thread, where the
	 * dialogs can also be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed request (what -1) ends here silently, even when isToast asked for feedback.
			if (msg.what != 1) {
				return;
			}
			UpdateInfo info = GetUpDateInfoJson.isNeedUpdate(msg.obj.toString(), getVersionName());
			if (info.getIsNeedUpdate()) {
				showNoticeDialog(info);
			} else if (isToast) {
				Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param isToast true to say so with a toast when the app is already up to date
	 */
	public void checkUpdate(boolean isToast) {
		// Kept in a field for the reply; a second call before the first reply arrives overwrites
		// it for both.
		this.isToast = isToast;
		UtilsGet.doGet(DBConfig.APP_VERSION, handler);
	}

	private String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// With no package info the version is "", which is passed to the comparison as is.
			return "";
		}
	}

	private void showNoticeDialog(final UpdateInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage(info.getTip());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(info.getUpdateUrl());
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void showDownloadDialog(String url) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setTitle("正在更新");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays until it is closed by code.
		dialog.setCancelable(false);
		dialog.show();
		String file = Environment.getExternalStorageDirectory() + "/" + mContext.getPackageName() + ".apk";
		new Thread(new DownLoadThread(url, file, dialog, mContext)).start();
	}
}
