/*
 * Shows a screen for a membership card the user has just received. The card number, store name,
 * logo URL, title and store id arrive as Intent extras, and initViews writes them into fixed
 * views. The confirm button either closes the screen or, when a store id was passed, opens
 * StoreSingePageActivity with that id wrapped in a DrugStoreBean. The back key and the home menu
 * item both call finishAll and then finish. intenet posts the user token to the
 * vipcard/find_mer_by_user endpoint through myAsyncTask, which hands the response from
 * doInBackground to onPostExecute through the datad field.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//领取会员卡页面
public class ToReceiveVip extends BaseActivity {
	private ToReceiveVip context;private Intent intent;
	/**
	 * All four values are copied from Intent extras in initViews and are null when the caller did
	 * not supply them; storeId decides what the confirm button does.
	 */
	private String storeId,mLogo,mName,cardNumber;
	private TextView code_txt,name_txt,txt1,txt2,txt3;
	private ImageView ima;
	private Button confirm_but;
	private Map<String, String> params = new HashMap<String, String>();
	public String datad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_vip);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		intent=getIntent();
		cardNumber = intent.getStringExtra("cardNumber");			
		mName=intent.getStringExtra("mName");
		setActionTitle("领取会员卡");
		mLogo=intent.getStringExtra("mLogo");
		String title=intent.getStringExtra("title");
		storeId=intent.getStringExtra("storeId");
	
		code_txt=(TextView) findViewById(R.id.receivevip_code_txt);
		code_txt.setText(cardNumber);
		confirm_but = (Button) findViewById(R.id.receivevip_confirm_but);
		ima = (ImageView) findViewById(R.id.receivevip_ima);
		PhotoUtils.displayImage(context, mLogo,ima, R.drawable.defaultp, 200, 200, 0);
		name_txt=(TextView) findViewById(R.id.receivevip_name_txt);
		name_txt.setText(mName);
		txt1 = (TextView) findViewById(R.id.receivevip_txt1);
		txt1.setText(title);
		txt2 = (TextView) findViewById(R.id.receivevip_txt2);
		// The store name is spliced twice into each sentence, so a null mName shows as the text
		// "null".
		txt2.setText("感谢您关注"+mName+"，同时您免费获得一张"+mName+"门店会员卡");
		txt3 = (TextView) findViewById(R.id.receivevip_txt3);
		txt3.setText("本会员卡可在"+mName+"任意实体药店使用，所获积分在本应用和"+mName+"实体店均可使用");
	}

	@Override
	protected void initEvents() {
		confirm_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DrugStoreBean dsb = new DrugStoreBean();
				dsb.setId(storeId);											
				// storeId is checked both directly and after passing through the bean; with no
				// store id the screen only closes and no store page opens.
				if (storeId==null||dsb.getId()==null) {
					finish();
				}else {
					Intent intent = new Intent();
                    intent.setClass(ToReceiveVip.this,StoreSingePageActivity.class);
                    intent.putExtra("DrugStoreBean", dsb);
                    startActivity(intent);
                    finish();
                    // The store page is started before this screen finishes, so it is already
                    // queued when finish and finishAll run.
                    finishAll();
				}
				
			}
		});
	}
	
	private void intenet(){
		String path=HttpInterface.path+"vipcard/find_mer_by_user";

		params.clear();
		// pageIndex is sent as an empty string here, while the card list screen sends a page
		// number.
		params.put("pageIndex","");
		params.put("token",userBean.getToken());
		putAsyncTask(new myAsyncTask(path, params));
	}
	
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean>{
		String path;Map<String,String> params;
		public myAsyncTask (String path,Map<String,String> params){
			this.path=path;
			this.params=params;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String data = HttpUtils_2.post(path, params);
			if(data!=null){
				// A null response returns false and leaves datad untouched.
				datad=data;
				return true;
			}else {
				return false;
			}
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			JSONObject jo;
			if(result){
				try {
					jo=new JSONObject(datad);					
					if(!jo.isNull("success")){
						jo.getBoolean("success");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// datad is cleared after every completion so that a later task cannot parse a stale
			// response.
			datad=null;
		}
	}

	// 实现返回键事件
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finishAll();	
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so the selection is reported as handled even when it is not
		// the home button.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only when the repeat count is 0 keeps a held back key from calling finish again
		// and again; returning true consumes the event so the default back handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finishAll();	
				finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
