package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.PayResult;
import com.brivalio.brivalio2c.activity.WebViewActivity;
import com.brivalio.brivalio2c.activity.WebViewTestActivity;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.webview.AppJsApi;
import com.brivalio.brivalio2c.webview.AppPlugin;
import com.brivalio.brivalio2c.webview.AppRequestStatus;
import com.brivalio.brivalio2c.webview.AppResponseResult;
import com.brivalio.brivalio2c.webview.AppWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The in-app web pages and their JS bridge. Robolectric's WebView runs no page: what the app's code does is tested. */
public class WebTest extends AppTest {

	/** The help row of the me tab opens help/index in the in-app browser; the server serves that page. */
	@Test
	public void helpRowOpensHelpPage() throws Exception {
		login(PHONE);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.main_rb4);
		click(main, R.id.mainf6_help_re);
		WebViewActivity web = open(WebViewActivity.class, shadowOf(main).getNextStartedActivity());
		String url = shadowOf((AppWebView) web.findViewById(R.id.main_appWebview)).getLastLoadedUrl();
		assertEquals(HttpInterface.path + "help/index", url);
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("如何下单"));
		}
	}

	/** A page's plugin for the test: "echo" answers at once with its argument. */
	public static class EchoPlugin extends AppPlugin {
		@Override
		public boolean execute(String action, JSONArray args, String callbackId) throws JSONException {
			if (!"echo".equals(action)) {
				return false;
			}
			webView.sendRequstResult(AppResponseResult.initWithStatus(AppRequestStatus.OK, new JSONObject().put("echo", args.get(0))), callbackId);
			return true;
		}
	}

	/**
	 * window.NativeApp.exec answers within the call, each answer with its callback id: a plugin's result, or an error
	 * for an unknown action, a class that is no plugin, and arguments that are no JSON array. A later answer goes to
	 * the page's NativeAppCallback.
	 */
	@Test
	public void bridgeAnswersPageCalls() throws Exception {
		login(PHONE);
		String page = "http://shop.example/wx/wstore/home?storeid=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewTestActivity.class).putExtra("path", page);
		WebViewTestActivity web = open(WebViewTestActivity.class, intent);
		AppWebView view = web.findViewById(R.id.main_appWebview);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		AppJsApi api = (AppJsApi) shadowOf(view).getJavascriptInterface("NativeApp");
		String echo = EchoPlugin.class.getName();

		JSONObject a = new JSONArray(api.exec(echo, "echo", "cb1", "[\"hi\"]")).getJSONObject(0);
		assertEquals("cb1", a.getString("callbackId"));
		assertEquals(0, a.getInt("statusCode"));
		assertEquals("hi", a.getJSONObject("result").getString("echo"));
		assertEquals(3, new JSONArray(api.exec(echo, "delete", "cb2", "[]")).getJSONObject(0).getInt("statusCode"));
		assertEquals(2, new JSONArray(api.exec("java.lang.Thread", "start", "cb3", "[]")).getJSONObject(0).getInt("statusCode"));
		assertEquals(4, new JSONArray(api.exec(echo, "echo", "cb4", "hi")).getJSONObject(0).getInt("statusCode"));

		view.sendRequstResult(AppResponseResult.initWithStatus(AppRequestStatus.OK), "cb5");
		settle();
		String js = shadowOf(view).getLastEvaluatedJavascript();
		assertTrue(js, js.contains("NativeAppCallback(") && js.contains("\"callbackId\":\"cb5\""));
		assertEquals("[]", api.retrieveJsMessages());
	}

	/**
	 * A "url" extra is loaded as the first page only, under the load timeout: a page that has not finished in time gets
	 * the error page, one that has finished keeps its content.
	 */
	@Test
	public void urlExtraIsOnlyTheFirstPageAndOnlyAnUnfinishedLoadTimesOut() throws Exception {
		login(PHONE);
		String first = "http://shop.example/wx/wstore/home?storeid=1";
		String help = HttpInterface.path + "help/index";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewTestActivity.class)
				.putExtra("path", help).putExtra("url", first).putExtra("loadUrlTimeoutValue", "300");
		WebViewTestActivity web = open(WebViewTestActivity.class, intent);
		AppWebView view = web.findViewById(R.id.main_appWebview);
		assertEquals(first, shadowOf(view).getLastLoadedUrl());
		ShadowWebView.LoadDataWithBaseURL error = shadowOf(view).getLastLoadDataWithBaseURL();
		assertEquals(first, error.historyUrl);

		view.loadUrl(help, 300);
		assertEquals(help, shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().onPageFinished(view, help);
		settle();
		assertSame(error, shadowOf(view).getLastLoadDataWithBaseURL());
	}

	/**
	 * Alipay: an order id makes the page the pay server's webpage_pay for that trade; when the page goes on to
	 * pay_result the screen hands over to PayResult. Without a page the screen closes at once.
	 */
	@Test
	public void alipayPageHandsOverToPayResult() throws Exception {
		UserBean user = login(PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		WebViewActivity web = open(WebViewActivity.class, new Intent(intent).putExtra("orderid", "T100"));
		AppWebView view = web.findViewById(R.id.main_appWebview);
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(
				HttpInterface.path_pay + "ydvippay/zfb/webpage_pay?tradeId=T100&token=" + user.getToken() + "&verifyStr="));
		shadowOf(view).getWebViewClient().onPageStarted(view, HttpInterface.path_pay + "ydvippay/zfb/pay_result?tradeId=T100", null);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(PayResult.class.getName(), next.getComponent().getClassName());
		assertEquals("T100", next.getStringExtra("orderid"));
		assertTrue(web.isFinishing());
		assertTrue(open(WebViewActivity.class, intent).isFinishing());
	}
}
