/*
 * Shows one store's shopping cart as loaded from the server, lets the user raise or lower item
 * counts, delete items, open an item's detail screen and go on to checkout. Every server call runs
 * through myAsyncTask, whose sign string picks how the reply is handled: "1" rebuilds the whole
 * list, "2" applies a new count, "3" removes the row at delposition, and "4" opens the order
 * screen or reloads the cart. Replies update druglist and the four summary strings, then post
 * message 102 or 103 to handler, which redraws the list, the totals and the empty-cart layout. All
 * requests share one params map and the datad field. A ConfirmOrder broadcast closes the screen;
 * its receiver is registered in initEvents and unregistered in onDestroy.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCar extends BaseActivity implements AdapterView.OnItemClickListener  {
    private ListView mPullRefreshListView;
    private TextView moneytxt;
    private ShoppingCar context;
    /**
     * Cart rows backing mba: replaced as a whole by a sign "1" reply, shortened by one row on a
     * "3" reply, and changed in one bean's count on a "2" reply.
     */
    protected List<DrugBean> druglist = new ArrayList<DrugBean>();
    /**
     * One map reused by every request; the task stores this same map rather than a copy, and most
     * request builders clear it before filling in their own keys.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private Button buybut;
    /**
     * Raw reply body of the latest successful request, written in doInBackground and read back in
     * onPostExecute.
     */
    public String datad;
    private AlertDialog.Builder pd;
    private String drugstoreid;
    private LinearLayout nolayout;
    private myBroadcastReceiver myReceiver;
    private String drugstorename;
    /**
     * These four summary values stay null until the first cart reply sets them; handler message
     * 102 shows 0 for any that are still null.
     */
    public String goodsPayMoney;
    public String goodsCost;
    public String totalAmount;
    public String goodsDiscountMoney;
    private TextView back_money_txt;
    /**
     * Stock limit from the last count-change reply, compared with the returned amount to warn when
     * the limit is reached.
     */
    private int quantity;
    /**
     * Index of the row whose delete was confirmed; set before the "3" request starts and checked
     * against the list size when the reply arrives.
     */
    private int delposition;
    private TextView total_money_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoppingcar);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        // Kept so the async task can show and dismiss the loading dialog and the adapter can load
        // images.
        context = this;

        Intent intent = getIntent();
        // The store id from the launching intent scopes the cart load and the checkout request;
        // the store name is only a first title, replaced by the server's storeName once the cart
        // loads.
        drugstoreid = intent.getStringExtra("drugstoreid");
        drugstorename = intent.getStringExtra("drugstorename");
        setActionTitle(drugstorename);
        mPullRefreshListView = (ListView) findViewById(R.id.shopcar_list);
        moneytxt = (TextView) findViewById(R.id.shopcar_money_txt);
        buybut = (Button) findViewById(R.id.shopcar_buy_but);
        nolayout = (LinearLayout) findViewById(R.id.shoppingcar_no_layout);
        total_money_txt= (TextView) findViewById(R.id.total_money);
        back_money_txt = (TextView) findViewById(R.id.back_money);
    }

    @Override
    protected void initEvents() {
        // The cart fetch starts here, before the checkout button and broadcast receiver are wired
        // up.
        mPullRefreshListView.setOnItemClickListener(this);
        intenetGetData();

        buybut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checkout first asks the server for this store's order view with sign "4"; the
                // order screen opens only if that reply reports success.
                String path = HttpInterface.path + "morder/view";
                params.clear();
                params.put("storeid", drugstoreid);
                params.put("token", userBean.getToken());
                putAsyncTask(new myAsyncTask(path, params, "4", null, null));
            }
        });

        /**
         * 注册广播接收器
         */
        myReceiver = new myBroadcastReceiver();
        // Listens only for the ConfirmOrder action, so confirming an order elsewhere closes this
        // cart; paired with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivalio.brivalio2c.APP.ConfirmOrder");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 联网获取信息
     */
    private void intenetGetData() {
        // Loads the cart page for this store; the reply is handled under sign "1".
        String path = HttpInterface.path + "shopcar/view";
        params.clear();
        params.put("pageindex", pageindex + "");
        params.put("storeid", drugstoreid);
        params.put("token", userBean.getToken());
        putAsyncTask(new myAsyncTask(path, params, "1", null, null));
    }

    private void dataBianHua() {
    }

    /**
     * Message 102 redraws the list and all totals, 103 only rewrites the totals; both then switch
     * between the list and the empty-cart layout.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 102) {
                // The adapter is attached on the first redraw only; later redraws just notify it
                // so the list keeps its views.
                if (mPullRefreshListView.getAdapter() == null) {
                    mPullRefreshListView.setAdapter(mba);
                } else {
                    mba.notifyDataSetChanged();
                }
                if (totalAmount == null) {
                    buybut.setText("去结算(0)");
                } else {
                    buybut.setText("去结算(" + totalAmount + ")");
                }
                if (goodsPayMoney == null) {
                    moneytxt.setText("￥0");
                } else {
                    moneytxt.setText("￥" + goodsPayMoney);
                }
                if (goodsCost == null) {
                    total_money_txt.setText("总额：￥0");
                }else {
                    total_money_txt.setText("总额：￥"+goodsCost);
                }
                if (goodsDiscountMoney == null) {
                    back_money_txt.setText("返现：-￥0");
                }else {
                    back_money_txt.setText("返现：-￥"+goodsDiscountMoney);
                }

            } else if (msg.what == 103) {

                buybut.setText("去结算(" + totalAmount + ")");
                moneytxt.setText("￥" + goodsPayMoney);
                total_money_txt.setText("总额：￥"+goodsCost);
                back_money_txt.setText("返现：-￥"+goodsDiscountMoney);

            }
            // Runs for every message: with no rows the empty layout shows and checkout is
            // disabled; for example, deleting the last row leaves druglist empty and turns the
            // button off.
            if (!druglist.isEmpty() && druglist != null) {
                nolayout.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                buybut.setEnabled(true);
            }else {
                nolayout.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
                buybut.setEnabled(false);
            }

        }
    };

    /**
     * Reads druglist directly; each row's buttons capture that row's bean and count view so a
     * later reply can update them.
     */
    BaseAdapter mba = new BaseAdapter() {
        private View view;
        private ImageView itemima;

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final int pos = position;
            // Rows are inflated only when the list has no recycled view to offer; the view and
            // itemima fields are simply overwritten on each call.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.shopcar_listview_item, null);
                convertView = view;
            }
            final DrugBean lp = druglist.get(position);
            final TextView itemnumtext = (TextView) convertView
                    .findViewById(R.id.shop_listview_item_num);
            final Button itemminusbut = (Button) convertView
                    .findViewById(R.id.shop_listview_item_subtract);
            ImageButton deieteitembut = (ImageButton) convertView
                    .findViewById(R.id.shop_listview_item_delete);
            TextView name = (TextView) convertView
                    .findViewById(R.id.shop_listview_item_name);
            TextView litextview3 = (TextView) convertView
                    .findViewById(R.id.shop_listview_item_textView3);
            Button itemplusbut = (Button) convertView
                    .findViewById(R.id.shop_listview_item_add);
            itemima = (ImageView) convertView.findViewById(R.id.shop_listview_item_ima);
            name.setText(lp.getGoods_name());
            litextview3.setText("￥" + lp.getPrice());
            itemnumtext.setText(lp.getBuycount() + "");
            // Loads the item picture only when a URL is present; otherwise the row shows the
            // default image, so a recycled row never keeps an old picture.
            if(TextUtils.notEmpty(lp.getPicture())){
                PhotoUtils.displayImage(context, lp.getPicture(),
                        itemima, R.drawable.defaultp, 200, 200, 0);
            }else{
                itemima.setImageResource(R.drawable.defaultp);
            }

            // Deleting asks for confirmation first; cancel does nothing, confirm records the row
            // index and sends a "3" request.
            deieteitembut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pd = new AlertDialog.Builder(ShoppingCar.this);
                    pd.setTitle("是否要删除该商品？");
                    pd.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    pd.setNeutralButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String path = HttpInterface.path + "shopcar/del";
                            params.put("storeid", lp.getStoreId());
                            params.put("goodsid", lp.getGoodid());
                            // The delete and minus requests read the token from the "userinfo"
                            // preferences, while the other requests take it from userBean.
                            params.put("token", getSharedPreferences("userinfo", 0).getString("token", null));
                            delposition = pos;
                            putAsyncTask(new myAsyncTask(path, params, "3", null, null));
                        }
                    });
                    pd.show();
                }
            });
            itemminusbut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A count is only lowered while above 1: a count of 3 requests amount 2, a
                    // count of 1 only shows a toast; the shown count changes only when the reply
                    // arrives.
                    if (lp.getBuycount() > 1) {
                        String path = HttpInterface.path
                                + "shopcar/modify";
                        params.clear();
                        params.put("storeid", lp.getStoreId());
                        params.put("goodsid", lp.getGoodid());
                        params.put("amount", (lp.getBuycount() - 1) + "");
                        params.put("token", getSharedPreferences("userinfo", 0).getString("token", null));
                        // The bean and count view travel with the task so the "2" reply can write
                        // the server's amount into them.
                        putAsyncTask(new myAsyncTask(path, params, "2", lp,
                                itemnumtext));
                        dataBianHua();
                    } else {
                        Toast.makeText(ShoppingCar.this, "已经最小数", 0).show();
                    }
                }
            });
            itemplusbut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String path = HttpInterface.path + "shopcar/modify";
                    params.clear();
                    params.put("storeid", lp.getStoreId());
                    params.put("goodsid", lp.getGoodid());
                    // Raising has no local limit; it requests count plus one, and the reply's
                    // amount and quantity decide the result, with a toast when they are equal.
                    params.put("amount", (lp.getBuycount() + 1) + "");
                    params.put("token", userBean.getToken());
                    putAsyncTask(new myAsyncTask(path, params, "2", lp,itemnumtext));
                    dataBianHua();
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return druglist.get(position);
        }

        @Override
        public int getCount() {
            return druglist.size();
        }

    };

    /**
     * 结算失败时只自动刷新一次购物车
     */
    private boolean pan = true;

    /**
     * Runs one request per instance; sign selects the reply handling, and db and numtxt are used
     * only for sign "2".
     */
    private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
        String path;
        Map<String, String> params;
        String sign;
        DrugBean db;
        TextView numtxt;

        public myAsyncTask(String path, Map<String, String> params,
                           String sign, DrugBean db, TextView numtxt) {
            this.path = path;
            this.params = params;
            this.sign = sign;
            this.db = db;
            this.numtxt =numtxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog covers every request and is dismissed at the start of onPostExecute
            // whatever the result.
            context.showLoadingDialog();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Succeeds only with a non-null reply; a null reply or an encoding exception
                // returns false, which leads to the network toast.
                String data = HttpUtils_2.sendget(path, params);
                if (data != null) {
                    datad = data;
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            context.dismissLoadingDialog();
            if (result) {
                System.out.println(datad);
                // Sign "1": the list and totals are rebuilt only when obj has items; without items
                // the old rows and totals stay, but 102 is still sent.
                if (sign.equals("1")) {
                    try {
                        JSONObject jo = new JSONObject(datad);
                        if (!jo.isNull("success")
                                && jo.getBoolean("success")) {
                            JSONObject obj = jo.getJSONObject("obj");
                            if (!obj.isNull("items")) {
                                JSONArray items = obj.getJSONArray("items");
                                // Store-level values are copied into every bean, so each row
                                // carries the store and summary data as well as its own item data.
                                String deleteAllUrl = obj.getString("delAllUrl");
                                String storeName = obj.getString("storeName");
                                setActionTitle(storeName);
                                String storeID = obj.getString("storeID");
                                goodsPayMoney = obj.getString("goodsPayMoney");
                                goodsCost = obj.getString("goodsCost");
                                // The count arrives as a number and is kept as text for the
                                // button, e.g. 3 becomes 去结算(3).
                                totalAmount = obj.getInt("totalAmount") + "";
                                goodsDiscountMoney = obj.getString("goodsDiscountMoney");
                                druglist.clear();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject drug = items.getJSONObject(i);
                                    DrugBean dcb = new DrugBean();
                                    dcb.setBuycount(drug.getInt("amount"));
                                    dcb.setGoodid(drug.getString("goodsId"));
                                    dcb.setDiscountFee(drug.getString("discountFee"));
                                    dcb.setPicture(drug.getString("goodsPic"));
                                    dcb.setGoods_name(drug.getString("goodsTitle"));
                                    dcb.setStoreId(storeID);
                                    dcb.setDeleteUrl(drug.getString("delUrl"));
                                    dcb.setPrice(drug.getString("fixPirce"));
                                    dcb.setDeleteAllUrl(deleteAllUrl);
                                    dcb.setStostoreName(storeName);
                                    dcb.setGoodsPayMoney(goodsPayMoney);
                                    dcb.setGoodsCost(goodsCost);
                                    dcb.setTotalAmount(totalAmount);
                                    dcb.setGoodsDiscountMoney(goodsDiscountMoney);

                                    druglist.add(dcb);
                                }
                            }
                            handler.sendEmptyMessage(102);
                        } else {
                            // On a failed reply the server message is shown and the empty layout
                            // replaces the list; the handler is not called, so the checkout button
                            // keeps its previous state.
                            if (!jo.isNull("message")) {
                                showShortToast(jo.getString("message"));
                            } else {
                                showShortToast("未知错误");
                            }
                            nolayout.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {

                        // A malformed reply still sends 102 so the views reflect whatever druglist
                        // now holds.
                        e.printStackTrace();
                        showShortToast("未知错误");
                        handler.sendEmptyMessage(102);
                    }

                } else if (sign.equals("2")) {
                    try {
                        JSONObject drug = new JSONObject(datad);

                        if (!drug.isNull("success")
                                && drug.getBoolean("success")) {
                            JSONObject obj=drug.getJSONObject("obj");

                            goodsPayMoney = obj.getString("goodsPayMoney");
                            totalAmount = obj.getInt("totalAmount") + "";
                            goodsDiscountMoney = obj.getString("goodsDiscountMoney");
                            goodsCost = obj.getString("goodsCost");

                            JSONObject goodsMap = obj.getJSONObject("goodsMap");
                            quantity = goodsMap.getInt("quantity");
                            int amount = goodsMap.getInt("amount");
                            // For example quantity 5 and amount 5 show the stock warning, yet the
                            // count of 5 is still applied below.
                            if (amount == quantity) {
                                showShortToast("已达到最大库存！");
                            }
                            // The bean and its visible count are updated in place, and 103 then
                            // refreshes only the totals without rebinding rows.
                            db.setBuycount(amount);
                            numtxt.setText(amount+"");

                            handler.sendEmptyMessage(103);
                            // Every successful count change also sends the LoginAction broadcast.
                            sendBroadcast(new Intent("com.brivalio.brivalio2c.APP.LoginAction"));
                        } else {
                            if (!drug.isNull("message")) {
                                showShortToast(drug.getString("message"));
                            } else {
                                showShortToast("未知错误");
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else if (sign.equals("3")) {
                    try {
                        JSONObject drug = new JSONObject(datad);

                        if (!drug.isNull("success")
                                && drug.getBoolean("success")) {


                            // The removal happens only while delposition is still inside the list;
                            // otherwise the reply changes nothing.
                            if (delposition < druglist.size()) {
                                if (!drug.isNull("obj")) {
                                    JSONObject obj=drug.getJSONObject("obj");

                                    goodsPayMoney = obj.getString("goodsPayMoney");
                                    totalAmount = obj.getInt("totalAmount") + "";
                                    goodsCost = obj.getString("goodsCost");
                                    goodsDiscountMoney = obj.getString("goodsDiscountMoney");

                                }else {
                                    goodsPayMoney = "0";
                                    totalAmount = "0";
                                    goodsCost = "0";
                                    goodsDiscountMoney = "0";
                                }
                                // Totals are set before the row is removed and 102 redraws;
                                // removing the last row makes the handler show the empty layout.
                                druglist.remove(delposition);
                                handler.sendEmptyMessage(102);
                            }
                        } else {
                            if (!drug.isNull("message")) {
                                showShortToast(drug.getString("message"));
                            } else {
                                showShortToast("未知错误");
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else if (sign.equals("4")) {
                    try {
                        JSONObject jo = new JSONObject(datad);

                        if (!jo.isNull("success")
                                && jo.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.putExtra("storeid", drugstoreid);
                            intent.putExtra("storename", drugstorename);
                            intent.setClass(ShoppingCar.this,
                                    OrderActivityNew.class);
                            startActivity(intent);

                        } else {
                            if (!jo.isNull("message")) {

                                showLongToast(jo.getString("message")+"\n     已帮您刷新购物车！");
                            } else {
                                showShortToast("未知错误");
                            }
                            // pan is never set back to true, so after two failed checkouts only
                            // the first one reloaded the cart.
                            if (pan) {
                                intenetGetData();
                                pan = false;
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

            } else {
                // Reached when doInBackground returned false, for every sign.
                Toast.makeText(ShoppingCar.this, "网络异常", 0).show();
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        // Home sends the refreshUi broadcast before finishing; the method returns true for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent it = new Intent("com.brivalio.StoreContent.shoppingCar.refreshUi");
                sendBroadcast(it);
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opens the detail screen with the tapped row's bean under the extra "drug".
        Intent intent = new Intent();
        intent.setClass(context, DrugDetail.class);
        intent.putExtra("drug", druglist.get(position));
        startActivity(intent);
    }

    /**
     * Closes the cart on any broadcast it receives; it is registered only for the ConfirmOrder
     * action.
     */
    class myBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ShoppingCar.this.finish();
        }

    }
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initEvents before the activity is destroyed.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }
}
