/*
 * Lets the user rate and review one purchased drug from an order. initViews reads the DrugBean and
 * order id from the launching intent and shows the drug's name and picture. Tapping the confirm
 * button runs intenet, which checks the rating and text and posts them with the user's token to
 * evaluation/gadd through myAsyncTask. The background step stores the raw response in datad.
 * onPostExecute then parses it and shows the server message; on success it returns RESULT_OK to
 * the caller with the original intent and finishes.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugComment extends BaseActivity implements View.OnClickListener {
	private Map<String, String> params = new HashMap<String, String>();
	private Button confirm_but;
	private DrugBean drug;
	private ImageView drug_ima;
	private TextView drugname_txt;
	private EditText edit;
	private RatingBar ratingBar;
	private String content;
	public String datad;
	/**
	 * Same object as this, assigned in initViews, so the inner task can reach the activity's
	 * dialog and finish methods.
	 */
	private DrugComment context;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_comment);
		setActionTitle("评价商品");
		initViews();
		initEvents();
	}

	protected void initViews() {
		context = this;
		// The drug extra must be present: it is dereferenced right below and again when the review
		// is submitted.
		drug=(DrugBean) getIntent().getSerializableExtra("drug");
		orderid=getIntent().getStringExtra("orderid");
		confirm_but = (Button) findViewById(R.id.drugcomment_confirm_but);
		drug_ima = (ImageView) findViewById(R.id.drugcomment_drug_ima);
		drugname_txt = (TextView) findViewById(R.id.drugcomment_drugname_txt);
		edit = (EditText) findViewById(R.id.drugcomment_edit);
		ratingBar = (RatingBar) findViewById(R.id.drugcomment_ratingBar);
		
		drugname_txt.setText(drug.getGoods_name());
		PhotoUtils.displayImage(context, drug.getPicture(),drug_ima, userBean.getDefaultPhoto(), 200, 200, 0);
	}

	protected void initEvents() {
		confirm_but.setOnClickListener(this);
		// 改变评分
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingBar.setRating(rating);
			}
		});
	}

	public void onClick(View v) {
		ratingBar.getRating();
		intenet();
	}

	private void intenet() {
		String path = HttpInterface.path + "evaluation/gadd";
		// The map is a field reused across submissions, so it is cleared first to drop values from
		// an earlier attempt.
		params.clear();
		params.put("orderid", orderid);
		params.put("platformGoodsCode", drug.getPlatformGoodsCode());
		content=edit.getText().toString().trim();
		// Nothing is sent while the rating is 0 or the trimmed text is empty; the toast appends
		// the current rating, e.g. 请添加评论0.0.
		if(ratingBar.getRating()==0||content==null||content.equals("")){
			Toast.makeText(context, "请添加评论"+ratingBar.getRating(), Toast.LENGTH_SHORT).show();
			return;
		}
		// The score is sent as the float's string form, so four stars becomes "4.0".
		params.put("score", ratingBar.getRating()+"");
		params.put("content", content);
		params.put("token", userBean.getToken());
		putAsyncTask(new myAsyncTask(path, params));
	}

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		Map<String, String> params;
		String path;

		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String data=HttpUtils_2.post(path, params);
			if(data!=null){
				// The body reaches onPostExecute through this activity field; the Boolean result
				// only says whether anything came back.
				datad=data;
				return true;
			}
			return false;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if(result){
				try {
					JSONObject jo=new JSONObject(datad);
					// The server message is shown whether or not the submission succeeded; if
					// message is missing, getString throws and the failure toast is shown instead.
					Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
					if(!jo.isNull("success")&&jo.getBoolean("success")){
						getIntent().getIntExtra("position", -1);
						// Returning the launching intent unchanged gives the caller back the
						// extras it passed in.
						setResult(Activity.RESULT_OK, getIntent());
						context.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "评价提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Cleared after every completion, including a null response, so a later task never
			// reads an earlier body.
			datad=null;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// The action bar home button only closes the screen; the method returns true for every
		// item.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
}
