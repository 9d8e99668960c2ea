/*
 * Rates an order: it loads the order's goods, shows one row per good with a button that opens
 * DrugComment for that good, and posts three service scores plus a text comment for the store.
 * Requests run in myAsyncTask, whose flag picks the call ("1" loads the order by GET, "2" submits
 * by POST), and the response body passes from the background thread to onPostExecute through the
 * datad field. initViews must run before initEvents, because the load needs the orderid read from
 * the intent. A row's button tag, its druglist index, its child index in noScrollLitview and the
 * position DrugComment returns are the same number.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.myview.NoScrollLitview;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	private CommentActivity context;
	private NoScrollLitview noScrollLitview;
	private EditText edit;
	private Button confirm_but;
	private RatingBar ratingBar1, ratingBar2, ratingBar3;
	/**
	 * Body of the latest response, written in doInBackground, parsed in onPostExecute and then
	 * cleared.
	 */
	public String storeid, datad;
	private String orderid;
	private LinearLayout comlayout, complayout;
	/**
	 * Goods in row order; each row's button finds its bean through the index stored in its tag.
	 */
	private ArrayList<DrugBean> druglist = new ArrayList<DrugBean>();
	/**
	 * True only when the order is marked evaluated and every good is too; a later response whose
	 * message contains "成功" then closes the screen.
	 */
	private boolean isAllComment = false;
	/**
	 * One map serves every request: each request clears and refills it, and the task keeps a
	 * reference to this map rather than a copy.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);

		setActionTitle("评价");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		orderid = getIntent().getStringExtra("orderid");
		storeid = getIntent().getStringExtra("storeid");
		confirm_but = (Button) findViewById(R.id.comment_confirm_but);
		edit = (EditText) findViewById(R.id.comment_edit);
		noScrollLitview = (NoScrollLitview) findViewById(R.id.comment_noscrolllist);
		ratingBar1 = (RatingBar) findViewById(R.id.comment_ratingBar1);
		ratingBar2 = (RatingBar) findViewById(R.id.comment_ratingBar2);
		ratingBar3 = (RatingBar) findViewById(R.id.comment_ratingBar3);
		comlayout = (LinearLayout) findViewById(R.id.comment_server_comment);
		complayout = (LinearLayout) findViewById(R.id.comment_server_complete);
	}

	@Override
	protected void initEvents() {
		// Starts loading the order's goods before the listeners are attached.
		intenet();

		confirm_but.setOnClickListener(this);
		ratingBar1.setOnRatingBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		float rb1v = ratingBar1.getRating();
		float rb2v = ratingBar2.getRating();
		float rb3v = ratingBar3.getRating();
		// At least one of the three scores must be non-zero, and then a non-empty comment is
		// required before anything is sent.
		if (rb1v == 0 && rb2v == 0 && rb3v == 0) {
			showShortToast("请给服务打分");
		} else {
			String path = HttpInterface.path + "evaluation/oadd";
			params.clear();
			params.put("orderid", orderid);
			params.put("storeid", storeid);
			content = edit.getText().toString().trim();
			if (content == null || content.equals("")) {
				showShortToast("请填写评论");
			} else {
				// Scores are sent as float text, e.g. a four-star rating becomes "4.0".
				params.put("storeEvaluation", rb1v + "");
				params.put("freightEvaluation", rb2v + "");
				params.put("freighterEvaluation", rb3v + "");
				params.put("servicecontent", content);
				params.put("token",
						getSharedPreferences("userinfo", MODE_PRIVATE)
								.getString("token", null));
				putAsyncTask(new myAsyncTask(path, params, "2"));
			}
		}
	}

	private void intenet() {
		String path = HttpInterface.path + "goods/order";
		params.clear();
		params.put("orderid", orderid);
		params.put("token", getSharedPreferences("userinfo", MODE_PRIVATE)
				.getString("token", null));
		putAsyncTask(new myAsyncTask(path, params, "1"));
	}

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

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {

		String path;
		Map<String, String> params;
		String flag;

		public myAsyncTask(String path, Map<String, String> params, String flag) {
			super();
			this.path = path;
			this.params = params;
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns true only when the call gave a non-null body; an encoding error from the
			// GET, or a flag other than "1" or "2", yields false.
			if (flag.equals("1")) {
				try {
					String data = HttpUtils_2.sendget(path, this.params);
					if (data != null) {
						datad = data;
						return true;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (flag.equals("2")) {
				String data = HttpUtils_2.post(path, this.params);
				if (data != null) {
					datad = data;
					return true;
				}
			}

			return false;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog closes whatever the outcome; a false result shows nothing else.
			context.dismissLoadingDialog();
			if (result) {
				try {
					JSONObject jo = new JSONObject(datad);
					if (!jo.isNull("success")
							&& jo.getBoolean("success") == true) {
						if (flag.equals("1")) {
							JSONObject obj = jo.getJSONObject("obj");
							JSONArray detailMapList = obj
									.getJSONArray("detailMapList");
							boolean hasEvaluation = obj
									.getBoolean("hasEvaluation");
							// An order that is already evaluated shows the completed panel instead
							// of the rating form.
							if (hasEvaluation) {
								complayout.setVisibility(View.VISIBLE);
								comlayout.setVisibility(View.GONE);
							}
							int j;
							for (j = 0; j < detailMapList.length(); j++) {
								JSONObject jsonObject = detailMapList
										.getJSONObject(j);
								DrugBean drug = new DrugBean();
								if (!jsonObject.isNull("platformGoodsCode")) {
									drug.setPlatformGoodsCode(jsonObject
											.getString("platformGoodsCode"));
								}
								drug.setPicture(jsonObject
										.getString("picture"));
								drug.setGoods_name(jsonObject
										.getString("goods_name"));
								drug.setHasEvaluation(jsonObject
										.getBoolean("hasEvaluation"));
								druglist.add(drug);

								View goodsitem = LayoutInflater.from(context)
										.inflate(R.layout.order_goods_item,
												null);
								final Button but = (Button) goodsitem
										.findViewById(R.id.order_item_but);
								but.setVisibility(View.VISIBLE);
								// The tag j indexes druglist and goes to DrugComment as
								// "position", so onActivityResult can find this row again.
								but.setTag(j);
								// Goods already evaluated get a disabled grey "已评价" button.
								if (jsonObject.getBoolean("hasEvaluation")) {
									but.setText("已评价");
									but.setEnabled(false);
									but.setTextColor(Color.parseColor("#cccccc"));
								}

								but.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("orderid", orderid);
										intent.putExtra(
												"drug",
												(Serializable) druglist
														.get(Integer.valueOf(String
																.valueOf(but
																		.getTag()))));
										intent.putExtra(
												"position",
												Integer.valueOf(String
														.valueOf(but.getTag())));
										intent.setClass(context,
												DrugComment.class);
										CommentActivity.this
												.startActivityForResult(intent,
														1);
									}
								});
								ImageView ima = (ImageView) goodsitem
										.findViewById(R.id.order_item_ima);
								// A picture is only requested when its URL is non-empty; otherwise
								// the row keeps the layout's own image.
								if (drug.getPicture() != null
										&& !drug.getPicture().equals("")) {
									PhotoUtils.displayImage(context,
											drug.getPicture(), ima,
											R.drawable.defaultp, 200, 200, 0);
								}
								TextView txt1 = (TextView) goodsitem
										.findViewById(R.id.order_item_name);
								txt1.setText(jsonObject.getString("goods_name"));
								noScrollLitview.addView(goodsitem);
							}
							// Example: three goods with hasEvaluation true, false, true make
							// isAllComment false when the second is reached.
							if (hasEvaluation) {// 是否全部评价了
								isAllComment = true;
								for (j = 0; j < detailMapList.length(); j++) {
									if (!detailMapList.getJSONObject(j)
											.getBoolean("hasEvaluation")) {
										isAllComment = false;
										break;
									}
								}
							}
						} else if (flag.equals("2")) {
							complayout.setVisibility(View.VISIBLE);
							comlayout.setVisibility(View.GONE);

							// Closes this screen when an OrderDetailNew is among the tracked
							// activities; finish is called once for each such instance.
							for (Activity activity : BaseApplication.activityList) {
								if (OrderDetailNew.class.isInstance(activity)) {
									finish();
								}
							}
						}
						else if (flag.equals("3")) {

						}
					} else {
						// Any response without a true success shows the server message; a message
						// containing "成功" closes the screen only when isAllComment is set.
						Toast.makeText(context, jo.getString("message"),
								Toast.LENGTH_SHORT).show();
						if (jo.getString("message").contains("成功")
								&& isAllComment) finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Cleared so that no later task can parse this body again.
			datad = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// DrugComment returns the position it was given; -1 means none came back.
			int position = data.getIntExtra("position", -1);
			if (position >= 0) {
				// Rows were added in the order of j, so the child at this position is that good's
				// row.
				Button but = (Button) noScrollLitview.getChildAt(position)
						.findViewById(R.id.order_item_but);
				but.setEnabled(false);
				but.setText("已评价");
				but.setTextColor(Color.parseColor("#cccccc"));
			}
		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Only ratingBar1 registers this listener in initEvents; each case writes the reported
		// rating back to the bar that sent it.
		switch (ratingBar.getId()) {
		case R.id.comment_ratingBar1:
			ratingBar1.setRating(rating);
			break;
		case R.id.comment_ratingBar2:
			ratingBar2.setRating(rating);
			break;
		case R.id.comment_ratingBar3:
			ratingBar3.setRating(rating);
			break;
		}
	}
}
