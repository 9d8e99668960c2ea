/*
 * Shows the signed-in user's profile and lets each field be changed. Name, nickname and sex open
 * the Name screen for a result, and the stored user is re-read when it returns. A chosen birthday
 * goes straight to the modify_userInfo request. A new head picture comes from the camera or the
 * gallery, goes through the system crop screen, is saved to a local file and uploaded to the image
 * server. The upload response then triggers a modify_userInfo request carrying the image key. The
 * shared httpParams field carries whichever request is in progress, and onSuccess tells the two
 * responses apart by URL.
 */
package com.brivalio.brivalio2c.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.dialog.SelectPicPopupWindow;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * @description 个人信息
 */
public class PersonalInfo extends BaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener {
	
	/**
	 * Built in initViews with today's date as both the starting date and the maximum date.
	 */
	private DatePickerDialog dpd;
	private TimePickerDialog tpd;
	private SelectPicPopupWindow sppw;
	/**
	 * Filled by PhotoUtils.takePicture before the camera starts, and read back when the result for
	 * request 1002 arrives.
	 */
	protected String filepath;
	private PersonalInfo context;
	/**
	 * view
	 */
	private TextView account_txt;
	private LinearLayout birthday_layout;
	private TextView birthday_txt;
	private ImageView headportrait_ima;
	private LinearLayout headportrait_layout;
	private LinearLayout name_layout;
	private TextView name_txt;
	private LinearLayout nickname_layout;
	private TextView nickname_txt;
	private LinearLayout sex_layout;
	private TextView sex_txt;
	/**
	 * The cropped bitmap; when it is non-null, a successful modify_userInfo response also renames
	 * the local head file and redisplays the picture.
	 */
	private Bitmap myphoto;
	/**
	 * Kept so that a crop result without extras can restart cropping on the same camera photo.
	 */
	private File photoFile;
	
	/**
	 * Replaced with a new instance before the image upload and before the headpicture follow-up
	 * request.
	 */
	private HttpParams httpParams =new HttpParams();
	/**
	 * Serves both as the multipart field name for the upload and as the JSON key read from the
	 * upload response.
	 */
	private String key ="headimage";
	private Map<String, String> datamap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.personal_info_activity);
		setActionTitle("个人信息");
		initViews();
		initEvents();
		NumberPicker.OnScrollListener abc=new NumberPicker.OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
			}
		};
		abc.onScrollStateChange(new NumberPicker(context), 100);
	}

	@Override
	protected void initViews() {
		// Set first because the popup listener, onResume and the NumberPicker built in onCreate
		// all use it.
		context = this;
		account_txt = (TextView) findViewById(R.id.personal_account_txt);
		account_txt.setText(userBean.getPhone());
		
		birthday_layout =(LinearLayout) findViewById(R.id.personal_birthday_layout);
		birthday_txt = (TextView) findViewById(R.id.personal_birthday_txt);
		
		birthday_txt.setText(userBean.getBirthday());
		
		headportrait_ima = (ImageView) findViewById(R.id.personal_headportrait_ima);
		headportrait_layout =(LinearLayout) findViewById(R.id.personal_headportrait_layout);
		
		name_layout = (LinearLayout) findViewById(R.id.personal_name_layout);
		name_txt = (TextView) findViewById(R.id.personal_name_txt);
		
		name_txt.setText(userBean.getName());
		
		nickname_layout = (LinearLayout) findViewById(R.id.personal_nickname_layout);
		nickname_txt = (TextView) findViewById(R.id.personal_nickname_txt);
		
		nickname_txt.setText(userBean.getNickName());
		
		sex_layout = (LinearLayout) findViewById(R.id.personal_sex_layout);
		sex_txt = (TextView) findViewById(R.id.personal_sex_txt);
		sex_txt.setText(userBean.getSexName());
		
		Calendar calendar = Calendar.getInstance();
		dpd = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// The maximum date is now, so no future birthday can be picked.
		dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		sppw = new SelectPicPopupWindow(PersonalInfo.this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_take_photo:
						
						// Request code 1002 matches the camera case in onActivityResult; the
						// returned path is what that case opens.
						filepath = PhotoUtils.takePicture(context, 1002);
						sppw.dismiss();
						break;
					case R.id.btn_pick_photo:
						PhotoUtils.selectPhoto(context, 1001);
						sppw.dismiss();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void initEvents() {
		birthday_layout.setOnClickListener(this);
		headportrait_layout.setOnClickListener(this);
		name_layout.setOnClickListener(this);
		nickname_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// A non-empty stored "photo" loads the user's photo at 300x300; otherwise a stored sex of
		// 0 shows the women image, and any other value, including a missing one (default 1), shows
		// the man image.
		SharedPreferences sp = context.getSharedPreferences("userinfo", MODE_PRIVATE); 
		if(sp.getString("photo", null)!=null&&!sp.getString("photo", null).equals("")){
			PhotoUtils.displayImage(context, userBean.getPhoto(), headportrait_ima, userBean.getDefaultPhoto(), 300, 300, 0);
		}else{
			if(sp.getInt("sex", 1)==0){
				headportrait_ima.setImageResource(R.drawable.women_da);
			}else{
				headportrait_ima.setImageResource(R.drawable.man_da);
			}
			
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.personal_headportrait_layout:
			sppw.showAtLocation(findViewById(R.id.activity_layout), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.personal_nickname_layout:
			// The flag tells Name which field to edit; request codes 1, 2 and 3 map to name,
			// nickname and sex in onActivityResult.
			Intent intent2 = new Intent();
			intent2.putExtra("flag", "nickname");
			intent2.setClass(this, Name.class);
			startActivityForResult(intent2,2);
			break;
		case R.id.personal_sex_layout:
			Intent intent3 = new Intent();
			intent3.putExtra("flag", "sex");
			intent3.setClass(this, Name.class);
			startActivityForResult(intent3,3);
			break;
		case R.id.personal_birthday_layout:
			dpd.show();
			break;
		case R.id.personal_name_layout:
			Intent intent1 = new Intent();
			intent1.putExtra("flag", "name");
			intent1.setClass(this, Name.class);
			startActivityForResult(intent1,1);
			break;
		}
		
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if(userBean.getId()!=null){
			httpParams.put("birthday", year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			httpParams.put("token", userBean.getToken());
			HttpUtils_2.HttpRequest(kJHttp, HttpInterface.modify_userInfo, httpParams, this,true);
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cases 1 to 3 ignore resultCode and always reload the user from storage before refreshing
		// their text.
		switch (requestCode) {
			case 1:
				userBean = UserBean.getUserInfo(context);
				name_txt.setText(userBean.getName());
				break;
			case 2:
				userBean = UserBean.getUserInfo(context);
				nickname_txt.setText(userBean.getNickName());
				break;
			case 3:
				userBean = UserBean.getUserInfo(context);
				sex_txt.setText(userBean.getSexName());
				break;
			case 1001:
				// A gallery result with no data is dropped; otherwise the picked image URI goes to
				// the crop step.
				if(data!=null){
					startPhotoZoom(data.getData());
				}
				break;
			case 1002:
				// Cropping starts only on RESULT_OK with a recorded path and an existing file; a
				// result other than OK, or no path, shows the cancelled toast instead.
				if(resultCode==RESULT_OK && TextUtils.notEmpty(filepath)){
					photoFile = new File(filepath);
					if(photoFile!=null&&photoFile.exists()){
						startPhotoZoom(Uri.fromFile(photoFile));
					}
				}else{
					showShortToast("拍照取消");
				}
				break;
			case 1003://裁剪 
				if(data!=null){
					
					// With return-data set, the crop result carries the bitmap under "data"; it is
					// saved as MYHEAD_PATH plus the user id plus ".jpg", and that file is uploaded
					// under key.
					Bundle bundle = data.getExtras();
					if(bundle!=null){
						myphoto = bundle.getParcelable("data");
						PhotoUtils.savePhotoToSDCard(myphoto, PhotoUtils.MYHEAD_PATH+userBean.getId()+".jpg");
						httpParams = new HttpParams();
						httpParams.put(key,new File(PhotoUtils.MYHEAD_PATH+userBean.getId()+".jpg"));
						HttpUtils_2.HttpRequest(kJHttp, "http://img-server.example:8090/upload/store/img", httpParams, this, false);
					}else{
						// If there are no extras, cropping is offered again on the camera photo,
						// when one exists.
						if(photoFile!=null&&photoFile.exists()){
							startPhotoZoom(Uri.fromFile(photoFile));
						}
					}
					
				}
				break;
		}
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home closes the screen; true is returned for every item.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
	
	private void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop scaled to 200x200 and returned inside the result intent, which is
        // read under request code 1003.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
       // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 1003);
    }

	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}
	@Override
	public void onSuccess(String url, String response) {
		super.onSuccess(url, response);
		
		// A TOKENPASS response is matched only so that it falls through without action.
		if(url.equals(HttpInterface.TOKENPASS)){
			
		}else if(url.equals(HttpInterface.modify_userInfo)){
			try {
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(response));
				if(hrb.isSuccess()){
					// The response's obj field is parsed as the user, saved, and the birthday
					// refreshed; this branch serves both birthday and head picture updates.
					UserBean userbean = UserBean.JsonResolve(new JSONObject(hrb.getObj()));
					userbean.saveUserInfo(context);
					birthday_txt.setText(userbean.getBirthday());
					if(myphoto!=null&&TextUtils.notEmpty(userbean.getPhoto())){
						// After a head picture update, the local file named by user id is renamed
						// to the hash code of the returned photo string plus ".jpg", and the
						// picture is shown with the man drawable as placeholder.
						new File(PhotoUtils.MYHEAD_PATH+userBean.getId()+".jpg").renameTo(new File(PhotoUtils.MYHEAD_PATH+userbean.getPhoto().hashCode()+".jpg"));
						PhotoUtils.displayImage(context, userbean.getPhoto(), headportrait_ima, R.drawable.man);
					}
				}else{
					showShortToast(hrb.getMessage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(url.equals("http://img-server.example:8090/upload/store/img")){
			httpParams = new HttpParams();
			try {
				JSONObject jo = new JSONObject(response);
				// If the upload response lacks the key or holds null there, no follow-up request
				// is sent.
				if(!jo.isNull(key)){
					httpParams.put("headpicture", jo.getString(key));
					httpParams.put("token", userBean.getToken());
					HttpUtils_2.HttpRequest(kJHttp, HttpInterface.modify_userInfo, httpParams, this,true);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Every failed request gets the same network toast, whatever the URL or error number.
		showShortToast("请检查网络！");
	}
}
