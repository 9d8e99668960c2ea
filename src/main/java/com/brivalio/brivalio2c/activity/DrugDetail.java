/*
 * Shows one goods item and runs the cart for its store. The item arrives as the drug intent extra,
 * and its detail is loaded from the server. The page fills a square photo pager that turns every
 * five seconds, plus badges, stock, sales and up to three evaluations. Every server call goes
 * through myAsyncTask, whose sign string picks how onPostExecute reads the JSON reply; a
 * successful detail reply posts message 102 to the handler, which fills the views and then
 * requests the cart list. Cart edits store the touched row index in delposition before the
 * request, and the reply handlers read that index back to update the shared list druglist, the
 * totals and the quantity counter. Sharing loads the first photo and builds the share once the
 * image loader returns the bitmap to this activity.
 */
package com.brivalio.brivalio2c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.EvaluationBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.myview.MyPopWindowView;
import com.brivalio.brivalio2c.myview.SwipeMenu;
import com.brivalio.brivalio2c.myview.SwipeMenuCreator;
import com.brivalio.brivalio2c.myview.SwipeMenuItem;
import com.brivalio.brivalio2c.myview.SwipeMenuListView;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.ShareTo;
import com.brivalio.brivalio2c.util.TextUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * The image loader listener methods serve only sharing: onMenuItemSelected asks for the first
 * photo with this activity as listener, and onLoadingComplete builds the share from the returned
 * bitmap.
 */
public class DrugDetail extends LXActivity implements ImageLoadingListener {

    /**
     * The item as it came in the intent; its goodid, product id, merchant code and store id key
     * the requests, and its goodid is filled from the detail reply when it arrives empty.
     */
    private DrugBean drugbean;
    /**
     * The item as parsed from the detail reply; null until a sign 1 reply succeeds. The consult
     * and share actions check it for null, and the message 102 handler relies on it being set.
     */
    public DrugBean drug;
    /**
     * Window y positions and the width recorded by the global layout listeners set up in
     * initEvent; topH and titlebarH both get the top line's y.
     */
    int bottomH;
    int titlebarH;
    int topH;
    int windowW;

    /**
     * Each view field below carries the layout id it is bound to through the BindView annotation.
     */
    @BindView(id = R.id.drugdetail_changshang_txt)
    TextView changshang;
    @BindView(id = R.id.drugdetail_code_txt)
    TextView code;
    @BindView(id = R.id.drugdetail_guige_txt)
    TextView guige;
    @BindView(id = R.id.drugdetail_mainfunction)
    TextView mainfunction;
    @BindView(id = R.id.drugdetail_mingchen_txt)
    TextView mingchen;
    @BindView(id = R.id.drugdetail_drugstore_name)
    TextView drugstorename;
    @BindView(id = R.id.drugdetail_drugname)
    TextView drugname;//商品名称
    @BindView(id = R.id.drugdetail_price)
    TextView pricetxt;
    @BindView(id = R.id.drugdetail_prescription)
    LinearLayout chu_txt;
    @BindView(id = R.id.drugdetail_pinpai_re)
    RelativeLayout pinpai_layout;
    @BindView(id = R.id.drugdetail_pinpai_xian)
    View pinpai_xian;
    @BindView(id = R.id.drugdetail_shoucang_linearLayout)
    LinearLayout collection_layout;
    @BindView(id = R.id.drugdetail_shuomingshu_linearLayout)
    LinearLayout description_layout;
    @BindView(id = R.id.drugdetail_shoucang_ima)
    ImageView collection;
    @BindView(id = R.id.drugdetail_sub_but)
    ImageButton countsubtractbut;
    @BindView(id = R.id.drugdetail_add_but)
    ImageButton countaddbut;
    @BindView(id = R.id.drugdetail_drugcount_txt)
    TextView drugcounttxt;
    @BindView(id = R.id.drugdetail_viewpager)
    ViewPager vp;
    @BindView(id = R.id.drugdetail_shoppingcar_txt)
    RelativeLayout shoppingcar;
    @BindView(id = R.id.textView10_store)
    TextView pingluntiaoshu;
    @BindView(id = R.id.drugd_ptv_page)
    TextView ptv_page;
    @BindView(id = R.id.drugdetail_shoppingcarcount_txt)
    TextView shoppingcarcount; //购物车数量
    @BindView(id = R.id.drugdetail_gotostore_re)
    RelativeLayout gotostore;
    @BindView(id = R.id.drugdetail_addshopcar)
    TextView addshopcar;
    @BindView(id = R.id.drugdetail_pinpai_txt)
    TextView pinpai;
    @BindView(id = R.id.drugdetail_zixun_txt)
    TextView consultbut;
    @BindView(id = R.id.drugdetail_stock)
    TextView stock;//库存数量
    @BindView(id = R.id.drugdetail_sales_volume)
    TextView salesVolume;//销售量
    @BindView(id = R.id.store_evluate_rel1)
    RelativeLayout store_evluate_rel1;
    @BindView(id = R.id.store_zixun)
    ImageView zixun;
    @BindView(id = R.id.store_listview_evaluate)
    LinearLayout comment;
    @BindView(id = R.id.store_listview_evaluate)
    LinearLayout evaluate;
    @BindView(id = R.id.store_evluate)
    RelativeLayout store_evluate;
    /**
     * Text of the notice shown when the item cannot be bought here; the ephedrine case in message
     * 102 replaces its text.
     */
    @BindView(id = R.id.drugdetail_notsell_reason)
    TextView notsell_reason;
    @BindView(id = R.id.drugd_num_layout)
    LinearLayout num_layout;
    @BindView(id = R.id.drugd_zong_layout)
    LinearLayout zong_layout;
    @BindView(id = R.id.drugd_refresh_but)
    Button refresh_but;
    /**
     * Four badges; message 102 makes visible the ones the item's flags call for and tints each
     * with its own colour.
     */
    @BindView(id = R.id.drugd_sign_feif)
    TextView sign_fei; //非
    @BindView(id = R.id.drugd_sign_han)
    TextView sign_han; //含的
    @BindView(id = R.id.drugd_sign_otc)
    TextView sign_otc; //OTC
    @BindView(id = R.id.drugd_sign_chuc)
    TextView sign_chu; //处
    /**
     * Cart bar states: shopcarYesGoods and shopcarNoGoods switch between the filled and empty cart
     * views inside the working bar and hide the nowork view.
     */
    @BindView(id = R.id.nowork)
    RelativeLayout store_nowork;
    @BindView(id = R.id.shoppingcar)
    RelativeLayout store_yeswork;
    @BindView(id = R.id.topline)
    View topline;
    @BindView(id = R.id.shoppingcar_yes)
    RelativeLayout shoppingcar_yes;
    @BindView(id = R.id.shoppingcar_no)
    RelativeLayout shoppingcar_no;
    /**
     * Totals text set from the cart replies with sign 5, 6, 7 and 10, and set back to zero values
     * whenever the cart empties or is cleared.
     */
    @BindView(id = R.id.shoppingcar_total)
    TextView total;
    @BindView(id = R.id.shoppingcar_discount)
    TextView discount;
    @BindView(id = R.id.shoppingcar_money)
    TextView money;
    @BindView(id = R.id.shoppingcar_gotobuy)
    Button gotobuy;
    @BindView(id = R.id.shoppingcar_xian)
    ImageView shoppingcar_xian;
    /**
     * Photo URLs shown by the pager; message 102 appends the item's pictures here, and
     * myPagerAdapter reads its size and entries.
     */
    ArrayList<String> photolist = new ArrayList<String>();
    /**
     * Local cache file paths for the photos, one per picture, built in the sign 1 reply; the pager
     * opens the image browser only when this array is non-empty.
     */
    public String[] imapath;
    /**
     * Set false when the detail reply parses to no item.
     */
    boolean intenetresult;
    private myPagerAdapter mpada;
    private String path;
    /**
     * Lets onResume skip the cart count request on the first resume, when the cart is still to be
     * fetched through the detail load.
     */
    private boolean isfirst = true;
    /**
     * A separate map for the onResume count request, so that request does not take its values from
     * the shared params map.
     */
    private Map<String, String> paramsss = new HashMap<String, String>();
    private String storeId;//获取到的storeid
    private String freightStr = "";//获取到的	免运费金额
    /**
     * Opening hours default to the whole day and are replaced by the item's start and end time
     * when the detail reply carries them.
     */
    private String Open = "00:01";
    private String Close = "23:59";
    /**
     * Relative path for clearing the cart, taken from the sign 5 and sign 10 replies; the clear
     * button appends it to the base path together with the token.
     */
    private String deleteAllUrl;
    /**
     * Pop-up cart list, created anew on each tap of the cart bar; pop_list, clear_Button and
     * popup_freightStr are taken from it.
     */
    private MyPopWindowView pop_window;
    private SwipeMenuListView pop_list;
    private TextView clear_Button;
    private TextView popup_freightStr;
    /**
     * Number field of the most recently opened quantity dialog; the dialog's plus and minus
     * buttons edit it through onClick, and the confirm button reads it.
     */
    private EditText shuzikuang;
    /**
     * Index into druglist of the row a quantity change or delete refers to; it is set before the
     * request and read by the sign 6 and sign 7 reply handlers to update or remove that row.
     */
    private int delposition;
    /**
     * Stock of the item as an int, taken from the detail reply.
     */
    private int stocknum;
    /**
     * Drives the five-second photo paging through message 103; it is scheduled in message 102 and
     * cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Cart rows for the store, rebuilt from the sign 5 and sign 10 replies. ShoppingcarAd is
     * handed this same list object, so calling notifyDataSetChanged after a change is enough to
     * refresh the pop-up.
     */
    List<DrugBean> druglist = new ArrayList<DrugBean>();
    /**
     * Starts as an adapter over druglist; it is replaced when the pop-up list is found without an
     * adapter.
     */
    private ShoppingcarAd scAdapter = new ShoppingcarAd(druglist);
    /**
     * Counter moved up and down by the plus and minus buttons; starts at 1.
     */
    private int count = 1;
    /**
     * Screen position of the cart bar, filled when the pop-up cart is opened.
     */
    private int[] location = new int[2];

    /**
     * Runs on the main thread and handles two messages: 102 fills the page from drug once the
     * detail has been parsed, and 103, posted by the timer, moves the pager on by one page.
     */
    public Handler handler = new Handler() {
        // Number of evaluation rows to inflate, capped at three.
        private int elistnum = 0;

        @Override
        public void handleMessage(Message msg) {
            // The cart count and, when the item is already in the cart, the quantity counter both
            // come from the detail reply itself.
            if (msg.what == 102) {//商品详情加载完成，刷新界面
                shoppingcarcount.setText(drug.getShopcartotalAmount());
                // A goods amount above zero means the item is already in the cart, so the counter
                // with that amount replaces the add button; an amount of 2, for example, shows the
                // counter at 2.
                if (Integer.valueOf(drug.getGoodsAmount()) > 0) {
                    shuzikuangshow(Integer.valueOf(drug.getGoodsAmount()));
                } else {
                    shuzikuangdismiss();
                }
                drugname.setText(drug.getGoods_name());
                drugstorename.setText(drug.getStostoreName());
                mingchen.setText(drug.getGoods_name());
                guige.setText(drug.getStand());
                changshang.setText(drug.getManufacturingEnterprise());
                code.setText(drug.getApproval_number());
                // The brand row and its divider are removed when the brand is null or empty; the
                // function text is hidden in the same way below.
                if (drug.getBrandname() != null && !drug.getBrandname().equals("")) {
                    pinpai.setText(drug.getBrandname());
                } else {
                    pinpai_layout.setVisibility(View.GONE);
                    pinpai_xian.setVisibility(View.GONE);
                }
                if (drug.getFunctional() != null && !drug.getFunctional().equals("")) {
                    mainfunction.setText("主治功能：" + drug.getFunctional());
                } else {
                    mainfunction.setVisibility(View.GONE);
                }
                drug.getPictures();
                // is_drug "0" shows the green badge. mutate gives this view its own copy of the
                // background drawable, so setting its colour does not recolour other views that
                // share that drawable.
                if (drug.getIs_drug().equals("0")) {
                    GradientDrawable bg = (GradientDrawable) sign_fei.getBackground().mutate();
                    bg.setColor(Color.parseColor("#83b92e"));
                    sign_fei.setVisibility(View.VISIBLE);
                }
                // Drug type "1" shows the prescription notice and hides the quantity counter and
                // add button, so the item cannot be added to the cart from here. Types "0" and "2"
                // get the OTC badge instead.
                if (drug.getDrug_type().equals("1")) {
                    chu_txt.setVisibility(View.VISIBLE);
                    num_layout.setVisibility(View.GONE);
                    addshopcar.setVisibility(View.GONE);
                    GradientDrawable bg = (GradientDrawable) sign_chu.getBackground().mutate();
                    bg.setColor(Color.parseColor("#f28281"));
                    sign_chu.setVisibility(View.VISIBLE);
                } else if (drug.getDrug_type().equals("0") || drug.getDrug_type().equals("2")) {
                    GradientDrawable bg = (GradientDrawable) sign_otc.getBackground().mutate();
                    bg.setColor(Color.parseColor("#dbb540"));
                    sign_otc.setVisibility(View.VISIBLE);
                }
                // For a non-prescription item the notice text is replaced and the purchase
                // controls are hidden here. A prescription item already had them hidden by the
                // branch above.
                if (drug.getEphedrine_type().equals("1")) {//含麻黄碱的商品不能网上销售
                    GradientDrawable bg = (GradientDrawable) sign_han.getBackground().mutate();
                    bg.setColor(Color.parseColor("#878ade"));
                    sign_han.setVisibility(View.VISIBLE);
                    if (!drug.getDrug_type().equals("1")) {
                        chu_txt.setVisibility(View.VISIBLE);
                        notsell_reason.setText("本商品含有麻黄碱，禁止在网络上销售，请");
                        num_layout.setVisibility(View.GONE);
                        addshopcar.setVisibility(View.GONE);
                    }
                }
                if (!drug.getEphedrine_type().equals("1") && !drug.getDrug_type().equals("1")) {
                    salesVolume.setText("销量：" + drug.getSaleMount() + "件");
                    stock.setText("库存：" + drug.getStore() + "件");
                } else {
                    stock.setText("库存：" + drug.getStore() + "件");
                    salesVolume.setText("销量：" + drug.getSaleMount() + "件");
                }
                // With at least one evaluation, the header shows the total count and opens
                // StoreComment for this platform goods code. With none, the whole evaluation block
                // is hidden.
                if (drug.getGoodsEvaluation() != null && !drug.getGoodsEvaluation().isEmpty()) {
                    pingluntiaoshu.setText("商品评价(" + drug.getGoodsEvaluation().size() + ")");
                    store_evluate_rel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent1 = new Intent();
                            intent1.putExtra("platformGoodsCode", drug.getPlatformGoodsCode());
                            intent1.setClass(DrugDetail.this, StoreComment.class);
                            startActivity(intent1);
                        }
                    });
                } else {
                    store_evluate.setVisibility(View.GONE);
                }
                // Pictures are appended to photolist, not swapped in, and the label starts at page
                // 1 of the total; with 4 pictures it reads 1/4.
                for (int i = 0; i < drug.getPictures().length; i++) {
                    photolist.add(drug.getPictures()[i]);
                }
                ptv_page.setText("1/" + drug.getPictures().length);
                mpada.notifyDataSetChanged();
                //每5秒自动翻页
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Wraps at the last page: pageindex becomes -1, so the 103 handler's
                        // increment lands on 0. With 3 photos, pageindex 2 becomes -1 and then 0,
                        // and the first photo shows again.
                        if (pageindex == photolist.size() - 1) {
                            pageindex = -1;
                        }
                        // The timer thread cannot touch views, so it posts 103 and the page change
                        // runs on the main thread.
                        handler.sendEmptyMessage(103);
                    }
                }, 5000, 5000);
                vp.setCurrentItem(0, true);
                pricetxt.setText(drug.getPrice());
                if (drug.getGoodsEvaluation() != null) {//最多显示3条评价
                    ArrayList<EvaluationBean> elist = drug.getGoodsEvaluation();
                    // With 5 evaluations 3 rows are inflated; with 2, both are. Each row shows the
                    // score as text and on the rating bar, which parses the score string as a
                    // float.
                    if (drug.getGoodsEvaluation().size() < 3) {
                        elistnum = drug.getGoodsEvaluation().size();
                    } else {
                        elistnum = 3;
                    }
                    for (int i = 0; i < elistnum; i++) {
                        View convertView = inflater.inflate(R.layout.item_store_comment_activity, null);
                        ((TextView) convertView.findViewById(R.id.store_comment_txt)).setText(elist.get(i).getScore() + "分");
                        ((TextView) convertView.findViewById(R.id.store_comment_txt)).setTextColor(Color.parseColor("#FE9E07"));
                        ((TextView) convertView.findViewById(R.id.item_comment_content)).setText(elist.get(i).getContent());
                        ((TextView) convertView.findViewById(R.id.item_comment_name)).setText(elist.get(i).getUserName());
                        ((TextView) convertView.findViewById(R.id.item_comment_time)).setText(elist.get(i).getCreatedon());
                        ((RatingBar) convertView.findViewById(R.id.store_comment_ratingBar)).setRating(Float.valueOf(elist.get(i).getScore()));
                        comment.addView(convertView);
                    }
                }
                // The favourite icon follows hasCollect; the sign 3 reply later flips both the
                // flag and the icon.
                if (drug.isHasCollect()) {
                    collection.setImageResource(R.drawable.shangpinxiangqing_yishoucang);
                } else {
                    collection.setImageResource(R.drawable.shangpinshuoming_shoucang);
                }
                // Last step: fetch the store's cart list with sign 5, which fills druglist and the
                // cart totals.
                reshoppingcar();
                return;
            }
            // The check on vp makes a late 103 do nothing when the pager is gone; the timer task
            // has already wrapped pageindex before posting.
            if (msg.what == 103 && vp != null) {//翻到下一页
                pageindex++;
                vp.setCurrentItem(pageindex, true);
            }
        }
    };


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_drugdetail);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initWidget() {
        // context is the inherited field that myAsyncTask uses to show and dismiss the loading
        // dialog.
        context = DrugDetail.this;
        // The item comes in the intent as a serializable extra named drug; initData finishes the
        // activity when it is missing.
        drugbean = (DrugBean) this.getIntent().getSerializableExtra("drug");


        setActionTitle("商品详情");
        /**
         * 自适应高度
         */
        vp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Runs on every layout pass and keeps the pager square: its height is set to the
                // screen width, once, since setting it asks for another layout pass.
                ViewGroup.LayoutParams lparams = vp.getLayoutParams();
                if (lparams.height != mScreenWidth) {
                lparams.height = mScreenWidth;
                vp.setLayoutParams(lparams);
                }
            }
        });
        // 将数据填充到ViewPage
        mpada = new myPagerAdapter();
        // The adapter reads photolist, which stays empty until message 102 fills it and notifies
        // the adapter.
        vp.setAdapter(mpada);
        //初始化定时器
        timer = new Timer();
    }

    @Override
    public void initEvent() {
        // These clicks all go to this activity's onClick, which switches on the view id.
        collection_layout.setOnClickListener(this);
        vp.setOnClickListener(this);
        countaddbut.setOnClickListener(this);
        countsubtractbut.setOnClickListener(this);
        shoppingcar.setOnClickListener(this);
        consultbut.setOnClickListener(this);
        refresh_but.setOnClickListener(this);
        gotobuy.setOnClickListener(this);
        drugcounttxt.setOnClickListener(this);
        drugstorename.setOnClickListener(this);
        gotostore.setOnClickListener(this);
        addshopcar.setOnClickListener(this);
        description_layout.setOnClickListener(this);
        zixun.setOnClickListener(this);

        // A swipe and a timer move both land here, so pageindex follows the shown page, and the
        // label reads the position plus one over the picture count.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                pageindex = arg0;
                if (drug != null) {
                    ptv_page.setText((arg0 + 1) + "/" + drug.getPictures().length);

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Records the top line's window y and its width on each layout pass.
        topline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] locations11 = new int[2];
                topline.getLocationInWindow(locations11);
                titlebarH = locations11[1];
                windowW = topline.getWidth();
                topH = (locations11[1]);
            }
        });
        // Records the cart bar's window y on each layout pass.
        shoppingcar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] bottomHH = new int[2];
                shoppingcar.getLocationInWindow(bottomHH);
                bottomH = (bottomHH[1]);
            }
        });
    }

    /**
     * Centres the view on the given point by laying it out directly, keeping its size. A 40 by 20
     * view at point (100, 50) gets left 80, top 40, right 120 and bottom 60.
     */
    private void moveViewByLayout(View view, int down_x, int down_y) {
        int left = down_x - view.getWidth() / 2;
        int top = down_y - view.getHeight() / 2;
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        view.layout(left, top, right, bottom);
    }

    @Override
    public void initData() {
        // sign1false is shared with onCreateOptionsMenu. Whichever of the two finds it already
        // true sends the detail request; the one that finds it false only sets it. With no item in
        // the intent, the activity closes.
        if (drugbean != null) {
            if (sign1false) {
                intenet();
            } else {
                sign1false = true;
            }
        } else {
            finish();
        }

    }


    /**
     * 刷新购物车信息
     */
    public void reshoppingcar() {
        // Requests the store's cart list with sign 5, which runs without the loading dialog. The
        // store id is the one from the intent or, when that is null, the one taken from the detail
        // reply; the same choice is made for every cart request in this class.
        String path = HttpInterface.path + "shopcar/view";
        params.clear();
        params.put("token", userBean.getToken());
        if (drugbean.getStoreId() == null) {
            params.put("storeid", storeId);
        } else {
            params.put("storeid", drugbean.getStoreId());
        }
        putAsyncTask(new myAsyncTask(path, params, "5", null, null));
    }


    @Override
    protected void onResume() {
        // Skips the first resume. On each later return to the page it refreshes only the cart
        // count with sign 4, and only when the intent's item has a store id. isfirst is cleared
        // either way.
        if (!isfirst) {
            if (drugbean.getStoreId() != null) {
                path = HttpInterface.path + "shopcar/amount";
                paramsss.clear();
                paramsss.put("storeid", drugbean.getStoreId());
                paramsss.put("token", userBean.getToken());
                putAsyncTask(new myAsyncTask(path, paramsss, "4", null, null));
            }
        }
        isfirst = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and clearing queued messages stops further 103 messages and drops
        // any pending 102 once the page is being destroyed.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Picks the detail endpoint. With a merchant code, the item is looked up by product code and
     * merchant code plus the centre address coordinates; without one, it is looked up by goodid.
     * Both replies go to the sign 1 handler.
     */
    private void intenet() {
        params.clear();
        params.put("token", userBean.getToken());
        if (drugbean.getMercode() != null && !drugbean.getMercode().equals("")) {
            path = HttpInterface.path + "goods/getDetailByCode";
            params.put("productCode", drugbean.getProductId());
            params.put("mercode", drugbean.getMercode());
            params.put("longitude", centreAddress.getLongitude() + "");
            params.put("latitude", centreAddress.getLatitude() + "");
            putAsyncTask(new myAsyncTask(path, params, "1", null, null));
        } else {
            path = HttpInterface.path + "goods/detail";
            params.put("goodid", drugbean.getGoodid());
            putAsyncTask(new myAsyncTask(path, params, "1", null, null));
        }
    }

    @Override
    public void onClick(View arg0) {
        // One switch handles the page buttons and the plus and minus buttons inside the quantity
        // dialogs. Most branches fill the shared params map and start a myAsyncTask whose sign
        // picks the reply handler.
        switch (arg0.getId()) {
            case R.id.drugdetail_shuomingshu_linearLayout: { //说明书
                Intent ii = new Intent();
                ii.setClass(DrugDetail.this, Instructions.class);
                // Reads drug, so this branch depends on the detail having loaded.
                ii.putExtra("instructions", drug.getInstructions());
                startActivity(ii);
                break;
            }
            // Cancels or adds the favourite according to the current flag; the sign 3 reply flips
            // the flag and the icon only when the server reports success.
            case R.id.drugdetail_shoucang_linearLayout: {
                String path;
                if (drug.isHasCollect()) {
                    path = HttpInterface.path + "collect/cancel";
                } else {
                    path = HttpInterface.path + "collect/add";
                }
                params.clear();
                params.put("goodsid", drugbean.getGoodid());
                params.put("token", userBean.getToken());
                putAsyncTask(new myAsyncTask(path, params, "3", null, null));
                break;
            }
            case R.id.drugdetail_addshopcar:
                // Adds one unit with sign 10 when stock is above zero; the reply rebuilds the cart
                // list and shows the counter at 1.
                if (drug.getStore() > 0) {
                    params.clear();
                    if (drugbean.getStoreId() == null) {
                        params.put("storeid", storeId);
                    } else {
                        params.put("storeid", drugbean.getStoreId());
                    }
                    params.put("goodsid", drug.getGoodid());
                    params.put("amount", "1");
                    params.put("token", userBean.getToken());
                    putAsyncTask(new myAsyncTask(HttpInterface.storeContent1, params, "10", null, null));
                } else {
                    showShortToast("库存不足");
                }
                break;
            case R.id.drugdetail_sub_but:
                // Finds this item's row in the cart list. Above one unit it asks for one less with
                // sign 6; at one unit it deletes the row with sign 7. A buycount of 3, for
                // example, sends amount 2.
                for (int i = 0; i < druglist.size(); i++) {
                    if (druglist.get(i).getGoodid().equals(drug.getGoodid())) {
                        DrugBean goods = druglist.get(i);
                        // delposition must point at the row before the request goes out, since the
                        // reply handlers index druglist with it.
                        delposition = i;
                        if (goods.getBuycount() > 1) {
                            count--;
                            String path = HttpInterface.path + "shopcar/modify";
                            params.clear();
                            if (drugbean.getStoreId() == null) {
                                params.put("storeid", storeId);
                            } else {
                                params.put("storeid", drugbean.getStoreId());
                            }
                            params.put("goodsid", goods.getGoodid());
                            params.put("amount", (goods.getBuycount() - 1) + "");
                            params.put("token", userBean.getToken());
                            putAsyncTask(new myAsyncTask(path, params, "6", goods, drugcounttxt));
                        }//从购物车删除  只有一个减号
                        else {
                            String path = HttpInterface.path + "shopcar/del";
                            if (drugbean.getStoreId() == null) {
                                params.put("storeid", storeId);
                            } else {
                                params.put("storeid", drugbean.getStoreId());
                            }
                            params.put("goodsid", goods.getGoodid());
                            params.put("token", userBean.getToken());
                            putAsyncTask(new myAsyncTask(path, params, "7", null, null));
                        }
                    }
                }
                break;
            case R.id.drugdetail_drugcount_txt: { //弹出数量输入框
                // Opens a quantity dialog prefilled with the counter's text, with the cursor
                // placed after the last digit.
                AlertDialog.Builder numboxdialog = new AlertDialog.Builder(this);
                RelativeLayout numbox = (RelativeLayout) (inflater.inflate(R.layout.number_box, null));
                numbox.findViewById(R.id.number_box_add).setOnClickListener(this);
                numbox.findViewById(R.id.number_box_sub).setOnClickListener(this);
                shuzikuang = ((EditText) numbox.findViewById(R.id.number_box_shuzikuang));
                shuzikuang.setText(drugcounttxt.getText());
                shuzikuang.setSelection(shuzikuang.getText().length());
                numboxdialog.setTitle("请输入数量").setView(numbox).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String inputintegral = shuzikuang.getText().toString().trim();
                        // Input containing a dot is rejected before parsing; empty input gets a
                        // prompt instead.
                        if (inputintegral.indexOf(".") != -1) {
                            showShortToast("格式不正确");
                        } else {
                            if (TextUtils.notEmpty(inputintegral)) {
                                int integraluse = Integer.valueOf(shuzikuang.getText().toString().trim());
                                for (int i = 0; i < druglist.size(); i++) {
                                    // Finds the cart row for this item so the sign 6 reply updates
                                    // it; when no row matches, delposition keeps its earlier
                                    // value.
                                    if (drugbean.getGoodid().equals(druglist.get(i).getGoodid())) {
                                        delposition = i;
                                        break;
                                    }
                                }
                                // Checks run in order: below one, no stock, then more than stock.
                                // With stock 5, input 0 is refused, input 8 sends amount 5 and
                                // shows 5 with a warning, and input 3 sends 3.
                                if (integraluse < 1) {
                                    showShortToast("购买商品数量不能小于1个");
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(shuzikuang.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    return;
                                }
                                if ((int) drug.getStore() < 1) {
                                    showShortToast("库存不足");
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(shuzikuang.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    return;
                                }
                                // Above stock, the request asks for the full stock amount rather
                                // than the typed number.
                                if (integraluse > (int) drug.getStore()) {
                                    String path = HttpInterface.path + "shopcar/modify";
                                    params.clear();
                                    if (drugbean.getStoreId() == null) {
                                        params.put("storeid", storeId);
                                    } else {
                                        params.put("storeid", drugbean.getStoreId());
                                    }
                                    params.put("goodsid", drug.getGoodid());
                                    params.put("amount", drug.getStore() + "");
                                    params.put("token", userBean.getToken());
                                    putAsyncTask(new myAsyncTask(path, params, "6", null, drugcounttxt));
                                    // The counter is set at once, before the reply arrives; the
                                    // sign 6 handler then sets it again from the amount the server
                                    // returns.
                                    drugcounttxt.setText(""+drug.getStore());
                                    showShortToast("所需购买药品的数量超过库存");
                                    return;
                                } else {
                                    String path = HttpInterface.path + "shopcar/modify";
                                    params.clear();
                                    if (drugbean.getStoreId() == null) {
                                        params.put("storeid", storeId);
                                    } else {
                                        params.put("storeid", drugbean.getStoreId());
                                    }
                                    params.put("goodsid", drug.getGoodid());
                                    params.put("amount", integraluse + "");
                                    params.put("token", userBean.getToken());
                                    putAsyncTask(new myAsyncTask(path, params, "6", null, drugcounttxt));
                                    drugcounttxt.setText(""+integraluse);
                                    return;
                                }
                            } else {
                                showShortToast("请输入需要购买的商品数量");
                            }
                        }
                    }
                }).setNegativeButton("取消", null);
                numboxdialog.show();
                break;
            }
            case R.id.drugdetail_add_but:
                // A visible counter means the item is already in the cart: it asks for one more
                // with sign 6 while buycount is below stock, and otherwise shows the over-stock
                // notice. A hidden counter adds the first unit, as the add button does. For
                // example, buycount 4 with stock 4 gives the notice.
                if (shuzikuangisshow()) {
                    for (int i = 0; i < druglist.size(); i++) {
                        if (druglist.get(i).getGoodid().equals(drug.getGoodid())) {
                            DrugBean goods = druglist.get(i);
                            delposition = i;
                            if (goods.getBuycount() < drug.getStore()) {
                                count++;
                                String path = HttpInterface.path + "shopcar/modify";
                                params.clear();
                                if (drugbean.getStoreId() == null) {
                                    params.put("storeid", storeId);
                                } else {
                                    params.put("storeid", drugbean.getStoreId());
                                }
                                params.put("goodsid", goods.getGoodid());
                                params.put("amount", (goods.getBuycount() + 1) + "");
                                params.put("token", userBean.getToken());
                                putAsyncTask(new myAsyncTask(path, params, "6", goods, drugcounttxt));
                            } else {
                                showShortToast("超出库存");
                            }
                        }
                    }
                } else {
                    if (drug.getStore() > 0) {
                        params.clear();
                        if (drugbean.getStoreId() == null) {
                            params.put("storeid", storeId);
                        } else {
                            params.put("storeid", drugbean.getStoreId());
                        }
                        params.put("goodsid", drug.getGoodid());
                        params.put("amount", "1");
                        params.put("token", userBean.getToken());
                        putAsyncTask(new myAsyncTask(HttpInterface.storeContent1, params, "10", null, null));
                    } else {
                        showShortToast("库存不足");
                    }
                }
                break;
            case R.id.drugdetail_zixun_txt:
            // Opens the chat only when drug and its employee user id and name are all present. The
            // image is the item's single picture or, when that is empty, the first of its
            // pictures.
            case R.id.store_zixun:
                if (drug != null) {
                    if (drug.getEmployeeUserId() != null) {
                        if (drug.getEmployeeUserName() != null) {
                            Intent intent2 = new Intent();
                            PharmacistBean pb = new PharmacistBean();
                            pb.setId(drug.getEmployeeUserId());
                            pb.setName(drug.getEmployeeUserName());
                            intent2.putExtra("PersonBase", pb);
                            if (drug.getPicture() != null && !drug.getPicture().equals("")) {
                                intent2.putExtra("imageUrl", drug.getPicture());
                            } else {
                                if (drug.getPictures()[0] != null && !drug.getPictures()[0].equals("")) {
                                    intent2.putExtra("imageUrl", drug.getPictures()[0]);
                                }
                            }
                            intent2.putExtra("productId", drug.getProductId());
                            intent2.putExtra("goodsName", drug.getGoods_name());//药品名
                            intent2.putExtra("functional", drug.getSellPoint());//主治
                            intent2.putExtra("mercode", drug.getMercode()); //merchant code
                            intent2.setClass(context, ChatActivity.class);
                            startActivity(intent2);
                        }
                    }
                }
                break;
            // Opens the store page with a bean carrying only the store id kept from the detail
            // reply.
            case R.id.drugdetail_gotostore_re: {
                Intent intent2 = new Intent(DrugDetail.this, StoreSingePageActivity.class);
                DrugStoreBean dsb11 = new DrugStoreBean();
                dsb11.setId(storeId);
                intent2.putExtra("DrugStoreBean", dsb11);
                startActivity(intent2);
                break;
            }
            // Same target as the row above, but it takes the store id from drug directly.
            case R.id.drugdetail_drugstore_name: {
                Intent i = new Intent();
                i.setClass(DrugDetail.this, StoreSingePageActivity.class);
                DrugStoreBean dsb1 = new DrugStoreBean();
                dsb1.setId(drug.getStoreId());
                i.putExtra("DrugStoreBean", dsb1);
                startActivity(i);
                break;
            }
            case R.id.drugdetail_shoppingcar_txt:
                // With items in the cart, builds a new pop-up whose height is the on-screen
                // distance between the top line and the cart bar, and places it at the top line's
                // y. An empty cart instead resets the totals to zero.
                if (!druglist.isEmpty()) {
                    int[] location1 = new int[2];
                    topline.getLocationOnScreen(location1);
                    shoppingcar.getLocationOnScreen(location);
                    pop_window = new MyPopWindowView(DrugDetail.this, location[1] - location1[1]);
                    pop_window.setAnimationStyle(R.style.AnimationFade);
                    pop_list = pop_window.getListview();
                    clear_Button = pop_window.getClearButton();
                    clear_Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Clearing uses the server-supplied deleteAllUrl with the token added
                            // as a query parameter, and sends an empty params map with sign 8.
                            String path = HttpInterface.path + deleteAllUrl + "&token=" + userBean.getToken();
                            params.clear();
                            putAsyncTask(new myAsyncTask(path, params, "8", null, null));
                        }
                    });
                    popup_freightStr = pop_window.getFreightStr();
                    // Freight text is shown only when the detail reply gave a non-empty one.
                    if (freightStr != null && !freightStr.equals("")) {
                        popup_freightStr.setText(freightStr);
                    }
                    // A list without an adapter gets a fresh ShoppingcarAd over druglist. That
                    // adapter becomes scAdapter, so the reply handlers refresh the visible list.
                    if (pop_list.getAdapter() == null) {
                        pop_list.setAdapter(scAdapter = new ShoppingcarAd(druglist));
                    } else {
                        scAdapter.notifyDataSetChanged();
                    }
                    // With more than 5 rows, setListViewHeightForSize caps the list at the height
                    // of five rows.
                    if (druglist.size() > 5) {
                        if (pop_list != null) {
                            setListViewHeightForSize(pop_list);
                        }
                    }
                    if (pop_window != null && pop_window.isShowing()) {
                        pop_window.dismiss();
                    } else if (!pop_window.isShowing()) {
                        pop_window.showAtLocation(shoppingcar, Gravity.NO_GRAVITY, 0, location1[1]);
                    }
                    // Installs the swipe-to-delete menu on the new list.
                    creatSwipeMenu();
                } else {
                    // The cart list is empty here, so the bar shows zero totals and the empty-cart
                    // view.
                    shoppingcarcount.setText("0");
                    total.setText("￥ 0");
                    money.setText("总额:0元");
                    discount.setText("返现:0元");
                    gotobuy.setVisibility(View.GONE);
                    shopcarNoGoods();
                }
                break;
            case R.id.shoppingcar_gotobuy: {
                // Asks the server to prepare the order view for the store with sign 9; on success,
                // the reply opens the order page.
                String path = HttpInterface.path + "order/view";
                params.clear();
                if (drugbean.getStoreId() == null) {
                    params.put("storeid", storeId);
                } else {
                    params.put("storeid", drugbean.getStoreId());
                }
                params.put("token", userBean.getToken());
                putAsyncTask(new myAsyncTask(path, params, "9", null, null));
                break;
            }
            case R.id.drugd_refresh_but:
                // Resends the detail request and hides the retry button until another failure
                // shows it.
                intenet();
                refresh_but.setVisibility(View.GONE);
                break;
            case R.id.number_box_sub: {
                // Lowers the dialog value by one but not below 1; an empty field or a 1 gives 1. A
                // 3, for example, becomes 2.
                String q = shuzikuang.getText().toString().trim();
                if (q != null && !q.equals("") && Integer.valueOf(q) > 1) {
                    int w = Integer.valueOf(q) - 1;
                    shuzikuang.setText(w + "");
                } else {
                    shuzikuang.setText("1");
                }
                break;
            }
            case R.id.number_box_add: {
                // Raises the dialog value by one, and an empty field becomes 1. No stock limit
                // applies here; the dialog's confirm button checks it.
                String q1 = shuzikuang.getText().toString().trim();
                if (q1 != null && !q1.equals("")) {
                    int w1 = Integer.valueOf(q1) + 1;
                    shuzikuang.setText(w1 + "");
                } else {
                    shuzikuang.setText("1");
                }
                break;
            }
        }

    }

    /**
     * Shows minus, count and plus with the given count and hides the add button; shuzikuangdismiss
     * does the reverse.
     */
    protected void shuzikuangshow(int i) {
        countsubtractbut.setVisibility(View.VISIBLE);
        drugcounttxt.setVisibility(View.VISIBLE);
        drugcounttxt.setText(i + "");
        countaddbut.setVisibility(View.VISIBLE);
        addshopcar.setVisibility(View.GONE);
    }

    protected void shuzikuangdismiss() {
        countsubtractbut.setVisibility(View.GONE);
        drugcounttxt.setVisibility(View.GONE);
        countaddbut.setVisibility(View.GONE);
        addshopcar.setVisibility(View.VISIBLE);
    }

    /**
     * isShown is true only when the minus button and all of its ancestors are visible, so a hidden
     * parent layout also counts as not shown.
     */
    protected boolean shuzikuangisshow() {
        return countsubtractbut.isShown();
    }

    /**
     * Quantity dialog for one pop-up cart row, prefilled with its buycount and capped by that
     * row's own stock. With stock 4, input 6 sends amount 4 with a warning and input 2 sends 2.
     * Both paths set delposition so the sign 6 reply updates this row, and the keyboard is hidden
     * after confirming.
     */
    protected void showDL(final int numbox_position) {
        final DrugBean db = druglist.get(numbox_position);
        final int stock = (int) db.getStore();
        AlertDialog.Builder numboxdialog = new AlertDialog.Builder(this);
        RelativeLayout numbox = (RelativeLayout) (inflater.inflate(R.layout.number_box, null));
        numbox.findViewById(R.id.number_box_add).setOnClickListener(this);
        numbox.findViewById(R.id.number_box_sub).setOnClickListener(this);
        shuzikuang = ((EditText) numbox.findViewById(R.id.number_box_shuzikuang));
        shuzikuang.setText(db.getBuycount() + "");
        shuzikuang.setSelection(shuzikuang.getText().length());
        numboxdialog.setTitle("请输入数量").setView(numbox).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String inputintegral = shuzikuang.getText().toString().trim();
                if (inputintegral.indexOf(".") != -1) {
                    showShortToast("格式不正确");
                } else {
                    if (TextUtils.notEmpty(inputintegral)) {
                        int integraluse = Integer.valueOf(shuzikuang.getText().toString().trim());
                        if (integraluse < 1) {
                            showShortToast("购买商品数量不能小于1个");
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(shuzikuang.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            return;
                        }
                        if (integraluse > stock) {
                            String path = HttpInterface.path + "shopcar/modify";
                            params.clear();
                            if (drugbean.getStoreId() == null) {
                                params.put("storeid", storeId);
                            } else {
                                params.put("storeid", drugbean.getStoreId());
                            }
                            params.put("goodsid", db.getGoodid());
                            params.put("amount", stock + "");
                            params.put("token", userBean.getToken());
                            delposition = numbox_position;
                            putAsyncTask(new myAsyncTask(path, params, "6", null, null));
                            showShortToast("所需购买药品的数量超过库存");
                        } else {
                            String path = HttpInterface.path + "shopcar/modify";
                            params.clear();
                            if (drugbean.getStoreId() == null) {
                                params.put("storeid", storeId);
                            } else {
                                params.put("storeid", drugbean.getStoreId());
                            }
                            params.put("goodsid", db.getGoodid());
                            params.put("amount", integraluse + "");
                            params.put("token", userBean.getToken());
                            delposition = numbox_position;
                            putAsyncTask(new myAsyncTask(path, params, "6", null, null));
                        }
                    } else {
                        showShortToast("请输入需要购买的商品数量");
                    }
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(shuzikuang.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // Cancelling only hides the keyboard; nothing is sent.
        numboxdialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(shuzikuang.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        numboxdialog.show();
    }

    /**
     * Adapter for the pop-up cart list. It holds the list passed in, which in this activity is
     * druglist, so changes made by the reply handlers appear after notifyDataSetChanged.
     */
    class ShoppingcarAd extends BaseAdapter {
        List<DrugBean> druglist = new ArrayList<DrugBean>();

        public ShoppingcarAd(List<DrugBean> druglist) {
            this.druglist = druglist;
        }

        @Override
        public int getCount() {
            return druglist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return druglist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses the recycled row when one is given. The texts and all three listeners are set
         * again on each call, so a recycled row's listeners are replaced with ones for this
         * position.
         */
        @Override
        public View getView(final int arg0, View view, ViewGroup arg2) {
            final DrugBean goods = druglist.get(arg0);
            final String goodsid = goods.getGoodid();
            if (view == null) {
                view = inflater.inflate(R.layout.shopcar_pop, null);
            }
            TextView name = (TextView) view.findViewById(R.id.shop_listview_item_name);
            TextView note = (TextView) view.findViewById(R.id.shop_listview_item_note);
            TextView money = (TextView) view.findViewById(R.id.shop_listview_item_money);
            final TextView amount = (TextView) view.findViewById(R.id.shop_listview_item_num);
            Button add_button = (Button) view.findViewById(R.id.shop_listview_item_add);
            Button subtract_button = (Button) view.findViewById(R.id.shop_listview_item_subtract);
            name.setText(goods.getGoods_name());
            money.setText("￥" + goods.getPrice());
            money.setTextColor(Color.RED);
            amount.setText((goods.getBuycount()) + "");
            if (goods.getStand() != null) {
                note.setText(goods.getStand());
            }
            final int arg00 = arg0;
            // Tapping the count opens the row's quantity dialog.
            amount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showDL(arg00);
                }
            });
            // Asks for one more unit of this row with sign 6; the reply updates the row through
            // delposition and refreshes the adapter.
            add_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String path = HttpInterface.path + "shopcar/modify";
                    params.clear();
                    if (drugbean.getStoreId() == null) {
                        params.put("storeid", storeId);
                    } else {
                        params.put("storeid", drugbean.getStoreId());
                    }
                    params.put("goodsid", goods.getGoodid());
                    params.put("amount", (goods.getBuycount() + 1) + "");
                    params.put("token", userBean.getToken());
                    delposition = arg00;
                    putAsyncTask(new myAsyncTask(path, params, "6", goods, amount));
                }
            });

            subtract_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Above one unit it asks for one less; at one unit it deletes the row with
                    // sign 7.
                    if (goods.getBuycount() > 1) {
                        String path = HttpInterface.path + "shopcar/modify";
                        params.clear();
                        if (drugbean.getStoreId() == null) {
                            params.put("storeid", storeId);
                        } else {
                            params.put("storeid", drugbean.getStoreId());
                        }
                        params.put("goodsid", goods.getGoodid());
                        params.put("amount", (goods.getBuycount() - 1) + "");
                        params.put("token", userBean.getToken());
                        delposition = arg00;
                        putAsyncTask(new myAsyncTask(path, params, "6", goods, amount));
                    } else {//从购物车删除goodsid
                        String path = HttpInterface.path + "shopcar/del";
                        if (drugbean.getStoreId() == null) {
                            params.put("storeid", storeId);
                        } else {
                            params.put("storeid", drugbean.getStoreId());
                        }
                        params.put("goodsid", goodsid);
                        params.put("token", userBean.getToken());
                        delposition = arg00;
                        putAsyncTask(new myAsyncTask(path, params, "7", null, null));
                    }
                }
            });
            return view;
        }

    }

    /**
     * Runs one GET request on a background thread and handles the reply on the main thread. sign
     * picks the handler: 1 detail, 2 and 4 cart count, 3 favourite, 5 cart list, 6 quantity
     * change, 7 row delete, 8 clear cart, 9 order view, 10 add to cart. The task keeps the map
     * object it is given.
     */
    private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {

        String path;
        Map<String, String> params;
        String sign;
        DrugBean db;
        TextView numtxt;
        private TextView clear_Button;
        /**
         * Stock from the last sign 6 reply.
         */
        private int quantity;
        /**
         * Raw reply body; set only when the request returned a non-null string.
         */
        private String datad;

        public myAsyncTask(String path, Map<String, String> params, String sign, DrugBean db, TextView numtxt) {
            this.path = path;
            this.params = params;
            this.sign = sign;
            this.db = db;
            this.numtxt = numtxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cart count (4) and cart list (5) refresh without the loading dialog. Every other
            // request shows it, and onPostExecute dismisses it in all cases.
            if (!sign.equals("4") && !sign.equals("5")) {
                context.showLoadingDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            try {
                System.out.println();
                // The response body goes into this task's own datad field, and onPostExecute
                // reads it back from there.
                String data = HttpUtils_2.sendget(path, params);
                // A null body or an encoding error returns false, which sends onPostExecute to its
                // failure branch.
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
                if (sign.equals("1")) {//响应网络请求结果1
                    try {
                        // Detail reply: the success flag decides between showing the page and
                        // closing it with the server message; a JSON parse failure shows the retry
                        // button instead.
                        HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(datad));
                        if (hrb.isSuccess()) {
                            drug = DrugBean.jsonResolve(new JSONObject(hrb.getObj()));
                            if (drug == null) {
                                intenetresult = false;
                                refresh_but.setVisibility(View.VISIBLE);//失败刷新按钮才显示
                            } else {
                                // Shows the main content and keeps the store id and freight text
                                // for later requests. It then builds the local photo paths: a
                                // picture URL ending in .jpg becomes DRUGIMA_PATH plus the URL's
                                // hashCode plus .jpg.
                                zong_layout.setVisibility(View.VISIBLE);
                                storeId = drug.getStoreId();
                                freightStr = drug.getFreightStr();
                                drug.getPictures();
                                if (drug.getPictures() != null && drug.getPictures().length > 0) {
                                    if (drug.getPictures()[0] != null) {
                                        imapath = new String[drug.getPictures().length];
                                        for (int i = 0; i < imapath.length; i++) {
                                            imapath[i] = PhotoUtils.DRUGIMA_PATH + drug.getPictures()[i].hashCode()
                                                    + drug.getPictures()[i].substring(drug.getPictures()[i].lastIndexOf("."));
                                        }
                                    }
                                }
                                // Opening and closing times replace the whole-day defaults only
                                // when present.
                                if (drug.getStartTime() != null) {
                                    Open = drug.getStartTime();
                                }
                                if (drug.getEndTime() != null) {
                                    Close = drug.getEndTime();
                                }
                                // Posting 102 hands the filling of views to the handler, and drug
                                // is already set when it runs.
                                stocknum = (int) drug.getStore();
                                handler.sendEmptyMessage(102);
                            }
                            // When the item was looked up by product code, its goodid comes from
                            // the reply and is kept for the later cart and favourite requests.
                            if (drugbean.getGoodid() == null && drug != null) {
                                drugbean.setGoodid(drug.getGoodid());
                            }
                        } else {
                            finish();
                            showShortToast(hrb.getMessage());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        refresh_but.setVisibility(View.VISIBLE);
                    }
                } else if (sign.equals("2")) {//购物车总量2
                    try {
                        JSONObject drugb = new JSONObject(datad);
                        // Cart total reply: stores the count on both beans and switches the cart
                        // bar between filled and empty depending on whether the count is above
                        // zero.
                        if (!drugb.isNull("success") && drugb.getBoolean("success")) {
                            JSONObject obj = drugb.getJSONObject("obj");
                            drug.setShopcartotalAmount(obj.getJSONObject("shopcartotalAmount").getString("totalCount"));
                            drugbean.setShopcartotalAmount(drug.getShopcartotalAmount());
                            shoppingcarcount.setText(drug.getShopcartotalAmount());
                            if (Integer.valueOf(drug.getShopcartotalAmount()) > 0) {
                                gotobuy.setVisibility(View.VISIBLE);
                                shopcarYesGoods();
                            } else {
                                gotobuy.setVisibility(View.GONE);
                                shopcarNoGoods();
                            }
                        } else if (!drugb.isNull("message")) {
                            showShortToast(drugb.getString("message"));
                        } else {
                            showShortToast("获取数据异常");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (sign.equals("3")) {//收藏3
                    try {
                        JSONObject drugb = new JSONObject(datad);
                        // Favourite reply: on success the flag and icon flip to the other state;
                        // otherwise the server message or a generic error is shown.
                        if (!drugb.isNull("success") && drugb.getBoolean("success")) {
                            if (drug.isHasCollect()) {
                                drug.setHasCollect(false);
                                collection.setImageResource(R.drawable.shangpinshuoming_shoucang);
                                showShortToast("取消收藏成功");
                            } else {
                                drug.setHasCollect(true);
                                collection.setImageResource(R.drawable.shangpinxiangqing_yishoucang);
                                showShortToast("收藏成功");
                            }
                        } else if (!drugb.isNull("message")) {
                            showShortToast(drugb.getString("message"));
                        } else {
                            showShortToast("获取数据异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (sign.equals("4")) {//购物车总数4
                    try {
                        JSONObject drugb = new JSONObject(datad);
                        // Only updates the badge count on success; a failure shows nothing, as
                        // this request runs in the background on resume.
                        if (!drugb.isNull("success")) {
                            if (drugb.getBoolean("success")) {
                                JSONObject obj = drugb.getJSONObject("obj");
                                shoppingcarcount.setText(obj.getString("totalCount"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (sign.equals("5")) {//获取购物车列表信息5
                    try {
                        JSONObject jo = new JSONObject(datad);
                        // Cart list reply: with an items array, it rebuilds druglist from scratch
                        // and fills the totals; without one, it clears everything to zero. Each
                        // item's amount becomes buycount and its quantity becomes the row's stock.
                        if (!jo.isNull("success") && jo.getBoolean("success")) {
                            JSONObject obj = jo.getJSONObject("obj");
                            if (!obj.isNull("items")) {
                                JSONArray items = obj.getJSONArray("items");
                                deleteAllUrl = obj.getString("delAllUrl");
                                shoppingcarcount.setText(obj.getInt("totalAmount") + "");
                                total.setText("￥ " + obj.getString("goodsPayMoney"));
                                money.setText("总额:" + obj.getString("goodsCost") + "元");
                                discount.setText("返现:" + obj.getString("goodsDiscountMoney") + "元");
                                druglist.clear();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject drug = items.getJSONObject(i);
                                    DrugBean dcb = new DrugBean();
                                    dcb.setBuycount(drug.getInt("amount"));
                                    dcb.setGoodid(drug.getString("goodsId"));
                                    dcb.setDiscountFee(drug.getString("discountFee"));
                                    dcb.setPicture(drug.getString("goodsPic"));
                                    dcb.setGoods_name(drug.getString("goodsTitle"));
                                    dcb.setDeleteUrl(drug.getString("delUrl"));
                                    dcb.setPrice(drug.getString("fixPirce"));
                                    dcb.setStore(drug.getInt("quantity"));
                                    dcb.setStand(drug.getString("goodsStandard"));
                                    druglist.add(dcb);
                                }
                                if (obj.getInt("totalAmount") > 0) {
                                    gotobuy.setVisibility(View.VISIBLE);
                                    shopcarYesGoods();
                                } else {
                                    gotobuy.setVisibility(View.GONE);
                                    shopcarNoGoods();
                                }
                            } else {
                                druglist.clear();
                                gotobuy.setVisibility(View.GONE);
                                shopcarNoGoods();
                                shoppingcarcount.setText("0");
                                total.setText("￥ 0");
                                money.setText("总额:0元");
                                discount.setText("返现:0元");
                            }
                        } else if (!jo.isNull("message")) {
                            showShortToast(jo.getString("message"));
                        } else {
                            showShortToast("未知错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (sign.equals("6")) {// 修改购物车商品数量6
                    try {
                        JSONObject drug = new JSONObject(datad);
                        // Quantity change reply: refreshes the totals, then reads goodsMap, where
                        // amount is the new count and quantity the stock; amount 5 with quantity 5
                        // shows the max-stock notice. The row at delposition takes the new amount,
                        // and the page counter follows when that row is this item.
                        if (!drug.isNull("success") && drug.getBoolean("success")) {
                            JSONObject obj = drug.getJSONObject("obj");
                            shoppingcarcount.setText(obj.getInt("totalAmount") + "");
                            total.setText("￥ " + obj.getString("goodsPayMoney"));
                            money.setText("总额:" + obj.getString("goodsCost") + "元");
                            discount.setText("返现:" + obj.getString("goodsDiscountMoney") + "元");
                            gotobuy.setVisibility(View.VISIBLE);
                            shopcarYesGoods();
                            JSONObject goodsMap = obj.getJSONObject("goodsMap");
                            quantity = goodsMap.getInt("quantity");
                            int amount = goodsMap.getInt("amount");
                            if (amount == quantity) {
                                showShortToast("已达到最大库存！");
                            }
                            druglist.get(delposition).setBuycount(amount);
                            if (drugbean.getGoodid().equals(druglist.get(delposition).getGoodid())) {
                                drugcounttxt.setText(obj.getJSONObject("goodsMap").getString("amount"));
                            }
                            scAdapter.notifyDataSetChanged();
                        } else if (!drug.isNull("message")) {
                            showShortToast(drug.getString("message"));
                        } else {
                            showShortToast("未知错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (sign.equals("7")) {// 从购物车删除商品7
                    try {
                        JSONObject drug = new JSONObject(datad);
                        if (!drug.isNull("success") && drug.getBoolean("success")) {
                            // Delete reply: acts only while delposition still points inside
                            // druglist. A missing obj means the cart is now empty, so the pop-up
                            // closes and the totals reset. The page counter hides when the removed
                            // row is this item, and the row is removed last because that check
                            // still reads it.
                            if (delposition < druglist.size()) {
                                if (!drug.isNull("obj")) {
                                    JSONObject obj = drug.getJSONObject("obj");
                                    shoppingcarcount.setText(obj.getInt("totalAmount") + "");
                                    total.setText("￥ " + obj.getString("goodsPayMoney"));
                                    money.setText("总额:" + obj.getString("goodsCost") + "元");
                                    discount.setText("返现:" + obj.getString("goodsDiscountMoney") + "元");
                                    if (obj.getInt("totalAmount") > 0) {
                                        gotobuy.setVisibility(View.VISIBLE);
                                        shopcarYesGoods();
                                    } else {
                                        gotobuy.setVisibility(View.GONE);
                                        shopcarNoGoods();
                                    }
                                } else {
                                    if (pop_window != null) {
                                        pop_window.dismiss();
                                    }
                                    shoppingcarcount.setText("0");
                                    total.setText("￥ 0");
                                    money.setText("总额:0元");
                                    discount.setText("返现:0元");
                                    gotobuy.setVisibility(View.GONE);
                                    shopcarNoGoods();
                                }
                                if (!drugbean.getGoodid().equals(druglist.get(delposition).getGoodid())) {
                                } else {
                                    shuzikuangdismiss();
                                }
                                druglist.remove(delposition);
                                scAdapter.notifyDataSetChanged();
                            }
                            if (scAdapter != null) {
                                // With fewer than 6 rows left, the pop-up list height is worked
                                // out again from its remaining rows.
                                if (druglist.size() < 6) {
                                    if (pop_list != null) {
                                        setListViewHeightForSize(pop_list);
                                    }
                                }
                            }
                        } else if (!drug.isNull("message")) {
                            showShortToast(drug.getString("message"));
                        } else {
                            showShortToast("未知错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (sign.equals("8")) {// 清空购物车8
                    try {
                        JSONObject jo = new JSONObject(datad);
                        // Clear reply: on success it zeros the totals, hides the counter and
                        // empties druglist.
                        if (!jo.isNull("success")) {
                            if (jo.getBoolean("success")) {
                                shoppingcarcount.setText("0");
                                total.setText("￥ 0");
                                money.setText("总额:0元");
                                discount.setText("返现:0元");
                                gotobuy.setVisibility(View.GONE);
                                shopcarNoGoods();
                                if (shuzikuangisshow()) {
                                    shuzikuangdismiss();
                                }
                                druglist.clear();
                                scAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The pop-up is dismissed after the try block, whatever the reply said.
                    pop_window.dismiss();
                } else if (sign.equals("9")) {// 下一步到提交订单9
                    try {
                        JSONObject jo = new JSONObject(datad);
                        // Order view reply: on success it opens the order page with the store id
                        // and the store name; otherwise it shows msg, then message, then a generic
                        // error, whichever is present first.
                        if (!jo.isNull("success") && jo.getBoolean("success")) {
                            Intent intent = new Intent();
                            if (drugbean.getStoreId() == null) {
                                intent.putExtra("storeid", storeId);
                            } else {
                                intent.putExtra("storeid", drugbean.getStoreId());
                            }
                            intent.putExtra("storename", drugbean.getStostoreName());
                            intent.setClass(DrugDetail.this, OrderActivityNew.class);
                            startActivity(intent);
                        } else if (!jo.isNull("msg")) {
                            showLongToast(jo.getString("msg"));
                        } else if (!jo.isNull("message")) {
                            showLongToast(jo.getString("message"));
                        } else {
                            showShortToast("未知错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (sign.equals("10")) {//添加购物车
                    try {
                        HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(datad));
                        // Add reply: needs success and a non-empty obj. It shows the filled cart
                        // bar, rebuilds druglist just as the sign 5 handler does, and zeros the
                        // totals when items is missing.
                        if (hrb.isSuccess() && !hrb.getObj().equals("")) {
                            JSONObject obj = new JSONObject(hrb.getObj());
                            gotobuy.setVisibility(View.VISIBLE);
                            shopcarYesGoods();
                            if (!obj.isNull("items")) {
                                JSONArray items = obj.getJSONArray("items");
                                deleteAllUrl = obj.getString("delAllUrl");
                                shoppingcarcount.setText(obj.getInt("totalAmount") + "");
                                total.setText("￥ " + obj.getString("goodsPayMoney"));
                                money.setText("总额:" + obj.getString("goodsCost") + "元");
                                discount.setText("返现:" + obj.getString("goodsDiscountMoney") + "元");
                                druglist.clear();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject drug = items.getJSONObject(i);
                                    DrugBean dcb = new DrugBean();
                                    dcb.setBuycount(drug.getInt("amount"));
                                    dcb.setGoodid(drug.getString("goodsId"));
                                    dcb.setDiscountFee(drug.getString("discountFee"));
                                    dcb.setPicture(drug.getString("goodsPic"));
                                    dcb.setGoods_name(drug.getString("goodsTitle"));
                                    dcb.setDeleteUrl(drug.getString("delUrl"));
                                    dcb.setPrice(drug.getString("fixPirce"));
                                    dcb.setStore(drug.getInt("quantity"));
                                    dcb.setStand(drug.getString("goodsStandard"));
                                    druglist.add(dcb);
                                }
                            } else {
                                druglist.clear();
                                shoppingcarcount.setText("0");
                                total.setText("￥ 0");
                                money.setText("总额:0元");
                                discount.setText("返现:0元");
                                gotobuy.setVisibility(View.GONE);
                                shopcarNoGoods();
                            }
                            // The page counter shows 1, since this path adds the first unit of the
                            // item.
                            shuzikuangshow(1);
                        } else {
                            showShortToast(hrb.getMessage());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // When the request itself failed, a failed detail request shows the retry button
                // and closes the page.
                if (sign.equals("1")) {
                    refresh_but.setVisibility(View.VISIBLE);
                    finish();
                }
                if (hrb != null) {
                    showShortToast(hrb.getMessage());
                }
            }
        }

    }

    /**
     * 商品图片
     */
    private class myPagerAdapter extends PagerAdapter {

        /**
         * The page count follows photolist, so the pager stays empty until message 102 fills the
         * list and notifies.
         */
        @Override
        public int getCount() {
            return photolist.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its ImageView itself, as instantiateItem returns the view.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a square ImageView, screen width on each side, with a placeholder until the
            // loader fills it at 300 by 300.
            ImageView imap = new ImageView(DrugDetail.this);
            imap.setImageResource(R.drawable.drugd_yes);
            imap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening the browser needs imapath, which exists only when the detail reply
                    // had a first picture. It passes the current page, the local paths and the
                    // list of picture URLs.
                    if (imapath != null && imapath.length > 0) {

                        Intent intent = new Intent();
                        intent.putExtra("position", pageindex);
                        intent.putExtra("paths", imapath);
                        List<String> urlPhotoPaths = new ArrayList<String>();
                        for (int i = 0; i < drug.getPictures().length; i++) {
                            String url = drug.getPictures()[i];
                            urlPhotoPaths.add(url);
                        }
                        intent.putStringArrayListExtra("urlPhotoPaths", (ArrayList<String>) urlPhotoPaths);
                        intent.setClass(DrugDetail.this, ImageBrowserActivity.class);
                        startActivity(intent);
                    }
                }
            });
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.height = mScreenWidth;
            lp.width = mScreenWidth;
            imap.setScaleType(ImageView.ScaleType.FIT_XY);
            imap.setLayoutParams(lp);

            if (photolist.get(position) != null && !photolist.get(position).equals("")) {
                PhotoUtils.displayImage(context, photolist.get(position), imap, R.drawable.drugd_yes, 300, 300, 0);
            } else {
                PhotoUtils.displayImage(context, photolist.get(position), imap, R.drawable.drugd_yes, 300, 300, 0);
            }

            // The two -1 values are MATCH_PARENT for width and height.
            container.addView(imap, -1, -1);
            return imap;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page view that instantiateItem added, since that view is the page
            // object.
            container.removeView((View) object);
        }

    }

    /**
     * Filled cart: the working bar shows the totals view and hides the empty view and the nowork
     * view.
     */
    public void shopcarYesGoods() {
        store_yeswork.setVisibility(View.VISIBLE);
        shoppingcar_no.setVisibility(View.GONE);
        shoppingcar_yes.setVisibility(View.VISIBLE);
        store_nowork.setVisibility(View.GONE);
    }

    /**
     * Empty cart: the working bar shows the empty view and hides the totals view and the nowork
     * view.
     */
    public void shopcarNoGoods() {
        store_yeswork.setVisibility(View.VISIBLE);
        shoppingcar_no.setVisibility(View.VISIBLE);
        shoppingcar_yes.setVisibility(View.GONE);
        store_nowork.setVisibility(View.GONE);
    }

    /**
     * Sizes the list from its measured rows plus dividers. For example, 7 rows of 100 px with 2 px
     * dividers give 500 + 2 × 6 = 512.
     */
    public static void setListViewHeightForSize(ListView listView) {//设置listview高度
        // 获取ListView对应的Adapter
        if (listView.getAdapter() != null) {
            ListAdapter listAdapter = listView.getAdapter();
            int totalHeight = 0;
            // Only the first five rows are measured when there are more, so the list gets roughly
            // five rows of height and scrolls for the rest.
            if (listAdapter.getCount() > 5) {
                for (int i = 0; i < 5; i++) { // 最多按5个子项计算

                    View listItem = listAdapter.getView(i, null, listView);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
            } else {
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    View listItem = listAdapter.getView(i, null, listView);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * Gives each pop-up cart row one red delete action, 300 px wide; tapping it deletes that row
     * with sign 7, with delposition set to the row first.
     */
    private void creatSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
                // set item width
                openItem.setWidth(300);
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        pop_list.setMenuCreator(creator);
        // step 2. listener item click event
        pop_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // position indexes druglist directly, since the adapter's rows follow that same
                // list.
                final String goodsid = druglist.get(position).getGoodid();
                switch (index) {
                    case 0://从购物车删除goodsid
                        String path = HttpInterface.path + "shopcar/del";
                        if (drugbean.getStoreId() == null) {
                            params.put("storeid", storeId);
                        } else {
                            params.put("storeid", drugbean.getStoreId());
                        }
                        params.put("goodsid", goodsid);
                        params.put("token", userBean.getToken());
                        delposition = position;
                        putAsyncTask(new myAsyncTask(path, params, "7", null, null));
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        pop_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // Returning false leaves the long click unconsumed.
        pop_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share menu and takes part in the same sign1false exchange as initData, so
        // the detail request is sent once the second of the two runs.
        getMenuInflater().inflate(R.menu.share, menu);
        if (drugbean != null) {
            if (sign1false) {
                intenet();
            } else {
                sign1false = true;
            }
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);

        // Home closes the page; share starts loading the first picture.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.store_share:
                if (drug != null) {
                    // Requests the first picture at 100 by 100 with this activity as the loader
                    // listener; the share itself is built in onLoadingComplete.
                    PhotoUtils.getBitmapByUrl(context, drug.getPictures()[0], this, 100, 100);
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * The other loader callbacks do nothing, so a failed or cancelled image load shares nothing.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Shares a title built from the item name, plus a link carrying the goodid, the sharing
        // user's id and the merchant code, with the loaded bitmap as the image.
        String userid = userBean.getId();
        new ShareTo(context, "需要“" + drug.getGoods_name() + "”赶快来看看！-药店加",
                "http://shop.example/wx/wgoods/detail?goodid=" + drug.getGoodid() +
                        "&shareuserid=" + userid + "&mercode=" + drug.getMercode(), loadedImage).postShare();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
