/*
 * Lets the user pick one coupon for an order. It posts the store id, optional credits and the
 * saved token to the order/coupon endpoint, splits the answer into usable and unusable coupon
 * lists, and shows them in one ListView behind two radio tabs. Both adapters read the shared lists
 * directly, and the usable list's checkboxes keep at most one CardBean marked as chosen.
 * Confirming copies the chosen coupon's id, title and money into the launching intent and returns
 * it as the result. The ListView is resized to its full content height after each adapter change.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.CardBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardNew extends LXActivity{

	private ListView listview;
	private RadioGroup rg;
	/**
	 * Index of the chosen usable coupon, kept as a string; null means nothing was chosen.
	 */
	protected String mposition;
	private Button button;
	
	/**
	 * The launching intent, which is also sent back as the result, so its incoming extras go back
	 * to the caller along with any card extras.
	 */
	private Intent intent;
	private RadioButton rb1;
	private RadioButton rb2;
	/**
	 * Usable coupons, shared by CashLiveAdapter, the checkbox listener and the confirm handler.
	 */
	private List<CardBean> cardLiveList=new ArrayList<CardBean>();
	private List<CardBean> cardDieList=new ArrayList<CardBean>();
	private String storeid;
	private String integral;
	private CashDieAdapter cardDieAd;
	private CashLiveAdapter cardLiveAd;
	/**
	 * Coupon id chosen on an earlier visit; a usable coupon with the same userCouponId is
	 * preselected when the list loads.
	 */
	private String usedcouponid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_choose_cash_card);
		setActionTitle("抵价|折扣券");
	}

	@Override
	public void initWidget() {
		context=this;
		intent=getIntent();
		// These extras feed both the request parameters and the preselection, so they must be read
		// before initData runs the request.
		integral=intent.getStringExtra("integral");
		storeid=intent.getStringExtra("storeid");
		usedcouponid=intent.getStringExtra("couponid");
		rg=(RadioGroup) findViewById(R.id.cashcard_rg);
		rb1=(RadioButton) findViewById(R.id.cashcard_rb1);
		rb2=(RadioButton) findViewById(R.id.cashcard_rb2);
		listview=(ListView) findViewById(R.id.cashcard_listview);
		button=(Button) findViewById(R.id.invoice_confirm_but);
		rb1.setText("可用优惠券");
		rb2.setText("不可用优惠券");
	}

	@Override
	public void initEvent() {
		cardDieAd=new CashDieAdapter();
		cardLiveAd=new CashLiveAdapter();
		button.setOnClickListener(this);
		// Switching tabs swaps the adapter over the single ListView; the confirm button is shown
		// only on the usable tab, since unusable coupons cannot be picked.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.cashcard_rb1:
					rb1.setTextColor(Color.parseColor("#17c5b3"));
					rb2.setTextColor(Color.parseColor("#666666"));
					listview.setAdapter(cardLiveAd);
					button.setVisibility(View.VISIBLE);
					// The height is recomputed because the two lists can hold different numbers of
					// rows.
					ChooseCardNew.setListViewHeightBasedOnChildren(listview);
					break;
				case R.id.cashcard_rb2:
					rb1.setTextColor(Color.parseColor("#666666"));
					rb2.setTextColor(Color.parseColor("#17c5b3"));
					listview.setAdapter(cardDieAd);
					button.setVisibility(View.GONE);
					ChooseCardNew.setListViewHeightBasedOnChildren(listview);
					break;
				default:
					break;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invoice_confirm_but:
			// Reset first so the scan below decides the result on its own.
			mposition=null;
			// The first chosen coupon wins; the checkbox logic already keeps at most one marked.
			for (int i = 0; i < cardLiveList.size(); i++) {
				if(cardLiveList.get(i).isIschoose()){
					mposition=i+"";
					break;
				}
			}
			// With no coupon chosen, the result still uses Result_OK but adds no card extras.
			if(mposition!=null){
				intent.putExtra("cardid", cardLiveList.get(Integer.valueOf(mposition)).getId());
				intent.putExtra("cardname", cardLiveList.get(Integer.valueOf(mposition)).getTitle());
				intent.putExtra("cardyouhui", cardLiveList.get(Integer.valueOf(mposition)).getMoney());
			}
			setResult(OrderActivityNew.Result_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		intenet();
	}
	/**
	 * Builds the coupon query from the extras read in initWidget and the token stored in the
	 * "userinfo" preferences.
	 */
	private void intenet(){
		String path=HttpInterface.path+"order/coupon";
		params.clear();
		params.put("storeid", storeid);
		// costcredits is sent only when the caller passed an integral extra.
		if(integral!=null){
			params.put("costcredits", integral);
		}
		params.put("token", getSharedPreferences("userinfo", 0).getString("token", null));
		putAsyncTask(new myAsyncTask(path, params));
	}
	/**
	 * Runs the POST off the UI thread and parses the reply on it; datad carries the raw body from
	 * doInBackground to onPostExecute.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
		private String datad;

		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog appears only when sign1True is set; onPostExecute sets it to true
			// after each reply.
			if (sign1True) {
				context.showLoadingDialog();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean b = false;
			String data= HttpUtils_2.post(path, params);
			// A null body counts as failure, so onPostExecute skips parsing.
			if (data != null) {
				b = true;
				datad=data;
			}
			return b;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			sign1True = true;
			if (result) {
				try {
					JSONObject jo = new JSONObject(datad);
					// The reply counts as success only when "success" is present and true;
					// otherwise its "msg" is shown in a toast.
					if (!jo.isNull("success")&&jo.getBoolean("success")) {
						JSONObject obj=jo.getJSONObject("data");
						JSONArray cards=obj.getJSONArray("usableUserCoupons");
						// Clearing before refilling keeps a repeated request from duplicating
						// rows.
						cardLiveList.clear();
						for (int i = 0; i < cards.length(); i++) {
							JSONObject card=cards.getJSONObject(i);
							CardBean cb=new CardBean();
							if(!card.isNull("becomeEffectiveTime")){
								String becomeEffectiveTime=card.getString("becomeEffectiveTime");
								cb.setBecomeEffectiveTime(becomeEffectiveTime);
							}
							if(!card.isNull("loseEffectiveTime")){
								String loseEffectiveTime=card.getString("loseEffectiveTime");
								cb.setLoseEffectiveTime(loseEffectiveTime);
							}
							if(!card.isNull("title")){
								String cTitle=card.getString("title");
								cb.setTitle(cTitle);
							}
							if(!card.isNull("moneyLimit")){
								String moneyLimit=card.getString("moneyLimit");
								cb.setMoneyLimit(moneyLimit);
							}
							if(!card.isNull("money")){
								String cMoney=card.getString("money");
								cb.setMoney(cMoney);
							}
							if(!card.isNull("color")){
								String color=card.getString("color");
								cb.setColor(color);
							}
							if(!card.isNull("type")){
								String type=card.getString("type");
								cb.setType(type);
							}
							if(!card.isNull("isLimitGoods")){
								boolean isLimitGoods=card.getBoolean("isLimitGoods");
								cb.setLimitGoods(isLimitGoods);
							}
							// A usable coupon is added only when it has a userCouponId, and it is
							// preselected when that id equals usedcouponid.
							if(!card.isNull("userCouponId")){
								String cId=card.getString("userCouponId");
								cb.setId(cId);
								if(usedcouponid!=null&&usedcouponid.equals(cId)){
									cb.setIschoose(true);
								}else{
									cb.setIschoose(false);
								}
								cardLiveList.add(cb);
							}
						}
						if(!cardLiveList.isEmpty()){
							// The usable list is attached the first time; later replies only
							// notify the adapter already attached.
							if(listview.getAdapter()==null){
								listview.setAdapter(cardLiveAd);
							}else{
								cardLiveAd.notifyDataSetChanged();
							}
							setListViewHeightBasedOnChildren(listview);
						}
						// Unusable coupons are parsed with the same fields but are added even
						// without an id and are never marked as chosen.
						JSONArray diecards=obj.getJSONArray("unusableUserCoupons");
						cardDieList.clear();
						for (int i = 0; i < diecards.length(); i++) {
							JSONObject card=diecards.getJSONObject(i);
							CardBean cb=new CardBean();
							if(!card.isNull("becomeEffectiveTime")){
								String becomeEffectiveTime=card.getString("becomeEffectiveTime");
								cb.setBecomeEffectiveTime(becomeEffectiveTime);
							}
							if(!card.isNull("loseEffectiveTime")){
								String loseEffectiveTime=card.getString("loseEffectiveTime");
								cb.setLoseEffectiveTime(loseEffectiveTime);
							}
							if(!card.isNull("title")){
								String cTitle=card.getString("title");
								cb.setTitle(cTitle);
							}
							if(!card.isNull("moneyLimit")){
								String moneyLimit=card.getString("moneyLimit");
								cb.setMoneyLimit(moneyLimit);
							}
							if(!card.isNull("money")){
								String cMoney=card.getString("money");
								cb.setMoney(cMoney);
							}
							if(!card.isNull("isLimitGoods")){
								boolean isLimitGoods=card.getBoolean("isLimitGoods");
								cb.setLimitGoods(isLimitGoods);
							}
							if(!card.isNull("color")){
								String color=card.getString("color");
								cb.setColor(color);
							}
							if(!card.isNull("type")){
								String type=card.getString("type");
								cb.setType(type);
							}
							if(!card.isNull("userCouponId")){
								String cId=card.getString("userCouponId");
								cb.setId(cId);
							}
							cardDieList.add(cb);
						}
						if(!cardDieList.isEmpty()){
							// If an adapter is already attached, the unusable adapter is only
							// notified, so the unusable list is attached here only when no usable
							// coupons were loaded.
							if(listview.getAdapter()==null){
								listview.setAdapter(cardDieAd);
							}else{
								cardDieAd.notifyDataSetChanged();
							}
							setListViewHeightBasedOnChildren(listview);
						}
					} else {
						Toast.makeText(context, jo.getString("msg"), 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The body is dropped once parsed so that the task holds no stale reply.
			datad = null;
		}
	}

	/**
	 * 动态设置ListView的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the natural height of every row plus the dividers between them, so the ListView can
		// show all rows without scrolling inside a taller container.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified specs with zero size, so each row reports the
			// height it wants.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	/**
	 * Read-only rows for unusable coupons, backed by cardDieList.
	 */
	class CashDieAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cardDieList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardDieList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is given; recycled rows get every
			// field set again below.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.cash_die_item, null);
			}
			CardBean cb=cardDieList.get(position);
			TextView type=(TextView) convertView.findViewById(R.id.textView1);
			TextView number=(TextView) convertView.findViewById(R.id.textView11);
			TextView voucher_type=(TextView) convertView.findViewById(R.id.textView12);
			TextView name=(TextView) convertView.findViewById(R.id.youhuiquan_name);
			TextView tiaojian=(TextView) convertView.findViewById(R.id.youhuiquan_tiaojian);
			TextView shijian=(TextView) convertView.findViewById(R.id.youhuiquan_shijian);
			// Type "1" shows a discount mark; every other type shows the currency sign, with
			// labels for types "2", "3" and "4".
			if(cb.getType().equals("1")){
				type.setText("折");
				voucher_type.setText("折扣券");
			}else{
				type.setText("￥");
				if(cb.getType().equals("2")){
					voucher_type.setText("抵价券");
				}else if(cb.getType().equals("3")){
					voucher_type.setText("礼品券");
				}else if(cb.getType().equals("4")){
					voucher_type.setText("现金券");
				}
			}
			// The money value is shown as received, so it is a rate for type "1" and an amount for
			// the others.
			number.setText(cb.getMoney());
			name.setText(cb.getTitle());
			if(cb.isLimitGoods()){
				// A moneyLimit of 0 means no spending threshold. Otherwise it is printed as the
				// answer gives it, e.g. 100 shows as "满100元可用".
				if(Double.parseDouble(cb.getMoneyLimit())!=0){
					tiaojian.setText("满"+cb.getMoneyLimit()+"元可用(指定商品)");
				}else{
					tiaojian.setText("无限制");
				}
			}else{
				// Same threshold rule as above, without the designated-goods note.
				if(Double.parseDouble(cb.getMoneyLimit())!=0){
					tiaojian.setText("满"+cb.getMoneyLimit()+"元可用");
				}else{
					tiaojian.setText("无限制");
				}
			}
			// Shows the validity window as start and end joined by a dash.
			shijian.setText(cb.getBecomeEffectiveTime()+"-"+cb.getLoseEffectiveTime());
			return convertView;
		}
		
	}
	/**
	 * Rows for usable coupons, like the unusable rows but with a checkbox that drives the single
	 * choice read by onClick.
	 */
	class CashLiveAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cardLiveList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardLiveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=inflater.inflate(R.layout.cash_live_item, null);
			}
			final CardBean cb=cardLiveList.get(position);
			TextView type=(TextView) convertView.findViewById(R.id.textView1);
			TextView number=(TextView) convertView.findViewById(R.id.textView11);
			TextView voucher_type=(TextView) convertView.findViewById(R.id.textView12);
			TextView name=(TextView) convertView.findViewById(R.id.youhuiquan_name);
			TextView tiaojian=(TextView) convertView.findViewById(R.id.youhuiquan_tiaojian);
			TextView shijian=(TextView) convertView.findViewById(R.id.youhuiquan_shijian);
			CheckBox cashcard_cb=(CheckBox) convertView.findViewById(R.id.cashcard_cb);
			// A new listener is set on every bind, so it always holds this row's current position
			// and bean, including for recycled views.
			cashcard_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Choosing an unchosen coupon clears every other one first; clicking the
					// chosen one unchecks it, which leaves none chosen.
					if(!cb.isIschoose()){
						for (int i = 0; i < cardLiveList.size(); i++) {
							cardLiveList.get(i).setIschoose(false);
						}
						cardLiveList.get(position).setIschoose(true);
					}else{
						cb.setIschoose(false);
					}
					// A full redraw is needed so that the checkboxes on other rows show their
					// cleared state.
					cardLiveAd.notifyDataSetChanged();
				}
			});
			if(cb.getType().equals("1")){
				type.setText("折");
				voucher_type.setText("折扣券");
			}else{
				type.setText("￥");
				if(cb.getType().equals("2")){
					voucher_type.setText("抵价券");
				}else if(cb.getType().equals("3")){
					voucher_type.setText("礼品券");
				}else if(cb.getType().equals("4")){
					voucher_type.setText("现金券");
				}
			}
			number.setText(cb.getMoney());
			name.setText(cb.getTitle());
			if(cb.isLimitGoods()){
				if(Double.parseDouble(cb.getMoneyLimit())!=0){
					tiaojian.setText("满"+cb.getMoneyLimit()+"元可用(指定商品)");
				}else{
					tiaojian.setText("无限制");
				}
			}else{
				if(Double.parseDouble(cb.getMoneyLimit())!=0){
					tiaojian.setText("满"+cb.getMoneyLimit()+"元可用");
				}else{
					tiaojian.setText("无限制");
				}
			}
			shijian.setText(cb.getBecomeEffectiveTime()+"-"+cb.getLoseEffectiveTime());
			// The checkbox is set from the bean on every bind, so a recycled row never keeps the
			// check state of an earlier coupon.
			cashcard_cb.setChecked(cb.isIschoose());
			return convertView;
		}
		
	}
}
