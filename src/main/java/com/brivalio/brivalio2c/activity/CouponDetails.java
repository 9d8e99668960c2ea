/*
 * Shows one coupon's details. setRootView reads the couponId extra, initData sends it with the
 * user's token to the coupon/info endpoint, and onSuccess fills the bound views from the JSON
 * reply. onPreStart shows a loading dialog, which onFailure and onFinish dismiss. A field that is
 * absent or JSON null in the reply leaves its view as the layout set it.
 */
package com.brivalio.brivalio2c.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

/**
 * 优惠券详情
 *
 */
public class CouponDetails extends LXActivity {
	
	@BindView(id = R.id.coupon_name)
	TextView coupon_name;
	@BindView(id = R.id.coupon_money)
	TextView coupon_money;
	@BindView(id = R.id.coupon_type)
	TextView coupon_type;
	@BindView(id = R.id.coupon_number)
	TextView coupon_number;
	@BindView(id = R.id.coupon_tiaojian)
	TextView coupon_tiaojian;
	@BindView(id = R.id.coupon_goods)
	TextView coupon_goods;
	@BindView(id = R.id.coupon_cahngjing)
	TextView coupon_cahngjing;
	@BindView(id = R.id.coupon_youxiaoqi)
	TextView coupon_youxiaoqi;
	@BindView(id = R.id.coupon_nokew)
	TextView coupon_nokew;
	@BindView(id = R.id.coupon_phonenum)
	TextView coupon_phonenum;
	@BindView(id = R.id.coupon_mianzhi)
	RelativeLayout coupon_mianzhi;
	/**
	 * Taken from the launching intent in setRootView and sent by initData; it is null if the
	 * launcher put no couponId extra.
	 */
	private String couponId;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_coupon_details);
		setActionTitle("优惠券详情");
		couponId = this.getIntent().getStringExtra("couponId");
	}
	
	@Override
	public void initData() {
		
		HttpParams params = new HttpParams();
		params.put("token", userBean.getToken());
		params.put("couponId", couponId);
		// This activity is passed as the listener, so the reply comes back through onPreStart,
		// onSuccess, onFailure and onFinish below.
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.path + "coupon/info", params, this, false);
	}
	
	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}
	
	@Override
	public void onSuccess(String url, String result) {
		// Replies for the TOKENPASS url are ignored, so nothing is shown for them.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(result);
				// A missing success flag is treated like false, and the server's msg is toasted;
				// if msg is also missing, getString throws and the catch shows the generic failure
				// toast.
				if (!jo.isNull("success") && jo.getBoolean("success")) {
					
					JSONObject data = jo.getJSONObject("data");
					if (!data.isNull("title")) {
						// 优惠券名称
						coupon_name.setText(data.getString("title"));
					}
					
					// The type is compared as a string, so a numeric 2 in the JSON still matches
					// "2"; an unknown type leaves both the type and the value views unchanged.
					if (!data.isNull("type")) {
						// 优惠券类型
						// 折扣 type=1
						// 抵价 type=2
						// 礼品 type=3
						// 现金 type=4
						if (data.getString("type").equals("1")) {
							coupon_type.setText("折扣券");
							if (!data.isNull("money")) {
								coupon_money.setText(data.getString("money") + "折");
							}
						} else if (data.getString("type").equals("2")) {
							coupon_type.setText("抵价券");
							if (!data.isNull("money")) {
								coupon_money.setText(data.getString("money") + "元");
							}
						} else if (data.getString("type").equals("3")) {
							// Gift coupons have no value to show, so the whole value block is
							// hidden and money is never read.
							coupon_type.setText("礼品券");
							// 礼品券隐藏面值
							coupon_mianzhi.setVisibility(View.GONE);
						} else if (data.getString("type").equals("4")) {
							coupon_type.setText("现金券");
							if (!data.isNull("money")) {
								coupon_money.setText(data.getString("money") + "元");
							}
						}
						
					}
					if (!data.isNull("moneyLimit")) {
						// 使用条件
						if (data.getDouble("moneyLimit") == 0) {
							coupon_tiaojian.setText("无限制");
						} else {
							coupon_tiaojian.setText("满" + data.getString("moneyLimit") + "元可用");
						}
						
					}
					
					if (!data.isNull("limitCount")) {
						// 使用数量限制
						coupon_number.setText(data.getString("limitCount") + "张");
					}
					if (!data.isNull("limitGoodsNames")) {
						// 限用商品
						coupon_goods.setText(data.getString("limitGoodsNames"));
					}
					if (!data.isNull("useType")) {
						// 使用场景
						// 0线上线下通用
						// 1仅线上使用
						// 2仅线下使用
						if (data.getString("useType").equals("0")) {
							coupon_cahngjing.setText("线上线下通用");
						} else if (data.getString("useType").equals("1")) {
							coupon_cahngjing.setText("仅线上使用");
						} else if (data.getString("useType").equals("2")) {
							coupon_cahngjing.setText("仅线下使用");
						}
					}
					// With invalidDays 3 and effectiveDays 30 the first text is used; with
					// invalidDays 0 and effectiveDays 30, the second; any other mix, such as
					// effectiveDays 0, falls back to the start and end times, shown as the server
					// sent them.
					if (!data.isNull("effectiveDays")&&!data.isNull("invalidDays")) {
						// 使用有效期
						if (data.getInt("effectiveDays") > 0 && data.getInt("invalidDays") > 0) {
							coupon_youxiaoqi.setText("自领取起" + data.getInt("invalidDays") + "天后生效，生效后" + data.getInt("effectiveDays") + "天失效");
						} else if (data.getInt("effectiveDays") > 0 && data.getInt("invalidDays") == 0) {
							coupon_youxiaoqi.setText("自领取起" + data.getString("effectiveDays") + "天有效");
						} else {
							if(!data.isNull("becomeEffectiveTime")&&!data.isNull("loseEffectiveTime"))
							coupon_youxiaoqi.setText(data.getString("becomeEffectiveTime") + " - " + data.getString("loseEffectiveTime"));
						}
					}else{
						if(!data.isNull("becomeEffectiveTime")&&!data.isNull("loseEffectiveTime"))
						coupon_youxiaoqi.setText(data.getString("becomeEffectiveTime") + " - " + data.getString("loseEffectiveTime"));
					}
					if (!data.isNull("useNotice")) {
						coupon_nokew.setText(data.getString("useNotice"));
					}
					if (!data.isNull("serviceTel")) {
						coupon_phonenum.setText(data.getString("serviceTel"));
					}
					// The gift list wins over limitGoodsNames and, because of the return, over
					// limitGoodsList too. Names are joined with 、 and the trailing one removed,
					// e.g. A and B give A、B; an empty array leaves the text unchanged. An item
					// without productName throws, so the failure toast appears after the earlier
					// views were already filled.
					if (!data.isNull("giftGoodsList")) {
						JSONArray giftGoodsList = data.getJSONArray("giftGoodsList");
						
						StringBuffer specifiedGoods = new StringBuffer();
						for (int i = 0; i < giftGoodsList.length(); i++) {
							JSONObject object = giftGoodsList.getJSONObject(i);
							String productName = object.getString("productName");
							specifiedGoods.append(productName + "、");
						}
						if (specifiedGoods.length() > 0) {
							specifiedGoods.deleteCharAt(specifiedGoods.length() - 1);
							coupon_goods.setText(specifiedGoods);
						}
						return;
					}
					
					// Only reached when giftGoodsList is absent or null, and joined the same way.
					if (!data.isNull("limitGoodsList")) {
						JSONArray limitGoodsList = data.getJSONArray("limitGoodsList");
						
						StringBuffer specifiedGoods = new StringBuffer();
						for (int i = 0; i < limitGoodsList.length(); i++) {
							JSONObject object = limitGoodsList.getJSONObject(i);
							String productName = object.getString("productName");
							specifiedGoods.append(productName + "、");
						}
						if (specifiedGoods.length() > 0) {
							specifiedGoods.deleteCharAt(specifiedGoods.length() - 1);
							coupon_goods.setText(specifiedGoods);
						}
						return;
					}
					
				} else {
					showShortToast(jo.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast("数据加载失败");
			}
			
		}
	}
	
	/**
	 * Reads s as epoch milliseconds and formats it as yyyy.MM.dd in the default time zone; a
	 * non-numeric s throws NumberFormatException.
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
	 * Failure only closes the loading dialog; no message is shown.
	 */
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		dismissLoadingDialog();
		
	}
	
	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
		
	}
	
}
