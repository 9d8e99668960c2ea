package com.brivalio.brivalio2c.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface by which the chat services start or stop each other (the form the aidl tool
 * gives for: interface StrongService { void startService(); void stopService(); }).
 */
public interface StrongService extends IInterface {

	void startService() throws RemoteException;

	void stopService() throws RemoteException;

	abstract class Stub extends Binder implements StrongService {
		private static final String DESCRIPTOR = "com.brivalio.brivalio2c.service.StrongService";
		static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_startService:
				data.enforceInterface(DESCRIPTOR);
				startService();
				reply.writeNoException();
				return true;
			case TRANSACTION_stopService:
				data.enforceInterface(DESCRIPTOR);
				stopService();
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
