/*
 * Shows a web page in an AppWebView and picks the address from the launching intent. An "orderid"
 * extra builds a signed payment page URL, otherwise the "path" extra is used, and the activity
 * closes at once if neither gives a URL. The field path is rewritten on every page start, so
 * pull-to-refresh and the share item act on the page now shown rather than the first one. A custom
 * WebViewClient watches page starts and, once the URL reaches the payment result page, passes the
 * trade id to PayResult and finishes. Back presses walk the web history before closing, and the
 * share menu appears only when the "isshare" extra is true.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.myview.RefreshableView;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.ShareTo;
import com.brivalio.brivalio2c.webview.AppInterface;
import com.brivalio.brivalio2c.webview.AppPlugin;
import com.brivalio.brivalio2c.webview.AppWebView;
import com.brivalio.brivalio2c.webview.AppWebViewClient;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.sourceforge.simcpux.MD5;

public class WebViewActivity extends BaseActivity implements View.OnClickListener,ImageLoadingListener,AppInterface {
    AppWebView appWebView;
    ProgressBar pb;

    AppPlugin currentPlugin;
    WebSettings settings;
    LayoutInflater inflater;
    RefreshableView refresh;
    private String path;

    boolean isfirst = true;

    LinearLayout view;
    private String orderid;
    private MenuItem share_menu;
    private boolean isshare;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // Read before the menu is built, because onCreateOptionsMenu decides from this flag
        // whether to inflate the share menu.
        isshare = getIntent().getBooleanExtra("isshare", false);
        initViews();
        initEvents();
    }

    protected void initEvents() {

    }

    // Drops the query part so that tokens carried in it do not end up in the log
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    @SuppressLint({ "NewApi", "InflateParams" })
    @Override
    protected void initViews() {
        Intent extra = getIntent();
        path = extra.getStringExtra("path");
        orderid = extra.getStringExtra("orderid");
        String webpath=getIntent().getStringExtra("path");
        // An order id wins over the "path" extra: the payment page URL is built from it and any
        // given path is ignored.
        if(orderid!=null){
            long time=System.currentTimeMillis();
            // The check value is the MD5 digest of the token string followed by the millisecond
            // time. For token "abc" and time 1000 it hashes the bytes of "abc1000", and the same
            // time is sent as the "time" parameter so both halves go in the query.
            String verifyStr=MD5.getMessageDigest((userBean.getToken()+time).getBytes());
            path=HttpInterface.path_pay+"ydvippay/zfb/webpage_pay?tradeId="+orderid+"&token="+userBean.getToken()+"&verifyStr="+verifyStr+"&time="+time+"&userId="+userBean.getId();
        }else if(webpath!=null){
            path=webpath;
        }
        // Returning before any view setup means appWebView is never assigned in this case, which
        // is why onDestroy checks it for null.
        if(path==null){
            finish();
            return;
        }


        pb = (ProgressBar)findViewById(R.id.pb);
        pb.setMax(100);
        refresh=(RefreshableView)findViewById(R.id.refreshable_view);
        refresh.setpb(false);
        // A pull reloads whatever path holds now, which after navigation is the last page started,
        // not the launch URL.
        refresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        appWebView.loadUrl(path);
                    }
                });

                // Called straight after posting the reload, so the pull indicator closes without
                // waiting for the page to finish loading.
                refresh.finishRefreshing();
            }
        }, 0);
        appWebView = (AppWebView) findViewById(R.id.main_appWebview);
        appWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        appWebView.setWebViewClient(new AppWebViewClient(){
            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start updates path, and refresh and share read it.
                path=url;
                // Only the payment result page leaves this screen; every other URL goes on to the
                // normal client handling in the else branch.
                if(url.contains("zfb/pay_result")){
                    if(url.contains("tradeId=")){
                        // Takes everything after the first "tradeId=" up to the end of the URL, so
                        // ".../zfb/pay_result?tradeId=42" gives "42". Without that marker, orderid
                        // keeps the value from the intent.
                        orderid=url.substring(url.indexOf("tradeId=")+("tradeId=").length());
                    }

                    Intent intent=new Intent();
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("paytype", "1");
                    intent.setClass(WebViewActivity.this, PayResult.class);
                    startActivity(intent);
                    // Finishing after the launch takes this screen off the back stack, so Back
                    // from PayResult does not return to the payment page.
                    finish();
                }else{
                    super.onPageStarted(view, url, favicon);
                    System.out.println(stripQuery(url)+"网络开始加载===============");
                    System.out.println("网络开始加载===============");
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // The action bar title follows the title of each page as it finishes.
                setActionTitle(appWebView.getTitle());
                System.out.println("你好："+stripQuery(url));
                System.out.println("网络加载完成===============");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("你好："+stripQuery(url));
                System.out.println("网络正在加载加载===============");
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        appWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar is made visible on the first progress report while hidden, updated on
                // every report, and hidden again at 100. A later page load shows it again from the
                // first report.
                if(newProgress>=0&&!pb.isShown()){
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
                pb.setProgress(newProgress);
                if(newProgress==100){
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        appWebView.loadUrl(path);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(AppPlugin command, Intent intent, int requestCode) {
        // The requesting plugin is kept in currentPlugin before the intent is launched through the
        // standard Activity call.
        currentPlugin = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View arg0) {
        arg0.getId();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // Back goes through the WebView history first. Only when there is no earlier page does it
        // stop loading and close the activity.
        if (appWebView.canGoBack()){

            appWebView.goBack();//返回上一页面

        }else{
            if(appWebView!=null){
                appWebView.stopLoading();
            }

            finish();
        }
        // Returns false for the back key in both branches, and super.onKeyDown is never called for
        // it.
        return false;
    }
    @Override
    protected void onDestroy() {
        System.out.println(appWebView);
        if(appWebView!=null){
            appWebView.destroy();
        }

        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With isshare set, the share menu is inflated and true is returned so it shows; otherwise
        // the base class decides.
        boolean isb=false;
        if(isshare){
            getMenuInflater().inflate(R.menu.share, menu);
            share_menu = menu.findItem(R.id.store_share);
            isb=true;
        }else
        {
            isb=super.onCreateOptionsMenu(menu);
        }
        return isb;
    }

    @Override
    public boolean onMenuItemSelected(int featureid, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.store_share:
                // Shares the current page title, the latest path and the app icon bitmap.
                new ShareTo(context, appWebView.getTitle(), path, PhotoUtils.resourceToBitmap(context, R.drawable.app_icon)).postShare();
                break;

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }
    /**
     * The ImageLoadingListener callbacks are all empty, so image loading events cause no action
     * here.
     */
    @Override
    public void onLoadingStarted(String arg0, View arg1) {

    }
    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

    }
    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

    }
    @Override
    public void onLoadingCancelled(String arg0, View arg1) {

    }

}
