/*
 * Checks the server for a newer app version and offers to download it. checkVersion sends a
 * request, and the reply comes back through onSuccess. onSuccess compares the server's version
 * string with the local one taken from the string resource appVersion. If the server's is higher,
 * a dialog is shown. Confirming it broadcasts the download URL and starts UpdataInfoService with
 * the same URL. When sign is "main", the "already latest" and error toasts are suppressed.
 */
package com.brivalio.brivalio2c.bean;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.service.UpdataInfoService;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 
 * 检查升级方法
 */
public class ExamineUpdata implements HttpUtils_2.MyHttpCallBack {
	String path = HttpInterface.UpdataApp;
	Context mContext;
	private KJHttp kJHttp;
	// 主线程handler对象
	private Handler m_mainHandler;
	/**
	 * Passing "main" makes checks quiet: only the update dialog can appear. Any other value,
	 * including null, also shows status toasts.
	 */
	String sign;

	@SuppressLint("HandlerLeak")
	public ExamineUpdata(Context context, String sign, KJHttp kJHttp) {
		this.mContext = context;
		m_mainHandler = new Handler();
		this.sign = sign;
		this.kJHttp = kJHttp;
	}

	public void checkVersion() {
		HttpParams httpParams = new HttpParams();
		// The request carries no parameters. Its result arrives in onSuccess(String, String), and
		// the three-argument callbacks stay empty.
		HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, true);
	}

	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onFinish(String url) {
	}

	@Override
	public void onSuccess(String url, String t) {
		// An empty or null response body does nothing, not even an error toast.
		if (TextUtils.notEmpty(t)) {
			JSONObject jo;
			try {
				jo = new JSONObject(t);
				// The update data is used only when "success" is present and true. Otherwise the
				// error toast path runs.
				if (!jo.isNull("success") && jo.getBoolean("success")) {

					JSONObject obj = jo.getJSONObject("obj");
					final String appDownAddress = obj
							.getString("appDownAddress");
					String appEdition = obj.getString("appEdition");
					String appUpdateDescription = obj
							.getString("appUpdateDescription");
					// These values are read and discarded. Because getString throws when a key is
					// missing, a reply without "appcode" or "id" still ends in the error toast.
					obj.getString("appcode");
					obj.getString("id");
					// 服务器上的app版本
					String versionCodeApp = appEdition;
					String versionCodeLocal = mContext
							.getResources().getString(R.string.appVersion);
					// Only a strictly higher server version opens the dialog. An equal or lower
					// version goes to the "already latest" branch.
					if (compareVersion(versionCodeApp, versionCodeLocal) > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle("更新提示");
						// Each "$" in the description becomes a CRLF line break in the dialog. For
						// example, "fix A$fix B" shows as two lines.
						builder.setMessage(appUpdateDescription.replace("$",
								"\r\n"));
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// With an empty download address, confirming just closes
										// the dialog.
										if (TextUtils.notEmpty(appDownAddress)) {
											// 开启服务下载安装包
											Intent intent = new Intent(
													"com.brivalio.brivalio2c.APP.UpdataVersion");
											intent.putExtra(
													"downAppUrl",
													appDownAddress);
											Intent intent11 = new Intent(
													mContext,
													UpdataInfoService.class);
											intent11.putExtra(
													"downAppUrl",
													appDownAddress);
											mContext.sendBroadcast(intent);
											mContext.startService(intent11);
										}
									}
								});
						builder.setNeutralButton("取消", null);
						builder.show();
					} else {
						if (sign == null || !sign.equals("main")) {
							Toast.makeText(mContext, "当前是已最新版本", 0).show();
						}
					}
				} else {
					if (sign == null || !sign.equals("main")) {
						Toast.makeText(mContext, "更新版本异常", 0).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (sign == null || !sign.equals("main")) {
					Toast.makeText(mContext, "更新版本异常", 0).show();
				}
			}
		}
	}

	/**
	 * Compares dotted version strings segment by segment and returns a positive, zero or negative
	 * value. Each segment has non-digits removed, then leading zeros removed. Segments are ordered
	 * first by digit count and then by string order. This works like a numeric comparison with no
	 * integer parsing or overflow. A missing segment counts as "". For example, "1.10" vs "1.9"
	 * compares "10" with "9": the lengths 2 and 1 give a positive result. "1.0" vs "1" compares ""
	 * with "", which is 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String sb = i < pb.length ? pb[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			if (sa.length() != sb.length()) {
				return sa.length() - sb.length();
			}
			int c = sa.compareTo(sb);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Network failures are silent: no toast is shown whatever the sign.
	 */
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

	}

	@Override
	public void onSuccess(String url, String t, String sign) {

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg, String sign) {

	}

}
