/*
 * Shows the details of one coupon. onCreate reads the coupon id and type from the launching
 * intent, titles the screen by type, binds the views and then sends a detail request with this
 * activity as the callback. onSuccess parses the reply into the shared cb field and signals
 * dataHandler, which copies cb into the views and draws a barcode from the card number. Tapping
 * the service phone field places a call, but only after cb has been filled with a non-empty
 * number. The loading dialog is dismissed in onFinish, whatever the outcome.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.CardBean;
import com.brivalio.brivalio2c.qrcode.CreatBarcodeUtil;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 优惠劵详情
 */
public class CardDetail extends BaseActivity implements View.OnClickListener {

	private Map<String, String> params = new HashMap<String, String>();

	private TextView cardname_txt;
	private TextView serviceTel, time_txt, productname_txt, storename_txt,
			money_txt, detail_txt, instruction_txt, cardcode;
	private CardDetail context;
	private ImageView barcode_ima, storephoto_ima;
	public String datad;
	public CardBean cb;
	private Date date;
	private String type;
	private SimpleDateFormat sdf;
	private String couponId;
	private ImageView guoqi_ima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_detail);
		couponId = getIntent().getStringExtra("couponId");
		type = getIntent().getStringExtra("type");
		// The type extra must be present, because equals is called on it directly. "1" gives the
		// discount title, "2" the cash voucher title, and any other value the generic coupon
		// title.
		if (type.equals("1")) {
			setActionTitle("折扣券");
		} else if (type.equals("2")) {
			setActionTitle("代金券");
		} else
			setActionTitle("优惠券");

		// This order matters: initEvents attaches a listener to serviceTel and starts the request
		// whose reply writes into these views, so they must already be bound.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		cardname_txt = (TextView) findViewById(R.id.cardd_cardname_txt);
		serviceTel = (TextView) findViewById(R.id.cardd_Customer_serviceTel_txt);
		detail_txt = (TextView) findViewById(R.id.cardd_detail_txt);
		instruction_txt = (TextView) findViewById(R.id.cardd_instruction_txt);
		money_txt = (TextView) findViewById(R.id.cardd_money_txt);
		productname_txt = (TextView) findViewById(R.id.cardd_productname_txt);
		storename_txt = (TextView) findViewById(R.id.cardd_storename_txt);
		time_txt = (TextView) findViewById(R.id.cardd_time_txt);
		cardcode = (TextView) findViewById(R.id.cardd_cardcode_txt);
		storephoto_ima = (ImageView) findViewById(R.id.cardd_storephoto_ima);
		barcode_ima = (ImageView) findViewById(R.id.cardd_barcode);
		guoqi_ima = (ImageView) findViewById(R.id.guoqi_photo);
	}

	@Override
	protected void initEvents() {
		serviceTel.setOnClickListener(this);

		intenet();
	}

	/**
	 * 网络请求
	 */
	private void intenet() {
		// The reply comes back through this activity's onSuccess, onFailure and onFinish, because
		// the activity itself is passed as the callback.
		String path = HttpInterface.path + "coupon/get_coupon_detail";
		HttpParams httpParams = new HttpParams();
		httpParams.put("couponId", couponId);
		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, false);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Only the home item is handled, and it closes the screen. True is returned for every
		// item, so the event is always reported as consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * 条形码生成
	 */
	public Bitmap CreateOneDCode(String contents, int cwidth, int cheight)
			throws WriterException {
		// The contents are encoded as Code 128. The bitmap takes the matrix's own width and
		// height, which are read back from the matrix rather than taken from cwidth and cheight.
		BitMatrix bitMatrix = new MultiFormatWriter().encode(contents,
				BarcodeFormat.CODE_128, cwidth, cheight);
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		// The new array is all zeros, which is fully transparent. Only set modules become opaque
		// black, at row-major index y * width + x; for example, width 3, x 1 and y 1 give index 4.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (bitMatrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// cb stays null until a successful reply arrives, so taps before that do nothing.
		// ACTION_CALL dials immediately rather than opening the dialer.
		if (cb != null && cb.getServiceTel() != null && !cb.getServiceTel().equals("")) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ cb.getServiceTel()));
			startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cb != null) {
				cardname_txt.setText(cb.getTitle());
				serviceTel.setText(cb.getServiceTel());
				if (cb.getDescription() != null
						&& !cb.getDescription().equals("")) {
					detail_txt.setText(cb.getDescription());
				} else
					detail_txt.setText("暂无");
				// The barcode is sized to the ImageView's current width and height at the moment
				// the message is handled.
				barcode_ima.setImageBitmap(CreatBarcodeUtil.creatBarcode(
						CardDetail.this, cb.getCardNumber(),
						barcode_ima.getWidth(), barcode_ima.getHeight(), false));

				// Type "1" shows money as a discount rate. Every other type shows it as a face
				// value and also fills the product name; for type "1", productname_txt is left as
				// the layout set it.
				if (cb.getType().equals("1")) {
					money_txt.setText("折扣：" + cb.getMoney());
				} else {
					money_txt.setText("面值：￥" + cb.getMoney());
					productname_txt.setText(cb.getAssistantTitle());
				}
				storename_txt.setText(cb.getMerName());
				// Status "3" reveals the expired overlay. Nothing on this screen hides it again.
				if (cb.getStatus().equals("3")) {
					guoqi_ima.setVisibility(View.VISIBLE);
				}
				time_txt.setText("有效期：" + cb.getBecomeEffectiveTime() + "~"
						+ cb.getLoseEffectiveTime());

				// The literal "null" is also treated as empty. Android's JSONObject.getString
				// returns that text for a JSON null.
				if (cb.getUseNotice() != null && !cb.getUseNotice().equals("")
						&& !cb.getUseNotice().equals("null")) {
					instruction_txt.setText(cb.getUseNotice());
				} else
					instruction_txt.setText("暂无");
				cardcode.setText(cb.getCardNumber());
				PhotoUtils.displayImage(context, cb.getMerLogo(),
						storephoto_ima, R.drawable.defaultp, 200, 200, 0);
			}
		}
	};

	@Override
	public void onSuccess(String url, String string) {
		super.onSuccess(url, string);
		// Replies for HttpInterface.TOKENPASS are not parsed here.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(string);
				// The detail is used only when success is present and true; otherwise the server's
				// msg is toasted.
				if (!jo.isNull("success") && jo.getBoolean("success")) {
					JSONObject result = jo.getJSONObject("result");
					// getString throws if any key is missing. The catch below then only prints the
					// trace, so cb keeps its previous value and no message is sent.
					String title = result.getString("title");
					String loseEffectiveTime = result
							.getString("loseEffectiveTime");
					String merName = result.getString("merName");
					String merLogo = result.getString("merLogo");
					String merCode = result.getString("merCode");
					String color = result.getString("color");
					String status = result.getString("status");
					String description = result.getString("description");
					String assistantTitle = result
							.getString("assistantTitle");
					String money = result.getString("money");
					String serviceTel = result.getString("serviceTel");
					String becomeEffectiveTime = result
							.getString("becomeEffectiveTime");
					String cardNumber = result.getString("cardNumber");
					String useNotice = result.getString("useNotice");
					String type = result.getString("type");

					cb = new CardBean();
					cb.setTitle(title);
					cb.setMerLogo(merLogo);
					cb.setMerName(merName);
					cb.setColor(color);
					cb.setLoseEffectiveTime(loseEffectiveTime);
					cb.setStatus(status);
					cb.setDescription(description);
					cb.setAssistantTitle(assistantTitle);
					cb.setMoney(money);
					cb.setServiceTel(serviceTel);
					cb.setBecomeEffectiveTime(becomeEffectiveTime);
					cb.setUseNotice(useNotice);
					cb.setCardNumber(cardNumber);
					cb.setType(type);
					cb.setMerCode(merCode);
					// The views are filled through the handler, so the work runs on the handler's
					// thread after cb is fully built.
					dataHandler.sendEmptyMessage(0);
				} else
					Toast.makeText(this, jo.getString("msg"),
							Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// No retry is attempted here. The loading dialog is closed in onFinish.
		showShortToast("请检查网络！");
	}

	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {

	}

}
