/*
 * Lets the user rebind a membership card to a merchant. The user enters a card number and phone
 * number, and these are sent with the login token and the merchant code from the Intent through
 * HttpUtils_2. The click handler validates the input and starts the request with this activity as
 * its callback, so onPreStart shows the loading dialog, onFinish dismisses it, and onSuccess or
 * onFailure report the server reply. The screen closes only after a reply that reports success and
 * carries a message.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

//重新绑定会员卡
public class BindVipCardAgain extends BaseActivity {

	private TextView cardNumber ;  //会员卡号
	private TextView phoneNumber ; //手机号码
	private Button button ;  //绑定会员卡
	private String merCode ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_vip_card_again);
		// Read once here and sent as "mercode" with every bind request.
		merCode = getIntent().getStringExtra("merCode");
		setActionTitle("重新绑定会员卡");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		cardNumber = (TextView)findViewById(R.id.vipcardId);
		phoneNumber = (TextView)findViewById(R.id.phoneNumber);
		button = (Button)findViewById(R.id.bind_but);
	}

	@Override
	protected void initEvents() {
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mCardNumber = cardNumber.getText().toString();  //会员卡号
				String phone_Number = phoneNumber.getText().toString();  //手机号码
				// The card number is checked before the phone, so with both fields empty only the
				// card-number toast appears.
				if(null!=mCardNumber&&!mCardNumber.isEmpty()){
					if(null!=phone_Number&&!phone_Number.isEmpty()){
						HttpParams params = new HttpParams();
						params.put("token", userBean.getToken());
						params.put("mercode", merCode);
						params.put("phoneNumber",phone_Number);
						params.put("cardNumber", mCardNumber);
						HttpUtils_2.HttpRequest(kJHttp,
								HttpInterface.BindingVipAgane, params,
								BindVipCardAgain.this, false);
					}else{
						BindVipCardAgain.this.showShortToast("请填写手机号码！");
					}
					// The keyboard is hidden whenever a card number was entered, even when the
					// phone check fails.
					InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cardNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					BindVipCardAgain.this.showShortToast("请填写会员卡号！");
				}
			}
		});
		
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		try {
			JSONObject jo = new JSONObject(t);
			// A success reply without "msg" neither shows a toast nor closes the screen.
			if (!jo.isNull("success")&& jo.getBoolean("success")) {
				if (!jo.isNull("msg")) {
					showShortToast(jo.getString("msg"));
					finish();

				}
			} else {
				// Failures prefer "message"; if neither key exists, getString throws and the catch
				// below only prints the stack trace.
				if(!jo.isNull("message")){
					showShortToast(jo.getString("message")+"");
				}else{
					showShortToast(jo.getString("msg")+"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Only a 404 gets a toast; other failures show nothing to the user.
		if (errorNo == 404) {
			showShortToast("找不到服务器！");
		}
		Log.i("AAA", "111111111111111");
	}

}
