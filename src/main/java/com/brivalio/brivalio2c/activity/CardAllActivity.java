/*
 * Shows a paged list of claimable coupons from the coupon/list endpoint, grouped under merchant
 * names, and lets the user claim coupons from each row or from a detail dialog. initData asks for
 * the first page and attaches the list fragment. Scrolling to the bottom raises pageindex and asks
 * again, and onSuccess parses each page into couponList, then either installs or refreshes
 * CouponAdapter. Claims go through intenet2, and the three-argument onSuccess counts the claim and
 * relabels the open dialog. The pageLoading flag is shared by the page loader, the claim call and
 * onFailure, so a page request that never completes is asked for again at the same index.
 */
package com.brivalio.brivalio2c.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.CardBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.fragment.ListLXFragment;
import com.brivalio.brivalio2c.myview.TintedBitmapDrawable;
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
import org.kymjs.kjframe.widget.LoadMoreListview;

public class CardAllActivity extends LXActivity implements
		android.view.View.OnClickListener {
	/**
	 * Holds the coupons of every loaded page, in server order, and backs CouponAdapter; nothing in
	 * this class clears it, so each page appends to what is already shown.
	 */
	private List<CardBean> couponList = new ArrayList<CardBean>();
	/**
	 * The most recently opened detail dialog; claim responses touch it only when its dialog_re tag
	 * equals the claimed coupon id.
	 */
	private Dialog dialog;
	private CouponAdapter couponAda;
	private ListLXFragment couponFragment;
	/**
	 * True from a list request until that request finishes or fails, so intenet2 and onFailure
	 * know whether pageindex was advanced for a page that never arrived.
	 */
	private boolean pageLoading;

	@Override
	public void setRootView() {
		setContentView(R.layout.empty_layout);
	}

	@Override
	public void initWidget() {
		setActionTitle("所有优惠券");
		couponFragment = new ListLXFragment();
	}

	@Override
	public void initEvent() {
		couponAda = new CouponAdapter();
		couponFragment
				.setOnScrollListener(new LoadMoreListview.OnScrollPositionListener() {

					@Override
					public void onScrollTop(ListView list) {

					}

					@Override
					public void onScrollBotton(ListView list) {
						// pageindex is raised before the request goes out; if the request fails or
						// is cancelled by a claim, it is stepped back so the next bottom scroll
						// asks for the same page again.
						pageindex++;
						intenet();
					}
				});

		couponFragment.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				couponList.size();
			}
		});
	}

	@Override
	public void initData() {
		// couponFragment must already exist here, which is why initWidget creates it; the response
		// reaches it through the callbacks below.
		intenet();
		changeFragment(R.id.root, couponFragment);
	}

	/**
	 * Requests page pageindex, eight coupons per page, with the user's token; the reply is routed
	 * back through onPreStart, onSuccess and onFinish, keyed by url.
	 */
	private void intenet() {

		pageLoading = true;
		HttpParams httpParams = new HttpParams();
		httpParams.put("pageIndex", pageindex);
		httpParams.put("pageSize", 8);
		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.path + "coupon/list",
				httpParams, this, false);
	}

	private void intenet2(String id) {
		// Claiming cancels every pending kJHttp request, including a page load in flight, so that
		// page is rolled back first. For example, pageindex 3 while loading becomes 2, and the
		// next bottom scroll asks for page 3 again.
		if (pageLoading && pageindex > 1) {
			pageindex--;
		}
		pageLoading = false;
		kJHttp.cancelAll();
		HttpParams httpParams = new HttpParams();
		httpParams.put("couponId", id);
		httpParams.put("token", userBean.getToken());
		// The coupon id passed as the last argument is what the three-argument onSuccess compares
		// as sign to find the claimed coupon.
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.path
				+ "coupon/receivesingle", httpParams, this, false, id);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Returning true for every item marks each one as handled; only the home button has an
		// effect, closing the activity.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;

	}

	@Override
	public void onFinish(String url) {
		// Only list requests clear pageLoading, but every request marks the fragment's load as
		// complete and closes the loading dialog.
		if (url.equals(HttpInterface.path + "coupon/list")) {
			pageLoading = false;
		}
		couponFragment.setLoadComplete(true);
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		super.onPreStart(url);
		// The loading dialog is shown here only for list requests, not for claims or store
		// lookups.
		if (url.equals(HttpInterface.path + "coupon/list")) {
			showLoadingDialog();
		}
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);

		// Replies from the TOKENPASS url are skipped. Any other reply without a true success field
		// has its msg shown in place of the whole layout.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(t);
				if (!jo.isNull("success") && jo.getBoolean("success")) {

					if (url.equals(HttpInterface.path + "coupon/list")) {

						// nextPage tells the fragment whether another bottom scroll should load
						// more.
						isNextPage = jo.getBoolean("nextPage");
						couponFragment.setNextPage(isNextPage);
						JSONArray dataList = jo.getJSONArray("dataList");
						// An empty first page swaps in the no-coupons message; an empty later page
						// keeps the coupons already shown.
						if (dataList == null || dataList.equals("")
								|| dataList.length() == 0) {
							if (pageindex == 1) {
								cutLayout("暂无可领取的优惠券", null, 0);
							}
						} else {
							// The parsed coupons are appended to couponList. Page 1 installs the
							// adapter, and later pages only notify it, because the adapter reads
							// couponList directly.
							AnalysisJsonObject(dataList);
							if (pageindex == 1) {
								couponFragment.setAdapter(couponAda);
							} else {
								couponAda.notifyDataSetChanged();
							}
						}
					} else if (url.equals(HttpInterface.path
							+ "mstore/storelist")) {

						// Only the first store in mainValue is used: if it has a storeid, its
						// store page opens; if it has none, nothing happens; an empty list shows a
						// toast.
						JSONArray mainValue = jo.getJSONObject("obj")
								.getJSONArray("mainValue");
						if (mainValue != null && mainValue.length() > 0) {
							JSONObject mv = mainValue.getJSONObject(0);
							if (!mv.isNull("storeid")) {
								Intent i = new Intent();
								i.setClass(CardAllActivity.this,
										StoreSingePageActivity.class);
								DrugStoreBean dsb = new DrugStoreBean();
								dsb.setId(mv.getString("storeid"));
								i.putExtra("DrugStoreBean", dsb);
								startActivity(i);
							}
						} else {
							showShortToast("暂无门店");
						}
					}
				} else {
					// Replaces the layout with the server message even when the failed reply is
					// for a later page.
					cutLayout(jo.getString("msg"), null, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(String url, String t, String sign) {
		super.onSuccess(url, t, sign);
		// Handles only the coupon/receivesingle reply. Any exception, including a color string
		// that Color.parseColor rejects, ends the handling without a message.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(t);
				if (!jo.isNull("success") && jo.getBoolean("success")) {
					if (url.equals(HttpInterface.path
							+ "coupon/receivesingle")) {
						// Finds the claimed coupon by id, counts one more claim, then relabels the
						// dialog with what is left if that dialog shows this coupon. For example, limitCount 3 after the
						// second claim shows "X 1". Only the first match is updated.
						for (int i = 0; i < couponList.size(); i++) {
							CardBean cb = couponList.get(i);
							if (sign.equals(couponList.get(i).getId())) {
								int receiveAmount = couponList.get(i)
										.getReceiveAmount() + 1;
								couponList.get(i).setReceiveAmount(
										receiveAmount);
								couponAda.notifyDataSetChanged();

								// Without an open dialog for this same coupon, only the list row
								// is refreshed.
								if (dialog == null
										|| !sign.equals(dialog.findViewById(
												R.id.dialog_re).getTag())) {
									break;
								}
								TextView receive_txt = (TextView) dialog
										.findViewById(R.id.button_receive_txt);
								ImageButton receive = (ImageButton) dialog
										.findViewById(R.id.button_receive);
								// cb is the same object as couponList.get(i), so the remaining
								// count already reflects the increment just made.
								if ((cb.getLimitCount() - cb
										.getReceiveAmount()) > 0) {
									receive_txt
											.setText("立即领取  X "
													+ (cb.getLimitCount() - cb
															.getReceiveAmount()));
									receive.setImageDrawable(new TintedBitmapDrawable(
											getResources(),
											R.drawable.youhuiquan_yuanjiaojuxing,
											Color.parseColor(cb.getColor())));
								} else {
									receive_txt.setText("已领取");
									receive.setImageDrawable(new TintedBitmapDrawable(
											getResources(),
											R.drawable.youhuiquan_yuanjiaojuxing,
											Color.parseColor("#e0e0e0")));
								}
								break;
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Rolls back a page index that was advanced for a failed list request; other failed
		// requests leave paging alone. The toast shows only the error number.
		if (url.equals(HttpInterface.path + "coupon/list")) {
			if (pageLoading && pageindex > 1) {
				pageindex--;
			}
			pageLoading = false;
		}
		showShortToast(errorNo + "");
		dismissLoadingDialog();
	}

	/**
	 * Walks the merchant groups, each of which may carry a merchant object and a coupons array,
	 * and appends one CardBean per coupon to couponList. merchantName and merchantCode are
	 * declared outside the loop, so a group without them reuses the previous group's values, and
	 * the first such group gets empty strings.
	 */
	private void AnalysisJsonObject(JSONArray dataList) throws JSONException {
		String merchantName = "";
		String merchantCode = "";
		for (int i = 0; i < dataList.length(); i++) {
			JSONObject jo4 = dataList.getJSONObject(i);
			if (!jo4.isNull("merchant")) {
				JSONObject merchant = jo4.getJSONObject("merchant");
				if (!merchant.isNull("merchantName")) {
					merchantName = merchant.getString("merchantName");
				}
				if (!merchant.isNull("merchantCode")) {
					merchantCode = merchant.getString("merchantCode");
				}
			}
			if (!jo4.isNull("coupons")) {
				JSONArray coupons = jo4.getJSONArray("coupons");
				for (int j = 0; j < coupons.length(); j++) {
					JSONObject jo5 = coupons.getJSONObject(j);
					String money, loseEffectiveTime, becomeEffectiveTime, title, type, imduseUrl;
					String effectiveDays, invalidDays, couponId, color, description;
					int receiveAmount, limitCount;
					String moneyLimit;
					boolean islimitGoods;
					// Each field is set only when present and non-null in the JSON; otherwise the
					// CardBean keeps its default, which getView still reads, for example when
					// parsing moneyLimit and effectiveDays.
					CardBean cb = new CardBean();
					if (!jo5.isNull("money")) {
						money = jo5.getString("money");
						cb.setMoney(money);
					}
					if (!jo5.isNull("receiveAmount")) {
						receiveAmount = jo5.getInt("receiveAmount");
						cb.setReceiveAmount(receiveAmount);
					}

					if (!jo5.isNull("loseEffectiveTime")) {
						loseEffectiveTime = jo5.getString("loseEffectiveTime");
						cb.setLoseEffectiveTime(loseEffectiveTime);
					}

					if (!jo5.isNull("becomeEffectiveTime")) {
						becomeEffectiveTime = jo5
								.getString("becomeEffectiveTime");
						cb.setBecomeEffectiveTime(becomeEffectiveTime);
					}

					if (!jo5.isNull("effectiveDays")) {
						effectiveDays = jo5.getString("effectiveDays");
						cb.setEffectiveDays(effectiveDays);
					}

					if (!jo5.isNull("invalidDays")) {
						invalidDays = jo5.getString("invalidDays");
						cb.setInvalidDays(invalidDays);
					}
					if (!jo5.isNull("color")) {
						color = jo5.getString("color");
						cb.setColor(color);
					}
					if (!jo5.isNull("title")) {
						title = jo5.getString("title");
						cb.setTitle(title);
					}
					if (!jo5.isNull("type")) {
						type = jo5.getString("type");
						cb.setType(type);
					}
					if (!jo5.isNull("description")) {
						description = jo5.getString("description");
						cb.setDescription(description);
					}

					if (!jo5.isNull("moneyLimit")) {
						moneyLimit = jo5.getString("moneyLimit");
						cb.setMoneyLimit(moneyLimit);
					}
					if (!jo5.isNull("limitCount")) {
						limitCount = jo5.getInt("limitCount");
						cb.setLimitCount(limitCount);
					}
					if (!jo5.isNull("islimitGoods")) {
						islimitGoods = jo5.getBoolean("islimitGoods");
						cb.setLimitGoods(islimitGoods);
					}
					if (!jo5.isNull("imduseUrl")) {
						imduseUrl = jo5.getString("imduseUrl");
						cb.setImduseUrl(imduseUrl);
					}
					if (!jo5.isNull("id")) {
						couponId = jo5.getString("id");
						cb.setId(couponId);
					}
					cb.setMerName(merchantName);
					cb.setMerCode(merchantCode);
					couponList.add(cb);
				}
			}
		}
	}

	/**
	 * Serves couponList by position, using the position as item id, and wires each row's claim
	 * button and detail dialog to that row's CardBean.
	 */
	private class CouponAdapter extends BaseAdapter {
		public CouponAdapter() {
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so every listener
			// below is bound only to this row's cb.
			View view = inflater.inflate(R.layout.activity_card_all, null);
			final CardBean cb = couponList.get(position);
			LinearLayout xiangqing = (LinearLayout) view
					.findViewById(R.id.xiangqing);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView title = (TextView) view.findViewById(R.id.youhuiquan_name);
			TextView tiaojian = (TextView) view
					.findViewById(R.id.youhuiquan_tiaojian);
			TextView youxiaoqi = (TextView) view
					.findViewById(R.id.youhuiquan_shijian);
			TextView miane = (TextView) view.findViewById(R.id.textView11);
			TextView sign = (TextView) view.findViewById(R.id.textView1);
			TextView sign_zhe = (TextView) view.findViewById(R.id.textView2);
			TextView quan_type = (TextView) view.findViewById(R.id.textView12);
			final ImageButton button = (ImageButton) view
					.findViewById(R.id.Receive_immediately);
			final ImageView gift = (ImageView) view.findViewById(R.id.gift_ima);
			// The row button takes the coupon's color only when nothing has been claimed yet and
			// limitCount is not zero. For example, receiveAmount 0 with limitCount 2 is colored,
			// while receiveAmount 1 turns it grey.
			if (cb.getReceiveAmount() <= 0 && cb.getLimitCount() != 0) {
				button.setImageDrawable(new TintedBitmapDrawable(
						getResources(), R.drawable.youhuiquan_right, Color
								.parseColor(cb.getColor())));
			} else {
				button.setImageDrawable(new TintedBitmapDrawable(
						getResources(), R.drawable.youhuiquan_right, Color
								.parseColor("#e0e0e0")));
			}
			title.setText(cb.getTitle());
			// moneyLimit is parsed as a double. A positive value shows the spend threshold, with
			// an extra note for limited goods, and zero or less shows the no-limit text.
			if (Double.parseDouble(cb.getMoneyLimit()) > 0) {
				if (cb.isLimitGoods()) {
					tiaojian.setText("满" + cb.getMoneyLimit() + "元可用(指定商品)");
				} else {
					tiaojian.setText("满" + cb.getMoneyLimit() + "元可用");
				}

			} else {
				tiaojian.setText("无限制");
			}

			miane.setText(cb.getMoney());
			miane.setTextColor(Color.parseColor(cb.getColor()));
			sign.setTextColor(Color.parseColor(cb.getColor()));
			sign_zhe.setTextColor(Color.parseColor(cb.getColor()));

			// With effectiveDays 30 and invalidDays 2, the text says the coupon starts 2 days
			// after claiming and ends 30 days after that. With invalidDays 0, it says it is valid
			// for 30 days from claiming. Any other case falls back to the start and end times.
			if (Integer.parseInt(cb.getEffectiveDays()) > 0
					&& Integer.parseInt(cb.getInvalidDays()) > 0) {
				youxiaoqi.setText("自领取起" + cb.getInvalidDays() + "天后生效，生效后"
						+ cb.getEffectiveDays() + "天失效");
			} else if (Integer.parseInt(cb.getEffectiveDays()) > 0
					&& Integer.parseInt(cb.getInvalidDays()) == 0) {
				youxiaoqi.setText("自领取起" + cb.getEffectiveDays() + "天有效");
			} else {
				youxiaoqi.setText(cb.getBecomeEffectiveTime() + " - "
						+ cb.getLoseEffectiveTime());
			}

			// Opens the coupon detail dialog
			xiangqing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Every tap builds a new dialog and overwrites the field; the previous one is
					// not dismissed here.
					dialog = new Dialog(context, R.style.dialog);
					View customView = inflater.inflate(
							R.layout.activity_cardall_receive, null);
					RelativeLayout dialog_re = (RelativeLayout) customView
							.findViewById(R.id.dialog_re);
					final ImageButton receive = (ImageButton) customView
							.findViewById(R.id.button_receive);
					final TextView receive_txt = (TextView) customView
							.findViewById(R.id.button_receive_txt);
					Button commodity = (Button) customView
							.findViewById(R.id.button_commodity);
					Button discount = (Button) customView
							.findViewById(R.id.button_discount);
					// Remaining claims are limitCount minus receiveAmount. For example, 3 minus 1
					// shows X 2, and zero or less shows the claimed label in grey.
					if ((cb.getLimitCount() - cb.getReceiveAmount()) > 0) {
						receive_txt
								.setText("立即领取  X "
										+ (cb.getLimitCount() - cb
												.getReceiveAmount()));
						receive.setImageDrawable(new TintedBitmapDrawable(
								getResources(),
								R.drawable.youhuiquan_yuanjiaojuxing, Color
										.parseColor(cb.getColor())));
					} else {
						receive_txt.setText("已领取");
						receive.setImageDrawable(new TintedBitmapDrawable(
								getResources(),
								R.drawable.youhuiquan_yuanjiaojuxing, Color
										.parseColor("#e0e0e0")));
					}

					dialog.setContentView(customView);
					// The tag ties the dialog to this coupon for the claim reply's check, and
					// tapping dialog_re closes the dialog through the activity's onClick.
					dialog_re.setTag(cb.getId());
					dialog_re.setOnClickListener(CardAllActivity.this);
					receive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When claims remain, the row button is greyed and the claim request
							// is sent, and the count only changes once the reply arrives.
							// Otherwise limitCount is set to 0, which also stops the row button's
							// claim check from passing.
							if ((cb.getLimitCount() - cb.getReceiveAmount()) > 0) {
								receive_txt
										.setText("立即领取  X "
												+ (cb.getLimitCount() - cb
														.getReceiveAmount()));
								receive.setImageDrawable(new TintedBitmapDrawable(
										getResources(),
										R.drawable.youhuiquan_yuanjiaojuxing,
										Color.parseColor(cb.getColor())));
								button.setImageDrawable(new TintedBitmapDrawable(
										getResources(),
										R.drawable.youhuiquan_right, Color
												.parseColor("#e0e0e0")));

								intenet2(cb.getId());

							} else {
								cb.setLimitCount(0);
								receive_txt.setText("已领取");
								receive.setImageDrawable(new TintedBitmapDrawable(
										getResources(),
										R.drawable.youhuiquan_yuanjiaojuxing,
										Color.parseColor("#e0e0e0")));
							}
						}
					});

					// The label shows limited goods first, then offline-only for type "3", and
					// otherwise the storewide text.
					if (cb.isLimitGoods()) {
						commodity.setText("活动商品");
					} else {
						if (cb.getType().equals("3")) {
							commodity.setText("仅线下使用");
						} else {
							commodity.setText("全场通用");
						}
					}
					commodity.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Type "3" coupons do nothing on tap. Other types open imduseUrl in a
							// web view if it is set, else the limited goods list, else they
							// request nearby stores for the merchant, and onSuccess then opens the
							// first one.
							if (!cb.getType().equals("3")) {
								Intent intent = new Intent();
								if (null != cb.getImduseUrl()
										&& !cb.getImduseUrl().equals("")) {// 跳转网页
									intent.setClass(context,
											WebViewActivity.class);
									intent.putExtra("path", cb.getImduseUrl());
									CardAllActivity.this.startActivity(intent);
								} else if (cb.isLimitGoods()) {// 跳转活动商品界面
									intent.setClass(context,
											SpecifiedGoods.class);
									intent.putExtra("couponId", cb.getId());
									intent.putExtra("mercode", cb.getMerCode());
									CardAllActivity.this.startActivity(intent);
								} else {// 跳转门店界面 通用
									HttpParams params = new HttpParams();
									params.put("token", userBean.getToken());
									params.put("longitude", centreAddress
											.getLongitude() + "");
									params.put("latitude", centreAddress
											.getLatitude() + "");
									params.put("mercode", cb.getMerCode());
									HttpUtils_2.HttpRequest(kJHttp,
											HttpInterface.path
													+ "mstore/storelist",
											params, CardAllActivity.this, true);
								}

							}

						}
					});

					discount.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, CouponDetails.class);
							intent.putExtra("couponId", cb.getId());
							CardAllActivity.this.startActivity(intent);
						}
					});
					dialog.show();
				}
			});

			// Type codes pick the currency or discount sign and the label; type "3" hides the
			// amount and shows the gift image. Any other code leaves the layout defaults.
			if (cb.getType().equals("2")) {// 抵价券
				sign.setText("￥");
				quan_type.setText("抵价券");
				sign.setVisibility(View.VISIBLE);
				sign_zhe.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
				miane.setVisibility(View.VISIBLE);
			} else if (cb.getType().equals("1")) {// 折扣券
				sign_zhe.setText("折");
				quan_type.setText("折扣券");
				sign_zhe.setVisibility(View.VISIBLE);
				sign.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
				miane.setVisibility(View.VISIBLE);
			} else if (cb.getType().equals("3")) {// 礼品券
				sign.setText("");
				quan_type.setText("礼品券");
				sign.setVisibility(View.GONE);
				sign_zhe.setVisibility(View.GONE);
				miane.setVisibility(View.GONE);
				gift.setVisibility(View.VISIBLE);
			} else if (cb.getType().equals("4")) {// 现金券
				sign.setText("￥");
				quan_type.setText("现金券");
				sign.setVisibility(View.VISIBLE);
				sign_zhe.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
				miane.setVisibility(View.VISIBLE);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row button claims only the first copy, when none has been claimed and
					// limitCount is positive; further copies go through the dialog.
					if (cb.getReceiveAmount() == 0 && cb.getLimitCount() > 0) {
						intenet2(cb.getId());
					}
				}
			});

			name.setText(cb.getMerName());
			// The merchant name is hidden when it matches the previous row, so consecutive coupons
			// from one merchant share a single header.
			if (position != 0
					&& couponList.get(position).getMerName()
							.equals(couponList.get(position - 1).getMerName())) {
				name.setVisibility(View.GONE);

			}

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the dialog's dialog_re area is handled, closing the current dialog if it is
		// showing.
		switch (v.getId()) {
		case R.id.dialog_re:
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Parses s as epoch milliseconds and formats it as year.month.day in the default time zone; a
	 * non-numeric s makes the Long constructor throw NumberFormatException.
	 */
	public static String stampToDate(String s) {
		String res;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		long lt = new Long(s);
		Date date = new Date(lt);
		res = simpleDateFormat.format(date);
		return res;
	}
}
