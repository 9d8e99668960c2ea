/*
 * A WebView subclass that configures storage and script settings, exposes a script bridge under
 * the name NativeApp, and loads pages under a timeout watchdog. The hosting Context is expected to
 * implement AppInterface. setup uses its activity for storage paths and hands it to the action
 * manager and message queue, which AppJsApi combines into the object injected into the page.
 * Native results go back to script by being queued through sendRequstResult. Until loadUrlIntoView
 * has recorded a URL, the "url" intent extra of the hosting activity, read through getProperty,
 * replaces the page that loadUrl is asked for.
 */
package com.brivalio.brivalio2c.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppWebView extends WebView {
	private static final String TAG="appWebView";
	private AppActionManager actionManager;
	private AppJsMessageQueue jsMessageQueue;
	private AppJsApi appJsApi;
	private AppInterface iApp;
	private AppChromeClient chromeClient;
	/**
	 * Only the two- and four-argument constructors assign this; the timeout handler reports
	 * through it only when it is non-null.
	 */
	private AppWebViewClient webViewClient;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Last URL passed to loadUrlIntoView; while it is null, both loadUrl overloads substitute the
	 * "url" intent extra.
	 */
	private	String url;
	/**
	 * jsBridge
	 */
	private static final String AppJSApiName="NativeApp";
	/**
	 * 已加载完成的页面数；加载超时检查据此判断页面是否已加载完成
	 */
	int loadUrlTimeout=0;
	public AppWebView(Context context) {
		super(context);
		setIapp(context);
		setup();
	}
	public AppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIapp(context);
		Log.i("app","init webview");
		setWebChromeClient(new AppChromeClient());
		setWebViewClient(webViewClient = new AppWebViewClient());
		setup();
	}
	public AppWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIapp(context);
		setWebChromeClient(new AppChromeClient());
		setup();
	}
	@SuppressLint("NewApi") 
	public AppWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		setIapp(context);
		setWebChromeClient(new AppChromeClient());
		setWebViewClient(webViewClient = new AppWebViewClient());
		setup();
	}

	 @Override
	public String getTitle() {
		return super.getTitle();
	}
	
	/**
	 * 保存IApp接口
	 * @param context
	 */
	private void setIapp(Context context){
		// A context that does not implement AppInterface leaves iApp null, and setup then fails
		// with a NullPointerException when it asks for the activity.
		if (AppInterface.class.isInstance(context)) {
			iApp = (AppInterface) context;
		}
	}
	/**
	 * 基本设置
	 */
	private void setup() {
		setInitialScale(0);
		setVerticalScrollBarEnabled(false);
		requestFocusFromTouch();
		WebSettings settings = getSettings();
		//配置useragent
		StringBuilder ua = new StringBuilder(
				String.valueOf(settings.getUserAgentString()));
		// The marker is appended straight onto the existing agent string with no separator.
		ua.append("YDJ2.0");
		settings.setUserAgentString(ua.toString());
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// SDK_INT above 15 means API 16 or later, the first level with
		// setAllowUniversalAccessFromFileURLs; keeping the call in Level16Apis limits the
		// TargetApi annotation to that one method.
		if(Build.VERSION.SDK_INT>15) {
			Level16Apis.disableUniversalAccess(settings);
		}
		// Enable database
		String databasePath = iApp.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(databasePath);
		settings.setGeolocationDatabasePath(databasePath);

		// Enable DOM storage
		settings.setDomStorageEnabled(true);

		// Enable built-in geolocation
        settings.setGeolocationEnabled(true);

		// Enable AppCache
		settings.setAppCacheMaxSize(10 * 1048576);
		// The app cache shares the private "database" directory with the database and geolocation
		// paths; the size limit set above is 10 × 1048576 = 10485760 bytes.
		String pathCache=iApp.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(pathCache);
		settings.setAppCacheEnabled(true);
		
		requestFocus();
		// These objects must exist before exposeJsInterface runs, because it injects appJsApi,
		// which holds both the action manager and the message queue.
		actionManager=new AppActionManager(this, iApp);
		jsMessageQueue=new AppJsMessageQueue(this, iApp);
		appJsApi=new AppJsApi(actionManager,jsMessageQueue);
		exposeJsInterface();
	}
	
	
	/**
	 * js 交互对象注入
	 */
	@SuppressLint("JavascriptInterface") 
	private void exposeJsInterface(){
		addJavascriptInterface(appJsApi,
				AppJSApiName);
	}
	
	

	@Override
	public void loadUrl(final String url) {
		// Urls prefixed with javascript: are meant to be sent directly to the JS Engine
		if (url.equals("about:blank") || url.startsWith("javascript:")) {
			loadUrlNow(url);
		}
		else {
			String initUrl = this.getProperty("url", null);
			// If first page, then replace the url with the intended one
			if (initUrl == null || this.url != null) {
				super.loadUrl(url);
			} else {
				loadUrlIntoView(initUrl);
			}
		}
	}
	/**
	 * Loads the "url" intent extra as the first page if present, otherwise the given url.
	 */
	public void loadUrl(final String url,int timeout) {
			// Both branches go through loadUrlIntoView, so either URL is recorded and watched; the
			// watchdog delay comes from the loadUrlTimeoutValue extra.
			String initUrl = this.getProperty("url", null);
			// If first page, then replace the url with the intended one
			if (initUrl == null || this.url != null) {
				loadUrlIntoView(url,timeout);
			} else {
				loadUrlIntoView(initUrl);
			}
	}
	/**
	 * Load the url into the webview.
	 *
	 * @param url
	 * @param timeout
	 */
	public void loadUrlIntoView(final String url,int timeout) {

		if (!url.startsWith("javascript:")) {
			canGoBack();
		}
		this.loadUrlIntoView(url);
	}

	public void loadUrlIntoView(final String url) {
		this.url=url;
		// Snapshot of the counter; if the value is the same once the wait is over, the watchdog
		// treats the page as not loaded in time.
		final int currentLoadUrlTimeout=this.loadUrlTimeout;
		// Delay in milliseconds taken from the intent extra, or 2000 if it is absent; a
		// non-numeric extra makes parseInt throw NumberFormatException before anything loads.
		final int loadUrlTimeoutValue=Integer.parseInt(this.getProperty("loadUrlTimeoutValue","2000"));

		final AppWebView view=this;
		final Runnable loadError = new Runnable() {
			public void run() {
				view.stopLoading();
				if(webViewClient!=null){
					// stopLoading halts the pending load first; the client then receives error
					// code -6 with the URL that timed out.
					webViewClient.onReceivedError(view, - 6 , "connection is timeout",url);
				}
			}
		};
		final Runnable timeoutCheck = new Runnable() {
			public void run() {
				try {
					// wait needs the monitor of the object it is called on, here the Runnable
					// itself; nothing notifies it, so it waits for the full delay.
					synchronized (this) {
						this.wait(loadUrlTimeoutValue);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(view.loadUrlTimeout == currentLoadUrlTimeout){
					// The error handler works on the WebView, so it is posted back to the UI
					// thread rather than run on this background thread.
					view.iApp.getActivity().runOnUiThread(loadError);
				}
			}
		};
		// The watchdog thread is started and the load begins on the UI thread, where WebView calls
		// must run.
		this.iApp.getActivity().runOnUiThread(
				new Runnable() {
					public void run() {
					Thread thread=new Thread(timeoutCheck);
						thread.start();
						loadUrlNow(url);
					}
				});
	}
	private void loadUrlNow(String url) {
		// javascript: URLs skip this branch and are loaded only by the second check below.
		if (!url.startsWith("javascript:")) {
			super.loadUrl(url);
			Log.i(TAG,"loadUrlNow_"+url);
		}
		if (url.startsWith("file://") || url.startsWith("javascript:")) {
			super.loadUrl(url);
		}
	}
	/**
	 * Currently does nothing.
	 * @param statement
	 */
	public void sendJavascript(String statement) {
	}
	
	/**
	 * Send AppResponseResultResp
	 * @param result
	 * @param callbackId
	 */
	public void sendRequstResult(AppResponseResult result,String callbackId){
		// The queue keeps the result under its callback id so it can be delivered to page script.
		this.jsMessageQueue.addResponseResult(callbackId,	 result);
	}
	
	/**
	 * Get the properties passed into the application
	 *
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public String getProperty(String name, String defaultValue) {
		// Reads the extras of the hosting activity's current intent; every value comes back
		// through toString, so an int extra 3000 becomes "3000".
		Bundle bundle = iApp.getActivity().getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}
		Object p = bundle.get(name);
		if (p == null) {
			return defaultValue;
		}
		return p.toString();
	}
	

	/**
	 * 执行页面的js代码，并返回带值
	 * @param script
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public String stringByEvaluatingJavaScriptFormString(String script)
	{
		try
		{
			// Uses reflection to read private fields of WebView and its core; if mWebViewCore,
			// mBrowserFrame or the method does not exist, the exception is logged and null is
			// returned.
			Field gWebViewCoreField =  WebView.class.getDeclaredField("mWebViewCore");
			gWebViewCoreField.setAccessible(true);

			Object gWebViewCoreFieldOBJ = gWebViewCoreField.get(this);
			Field gBrowserFrameField = gWebViewCoreFieldOBJ.getClass().getDeclaredField("mBrowserFrame");
			gBrowserFrameField.setAccessible(true);

			Object gBrowserFrame = gBrowserFrameField.get(gWebViewCoreFieldOBJ);
			Method stringByEvaluatingJavaScriptFromStringMethod = gBrowserFrame.getClass().getMethod("stringByEvaluatingJavaScriptFromString", String.class);

			Object result = stringByEvaluatingJavaScriptFromStringMethod.invoke(gBrowserFrame, script);


			// String.valueOf turns a null script result into the text "null", which differs from
			// the null returned on failure.
			return String.valueOf(result);

		}catch (InvocationTargetException  e) {
			e.printStackTrace();
			Log.e("app",e.getLocalizedMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("app",e.getMessage());
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static class Level16Apis {
		static void disableUniversalAccess(WebSettings settings) {
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}
}
