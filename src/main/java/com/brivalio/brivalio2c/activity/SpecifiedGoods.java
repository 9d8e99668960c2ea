/*
 * Shows the goods that one coupon can be used on, together with a card describing that coupon.
 * setRootView reads the coupon id and merchant code from the launching intent, and initWidget
 * tiles the card background. initEvent wires row clicks and then sends the request through
 * intenet; the loading dialog opens in onPreStart and closes in onFailure or onFinish. onSuccess
 * fills the card views and appends parsed goods to goodsaList, then refreshList attaches or
 * notifies the adapter and stretches the ListView to its rows' full height. A row click hands that
 * row's DrugBean, stamped with the merchant code, to DrugDetail.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class SpecifiedGoods extends LXActivity {
	
	/**
	 * Handed to the adapter in refreshList, and indexed by click position in initEvent.
	 */
	public List<DrugBean> goodsaList = new ArrayList<DrugBean>();
	private ListView spListView;
	private CommonAdapter<DrugBean> spListAd;
	private RelativeLayout coupon_bg_re;
	private String couponId;
	private String mercode;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_specified_goods);
		this.setActionTitle("指定商品");
		spListView = (ListView) findViewById(R.id.spgoods_linely);
		coupon_bg_re = (RelativeLayout) findViewById(R.id.coupon_bg_re);
		// couponId is sent as the request parameter, and mercode is copied onto every bean that
		// opens the detail screen; a missing extra gives null.
		this.couponId = getIntent().getStringExtra("couponId");
		this.mercode = getIntent().getStringExtra("mercode");
	}
	
	@Override
	public void initWidget() {
		// Only the X tile mode is set to REPEAT, so the image repeats across the card's width.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.youhuiquan_zhiding);  
		BitmapDrawable drawable = new BitmapDrawable(bitmap);  
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		drawable.setDither(true);
		coupon_bg_re.setBackgroundDrawable(drawable);
	}
	
	@Override
	public void initEvent() {
		// 列表点击
		spListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// No header views are added to this list, so the click position arg2 indexes
				// goodsaList directly.
				DrugBean drug = goodsaList.get(arg2);
				if (drug != null) {
					Intent intent = new Intent();
					intent.setClass(SpecifiedGoods.this, DrugDetail.class);
					drug.setProductId(drug.getProductId());
					// The detail screen receives the merchant code from this screen, and the store
					// name is filled from the manufacturer.
					drug.setMercode(mercode);
					drug.setStostoreName(drug.getManufacturingEnterprise());
					intent.putExtra("drug", drug);
					startActivity(intent);
				}
			}
		});
		// The request is sent only after the click listener is in place.
		intenet();
		spListView.setFocusable(false);
	}
	
	@Override
    public void onPreStart(String url) {
        // The dialog opened here is closed in both onFailure and onFinish.
        showLoadingDialog();
    }
	
	public  void intenet(){
		HttpParams httpParams = new HttpParams();
 		// userBean and kJHttp come from the base activity; the token and couponId form the whole
 		// request.
 		httpParams.put("token", userBean.getToken());
 		httpParams.put("couponId", this.couponId);
 		String path = HttpInterface.path+"coupon/goods";
        HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, false);
	}
	
	@Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);
        try {
			JSONObject jo = new JSONObject(t);
			// A missing or false "success" shows the server's "msg" as a toast. If "msg" is absent
			// too, the JSONException is caught and only printed.
			if (!jo.isNull("success") && jo.getBoolean("success")) {
				// getJSONObject throws when "resultMap" is absent, so nothing is drawn and
				// refreshList is never reached.
				JSONObject resultMap = jo.getJSONObject("resultMap");
				if (!resultMap.isNull("coupon")) {
					JSONObject coupon = resultMap.getJSONObject("coupon");
					if (!coupon.isNull("title")) {
						card_title.setText(coupon.getString("title"));
					}
					if (!coupon.isNull("moneyLimit")) {
						// A positive limit shows a minimum-spend label, e.g. 100 becomes
						// "满100元可用(指定商品)". Zero or less shows "无限制". getString repeats the
						// server's text, so 100.0 prints as "100.0".
						if (coupon.getDouble("moneyLimit") > 0) {
							card_changjin.setText("满"+
									coupon.getString("moneyLimit")+"元可用(指定商品)");
						}else {
							card_changjin.setText("无限制");
						}
					}
					// When both day counts are positive, e.g. invalidDays 2 and effectiveDays 30,
					// the text says the coupon starts 2 days after claiming and lasts 30 days.
					// effectiveDays alone gives N days from claiming. Any other combination, or
					// missing day fields, falls back to the begin–end time range when both of
					// those are present.
					if (!coupon.isNull("effectiveDays") && !coupon.isNull("invalidDays")) {
						if (coupon.getInt("effectiveDays") >0 &&
								coupon.getInt("invalidDays") > 0 ) {
							card_youxiaoqi.setText("自领取起"+coupon.getInt("invalidDays")+
									"天后生效，生效后"+coupon.getInt("effectiveDays")+"天失效");
						}else if (coupon.getInt("effectiveDays") >0 &&
								coupon.getInt("invalidDays") ==0) {
							card_youxiaoqi.setText("自领取起"+coupon.getString("effectiveDays")+
									"天有效");
						}else {
							if (!coupon.isNull("becomeEffectiveTime") && 
									!coupon.isNull("loseEffectiveTime")) {
								card_youxiaoqi.setText(coupon.getString("becomeEffectiveTime")+" - "+
										coupon.getString("loseEffectiveTime"));	
							}
						}
					}else if (!coupon.isNull("becomeEffectiveTime") && 
							!coupon.isNull("loseEffectiveTime")){
						card_youxiaoqi.setText(coupon.getString("becomeEffectiveTime")+" - "+
								coupon.getString("loseEffectiveTime"));
					}
					if (!coupon.isNull("money")) {
						card_money.setText(coupon.getString("money"));
					}
					if (!coupon.isNull("type")) {
						// Type "1" shows the discount marker card_zhe and hides card_sign; types
						// "2" to "4" do the reverse. Any other value leaves the text and both
						// markers unchanged.
						if (coupon.getString("type").equals("1")) {
							card_type.setText("折扣券");
							card_sign.setVisibility(View.GONE);
							card_zhe.setVisibility(View.VISIBLE);
						}else if (coupon.getString("type").equals("2")) {
							card_type.setText("抵价券");
							card_sign.setVisibility(View.VISIBLE);
							card_zhe.setVisibility(View.GONE);
						}else if (coupon.getString("type").equals("3")) {
							card_type.setText("礼品券");
							card_sign.setVisibility(View.VISIBLE);
							card_zhe.setVisibility(View.GONE);
						}else if (coupon.getString("type").equals("4")) {
							card_type.setText("现金券");
							card_sign.setVisibility(View.VISIBLE);
							card_zhe.setVisibility(View.GONE);
						}
					}
				}
				
				if (!resultMap.isNull("productInfoList")) {
					JSONArray productInfoList = resultMap.getJSONArray("productInfoList");
					// An empty array shows the "no related goods" toast. A missing key adds
					// nothing and shows no toast. refreshList runs in both cases.
					if (productInfoList.length() > 0) {
						for (int i = 0; i < productInfoList.length(); i++) {
							JSONObject productInF = productInfoList.getJSONObject(i);
							// Items are appended after whatever the list already holds.
							goodsaList.add(AnalysisJson(productInF));
						}
					}else {
						showShortToast("暂无相关商品");
					}
				}
				refreshList();
			}else {
				showShortToast(jo.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onFailure(String url, int errorNo, String strMsg) {
        super.onFailure(url, errorNo, strMsg);
        // onFailure does not show the failure to the user; it only closes the dialog.
        dismissLoadingDialog();
    }
	
	@Override
    public void onFinish(String url) {
        super.onFinish(url);
        dismissLoadingDialog();
    }
	
	/**
	 * 解析列表项
	 */
	private DrugBean AnalysisJson(JSONObject productInF) throws JSONException {
		// Each field is copied only when its key is present and not JSON null, so absent keys
		// leave DrugBean's defaults. Key "productcode" maps to productId.
		DrugBean db = new DrugBean();
		if (!productInF.isNull("goodsname")) {
			db.setGoods_name(productInF.getString("goodsname"));
		}
		
		if (!productInF.isNull("mainPicture")) {
			db.setPicture(productInF.getString("mainPicture"));
		}
		
		if (!productInF.isNull("platformgoodscode")) {
			db.setPlatformGoodsCode(productInF.getString("platformgoodscode"));
		}
		
		if (!productInF.isNull("functional")) {
			db.setFunctional(productInF.getString("functional"));
		}
		
		if (!productInF.isNull("goods_standard")) {
			db.setGoods_standard(productInF.getString("goods_standard"));
		}
		
		if (!productInF.isNull("manufacturing_enterprise")) {
			db.setManufacturingEnterprise(productInF.getString("manufacturing_enterprise"));
		}
		if (!productInF.isNull("productcode")) {
			db.setProductId(productInF.getString("productcode"));
		}
		return db;
	}
	
	 //刷新商品列表
    @SuppressWarnings("unchecked")
	private void refreshList() {
        // The first call builds the adapter over goodsaList; later calls only notify it. The
        // height is recomputed either way.
        if(spListView.getAdapter()==null){
        	spListView.setAdapter(spListAd = new CommonAdapter<DrugBean>(this, goodsaList,R.layout.specified_goods_item) {
                @Override
                public void convert(ViewHolder helper, DrugBean item) {
                	helper.setImageByUrl(R.id.spgoods_item_ima,item.getPicture(), R.drawable.defaultp);
                	helper.setText(R.id.spgoods_item_name,item.getGoods_name());
                	helper.setText(R.id.spgoods_item_stand,item.getGoods_standard());
                	helper.setText(R.id.spgoods_item_functional,item.getFunctional());
                	helper.setText(R.id.spgoods_item_ManufacturingEnterprise,item.getManufacturingEnterprise());
                	helper.setText(R.id.spgoods_item_price,item.getPrice());
                }
            });
        }else{
            spListAd.notifyDataSetChanged();
        }
        // Fixes the ListView height to the sum of its rows, so every row is laid out without the
        // list scrolling itself.
        setListViewHeightBasedOnChildren(spListView);
    }
    
    /**
     * 按全部子项的高度设置ListView的高度
     * @param listView
     */  
    public static void setListViewHeightBasedOnChildren(ListView listView) {  
        if (listView == null) {  
            return;  
        }  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // Each row is built fresh, with a null convertView, and measured with a zero,
            // unspecified spec, which gives its natural height.
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Adds one divider between each pair of rows: three rows of 100px with a 2px divider give
        // 300 + 2×2 = 304. With no items the height is minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }
    
    /** 
     * 日期时间戳转换成String 
     * 
     * @param s 毫秒时间戳
     * @return yyyy.MM.dd 格式的日期
     */  
    public static String stampToDate(String s) {  
        String res;  
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");  
        long lt = new Long(s);  
        Date date = new Date(lt);  
        res = simpleDateFormat.format(date);  
        return res;  
    }
    
	/**
	 * Card views filled by onSuccess; the BindView annotations bind each one to the view with the
	 * given id.
	 */
	@BindView (id=R.id.textView11)
	TextView card_money;
	@BindView (id=R.id.textView1)
	TextView card_sign;
	@BindView (id=R.id.textView2)
	TextView card_zhe;
	@BindView (id=R.id.textView12)
	TextView card_type;
	@BindView (id=R.id.card_gongsi)
	TextView card_changjin;
	@BindView (id=R.id.card_youxiaoqi)
	TextView card_youxiaoqi;
	@BindView (id=R.id.card_title)
	TextView card_title;
}
