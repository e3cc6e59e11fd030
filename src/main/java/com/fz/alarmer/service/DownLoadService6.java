/*
 * Each start runs a background thread that fetches the file, then posts back to the main thread to
 * open the installer or show 下载失败. Both paths end with stopSelf(startId), which stops the service
 * only once the latest start is done.
 */
package com.fz.alarmer.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.fz.util.CommonUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk ("downloadurl") into the app's download folder, then offers to
 * install it.
 */
public class DownLoadService6 extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing url stops this start without downloading.
		final String url = intent == null ? null : intent.getStringExtra("downloadurl");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File apk = download(url);
					// Posted through handler, because the installer and the toast must run on the
					// main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							install(apk);
							stopSelf(startId);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							CommonUtils.showToast(getApplicationContext(), "下载失败");
							stopSelf(startId);
						}
					});
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private File download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + connection.getResponseCode());
		}
		// getExternalFilesDir can return null when storage is unavailable; mkdirs then throws, and
		// the catch shows the toast.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		// Named after the url's last path segment, so a url ending in app.apk is saved as app.apk.
		File apk = new File(dir, Uri.parse(url).getLastPathSegment());
		try {
			CommonUtils.copyToFile(connection.getInputStream(), apk);
		} finally {
			connection.disconnect();
		}
		return apk;
	}

	/** Hands the apk to the system installer. */
	private void install(File apk) {
		// The authority must match the app's FileProvider, declared as the package name plus
		// .fileprovider.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// A service needs NEW_TASK to start an activity, and the read grant lets the installer
		// open the content uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}
}
