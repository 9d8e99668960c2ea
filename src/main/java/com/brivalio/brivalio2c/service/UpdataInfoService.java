package com.brivalio.brivalio2c.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.brivalio.brivalio2c.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version of the app (the "downAppUrl" extra, sent by ExamineUpdata) with its
 * progress in a notification, then hands the package to the system installer.
 */
public class UpdataInfoService extends Service {

	private static final String TAG = "UpdataInfoService";
	/** Action of the installer's answer, delivered back to this service. */
	private static final String ACTION_INSTALL_STATUS = "com.brivalio.brivalio2c.APP.UpdataInstallStatus";
	private static final String CHANNEL_ID = "updata";
	private static final int NOTIFY_ID = 0x7570;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private Handler mainHandler;
	/** The url being downloaded, null when idle. */
	private volatile String downloadingUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setOngoing(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		if (ACTION_INSTALL_STATUS.equals(intent.getAction())) {
			onInstallStatus(intent);
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("downAppUrl");
		if (url == null || url.length() == 0) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		// One download at a time: a second tap on the update dialog does not start another
		if (downloadingUrl != null) {
			return START_NOT_STICKY;
		}
		downloadingUrl = url;
		showProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	/**
	 * Streams the package at url into an installer session and commits it; the installer
	 * answers with ACTION_INSTALL_STATUS.
	 */
	private void download(String url) {
		PackageInstaller installer = getPackageManager().getPackageInstaller();
		int sessionId = -1;
		PackageInstaller.Session session = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			if (total > 0) {
				params.setSize(total);
			}
			sessionId = installer.createSession(params);
			session = installer.openSession(sessionId);
			InputStream in = conn.getInputStream();
			OutputStream out = session.openWrite("app.apk", 0, total > 0 ? total : -1);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						int percent = (int) (done * 100 / total);
						// Only whole percent steps reach the notification
						if (percent != lastPercent) {
							lastPercent = percent;
							showProgress(percent);
						}
					}
				}
				session.fsync(out);
			} finally {
				out.close();
				in.close();
			}
			Intent status = new Intent(this, UpdataInfoService.class);
			status.setAction(ACTION_INSTALL_STATUS);
			int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// The installer fills in its status extras
				piFlags |= PendingIntent.FLAG_MUTABLE;
			}
			PendingIntent pi = PendingIntent.getService(this, sessionId, status, piFlags);
			session.commit(pi.getIntentSender());
			session.close();
			session = null;
			finishDownload("下载完成，正在安装");
		} catch (Exception e) {
			e.printStackTrace();
			if (session != null) {
				session.abandon();
			}
			finishDownload("下载失败，请稍后再试");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The installer's answer: asks the user to confirm when it needs to, otherwise ends.
	 */
	private void onInstallStatus(Intent intent) {
		int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
				PackageInstaller.STATUS_FAILURE);
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			if (confirm != null) {
				confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(confirm);
			}
		} else if (status != PackageInstaller.STATUS_SUCCESS) {
			Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
		}
		stopIfIdle();
	}

	private void showProgress(final int percent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				builder.setContentText("正在下载 " + percent + "%");
				builder.setProgress(100, percent, false);
				notificationManager.notify(NOTIFY_ID, builder.build());
			}
		});
	}

	@SuppressLint("ShowToast")
	private void finishDownload(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadingUrl = null;
				builder.setOngoing(false);
				builder.setProgress(0, 0, false);
				builder.setContentText(text);
				notificationManager.notify(NOTIFY_ID, builder.build());
				Toast.makeText(UpdataInfoService.this, text, Toast.LENGTH_SHORT).show();
				stopIfIdle();
			}
		});
	}

	private void stopIfIdle() {
		if (downloadingUrl == null) {
			stopSelf();
		}
	}
}
