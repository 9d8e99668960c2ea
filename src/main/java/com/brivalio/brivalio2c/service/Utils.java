package com.brivalio.brivalio2c.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

	/**
	 * Whether a process of this name is running.
	 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName != null && info.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
