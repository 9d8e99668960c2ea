/*
 * Lets the user pick cash coupons for an order and hands the chosen ids and their summed value
 * back to the caller. initWidget reads the order context from the launching intent. initData posts
 * that context to the order/cashCoupon endpoint, and onSuccess fills the usable and unusable lists
 * that the two inner adapters render. A radio group swaps which adapter the single ListView shows,
 * and the confirm button appears only for the usable list. payTotalMoney is shared by onSuccess
 * and the checkbox handler as the amount still left to cover, so a card can be ticked only while
 * its value fits.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Color;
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

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.CardBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 现金券选择
 * */
public class ChooseCashCard extends LXActivity {

	private Button button;
	private ListView listview;
	private RadioGroup rg;
	private RadioButton rb1, rb2;// 可用现金券 不可用现金券
	/**
	 * Value 1 is passed to setResult on confirm. It differs from Activity.RESULT_OK (-1), so the
	 * caller has to compare against this field.
	 */
	public static int Result_OK = 0x000001;// 返回码
	/**
	 * Kept so the confirm handler can return the same intent, with its original extras, as the
	 * result.
	 */
	private Intent intent;
	private List<CardBean> cashLiveList = new ArrayList<CardBean>();// 可用现金券集合
	private List<CardBean> cashDieList = new ArrayList<CardBean>();// 不可用现金券集合
	private CashDieAdapter cashDieAd;
	private CashLiveAdapter cashLiveAd;
	private String storeid;// 门店id
	private String usedcouponid;// 已选优惠券id
	private String freighttype;// 快递方式
	/**
	 * Starts as the order total and drops by each ticked card's money; unticking a card adds its
	 * money back.
	 */
	private double payTotalMoney;// 总金额

	// 接收参数
	private String integral; // 积分
	/**
	 * Ids ticked on an earlier visit, used in onSuccess to pre-tick matching cards; may be null
	 * when the caller passed none.
	 */
	private ArrayList<String> cashIds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_choose_cash_card);
		setActionTitle("现金券");
	}

	@Override
	public void initWidget() {
		rg = (RadioGroup) findViewById(R.id.cashcard_rg);
		rb1 = (RadioButton) findViewById(R.id.cashcard_rb1);
		rb2 = (RadioButton) findViewById(R.id.cashcard_rb2);
		listview = (ListView) findViewById(R.id.cashcard_listview);
		button = (Button) findViewById(R.id.invoice_confirm_but);

		intent = getIntent();
		integral = intent.getStringExtra("integral");
		storeid = intent.getStringExtra("storeid");
		usedcouponid = intent.getStringExtra("couponid");
		freighttype = intent.getStringExtra("freighttype");
		// The caller must send payTotalMoney as a numeric string; a missing or non-numeric value
		// makes Double.parseDouble throw here.
		payTotalMoney = Double.parseDouble(intent.getStringExtra("payTotalMoney"));
		cashIds = intent.getStringArrayListExtra("cashIds");
	}

	@Override
	public void initEvent() {
		// Both adapters read cashLiveList and cashDieList directly, so once data arrives only
		// notifyDataSetChanged is needed.
		cashDieAd = new CashDieAdapter();
		cashLiveAd = new CashLiveAdapter();
		listview.setAdapter(cashLiveAd);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.cashcard_rb1:
					rb1.setTextColor(Color.parseColor("#17c5b3"));
					rb2.setTextColor(Color.parseColor("#666666"));
					listview.setAdapter(cashLiveAd);
					button.setVisibility(View.VISIBLE);
					// The list is sized to its content, so each adapter swap has to be followed by
					// a re-measure.
					setListViewHeightBasedOnChildren(listview);
					break;

				case R.id.cashcard_rb2:
					rb1.setTextColor(Color.parseColor("#666666"));
					rb2.setTextColor(Color.parseColor("#17c5b3"));
					listview.setAdapter(cashDieAd);
					// Unusable cards cannot be chosen, so there is nothing to confirm on this tab.
					button.setVisibility(View.GONE);
					setListViewHeightBasedOnChildren(listview);
					break;

				default:
					break;
				}

			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> value = new ArrayList<String>();// 选中的现金券id
				Double cashDiscount = 0.0; // 使用现金券金额
				// Sums the face values of ticked usable cards. For example, ticked cards with
				// money "10" and "5.5" give two ids and a cashDiscount of 15.5.
				for (int i = 0; i < cashLiveList.size(); i++) {
					if (cashLiveList.get(i).isIschoose()) {
						value.add(cashLiveList.get(i).getId());
						cashDiscount = cashDiscount + Double.parseDouble(cashLiveList.get(i).getMoney());
					}
				}

				// The result is the launching intent, so it still carries every extra it was
				// started with. cashIds and cashDiscount are always replaced with the current
				// choice, even when no card is chosen.
				intent.putExtra("cashDiscount", cashDiscount + "");
				intent.putStringArrayListExtra("cashIds", value);
				setResult(Result_OK, intent);
				finish();

			}
		});
	}

	@Override
	public void initData() {
		// 数据访问
		intenet();
	}

	/**
	 * 访问服务器 获取现金券信息
	 * */
	private void intenet() {
		String path = HttpInterface.path + "order/cashCoupon";
		HttpParams params = new HttpParams();
		// 添加token
		params.put("token", userBean.getToken());
		params.put("storeid", storeid);
		params.put("couponid", usedcouponid);
		params.put("costcredits", integral);
		params.put("freighttype", freighttype);

		// The activity is passed as the callback, so the reply arrives in onSuccess or onFailure.
		HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
	}

	@Override
	public void onPreStart(String url) {
		super.onPreStart(url);
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		try {
			JSONObject jo = new JSONObject(t);

			// The payload is read only when "success" is present and true; otherwise the server's
			// "msg" is toasted.
			if (!jo.isNull("success")&&(jo.getBoolean("success"))){
				JSONObject obj = jo.getJSONObject("data");
				JSONArray cashs = obj.getJSONArray("usableUserCashCoupons");

				// 可用现金券信息保存
				cashLiveList.clear();
				for (int i = 0; i < cashs.length(); i++) {
					JSONObject card = cashs.getJSONObject(i);
					CardBean cb = new CardBean();

					// Each field is copied only when present and not JSON null; absent fields keep
					// the CardBean defaults.
					if (card.isNull("becomeEffectiveTime") == false) {
						String becomeEffectiveTime = card.getString("becomeEffectiveTime");
						cb.setBecomeEffectiveTime(becomeEffectiveTime);
					}

					if (card.isNull("loseEffectiveTime") == false) {
						String loseEffectiveTime = card.getString("loseEffectiveTime");
						cb.setLoseEffectiveTime(loseEffectiveTime);
					}

					if (card.isNull("title") == false) {
						String cTitle = card.getString("title");
						cb.setTitle(cTitle);
					}

					if (card.isNull("moneyLimit") == false) {
						String moneyLimit = card.getString("moneyLimit");
						cb.setMoneyLimit(moneyLimit);
					}

					if (card.isNull("money") == false) {
						String cMoney = card.getString("money");
						cb.setMoney(cMoney);
					}

					if (card.isNull("color") == false) {
						String color = card.getString("color");
						cb.setColor(color);
					}

					if (card.isNull("type") == false) {
						String type = card.getString("type");
						cb.setType(type);
					}

					// Only entries with a userCouponId are added to the usable list, whereas the
					// unusable loop below adds every entry.
					if (card.isNull("userCouponId") == false) {
						String cId = card.getString("userCouponId");
						cb.setId(cId);
						// Pre-ticks a card whose id is in cashIds and takes its money off
						// payTotalMoney. For example, a total of 100, cashIds ["a"] and card "a"
						// worth "20" leave 80 with "a" ticked. When cashIds is null or empty,
						// ischoose keeps its default.
						if (cashIds != null && cashIds.size() > 0) {
							for (int j = 0; j < cashIds.size(); j++) {
								if (cashIds.get(j).equals(cId)) {
									payTotalMoney = payTotalMoney - Double.parseDouble(cb.getMoney());
									cb.setIschoose(true);
									break;
								} else {
									cb.setIschoose(false);
								}
							}
						}
						cashLiveList.add(cb);
					}

				}

				if (!cashLiveList.isEmpty()) {
					// initEvent already sets cashLiveAd, so the usual path is
					// notifyDataSetChanged.
					if (listview.getAdapter() == null) {
						listview.setAdapter(cashLiveAd);
					} else {
						cashLiveAd.notifyDataSetChanged();
					}
					setListViewHeightBasedOnChildren(listview);
				}

				// 不可用现金券信息保存
				JSONArray diecashs = obj.getJSONArray("unusableUserCashCoupons");
				cashDieList.clear();
				for (int i = 0; i < diecashs.length(); i++) {
					JSONObject card = diecashs.getJSONObject(i);
					CardBean cb = new CardBean();

					if (card.isNull("becomeEffectiveTime") == false) {
						String becomeEffectiveTime = card.getString("becomeEffectiveTime");
						cb.setBecomeEffectiveTime(becomeEffectiveTime);
					}

					if (card.isNull("loseEffectiveTime") == false) {
						String loseEffectiveTime = card.getString("loseEffectiveTime");
						cb.setLoseEffectiveTime(loseEffectiveTime);
					}

					if (card.isNull("title") == false) {
						String cTitle = card.getString("title");
						cb.setTitle(cTitle);
					}

					if (card.isNull("moneyLimit") == false) {
						String moneyLimit = card.getString("moneyLimit");
						cb.setMoneyLimit(moneyLimit);
					}

					if (card.isNull("money") == false) {
						String cMoney = card.getString("money");
						cb.setMoney(cMoney);
					}

					if (card.isNull("color") == false) {
						String color = card.getString("color");
						cb.setColor(color);
					}

					if (card.isNull("type") == false) {
						String type = card.getString("type");
						cb.setType(type);
					}

					if (card.isNull("userCouponId") == false) {
						String cId = card.getString("userCouponId");
						cb.setId(cId);
					}

					cashDieList.add(cb);
				}

				if (!cashDieList.isEmpty()) {
					if (listview.getAdapter() == null) {
						listview.setAdapter(cashDieAd);
					} else {
						cashDieAd.notifyDataSetChanged();
					}
					// Re-measures using whichever adapter the ListView holds at that moment, not
					// necessarily cashDieAd.
					setListViewHeightBasedOnChildren(listview);
				}
			
			}else {
				showShortToast(jo.getString("msg"));
			}

		} catch (JSONException e) {
			// JSON errors are only printed; the user sees no message.
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		super.onFailure(url, errorNo, strMsg);
	}

	@Override
	public void onFinish(String url) {
		super.onFinish(url);
	}

	/**
	 * 动态设置listview高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			// Every row is built and measured at unspecified size, so the total is the sum of the
			// rows' natural heights.
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项view 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();

			}

			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// For example, 3 rows of 120px with 2px dividers give 360 + 2 * 2 = 364. Math.max
			// keeps an empty list at height 0 rather than subtracting one divider.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 可用现金券适配器
	 * */
	class CashLiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cashLiveList.size();
		}

		@Override
		public Object getItem(int position) {
			return cashLiveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cash_live_item, null);
			}

			// Final so the click listener below acts on the card for this position.
			final CardBean cb = cashLiveList.get(position);
			TextView type = (TextView) convertView.findViewById(R.id.textView1);
			TextView number = (TextView) convertView.findViewById(R.id.textView11);
			TextView voucher_type = (TextView) convertView.findViewById(R.id.textView12);
			TextView name = (TextView) convertView.findViewById(R.id.youhuiquan_name);
			TextView tiaojian = (TextView) convertView.findViewById(R.id.youhuiquan_tiaojian);
			TextView shijian = (TextView) convertView.findViewById(R.id.youhuiquan_shijian);
			CheckBox cashcard_cb = (CheckBox) convertView.findViewById(R.id.cashcard_cb);
			// Set again on each getView so that a recycled row's checkbox acts on its current
			// position.
			cashcard_cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unticking returns the card's money. Ticking needs the remaining total to
					// cover the card: with 30 left, a 50 card is refused with a toast, while a 20
					// card leaves 10.
					if (cb.isIschoose()) {
						cashLiveList.get(position).setIschoose(false);
						payTotalMoney = payTotalMoney + Double.parseDouble(cb.getMoney());
					} else {
						if (payTotalMoney >= Double.parseDouble(cb.getMoney())) {
							payTotalMoney = payTotalMoney - Double.parseDouble(cb.getMoney());
							cashLiveList.get(position).setIschoose(true);
						} else {
							showShortToast("现金券总金额过大");
						}

					}
					// The CheckBox toggles itself on click; redrawing resets it from ischoose, so
					// a refused tick shows as unticked again.
					cashLiveAd.notifyDataSetChanged();

				}
			});

			// 1代表折扣率 4代表现金券
			if (cb.getType().equals("1")) {
				type.setText("折");
				voucher_type.setText("折扣券");
			} else {
				type.setText("￥");

				if (cb.getType().equals("2")) {
					voucher_type.setText("抵价券");
				} else if (cb.getType().equals("3")) {
					voucher_type.setText("礼品券");
				} else if (cb.getType().equals("4")) {
					voucher_type.setText("现金券");
				}
			}

			number.setText(cb.getMoney());
			name.setText(cb.getTitle());
			// A moneyLimit of 0 means the card has no spending threshold. Otherwise it is printed
			// as the answer gives it, e.g. "满100元可用".
			if (Double.parseDouble(cb.getMoneyLimit()) != 0) {
				tiaojian.setText("满" + cb.getMoneyLimit() + "元可用");
			} else {
				tiaojian.setText("无限制");
			}
			shijian.setText(cb.getBecomeEffectiveTime() + "-" + cb.getLoseEffectiveTime());
			// Driven only by the model, so recycled rows never keep another card's checkbox state.
			cashcard_cb.setChecked(cb.isIschoose());
			return convertView;
		}

	}

	/**
	 * 不可用现金券适配器
	 * */
	class CashDieAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cashDieList.size();
		}

		@Override
		public Object getItem(int position) {
			return cashDieList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Read-only rows: the layout has no checkbox, and nothing here changes
				// payTotalMoney.
				convertView = inflater.inflate(R.layout.cash_die_item, null);
			}

			CardBean cb = cashDieList.get(position);
			TextView type = (TextView) convertView.findViewById(R.id.textView1);
			TextView number = (TextView) convertView.findViewById(R.id.textView11);
			TextView voucher_type = (TextView) convertView.findViewById(R.id.textView12);
			TextView name = (TextView) convertView.findViewById(R.id.youhuiquan_name);
			TextView tiaojian = (TextView) convertView.findViewById(R.id.youhuiquan_tiaojian);
			TextView shijian = (TextView) convertView.findViewById(R.id.youhuiquan_shijian);

			// 1代表折扣率 4代表现金券
			if (cb.getType().equals("1")) {
				type.setText("折");
				voucher_type.setText("折扣券");
			} else {
				type.setText("￥");

				if (cb.getType().equals("2")) {
					voucher_type.setText("抵价券");
				} else if (cb.getType().equals("3")) {
					voucher_type.setText("礼品券");
				} else if (cb.getType().equals("4")) {
					voucher_type.setText("现金券");
				}
			}

			number.setText(cb.getMoney());
			name.setText(cb.getTitle());
			// Same threshold rule as the usable list, where 0 shows as unlimited.
			if (Double.parseDouble(cb.getMoneyLimit()) != 0) {
				tiaojian.setText("满" + cb.getMoneyLimit() + "元可用");
			} else {
				tiaojian.setText("无限制");
			}
			shijian.setText(cb.getBecomeEffectiveTime() + "-" + cb.getLoseEffectiveTime());
			return convertView;
		}

	}

}
