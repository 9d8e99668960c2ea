package com.brivalio.brivalio2c.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	public enum NetWorkState {
		NONE, WIFI, MOBILE
	}

	private final ConnectivityManager connectivityManager;

	public NetWorkUtils(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The kind of the active connection, NONE when there is none. */
	public NetWorkState getConnectState() {
		NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetWorkState.WIFI;
		}
		return NetWorkState.MOBILE;
	}
}
