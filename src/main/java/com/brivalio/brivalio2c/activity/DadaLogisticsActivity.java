/*
 * Android screen that loads one delivery order's tracking data by the "orderId" intent extra and
 * shows it as status titles, contact buttons, a timeline list and up to three map markers for
 * store, customer and courier. initData calls internet, which posts the request. onSuccess parses
 * the reply into a DataBean, copies its track entries into the adapter's list and calls refershUI.
 * refershUI sets titles and buttons, refreshes the list, starts loading the store and customer
 * avatars and calls addOverlay. addOverlay is also called from the map-loaded callback and the
 * image callbacks, and it rebuilds every marker from dataBean each time, so these calls may arrive
 * in any order.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.baidumap.OverlayManager;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class DadaLogisticsActivity extends LXActivity implements BaiduMap.OnMapLoadedCallback {
    /**
     * Status codes compared by value with DataBean.getFreightStatus() in refershUI; a value with
     * no constant here, such as 6, leaves titles, buttons and map visibility as they were.
     */
    public static int NONE = 0;
    public static int WAIT_RECEIVE_ORDER = 1;  //待接单
    public static int WAIT_TAKE_GOODS = 2;  //待取货
    public static int IS_DELIVERING = 3;   //配送中
    public static int HAS_BEEN_COMPLETED = 4;  //配送完成
    public static int HAS_BEEN_CANCELLED = 5;  //配送取消
    public static int ALREADY_EXPIRED = 7;  //配送过期
    @BindView(id = R.id.title1_txt)
    TextView title1Txt;
    @BindView(id = R.id.title2_txt)
    TextView title2Txt;
    @BindView(id = R.id.listView)
    ListView listView;
    @BindView(id = R.id.logisticsmap_mv)
    MapView logisticsmapMv;
    @BindView(id = R.id.root)
    FrameLayout root;
    @BindView(click = true, id = R.id.senduser_dada_but)
    TextView senduser_dada_but;
    @BindView(click = true, id = R.id.store_dada_but)
    TextView store_dada_but;
    @BindView(click = true, id = R.id.empty_dada_but)
    TextView empty_dada_but;
    /**
     * Backing list of the adapter built in setRootView; onSuccess clears and refills this same
     * instance so that notifyDataSetChanged picks up the new rows.
     */
    private List<DataBean.TrackListBean> list = new ArrayList<>();
    private BaiduMap mBaiduMap;
    // 覆盖物相关
    private OverlayManager overlayManager;
    /**
     * Returned by overlayManager.getOverlayOptions(), so addToMap draws whatever addOverlay last
     * put here; addOverlay empties it before each rebuild.
     */
    private List<OverlayOptions> optionsList = new ArrayList<>();
    private CommonAdapter<DataBean.TrackListBean> ada;
    private String orderId;
    private DataBean dataBean;
    /**
     * Side length requested for the avatar images, 90% of the pin width in integer math; a 100 px
     * pin gives 100 - 10 = 90, and a 45 px pin gives 45 - 4 = 41.
     */
    private int headwidth;
    /**
     * positon1 is the plain pin used for the store and customer markers and the background onto
     * which avatars are drawn; positon2 marks the courier.
     */
    private BitmapDescriptor positon1;
    private BitmapDescriptor positon2;
    /**
     * Pins with an avatar drawn in, null until that image has loaded; while null, addOverlay falls
     * back to positon1 and each refershUI call starts a new load.
     */
    private BitmapDescriptor storebpd;
    private BitmapDescriptor userbpd;


    @Override
    public void setRootView() {
        // The Baidu SDK has to be initialized before a layout containing a MapView is inflated, so
        // this stays ahead of setContentView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_dada_logistics);
        setActionTitle("订单跟踪");
        // May be null if the caller passed no extra; it is then sent as-is in the request built by
        // internet.
        orderId = getIntent().getStringExtra("orderId");
        // Each row draws a dot with a line above and below it, so consecutive rows form one
        // connected timeline; row styling depends only on where the item sits in list.
        ada = new CommonAdapter<DataBean.TrackListBean>(context, list, R.layout.item_dada_logistics) {
            @Override
            public void convert(ViewHolder helper, DataBean.TrackListBean item) {
                ImageView round_dot_cv = helper.getView(R.id.round_dot_cv);

                // With a single entry there is nothing to connect, so both lines are hidden and
                // the row gets the highlighted dot and colour.
                if (list.size() == 1) {
                    helper.getView(R.id.line_up_v).setVisibility(View.GONE);
                    helper.getView(R.id.line_down_v).setVisibility(View.GONE);
                    round_dot_cv.setImageResource(R.drawable.order_dot2);
                    helper.setTextColor2(R.id.address_tv, Color.parseColor("#17c5b3"));
                    helper.setTextColor2(R.id.time_tv, Color.parseColor("#17c5b3"));
                } else {
                    // Rows are matched by reference, so the first entry is highlighted even if
                    // another entry has the same text. GONE removes the upper line on the first
                    // row and the lower line on the last row.
                    if (list.get(0) == item) {
                        helper.getView(R.id.line_up_v).setVisibility(View.GONE);
                        helper.getView(R.id.line_down_v).setVisibility(View.VISIBLE);
                        round_dot_cv.setImageResource(R.drawable.order_dot2);
                        helper.setTextColor2(R.id.address_tv, Color.parseColor("#17c5b3"));
                        helper.setTextColor2(R.id.time_tv, Color.parseColor("#17c5b3"));
                    } else if (list.get(list.size() - 1) == item) {
                        helper.getView(R.id.line_up_v).setVisibility(View.VISIBLE);
                        helper.getView(R.id.line_down_v).setVisibility(View.GONE);
                        round_dot_cv.setImageResource(R.drawable.order_dot1);
                        helper.setTextColor2(R.id.address_tv, Color.parseColor("#666666"));
                        helper.setTextColor2(R.id.time_tv, Color.parseColor("#666666"));
                    } else {
                        helper.getView(R.id.line_up_v).setVisibility(View.VISIBLE);
                        helper.getView(R.id.line_down_v).setVisibility(View.VISIBLE);
                        round_dot_cv.setImageResource(R.drawable.order_dot1);
                        helper.setTextColor2(R.id.address_tv, Color.parseColor("#666666"));
                        helper.setTextColor2(R.id.time_tv, Color.parseColor("#666666"));
                    }
                }
                // Text is filled in after the styling branch, so every row shows its description
                // and time whichever branch ran.
                helper.setText(R.id.address_tv, item.getDescription());
                helper.setText(R.id.time_tv, item.getTime());
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Ignores taps until a response has been parsed into dataBean; empty_dada_but is bound for
        // clicks but has no case, so a tap on it does nothing here.
        super.widgetClick(v);
        if (dataBean != null) {
            switch (v.getId()) {
                case R.id.senduser_dada_but: {
                    if (TextUtils.notEmpty(dataBean.getCouPhone())) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; a missing or empty phone shows nothing.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataBean.getCouPhone()));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialIntent);
                    }
                }
                break;
                case R.id.store_dada_but: {
                    if (TextUtils.notEmpty(dataBean.getStorePhone())) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataBean.getStorePhone()));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialIntent);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void initWidget() {
        // 地图初始化
        mBaiduMap = logisticsmapMv.getMap();
        // 地图加载完成的监听
        mBaiduMap.setOnMapLoadedCallback(this);
        // 创建OverlayManager对象
        overlayManager = new OverlayManager(mBaiduMap) {

            @Override
            public boolean onMarkerClick(Marker arg0) {
                return false;
            }

            @Override
            public List<OverlayOptions> getOverlayOptions() {

                return optionsList;
            }

            @Override
            public boolean onPolylineClick(Polyline arg0) {
                return false;
            }
        };
        positon1 = BitmapDescriptorFactory.fromResource(R.drawable.order_positon1);
        positon2 = BitmapDescriptorFactory.fromResource(R.drawable.order_positon2);
        // Needs the pin bitmap decoded here, before any refershUI call computes avatar sizes from
        // headwidth.
        headwidth = positon1.getBitmap().getWidth() - (positon1.getBitmap().getWidth() / 10);
        listView.setAdapter(ada);
    }

    /**
     * Runs only when a track list came back; without one, titles, buttons, list and markers all
     * keep their previous state. Statuses 1 and 5 show only the store button and the others show
     * all three; the map stays visible for statuses 1 to 3 and is hidden for 4, 5 and 7.
     */
    public void refershUI() {
        if (dataBean.getTrackList() != null) {
            if (dataBean.getFreightStatus() == WAIT_RECEIVE_ORDER) {
                title1Txt.setText("等待配送员接单");
                title2Txt.setText("距离发单耗时" + dataBean.getWaitTime() + "分钟");
                oneButtonShow();
                logisticsmapMv.setVisibility(View.VISIBLE);
            } else if (dataBean.getFreightStatus() == WAIT_TAKE_GOODS) {
                title1Txt.setText("配送员正在赶来取货");
                title2Txt.setText("距离发单耗时" + dataBean.getWaitTime() + "分钟");
                twoButtonShow();
                logisticsmapMv.setVisibility(View.VISIBLE);
            } else if (dataBean.getFreightStatus() == IS_DELIVERING) {
                title1Txt.setText("配送员正在给您配送");
                title2Txt.setText("距离发单耗时" + dataBean.getWaitTime() + "分钟");
                twoButtonShow();
                logisticsmapMv.setVisibility(View.VISIBLE);
            } else if (dataBean.getFreightStatus() == HAS_BEEN_COMPLETED) {
                title1Txt.setText("订单已完成");
                title2Txt.setText("总计耗时" + dataBean.getWaitTime() + "分钟");
                twoButtonShow();
                logisticsmapMv.setVisibility(View.GONE);
            } else if (dataBean.getFreightStatus() == HAS_BEEN_CANCELLED) {
                title1Txt.setText("配送已取消");
                title2Txt.setText("");
                oneButtonShow();
                logisticsmapMv.setVisibility(View.GONE);
            } else if (dataBean.getFreightStatus() == ALREADY_EXPIRED) {
                title1Txt.setText("配送已过期");
                title2Txt.setText("");
                twoButtonShow();
                logisticsmapMv.setVisibility(View.GONE);
            }
            ada.notifyDataSetChanged();
            // Sets the ListView height from its rows, so the whole timeline is laid out inside the
            // surrounding layout.
            DisplayUitl.setListViewHeight(listView);
            // Each avatar callback redraws the markers only once the other avatar is ready, so a
            // successful load on one side waits for the other; a failure on one side also redraws
            // when the other side already succeeded. If both loads fail, the markers keep the
            // plain pins drawn by the addOverlay call at the end of this method.
            if (storebpd == null)
                PhotoUtils.getBitmapByUrl(context, dataBean.getStoreImg(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (userbpd != null)
                            addOverlay();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Builds a canvas the size of the pin, paints the pin, then paints the
                        // round avatar centred horizontally and at the same distance from the top;
                        // a 90 px avatar on a 100 px pin lands at (5, 5).
                        Bitmap storebp = Bitmap.createBitmap(positon1.getBitmap().getWidth(), positon1.getBitmap().getHeight(), positon1.getBitmap().getConfig());
                        Canvas canvas = new Canvas(storebp);
                        canvas.drawBitmap(positon1.getBitmap(), new Matrix(), null);
                        Bitmap bitmap = PhotoUtils.toRoundCorner(loadedImage, loadedImage.getWidth());
                        // Both offsets use widths, so the avatar sits as far below the pin's top
                        // edge as it sits in from each side, whatever the pin's height.
                        canvas.drawBitmap(bitmap, (storebp.getWidth() - bitmap.getWidth()) / 2, (storebp.getWidth() - bitmap.getWidth()) / 2, null);
                        storebpd = BitmapDescriptorFactory.fromBitmap(storebp);
                        if (userbpd != null)
                            addOverlay();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, headwidth, headwidth);
            if (userbpd == null)
                PhotoUtils.getBitmapByUrl(context, dataBean.getUserImg(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (storebpd != null)
                            addOverlay();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Same composition as the store icon, producing the customer's pin.
                        Bitmap userbp = Bitmap.createBitmap(positon1.getBitmap().getWidth(), positon1.getBitmap().getHeight(), positon1.getBitmap().getConfig());
                        Canvas canvas = new Canvas(userbp);
                        canvas.drawBitmap(positon1.getBitmap(), new Matrix(), null);
                        Bitmap bitmap = PhotoUtils.toRoundCorner(loadedImage, loadedImage.getWidth());
                        canvas.drawBitmap(bitmap, (userbp.getWidth() - bitmap.getWidth()) / 2, (userbp.getWidth() - bitmap.getWidth()) / 2, null);
                        userbpd = BitmapDescriptorFactory.fromBitmap(userbp);
                        if (storebpd != null)
                            addOverlay();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, headwidth, headwidth);
            // Draws markers straight away with whichever icons exist now; the image callbacks
            // above replace the plain pins later.
            addOverlay();
        }
    }

    @Override
    public void initData() {
        super.initData();
        internet();
    }

    /**
     * Posts the session token and orderId to the order-track endpoint; the reply comes back
     * through onSuccess, which tells it apart by URL.
     */
    public void internet() {
        String url = HttpInterface.path + "order/orderTrack";
        HttpParams params = new HttpParams();
        params.put("token", userBean.getToken());
        params.put("orderId", orderId);
        HttpUtils_2.HttpRequest(kJHttp, url, params, this, false);
    }

    @Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);
        // The superclass may receive other requests' replies too, so only a URL containing the
        // order-track path is parsed here.
        boolean isSuccess = url.contains(HttpInterface.path + "order/orderTrack");
        // Any exception during parsing or UI refresh is caught and dropped, leaving the screen as
        // it was before this reply.
        try {
            if (isSuccess) {
                JSONObject jo = new JSONObject(t);
                // A missing, null or false "success" skips the reply entirely, so dataBean and the
                // list stay unchanged.
                if (!jo.isNull("success") && jo.getBoolean("success")) {
                    JSONObject data = jo.getJSONObject("data");
                    dataBean = DataBean.parseJsonObj(data);
                    if (dataBean != null) {
                        // If the reply has no trackList the list ends up empty, but refershUI then
                        // returns without refreshing the adapter.
                        list.clear();
                        if (dataBean.getTrackList() != null) {
                            for (DataBean.TrackListBean trackListBean : dataBean.getTrackList())
                                list.add(trackListBean);
                        }
                        refershUI();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    // 地图加载完成回调
    @Override
    public void onMapLoaded() {
        // Redraws once the map is ready; before any reply has arrived, addOverlay returns at its
        // null check and the later onSuccess call draws instead.
        addOverlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has to receive the activity's resume, pause and destroy calls to manage its own
        // rendering and resources.
        logisticsmapMv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        logisticsmapMv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logisticsmapMv.onDestroy();
    }

    /**
     * Clears the map and the option list, then rebuilds up to three markers in the order store,
     * customer, courier. Coordinates are stored as strings and parsed with Double.valueOf. The
     * store and customer markers need a non-null latitude, while the courier marker needs a
     * non-empty one.
     */
    private void addOverlay() {
        if (dataBean != null) {
            mBaiduMap.clear();
            optionsList.clear();
            if (dataBean.getStoreLat() != null) {
                LatLng sendUserll = new LatLng(Double.valueOf(dataBean.getStoreLat()), Double.valueOf(dataBean.getStoreLon()));
                OverlayOptions overlayOptions;
                if (storebpd == null) {
                    overlayOptions = new MarkerOptions().position(sendUserll).icon(positon1);
                } else {
                    overlayOptions = new MarkerOptions().position(sendUserll).icon(storebpd);
                }
                optionsList.add(overlayOptions);
            }
            if (dataBean.getUserLat() != null) {
                LatLng storell = new LatLng(Double.valueOf(dataBean.getUserLat()), Double.valueOf(dataBean.getUserLon()));
                OverlayOptions overlayOptions;
                if (userbpd == null) {
                    overlayOptions = new MarkerOptions().position(storell).icon(positon1);
                } else {
                    overlayOptions = new MarkerOptions().position(storell).icon(userbpd);
                }
                optionsList.add(overlayOptions);
            }
            if (TextUtils.notEmpty(dataBean.getCouLat())) {
                LatLng sendUserll = new LatLng(Double.valueOf(dataBean.getCouLat()), Double.valueOf(dataBean.getCouLon()));
                OverlayOptions overlayOptions = new MarkerOptions().position(sendUserll).icon(positon2);
                optionsList.add(overlayOptions);
            }
            overlayManager.addToMap();
            // Passes half of the map view's current size, so a 1080 x 600 view gives 540 and 300.
            overlayManager.zoomToSpan(logisticsmapMv.getWidth() / 2, logisticsmapMv.getHeight() / 2);
        }
    }

    /**
     * Used for statuses 1 and 5: only the store contact button stays visible.
     */
    private void oneButtonShow() {
        senduser_dada_but.setVisibility(View.GONE);
        empty_dada_but.setVisibility(View.GONE);
        store_dada_but.setVisibility(View.VISIBLE);
    }

    /**
     * Used for statuses 2, 3, 4 and 7, where the courier and store buttons and the spacer are all
     * shown.
     */
    private void twoButtonShow() {
        senduser_dada_but.setVisibility(View.VISIBLE);
        empty_dada_but.setVisibility(View.VISIBLE);
        store_dada_but.setVisibility(View.VISIBLE);
    }

    /**
     * Parsed order-track payload; coordinates stay as strings until addOverlay parses them, and
     * absent fields remain null or 0.
     */
    public static class DataBean {

        private String storeLon;
        private String storeLat;
        private String storeImg;
        private String storePhone;
        private String distanceDesc;
        private String userLon;
        private String userLat;
        private String userImg;
        private String couPhone;
        private String couLon;
        private String couLat;
        private int waitTime;
        private int freightStatus;
        private List<TrackListBean> trackList;

        public String getCouPhone() {
            return couPhone;
        }

        /**
         * Each key is copied only when present and not JSON null, so an absent freightStatus stays
         * 0 (NONE), which matches no branch in refershUI. getInt also accepts numeric strings such
         * as "3". A track entry without "time" or "description" throws JSONException, which
         * reaches onSuccess's catch and discards the whole reply.
         */
        public static DataBean parseJsonObj(JSONObject data) throws JSONException {
            DataBean db = new DataBean();
            if (!data.isNull("storeLon")) {
                String storeLon = data.getString("storeLon");
                db.setStoreLon(storeLon);
            }
            if (!data.isNull("storeLat")) {
                String storeLat = data.getString("storeLat");
                db.setStoreLat(storeLat);
            }
            if (!data.isNull("storeImg")) {
                String storeImg = data.getString("storeImg");
                db.setStoreImg(storeImg);
            }
            if (!data.isNull("storePhone")) {
                String storePhone = data.getString("storePhone");
                db.setStorePhone(storePhone);
            }
            if (!data.isNull("userLon")) {
                String userLon = data.getString("userLon");
                db.setUserLon(userLon);
            }
            if (!data.isNull("userLat")) {
                String userLat = data.getString("userLat");
                db.setUserLat(userLat);
            }
            if (!data.isNull("userImg")) {
                String userImg = data.getString("userImg");
                db.setUserImg(userImg);
            }
            if (!data.isNull("freightStatus")) {
                int freightStatus = data.getInt("freightStatus");
                db.setFreightStatus(freightStatus);
            }
            if (!data.isNull("couPhone")) {
                String couPhone = data.getString("couPhone");
                db.setCouPhone(couPhone);
            }
            if (!data.isNull("couLon")) {
                String couLon = data.getString("couLon");
                db.setCouLon(couLon);
            }
            if (!data.isNull("couLat")) {
                String couLat = data.getString("couLat");
                db.setCouLat(couLat);
            }
            if (!data.isNull("distanceDesc")) {
                String distanceDesc = data.getString("distanceDesc");
                db.setDistanceDesc(distanceDesc);
            }
            if (!data.isNull("waitTime")) {
                int waitTime = data.getInt("waitTime");
                db.setWaitTime(waitTime);
            }
            if (!data.isNull("trackList")) {
                JSONArray trackList = data.getJSONArray("trackList");
                List<TrackListBean> tkList = new ArrayList<>();
                // 遍历jsonArray数组，取出每一条轨迹
                for (int i = 0; i < trackList.length(); i++) {
                    String time = trackList.getJSONObject(i).getString("time");
                    String description = trackList.getJSONObject(i).getString("description");
                    tkList.add(new TrackListBean(time, description));
                }
                db.setTrackList(tkList);
            }
            return db;
        }

        public void setCouPhone(String couPhone) {
            this.couPhone = couPhone;
        }

        public int getWaitTime() {
            return waitTime;
        }

        public void setWaitTime(int waitTime) {
            this.waitTime = waitTime;
        }

        public String getStoreImg() {
            return storeImg;
        }

        public void setStoreImg(String storeImg) {
            this.storeImg = storeImg;
        }

        public String getStoreLat() {
            return storeLat;
        }

        public void setStoreLat(String storeLat) {
            this.storeLat = storeLat;
        }

        public String getStorePhone() {
            return storePhone;
        }

        public void setStorePhone(String storePhone) {
            this.storePhone = storePhone;
        }

        public String getDistanceDesc() {
            return distanceDesc;
        }

        public void setDistanceDesc(String distanceDesc) {
            this.distanceDesc = distanceDesc;
        }

        public String getUserLat() {
            return userLat;
        }

        public void setUserLat(String userLat) {
            this.userLat = userLat;
        }

        public String getCouLon() {
            return couLon;
        }

        public void setCouLon(String couLon) {
            this.couLon = couLon;
        }

        public String getUserLon() {
            return userLon;
        }

        public void setUserLon(String userLon) {
            this.userLon = userLon;
        }

        public String getCouLat() {
            return couLat;
        }

        public void setCouLat(String couLat) {
            this.couLat = couLat;
        }

        public String getUserImg() {
            return userImg;
        }

        public void setUserImg(String userImg) {
            this.userImg = userImg;
        }

        public String getStoreLon() {
            return storeLon;
        }

        public void setStoreLon(String storeLon) {
            this.storeLon = storeLon;
        }

        public int getFreightStatus() {
            return freightStatus;
        }

        public void setFreightStatus(int freightStatus) {
            this.freightStatus = freightStatus;
        }

        public List<TrackListBean> getTrackList() {
            return trackList;
        }

        public void setTrackList(List<TrackListBean> trackList) {
            this.trackList = trackList;
        }

        /**
         * One timeline row holding the time and description shown by the adapter in time_tv and
         * address_tv.
         */
        public static class TrackListBean {
            private String time;
            private String description;

            public TrackListBean() {

            }

            public TrackListBean(String time, String description) {
                this.time = time;
                this.description = description;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }
    }
}
