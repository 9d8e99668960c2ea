/*
 * Shows a membership card's name, number, store name, points and background, fetched from two
 * endpoints. onCreate reads the card id, then initViews sends the detail request and initEvents
 * wires the click targets. The detail response, handled in onSuccess, fills the fields that the
 * clicks pass on, including merCode. onFinish then sends the points request once, guarded by
 * isfirst, and onRestart sends it again whenever the screen comes back. onClick opens the code,
 * coupon, store, nearby-store, pharmacist, consumption, detail and rebind screens, but does
 * nothing while merCode is still null.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 会员详情
 */
public class VipDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds this activity. It is set in initViews before intenet() reads centreAddress through it.
	 */
	private VipDetail context;
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * 卡背景
	 */
	private RelativeLayout cardlayout_bg, card_buybut_da_re, card_buybut_re;
	private TextView cardnametxt, cardnumtxt, integraltxt, storenametxt, chakan, buy_but_txt;
	private ImageView ima, card_background_ima, code;
	private String vipCardid, storeId;
	/**
	 * True until the first request finishes. It gates the loading dialog and the one-time points
	 * request.
	 */
	private boolean isfirst = true;
	/**
	 * merCode comes from the detail response and stays null until then. onClick ignores every
	 * click while it is null.
	 */
	public String datad, merCode;
	private String storename;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private LinearLayout layout5;
	private String cardNumber;
	/**
	 * Defaults to "1", the plain-number mode of VipCardActivity. It is replaced only when the
	 * detail result carries a verification key.
	 */
	private String mLogo, verification = "1";

	/**
	 * These three are filled from the detail result and handed unchanged to VipCardDetail.
	 */
	private String useNotice;
	private String servicePhone;
	private String prerogative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_detail_new);
		vipCardid = getIntent().getStringExtra("vipCardid");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// Must be assigned before intenet() on the next line, which reads the location through
		// context.
		context = this;
		setActionTitle("会员卡详情");
		intenet();
		ima = (ImageView) findViewById(R.id.vipd_card_ima);
		card_background_ima = (ImageView) findViewById(R.id.cardlayout_bg_ima);
		cardnametxt = (TextView) findViewById(R.id.vipd_cardname_txt);
		cardnumtxt = (TextView) findViewById(R.id.vipd_cardnum_txt);
		integraltxt = (TextView) findViewById(R.id.vipd_integral_txt);
		storenametxt = (TextView) findViewById(R.id.vipd_storename_txt);
		chakan = (TextView) findViewById(R.id.vipd_coupon_txt);
		buy_but_txt = (TextView) findViewById(R.id.buy_but_txt);
		code = (ImageView) findViewById(R.id.huiyuanka_code);
		// rgb(23, 197, 179)
		cardlayout_bg = (RelativeLayout) findViewById(R.id.cardlayout_bg);
		card_buybut_da_re = (RelativeLayout) findViewById(R.id.card_buybut_da_re);
		card_buybut_re = (RelativeLayout) findViewById(R.id.card_buybut_re);
		layout1 = (LinearLayout) findViewById(R.id.carddetail_layout1);
		layout2 = (LinearLayout) findViewById(R.id.carddetail_layout2);
		layout3 = (LinearLayout) findViewById(R.id.carddetail_layout3);
		layout4 = (LinearLayout) findViewById(R.id.carddetail_layout4);
		layout5 = (LinearLayout) findViewById(R.id.carddetail_layout5);
	}

	@Override
	protected void initEvents() {
		code.setOnClickListener(this);
		chakan.setOnClickListener(this);
		card_buybut_re.setOnClickListener(this);

		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
	}

	/**
	 * Requests the card detail for vipCardid with the current longitude, latitude and user token.
	 * onSuccess recognises the response by this same path.
	 */
	public void intenet() {
		String path = HttpInterface.path + "vipcard/detail";
		HttpParams params = new HttpParams();
		params.put("cardid", vipCardid);
		params.put("longitude", "" + context.centreAddress.getLongitude());
		params.put("latitude", "" + context.centreAddress.getLatitude());
		params.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
	}

	/**
	 * Requests the card's points balance by merCode and card id. It is sent from onFinish after
	 * the first request finishes and again from onRestart.
	 */
	public void intenet1() {
		String path = HttpInterface.path + "vipcard/find_integral_by_mer_user";
		HttpParams params = new HttpParams();
		params.put("merCode", merCode);
		params.put("cardid", vipCardid);
		params.put("token", userBean.getToken());

		HttpUtils_2.HttpRequest(kJHttp, path, params, this, true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the points are refreshed on return; the card detail is not fetched again.
		intenet1();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home item closes the screen and bindagain opens the rebind screen with merCode; true
		// is returned for every item.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.bindagain:
			Intent i = new Intent();
			i.setClass(this, BindVipCardAgain.class);
			i.putExtra("merCode", merCode);
			startActivity(i);
			break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		// Every target needs data from the detail response, so clicks do nothing until merCode has
		// been set there.
		if (null != merCode) {
			switch (v.getId()) {
			case R.id.huiyuanka_code:
				i.setClass(this, VipCardActivity.class);
				i.putExtra("cardNumber", cardNumber);
				i.putExtra("mLogo", mLogo);
				// verification decides how VipCardActivity draws the card number. It is still "1"
				// if the detail result had no such key.
				i.putExtra("verification", verification);
				startActivity(i);
				break;
			case R.id.vipd_coupon_txt:
				i.setClass(context, CouponActivity.class);
				startActivity(i);
				break;
			case R.id.card_buybut_re:
				i.setClass(this, StoreSingePageActivity.class);
				DrugStoreBean dsb1 = new DrugStoreBean();
				// Only the store id is set on the bean handed to the store page.
				dsb1.setId(storeId);
				i.putExtra("DrugStoreBean", dsb1);
				startActivity(i);
				break;
			case R.id.carddetail_layout1:
				i.setClass(this, NearbyStoreActivity.class);
				i.putExtra("mercode", merCode);
				startActivity(i);
				break;
			case R.id.carddetail_layout2:
				i.setClass(this, PharmacistList.class);
				i.putExtra("VipDetailMerCode", merCode);
				startActivity(i);
				break;
			case R.id.carddetail_layout3:
				// The consumption page opens in a web view, with the user token appended as a
				// query parameter.
				String path = "http://shop.example/wx/consumption?token=" + userBean.getToken();
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("path", path);
				startActivity(intent);
				break;
			case R.id.carddetail_layout4:
				i.putExtra("useNotice", useNotice);
				i.putExtra("servicePhone", servicePhone);
				i.putExtra("prerogative", prerogative);
				i.setClass(this, VipCardDetail.class);
				startActivity(i);
				break;
			case R.id.carddetail_layout5:
				i.setClass(this, BindVipCardAgain.class);
				i.putExtra("merCode", merCode);
				startActivity(i);
				break;
			}
		}
	}

	@Override
	public void onFinish(String url) {
		// onFinish runs for every request, so isfirst makes the points request follow only the
		// first finish. Later finishes just close the dialog.
		if (isfirst) {
			intenet1();
			isfirst = false;
		}

		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		// The dialog is shown only for the detail request, and only before the first request has
		// finished.
		if (url.equals(HttpInterface.path + "vipcard/detail")) {
			if (isfirst)
				showLoadingDialog();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onSuccess(String url, String result) {
		super.onSuccess(url, result);
		// Responses for the token-expiry path are skipped here. The rest are told apart by their
		// URL.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			if (url.equals(HttpInterface.path + "vipcard/detail")) {
				// 卡详情
				try {
					JSONObject jo = new JSONObject(result);
					// A missing or false success flag leaves every field and view unchanged.
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						// storeId is read from the top level of the response, unlike the card
						// fields, which sit inside result.
						if (!jo.isNull("storeId")) {
							storeId = jo.getString("storeId");
						}
						JSONObject jot = jo.getJSONObject("result");
						// getString throws JSONException when a key is absent, which ends parsing
						// at the catch below. Fields assigned before that point keep their new
						// values.
						useNotice = jot.getString("useNotice");
						servicePhone = jot.getString("servicePhone");
						prerogative = jot.getString("prerogative");
						if (jot.has("verification")) {
							verification = jot.getString("verification");
						}
						String cardBackgroundImg = jot.getString("cardBackgroundImg");// 背景图片
						String cardBackgroundColor = jot.getString("cardBackgroundColor");// 背景颜色
						merCode = jot.getString("merCode");
						mLogo = jot.getString("mLogo");
						jot.getString("integral");
						cardNumber = jot.getString("cardNumber");
						String mname = jot.getString("mName");
						String cardName = jot.getString("cardName");
						PhotoUtils.displayImage(context, mLogo, ima,
								R.drawable.defaultp, 200, 200, 0);
						cardnametxt.setText(cardName);
						cardnumtxt.setText(cardNumber);
						storenametxt.setText(mname);
						// The colour string tints the coupon text, buy label, points text and the
						// buy button's drawable. mutate() gives this view its own copy of the
						// drawable, so the change does not reach other views that share it.
						if (cardBackgroundColor != null
								&& !cardBackgroundColor.equals("")) {
							// 将string 转Color类型
							chakan.setTextColor(Color
									.parseColor(cardBackgroundColor));
							buy_but_txt.setTextColor(Color
									.parseColor(cardBackgroundColor));
							integraltxt.setTextColor(Color
									.parseColor(cardBackgroundColor));
							GradientDrawable myGrad = (GradientDrawable) card_buybut_da_re
									.getBackground().mutate();
							myGrad.setColor(Color
									.parseColor(cardBackgroundColor));
						}
						// An image takes precedence over a colour, and a colour over the default.
						// The image path clears the layout background and sets the loaded picture,
						// with rounded corners, behind the card.
						if (cardBackgroundImg != null
								&& !cardBackgroundImg.equals("")) {
							cardlayout_bg.setBackground(null);
							// 加载图片
							PhotoUtils.getBitmapByUrl(context,
									cardBackgroundImg,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (loadedImage != null) {
												// Corner radii scale with the image: a 300×180
												// bitmap gets 300/20 = 15 horizontally and 180/12 =
												// 15 vertically.
												Bitmap b = getRoundedCornerFOrBitmap(
														loadedImage,
														loadedImage.getWidth() / 20,
														loadedImage.getHeight() / 12);
												card_background_ima
														.setBackgroundDrawable(new BitmapDrawable(
																b));
											}
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									}, 300, 180);
						} else if (cardBackgroundColor != null
								&& !cardBackgroundColor.equals("")) {
							GradientDrawable myGrad = (GradientDrawable) cardlayout_bg
									.getBackground().mutate();
							myGrad.setColor(Color
									.parseColor(cardBackgroundColor));
						} else {
							// With neither an image nor a colour, the built-in default colour is
							// applied to a mutated copy of the layout's drawable.
							GradientDrawable myGrad = (GradientDrawable) cardlayout_bg
									.getBackground().mutate();
							myGrad.setColor(Color.parseColor("#17c5b3"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (url.equals(HttpInterface.path + "vipcard/find_integral_by_mer_user")) {
				//积分
				try {
					JSONObject jo = new JSONObject(result);
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						// Points come from the top level of this response, not from a result
						// object.
						String integral = jo.getString("integral");
						integraltxt.setText("" + integral);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * @param bitmap 原图
	 * @param roundPx 横向圆角半径
	 * @param roundPy 纵向圆角半径
	 * @return 带有圆角的图
	 */
	public static Bitmap getRoundedCornerFOrBitmap(Bitmap bitmap, float roundPx, float roundPy) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// A fresh transparent ARGB_8888 bitmap of the same size receives an opaque rounded
		// rectangle that acts as a mask.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPy, paint);
		// SRC_IN draws the source bitmap only where the mask is already opaque, so pixels outside
		// the rounded corners stay transparent. The mask's grey colour never shows in the result.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
