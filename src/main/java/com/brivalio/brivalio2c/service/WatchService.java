package com.brivalio.brivalio2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivalio.brivalio2c.bean.UserBean;

/**
 * Guard of WebSocketService, started beside it: while a user is logged in it stays, and when it
 * is stopped it asks StartIMService to start both again.
 */
public class WatchService extends Service {

	private StrongService startS1 = new StrongService.Stub() {
		@Override
		public void startService() throws RemoteException {
			sendBroadcast(new Intent("com.brivalio.brivalio2c.IM.StartService"));
		}

		@Override
		public void stopService() throws RemoteException {
			Intent i = new Intent(getBaseContext(), WebSocketService.class);
			getBaseContext().stopService(i);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (UserBean.getUserInfo(this) == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (UserBean.getUserInfo(this) != null) {
			try {
				startS1.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return startS1.asBinder();
	}
}
