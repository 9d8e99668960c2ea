/*
 * Loads a web page into an AppWebView from the same intent extras as WebViewActivity. An "orderid"
 * extra builds a signed payment URL on HttpInterface.path, and otherwise the "path" extra is used.
 * It sets no WebViewClient or WebChromeClient of its own, so path stays the launch URL and
 * pull-to-refresh always reloads that address. There is no share menu, and Back walks the web
 * history before closing the activity.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.myview.RefreshableView;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.webview.AppInterface;
import com.brivalio.brivalio2c.webview.AppPlugin;
import com.brivalio.brivalio2c.webview.AppWebView;

import net.sourceforge.simcpux.MD5;

public class WebViewTestActivity extends BaseActivity implements View.OnClickListener,AppInterface {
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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        initViews();
        initEvents();
    }

    protected void initEvents() {

    }

    @SuppressLint({ "NewApi", "InflateParams" })
    @Override
    protected void initViews() {
        Intent extra = getIntent();
        path = extra.getStringExtra("path");
        orderid = extra.getStringExtra("orderid");
        String webpath=getIntent().getStringExtra("path");
        // When orderid is present, path becomes a payment URL. Its verifyStr is the MD5 of the
        // token followed by the millisecond time, and that time is also sent in the query.
        if(orderid!=null){
            long time=System.currentTimeMillis();
            String verifyStr=MD5.getMessageDigest((userBean.getToken()+time).getBytes());
            path=HttpInterface.path+"ydvippay/zfb/webpage_pay?tradeId="+orderid+"&token="+userBean.getToken()+"&verifyStr="+verifyStr+"&time="+time+"&userId="+userBean.getId();
        }else if(webpath!=null){
            path=webpath;
        }

        pb = (ProgressBar)findViewById(R.id.pb);
        pb.setMax(100);
        refresh=(RefreshableView)findViewById(R.id.refreshable_view);
        refresh.setpb(false);
        // Reloads path, which here is always the URL chosen at start, then closes the pull
        // indicator without waiting for the load.
        refresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        appWebView.loadUrl(path);
                    }
                });

                refresh.finishRefreshing();
            }
        }, 0);
        appWebView = (AppWebView) findViewById(R.id.main_appWebview);
        appWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Nothing in this class updates pb, so the progress bar stays as the layout defines it.
        appWebView.loadUrl(path);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(AppPlugin command, Intent intent, int requestCode) {
        // Remembers the requesting plugin in currentPlugin, then launches through the standard
        // Activity call.
        currentPlugin = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View arg0) {
        arg0.getId();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys go to the base class. Back goes to the previous web page if there is one,
        // otherwise it stops loading and finishes, and it returns false in both cases.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (appWebView.canGoBack()){

            appWebView.goBack();//返回上一页面

        }else{
            if(appWebView!=null){
                appWebView.stopLoading();
            }

            finish();
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        System.out.println(appWebView);
        // The WebView is destroyed before super.onDestroy.
        if(appWebView!=null){
            appWebView.destroy();
        }

        super.onDestroy();
    }
    @Override
    public boolean onMenuItemSelected(int featureid, MenuItem item) {
        // Only the home button is handled, and it closes the screen. True is returned for every
        // item.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

}
