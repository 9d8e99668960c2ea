/*
 * Android screen that shows a pharmacist's details and lets the user rate them with stars and a
 * written comment. On creation it reads the employee id from the launching intent, binds the
 * views, then requests the detail record; with no id it closes at once. Both network calls go
 * through HttpUtils_2 with this activity as the callback, and onSuccess tells their responses
 * apart by request URL. A successful comment submission hands the launching intent back with
 * RESULT_OK and closes the screen.
 */
package com.brivalio.brivalio2c.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class PharmacistComment extends BaseActivity implements View.OnClickListener{

	private PharmacistComment context;	
	public String datad;
	private ImageView pharmacist_ima;
	private TextView pharmacistname,pharmacistyaobie,pharmacistzhiye,store_address;
	private float score;
	private String pahrmacistid;
	private EditText edit;	
	private Button confirm_but;	
	private Map<String, String> params = new HashMap<String, String>();
	private RatingBar ratingBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacist_comment);
		setActionTitle("评价");

		// Order matters: initViews sets the views and pahrmacistid that initEvents and intenet1
		// read.
		initViews();
		initEvents();
		intenet1();
	}
	@Override
	protected void initViews() {
		context=this;
		// May be null when the extra is absent, in which case intenet1 finishes the activity.
		pahrmacistid =  getIntent().getStringExtra("employeeId");
		confirm_but = (Button) findViewById(R.id.pharmacistcomment_confirm_but);
		pharmacist_ima= (ImageView) findViewById(R.id.pharmasict_ima);
		pharmacistname= (TextView) findViewById(R.id.pharmacist_name);
		pharmacistyaobie= (TextView) findViewById(R.id.pharmacist_yaobie);
		pharmacistzhiye= (TextView) findViewById(R.id.pharmacist_zhiye);
		store_address=(TextView) findViewById(R.id.pharmacist_store);
		edit =(EditText) findViewById(R.id.pharmacistcomment_edit);
		ratingBar=(RatingBar) findViewById(R.id.pharmacistcomment_ratingBar);
	}

	@Override
	protected void initEvents() {
		confirm_but.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {				
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.setRating(rating);
			}
		});
	}

	@Override
	public void onClick(View v) {
		ratingBar.getRating();
		intenet();		
	}
	/*
	 * 评价提交
	 */
	private void intenet() {
		String content =edit.getText().toString().trim();
		
		// Submits only with a non-zero rating and a trimmed comment of 6 to 500 characters, e.g.
		// "hello!" (6) passes, "hello" (5) does not.
		if(ratingBar.getRating()!=0&&content!=null&&!content.equals("")&&content.toString().length()>5&&content.toString().length()<=500)
		{
		HttpParams params=new HttpParams();
		// The float rating is sent as text, so four stars becomes "4.0".
		params.put("score", ratingBar.getRating()+"");
		params.put("content", content);
		params.put("token",userBean.getToken());
		params.put("employeeid", pahrmacistid);
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.EmployeeComment,params, this, false);
		}else
		{
			// A zero rating takes priority, so with no rating and a short comment only the rating
			// toast appears.
			if(ratingBar.getRating()==0)
			showShortToast("您还没有评分哦~");	
			else	if(content.toString().length()<=6||content.toString().length()>500)
				showShortToast("请填写6~500字的评论！");	
		}
	}
	/*
	 * 药剂师详情回显
	 */
	private void intenet1() {
		HttpParams params=new HttpParams();
		// Without an id nothing can be loaded, so the screen closes instead of sending a request.
		if (pahrmacistid != null) {
			params.put("userid", pahrmacistid);
			params.put("token",userBean.getToken());
			HttpUtils_2.HttpRequest(kJHttp, HttpInterface.parmacistDetail,params, this, true);
		} else {
			finish();
		}
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		// The home (up) button closes the screen; other items are left to the superclass, and the
		// method reports every item as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}	
	

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
		// Failures are only printed to standard output; the user sees nothing.
		System.out.println(strMsg);
	}

	@Override
	public void onFinish(String url) {
		
		
	}

	
	@Override
	public void onPreStart(String url) {
		
		
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Token-pass responses are skipped here; every other URL is parsed as JSON.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			// 药剂师详情查询		
			try {
				JSONObject pharmacistj = new JSONObject(t);					
				if (url.equals(HttpInterface.parmacistDetail)) {
					if (!pharmacistj.isNull("success") && pharmacistj.getBoolean("success") && url.equals(HttpInterface.parmacistDetail)) {
						JSONObject obj = pharmacistj.getJSONObject("obj");					
						pharmacistname.setText(obj.getString("employeeName"));
						if(!obj.isNull("storeName")){
							// The store name prefers the top-level storeName, falling back to the
							// first entry of storelist; text is prefixed with two spaces.
							store_address.setText("  "+obj.getString("storeName"));
						}else if(!obj.isNull("storelist")){
							JSONArray storelist=obj.getJSONArray("storelist");
							if(storelist!=null&&storelist.length()>0)
								store_address.setText("  "+storelist.getJSONObject(0).getString("storeName"));
						}
						// getString throws if headPictures is missing, and the empty catch then
						// leaves the type and qualification fields unset.
						PhotoUtils.displayImage(context, obj.getString("headPictures"), pharmacist_ima, userBean.getDefaultPhoto(), 200, 200,0);
						// The professional type is preferred over employeeTypeName; if both are
						// null the text keeps its layout value.
						if(!obj.isNull("phaprofessionalType")){
							pharmacistyaobie.setText(obj.getString("phaprofessionalType"));
						}else if(!obj.isNull("employeeTypeName")){
							pharmacistyaobie.setText(obj.getString("employeeTypeName"));
						}
						if(!obj.isNull("phapracticeQualificationName"))
							pharmacistzhiye.setText(obj.getString("phapracticeQualificationName"));
					}
				}else if(url.equals(HttpInterface.EmployeeComment)){
					if(!pharmacistj.isNull("success") && pharmacistj.getBoolean("success")){						
						int position = getIntent().getIntExtra("position", -1);
						// The launching intent, with its extras, is returned as the result data.
						setResult(RESULT_OK, getIntent());
						showShortToast(pharmacistj.getString("message"));
						finish();
					}else
						showShortToast(pharmacistj.getString("message"));
				}									
			} catch (Exception e) {
				
			}
		}

	}

	

}
