package com.brivalio.brivalio2c.webview;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs the pages' requests on the plugins. A plugin is named by its class name and made on its
 * first request; every request that no plugin takes is answered with an error status.
 */
public class AppActionManager {
	private static final String TAG = "AppActionManager";

	private final AppWebView webView;
	private final AppInterface app;
	private final Map<String, AppPlugin> plugins = new HashMap<String, AppPlugin>();

	public AppActionManager(AppWebView webView, AppInterface app) {
		this.webView = webView;
		this.app = app;
	}

	/**
	 * Runs action of service with args (a JSON array as text) on the calling thread.
	 */
	public void exec(String service, String action, String callbackId, String args) {
		AppResponseResult error = null;
		try {
			JSONArray jsonArgs = (args == null || args.length() == 0) ? new JSONArray()
					: new JSONArray(args);
			AppPlugin plugin = getPlugin(service);
			if (plugin == null) {
				error = AppResponseResult.initWithStatus(AppRequestStatus.CLASS_NOT_FOUND,
						null, service);
			} else if (!plugin.execute(action, jsonArgs, callbackId)) {
				error = AppResponseResult.initWithStatus(AppRequestStatus.INVALID_ACTION,
						null, action);
			}
		} catch (JSONException e) {
			error = AppResponseResult.initWithStatus(AppRequestStatus.JSON_EXCEPTION, null,
					e.getMessage());
		} catch (RuntimeException e) {
			Log.e(TAG, "plugin " + service + " failed", e);
			error = AppResponseResult.initWithStatus(AppRequestStatus.ERROR, null,
					e.getMessage());
		}
		if (error != null) {
			webView.sendRequstResult(error, callbackId);
		}
	}

	/**
	 * The plugin of that class name, made on first use; null when there is no such plugin.
	 */
	private synchronized AppPlugin getPlugin(String service) {
		if (service == null) {
			return null;
		}
		AppPlugin plugin = plugins.get(service);
		if (plugin != null) {
			return plugin;
		}
		try {
			Class<?> c = Class.forName(service);
			// Only plugins: a page cannot make any other class
			if (!AppPlugin.class.isAssignableFrom(c)) {
				return null;
			}
			plugin = (AppPlugin) c.newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InstantiationException e) {
			Log.e(TAG, "cannot make plugin " + service, e);
			return null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "cannot make plugin " + service, e);
			return null;
		}
		plugin.initialize(app, webView);
		plugins.put(service, plugin);
		return plugin;
	}
}
