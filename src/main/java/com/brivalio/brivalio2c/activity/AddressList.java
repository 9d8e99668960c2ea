/*
 * Shows the user's receiving addresses and lets them add, edit and delete them, or, when opened
 * from an order, pick one. intenet posts the token to address/view, and onSuccess rebuilds
 * addresslist from the "obj" array, which myAdapter renders. Adding or editing opens AddressInfo
 * with request code 1, and a RESULT_OK reply reloads the list. A long press confirms, posts
 * address/del and broadcasts the removed id, and the del response triggers another reload. When
 * the extra "sign" is "order", tapping a row marks it as the only default, and the confirm menu
 * item or the home button returns the marked address under "addressbean".
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.ReceivingAddress;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.TextUtils;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class AddressList extends BaseActivity implements View.OnClickListener {
    private AddressList context;


    private PullToRefreshListView mPullRefreshListView;
    // 刷新列表
    private ListView actualListView;// 刷新列表view
    private LinearLayout add_layout;// 添加地址View
    private LinearLayout pull_layout;// 刷新列表layout
    private LinearLayout no_layout;// 没有数据View
    private ImageView no_txt;// 没有数据图片

    private myAdapter ada;// 列表适配器
    private LayoutInflater inflater;

    private Button refresh_but;// 刷新按钮
    private List<ReceivingAddress> addresslist = new ArrayList<>();// 收货地址集合


    public String datad;// json字符串
    private Map<String, String> params = new HashMap<>();// http接口参数

    boolean isloading;// 是否加载中

    private String storeid;

    /**
     * Mode flag from the caller. The value "order" turns on single-row selection, the check marks
     * and returning the result.
     */
    private String sign;
    /**
     * Id of the address the order screen currently uses. When it is non-empty, it decides which
     * row starts marked in place of the server's isdefault flag.
     */
    private String addressId;
    //自定义广播
    private Intent bcintent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresslistview_layout);
        context = AddressList.this;
        sign = getIntent().getStringExtra("sign");
        addressId = getIntent().getStringExtra("addressId");
        initViews();
        initEvents();
        // Built once; the delete dialog puts the deleted id into it before each send.
        bcintent = new Intent();
        bcintent.setAction("com.brivalio.brivalio2c.APP.OrderAdressDelete");
    }

    @Override
    protected void initViews() {
        //显示"收货地址管理"
        setActionTitle("收货地址管理");
        storeid = getIntent().getStringExtra("storeid");
        // The list request is started here, before the views below are looked up. Its reply is
        // handled in onSuccess, which uses those views and the adapter.
        intenet();

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pulling is turned off; reloads come only from intenet calls.
        mPullRefreshListView.setPullToRefreshEnabled(false);

        actualListView = mPullRefreshListView.getRefreshableView();
        add_layout = (LinearLayout) findViewById(R.id.address_add_layout);
        pull_layout = (LinearLayout) findViewById(R.id.pullToRefreshListView_layout);
        no_layout = (LinearLayout) findViewById(R.id.listview_no_layout);
        no_txt = (ImageView) findViewById(R.id.listview_no_txt);
        actualListView.setDivider(null);
        refresh_but = (Button) findViewById(R.id.refresh_but);
        // Created here but attached to the list only after the first successful list response.
        ada = new myAdapter();


    }

    @Override
    protected void initEvents() {
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // 列表头部占据位置0，所以用arg2 - 1
                //如果是订单过来的，将点击的地址设为选中
                if (sign != null && sign.equals("order")) {
                    // Clearing every flag first keeps exactly one entry marked, and
                    // notifyDataSetChanged redraws the check marks.
                    for (ReceivingAddress address : addresslist) {
                        address.setDefault(false);
                    }
                    addresslist.get(arg2 - 1).setDefault(true);
                    ada.notifyDataSetChanged();
                }
            }
        });


        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                // The clicked position is kept in index because the dialog and its listener are
                // built only once. The listener reads index when it is clicked, so it acts on the
                // latest long-pressed row, with index - 1 removing the header offset.
                index = i;
                if (adb == null) {
                    adb = new AlertDialog.Builder(context);
                    adb.setTitle("删除提示");
                    adb.setMessage("是否删除该地址");
                    adb.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String path = HttpInterface.path + "address/del";
                            HttpParams params = new HttpParams();
                            params.put("id", addresslist.get(index - 1).getId());
                            SharedPreferences sp = getSharedPreferences("userinfo", 0);
                            // The token is read from the "userinfo" preferences here, while the
                            // list request takes it from userBean.
                            params.put("token", sp.getString("token", null));
                            HttpUtils_2.HttpRequest(kJHttp, path, params, context, true);

                            //发送自定义广播
                            bcintent.putExtra("adressId", addresslist.get(index - 1).getId());
                            // The broadcast is sent right after the request is started, without
                            // waiting for the server reply.
                            sendBroadcast(bcintent);
                        }
                    });
                    adb.setNegativeButton("取消", null);
                }
                adb.show();
                return true;
            }
        });

        add_layout.setOnClickListener(this);
        refresh_but.setOnClickListener(this);
    }

    /**
     * HTTP访问
     */
    private void intenet() {
        String path = HttpInterface.path + "address/view";
        HttpParams params = new HttpParams();
        params.put("token", userBean.getToken());
        // This activity is passed as the callback target; onSuccess tells list and delete replies
        // apart by comparing the URL.
        HttpUtils_2.HttpRequest(kJHttp, path, params, this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //如果从订单界面跳转过来的，提示“确认”
        if (sign != null && sign.equals("order")) {
            MenuItem itemmenu = menu.add("确认");
            itemmenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            itemmenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    //找出被选中的item的收货地址
                    for (ReceivingAddress ab : addresslist) {
                        if (ab.isDefault()) {
                            setResult(OrderActivityNew.Result_OK, getIntent().putExtra("addressbean", ab));
                        }
                    }
                    finish();
                    return true;
                }
            });
        }

        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        switch (item.getItemId()) {

            case android.R.id.home:
                //如果从订单界面跳转过来的，点击home键，返回选中的收货地址给订单界面
                if (sign != null && sign.equals("order")) {
                    // Same return as the confirm item, so leaving with the home button also hands
                    // back the selection.
                    for (ReceivingAddress ab : addresslist) {
                        if (ab.isDefault()) {
                            setResult(OrderActivityNew.Result_OK, getIntent().putExtra("addressbean", ab));
                        }
                    }
                }
                finish();
                break;


            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_but:
                // Hidden while reloading; onFailure shows it again if the list is still empty.
                refresh_but.setVisibility(View.GONE);
                intenet();
                break;
            case R.id.address_add_layout:
                Intent intent = new Intent();
                intent.setClass(context, AddressInfo.class);
                // No extra is passed, so AddressInfo starts with a blank address and sends no id.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://添加或编辑地址完成返回时重新刷新列表
                if (resultCode == RESULT_OK) {
                    intenet();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFinish(String url) {
        dismissLoadingDialog();
        // Re-enabled after each request so the next one shows the loading dialog again.
        sign1True = true;
        isloading = false;

    }

    @Override
    public void onPreStart(String url) {
        if (sign1True) {
            context.showLoadingDialog();
        }

    }

    @Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);

        JSONObject jo;
        try {
            jo = new JSONObject(t);
            // Replies without a true "success" flag are dropped without a message, and malformed
            // JSON goes to the catch.
            if (!jo.isNull("success") && jo.getBoolean("success")) {// 如果请求成功

                if (url.equals(HttpInterface.path + "address/view")) {
                    JSONArray obj = jo.getJSONArray("obj");
                    Log.i("AAA", "obj=" + obj.toString());

                    // Cleared before parsing so that a reload replaces the entries rather than
                    // appending to them. getString throws JSONException for any missing key, which
                    // ends the loop and lands in the catch below.
                    addresslist.clear();
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject addressjo = obj.getJSONObject(i);
                        String id = addressjo.getString("id");
                        addressjo.getString("userId");
                        String cityId = addressjo.getString("cityId");
                        String addresscontent = addressjo.getString("address");
                        String receivingPreson = addressjo.getString("receivingPreson");
                        String receivingPresonTel = addressjo.getString("receivingPresonTel");
                        String houseNumber = addressjo.getString("houseNumber");
                        String isdefault = addressjo.getString("isdefault");
                        String longitude = addressjo.getString("longitude");
                        String latitude = addressjo.getString("latitude");
                        ReceivingAddress ab = new ReceivingAddress();
                        if (!addressjo.isNull("cityName")) {
                            ab.setCityName(addressjo.getString("cityName"));
                            // cityName holds "city,district". One part fills both, so "A" gives
                            // city A and district A. Two parts are split, so "A,B" gives A and B.
                            // With more parts, only the raw string set just above is kept and the
                            // district is not set here.
                            String[] citys = addressjo.getString("cityName").split(",");
                            if (citys.length == 1) {
                                ab.setCityName(citys[0]);
                                ab.setDistrict(citys[0]);
                            } else if (citys.length == 2) {
                                ab.setCityName(citys[0]);
                                ab.setDistrict(citys[1]);
                            }

                        }
                        ab.setAddress(addresscontent);
                        ab.setCityCode(cityId);
                        ab.setId(id);
                        // Coordinates are parsed only when the string is non-empty; otherwise ab's
                        // own value is left as it is.
                        if (TextUtils.notEmpty(latitude)) {

                            ab.setLatitude(Double.valueOf(latitude));
                        }
                        // A non-empty addressId from the caller overrides the server's flag, so
                        // only the row whose id matches is marked. Otherwise isdefault must be
                        // exactly "1".
                        if (addressId != null && !addressId.equals("")) {
                            if (id.equals(addressId)) {
                                ab.setDefault(true);
                            } else {
                                ab.setDefault(false);
                            }
                        } else {
                            if (isdefault.equals("1")) {
                                ab.setDefault(true);
                            } else {
                                ab.setDefault(false);
                            }
                        }

                        if (TextUtils.notEmpty(longitude)) {
                            ab.setLongitude(Double.valueOf(longitude));
                        }


                        ab.setReceivingPresonName(receivingPreson);
                        ab.setReceivingPresonTel(receivingPresonTel);
                        ab.setAddressPlus(houseNumber);
                        addresslist.add(ab);

                    }
                    // The adapter is attached on the first successful load and only notified after
                    // that.
                    if (actualListView.getAdapter() == null) {
                        mPullRefreshListView.setAdapter(ada);
                    } else {

                        ada.notifyDataSetChanged();
                    }
                    // Swaps between the list and the empty-state view depending on whether any
                    // entries were parsed.
                    if (addresslist.isEmpty()) {
                        pull_layout.setVisibility(View.GONE);
                        no_layout.setVisibility(View.VISIBLE);
                        no_txt.setVisibility(View.VISIBLE);
                    } else {
                        no_layout.setVisibility(View.GONE);
                        pull_layout.setVisibility(View.VISIBLE);
                    }

                }

                else if (url.equals(HttpInterface.path + "address/del")) {//删除地址
                    // After a delete, the server message, if any, is shown and the list is fetched
                    // again so the removed row disappears.
                    if (!jo.isNull("message")) {
                        showShortToast(jo.getString("message"));
                    }
                    intenet();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onFailure(String url, int errorNo, String strMsg) {
        // The empty view and refresh button appear only when nothing has been loaded yet. An
        // existing list stays visible, and only the toast is shown.
        if (addresslist.isEmpty()) {
            pull_layout.setVisibility(View.GONE);
            no_layout.setVisibility(View.VISIBLE);
            refresh_but.setVisibility(View.VISIBLE);
        }


        showShortToast("获取数据失败");

    }

    /**
     * Renders addresslist directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class myAdapter extends BaseAdapter {

        public myAdapter() {

        }

        public int getCount() {
            return addresslist.size();
        }

        public Object getItem(int arg0) {
            return addresslist.get(arg0);
        }

        public long getItemId(int arg0) {
            // The position doubles as the item id, since the entries carry no numeric id here.
            return arg0;
        }

        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = arg1;
            // Reuses the recycled row view when one is given and inflates a new one only
            // otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.item_addresslist, null);
            }
            final ReceivingAddress ab = addresslist.get(arg0);
            TextView item_address_name = (TextView) view
                    .findViewById(R.id.item_address_name);
            item_address_name.setText(ab.getReceivingPresonName());

            TextView item_address_phone = (TextView) view
                    .findViewById(R.id.item_address_phone);
            item_address_phone.setText(ab.getReceivingPresonTel());

            TextView item_address_addressdetail = (TextView) view
                    .findViewById(R.id.item_address_addressdetail);

            // The street address and house number are joined with no separator.
            item_address_addressdetail.setText(ab.getAddress()
                    + ab.getAddressPlus());
            ImageButton imabut = (ImageButton) view
                    .findViewById(R.id.item_address_bianji_but);


            imabut.setImageResource(R.drawable.weizhi_bianji);
            ImageView ischeck_ima = (ImageView) view.findViewById(R.id.item_address_ischeck_ima);
            // The check mark is changed only in order mode. Otherwise its visibility stays as
            // inflated, or as last set on a recycled row.
            if (sign != null && sign.equals("order")) {
                if (ab.isDefault()) {
                    ischeck_ima.setVisibility(View.VISIBLE);
                } else {
                    ischeck_ima.setVisibility(View.INVISIBLE);
                }
            }
            imabut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    // Editing passes this row's object as "AddressBase", so AddressInfo sends its
                    // id and the server updates that record. The RESULT_OK return then reloads
                    // this list.
                    intent.putExtra("AddressBase", ab);
                    intent.setClass(context, AddressInfo.class);
                    startActivityForResult(intent, 1);

                }
            });
            return view;
        }

    }

    //删除弹出对话框
    protected AlertDialog.Builder adb;
    /**
     * adb is built on the first long press and reused after that. index holds the raw ListView
     * position of the last long-pressed row, header included.
     */
    protected int index;
}
