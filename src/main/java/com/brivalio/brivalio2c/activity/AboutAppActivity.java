/*
 * Shows a static about screen. onCreate inflates the aboutapp layout, sets the action bar title
 * and looks up the comment and protocol row layouts. The HTTP callback hooks inherited from
 * BaseActivity are left empty, apart from onSuccess passing its arguments on to the superclass.
 * The only input handled is the action bar home item, which closes the screen.
 */
package com.brivalio.brivalio2c.activity;

import android.bluetooth.BluetoothServerSocket;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;

import java.io.InputStream;

public class AboutAppActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout comment, protocol;

    BluetoothServerSocket bss;
    InputStream in;

    /**
     * Order matters here: setContentView must run before initViews, because findViewById searches
     * the inflated layout and returns null for both rows if nothing has been inflated yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutapp);
        setActionTitle("关于药店加");
        initViews();
    }

    @Override
    protected void initEvents() {
        comment.setOnClickListener(this);
        protocol.setOnClickListener(this);
    }


    @Override
    protected void initViews() {
        System.out.println(comment);
        comment = (LinearLayout) findViewById(R.id.aboutapp_comment_layout);
        protocol = (LinearLayout) findViewById(R.id.aboutapp_protocol_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onPreStart(String url) {

    }

    @Override
    public void onFinish(String url) {

    }

    @Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);
    }

    @Override
    public void onFailure(String url, int errorNo, String strMsg) {

    }

    /**
     * Calls the superclass first, then finishes the activity when the home (up) item is tapped. It
     * returns true for every item, so the menu event always counts as consumed.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
