/*
 * Shows the profile of one staff member (a pharmacist, doctor or other employee type) whose id and
 * name arrive as intent extras, and lets the user follow, like, call, chat with or share that
 * person. The detail request is sent from intenet(), and every server reply comes back through
 * onSuccess, which branches on the shared sign field set just before each request: "1" fills the
 * screen, while "2", "10" and "3" (unfollow, follow, like) update state and then fetch the detail
 * again. The detail reply fills fields such as employeeType, sex, headPictures and hasCollect,
 * which the click, menu and share handlers read later. Sharing first loads the avatar bitmap
 * through PhotoUtils, with this activity as the image-loading listener, and posts the share in
 * onLoadingComplete.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.EvaluationBean;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.ShareTo;
import com.brivalio.brivalio2c.util.TextUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Acts as the click listener for every view wired in initEvents, and as the image-loading listener
 * that receives the avatar bitmap when sharing.
 */
public class MemberDetail extends BaseActivity implements View.OnClickListener, ImageLoadingListener {
	private String employeeid;
	private TextView introductiontxt2;
	private TextView introductiontxt1;
	private TextView guanzhu;
    private Map<String, String> params = new HashMap<String, String>();
    private BaseActivity context;
    /**
     * Tags the request in flight ("1" detail, "2" unfollow, "10" follow, "3" like); onSuccess
     * reads it when a reply arrives, so it reflects the request sent last.
     */
    private String sign;
    public boolean hasPrice;
    /**
     * True when the current user already follows this member; it chooses between the cancel and
     * add follow requests in both onClick and the options menu.
     */
    public boolean hasCollect;
    private TextView nameTxt;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
    private RatingBar ratingBar;//评分
    private TextView name1Txt;
	private TextView introductiontxt3;
	private TextView name2Txt;
	public String headPictures;//头像
	private ImageView photoIma;
	public String merchantCode;
	/**
	 * Set to a one-element array only when the detail reply has a non-empty bigheadPictures; the
	 * photo click tests it for null to decide whether a large picture exists.
	 */
	public String[] imapath;//大头像路径
	private String path;
	private TextView veryGoog_layout;
	private TextView callBut;//电话
	private List<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();
	private LinearLayout commentlistv;
	private String storeid;
	private TextView storename;
	private RelativeLayout store_evluate;
	public String phoneNumber;
	public String employeeType;
	public String phaprofessionalType;
	public String phapracticeQualificationName;
	private LinearLayout code_layout;
	private TextView code_txt;
	public String sex;
	public String employeeTypeName;
	/**
	 * Number of comment rows actually inflated, at most 3.
	 */
	private int size;
	private String  pahrmacistid;
	private String pahrmacistname;
	private TextView store_tv_genduo;
	
	private TextView jianjie_txt;
	
	private int collectType = 1;
	private TextView zaixianzixun;
	/**
	 * Remote URL of the large avatar; this, not the local path in imapath, is what the image
	 * browser receives.
	 */
	private String bigheadPictures;
	 
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        	getMenuInflater().inflate(R.menu.share, menu);
        	// The detail request is sent only when sign1false is already true; otherwise the flag
        	// is set, so the next of this check or the one in onCreate sends it.
        	if (TextUtils.notEmpty(pahrmacistid)) {
				if (sign1false) {
					intenet();
				} else {
					sign1false = true;
				}
			} else {
				// Without a member id there is nothing to load, so the screen closes.
				finish();
			}
           
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_test);
		initViews();
		initEvents();
		// 没有药师id则直接关闭
		if (TextUtils.notEmpty(pahrmacistid)) {
			// Same gate as in onCreateOptionsMenu: sign1false must already be true for this call
			// to request the detail.
			if (sign1false) {
				intenet();
			} else {
				sign1false = true;
			}
		} else {
			finish();
		}
	}

	@Override
	protected void initViews() {
		context = this;
		// Both extras come from the caller; a null name is replaced later by employeeName from the
		// detail reply.
		pahrmacistid = getIntent().getStringExtra("pahrmacistid");
		pahrmacistname = getIntent().getStringExtra("pahrmacistname");
		setActionTitle(pahrmacistname);
		
		callBut = (TextView) findViewById(R.id.doctor_detail_phone_txt);
		// 点赞
		veryGoog_layout = (TextView) findViewById(R.id.memberdetail_zan);
		guanzhu = (TextView) findViewById(R.id.memberdetail_guanzhu);
		commentlistv = (LinearLayout) findViewById(R.id.doctordetail_listview_evaluate);
		introductiontxt1 = (TextView) findViewById(R.id.phar_jianjie_txt1);
		introductiontxt2 = (TextView) findViewById(R.id.phar_jianjie_txt2);
		introductiontxt3 = (TextView) findViewById(R.id.phar_jianjie_txt3);
		nameTxt = (TextView) findViewById(R.id.pharmacist_name_txt);
		name1Txt = (TextView) findViewById(R.id.pharmacist_name1_txt);
		name2Txt = (TextView) findViewById(R.id.pharmacist_name2_txt);
		// 评论数
		store_tv_genduo = (TextView) findViewById(R.id.store_tv_genduo);
		photoIma = (ImageView) findViewById(R.id.pharmacist_photo_ima);//头像
		ratingBar = (RatingBar) findViewById(R.id.pharmacist_ratingBar);
		txt1 = (TextView) findViewById(R.id.pharmacist_txt1);
		txt2 = (TextView) findViewById(R.id.pharmacist_txt2);
		txt3 = (TextView) findViewById(R.id.pharmacist_txt3);
		zaixianzixun = (TextView) findViewById(R.id.doctor_detail_consult_txt);
		// 门店名称
		storename = (TextView) findViewById(R.id.doctordetail_zhiyedian_txt);
		// 简介
		jianjie_txt = (TextView) findViewById(R.id.doctordetail_jianjie_txt);
		// Placeholder intro that stays on screen if the reply has no phaintroduction key.
		jianjie_txt.setText("暂无简介。");
		//涵盖评论的界面控制
		store_evluate = (RelativeLayout) findViewById(R.id.store_evluate);
		//资质证书
		code_layout = (LinearLayout) findViewById(R.id.doctordetail_code_layout);
	}
	
	@Override
	protected void initEvents() {
		photoIma.setOnClickListener(this);
		callBut.setOnClickListener(this);
		commentlistv.setOnClickListener(this);
		veryGoog_layout.setOnClickListener(this);
		guanzhu.setOnClickListener(this);
		zaixianzixun.setOnClickListener(this);

	}
	
	/**
	 * Requests the member detail with the member id and the user's token; the reply is handled by
	 * the sign "1" branch of onSuccess.
	 */
	private void intenet() {
		path = HttpInterface.parmacistDetail;
		HttpParams hp = new HttpParams();
		if(pahrmacistid!=null){
			hp.put("userid", pahrmacistid);
			hp.put("token",userBean.getToken());
			// sign must be set before sending, since onSuccess picks its branch from it.
			sign = "1";
			HttpUtils_2.HttpRequest(kJHttp, path, hp, MemberDetail.this,true);
		}else{
			finish();
		}
	}
	
    /**
     * One qualification certificate: its number (picid) and its picture URLs; picList stays null
     * when the server sends an empty list.
     */
    class Qualifications{
    	String picid;
	    String[] picList;
		public String getPicid() {
			return picid;
		}
		public void setPicid(String picid) {
			this.picid = picid;
		}
		public String[] getPicList() {
			return picList;
		}
		public void setPicList(String[] picList) {
			this.picList = picList;
		}
    }
	
    /**
     * Rebuilt on every detail reply by addQualifications, which clears it first.
     */
    private List<Qualifications> qualist = new ArrayList<MemberDetail.Qualifications>();
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; several branches send requests whose replies are
		// handled in onSuccess.
		switch (v.getId()) {
		case R.id.pharmacist_photo_ima:
			//点击查看大图
			if(imapath!=null){
				Intent i=new Intent();
				i.putExtra("position", 0);
				List<String> urlPhotoPaths=new ArrayList<String>();
				// The browser gets a single-item list opened at index 0.
				urlPhotoPaths.add(bigheadPictures);
				i.putStringArrayListExtra("urlPhotoPaths", (ArrayList<String>) urlPhotoPaths);
				i.setClass(this,ImageBrowserActivity.class);
				startActivity(i);
			}else{
				showShortToast("暂无图片");
			}
			
			break;
		case R.id.pharmacist_storename:
			//点击跳转到门店介绍
			Intent i1 = new Intent();
			i1.setClass(context, StoreSingePageActivity.class);
			DrugStoreBean dsb = new DrugStoreBean();
			dsb.setId(storeid);
			i1.putExtra("DrugStoreBean", dsb);
			startActivity(i1);
			break;
		case R.id.pharmacise_detail_consult_layout:// 在线咨询
			if (pahrmacistname != null && pahrmacistid != null) {
				
				Intent i = new Intent();
				PharmacistBean bean = new PharmacistBean();
				bean.setName(pahrmacistname);
				bean.setId(pahrmacistid);
				// The server may send sex either as "男" or as "1"; both map to 1, and any other
				// value leaves the bean's default.
				if("男".equals(sex)||"1".equals(sex)){
					bean.setSex(1);
				}
				bean.setPhoto(headPictures);
				i.putExtra("PersonBase",bean);
				i.setClass(context, ChatActivity.class);
				startActivity(i);
			}

			break;
		case R.id.doctor_detail_registered_layout:// 挂号预约；
			showShortToast("挂号");
			break;
		// 关注
		case R.id.memberdetail_guanzhu:
			//取消关注
			if(hasCollect){
				// Unfollow: the id parameter name depends on employeeType from the detail reply:
				// "2"/"256" send doctorid, "4"/"8"/"64" send pharmacistid, anything else sends
				// saleid.
				path = HttpInterface.path + "collect/cancel";
				HttpParams hp1 = new HttpParams();
				if (employeeType.equals("2") || employeeType.equals("256")) {
					hp1.put("doctorid", pahrmacistid);
				}else if(employeeType.equals("4")||employeeType.equals("8")|| employeeType.equals("64"))
				{
					hp1.put("pharmacistid", pahrmacistid);
				}else{
					hp1.put("saleid", pahrmacistid);
				}
				hp1.put("token", userBean.getToken());
				sign = "2";
				HttpUtils_2.HttpRequest(kJHttp, path, hp1, MemberDetail.this,true);
			}else{
				//添加关注
				path = HttpInterface.path + "collect/userEmp";
				HttpParams hp1 = new HttpParams();
				hp1.put("collectId", pahrmacistid);
				hp1.put("token", userBean.getToken());
				sign = "10";
				HttpUtils_2.HttpRequest(kJHttp, path, hp1,MemberDetail.this,false);
			}
			
			break;
			
		case R.id.memberdetail_zan:
			//点赞
			HttpParams hp1 = new HttpParams();
			hp1.put("token", userBean.getToken());
			hp1.put("euserid",pahrmacistid);
			sign = "3";
			// Like request; on success the server message is shown and the detail is fetched again
			// to refresh the counts and button.
			HttpUtils_2.HttpRequest(kJHttp, HttpInterface.vieGgood, hp1, MemberDetail.this,true);
			break;
			//在线咨询
		case R.id.doctor_detail_consult_txt:
			if (pahrmacistname != null && pahrmacistid != null) {
                Intent intent2 = new Intent();
                PharmacistBean bean = new PharmacistBean();
                bean.setName(pahrmacistname);
                bean.setId(pahrmacistid);
                if("男".equals(sex)||"1".equals(sex)){
                    bean.setSex(1);
                }
                bean.setPhoto(headPictures);
                intent2.putExtra("PersonBase",bean);
                intent2.setClass(context, ChatActivity.class);
                startActivity(intent2);
            }
			break;
			//打电话
		case R.id.doctor_detail_phone_txt:
			if(phoneNumber!=null){
				if(!phoneNumber.equals("")){
					// ACTION_CALL places the call directly rather than opening the dialer; it runs
					// only when a non-empty number arrived in the detail reply.
					Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
					startActivity(intent);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Menu actions: home closes the screen, collection toggles follow exactly as the follow button
	 * does, and share starts loading the avatar bitmap.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            
            case  R.id.collection_menu:
				if(hasCollect){
					path = HttpInterface.path + "collect/cancel";
					HttpParams hp = new HttpParams();
					if (employeeType.equals("2") || employeeType.equals("256")) {
						hp.put("doctorid", pahrmacistid);
					}else if(employeeType.equals("4")||employeeType.equals("8")|| employeeType.equals("64"))
					{
						hp.put("pharmacistid", pahrmacistid);
					}else{
						hp.put("saleid", pahrmacistid);
					}
					hp.put("token", userBean.getToken());
					sign = "2";
					HttpUtils_2.HttpRequest(kJHttp, path, hp, MemberDetail.this,true);
				}else{
					path = HttpInterface.path + "collect/userEmp";
					HttpParams hp = new HttpParams();
					hp.put("collectId", pahrmacistid);
					hp.put("token", userBean.getToken());
					sign = "10";
					HttpUtils_2.HttpRequest(kJHttp, path, hp,MemberDetail.this,false);
				}
            	
            	break;
            case  R.id.share_menu:
            case R.id.store_share:
            	 // Loads headPictures at 100x100 with this activity as the listener; the share
            	 // itself is posted in onLoadingComplete.
            	 PhotoUtils.getBitmapByUrl(context, headPictures, this, 100, 100);
            	break;
        }
        return true;
    }

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// A failed avatar load cancels the share and only shows a toast.
		showShortToast("分享失败，药师图片路径出错。");
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// With no bitmap, the share uses a bundled man or woman picture; only "男" selects man, so
		// "1" or a missing sex falls to women.
		if(loadedImage==null){
			if("男".equals(sex)){
				loadedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.man);
			}else{
				loadedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.women);
			}
		}
		// The share link carries the merchant code, the sharing user's id and the member id, all
		// taken from the detail reply or the session.
		ShareTo st = new ShareTo(
				context,
				"我是" + nameTxt.getText() + "，要买药找我"+"，为您提供专业的用药服务，赶快来看看！-药店加",
				"http://share.example/wx/wemployee/doctordetail?mercode="
						+ merchantCode + "&shareuserid=" + userBean.getId()
						+ "&userid=" + pahrmacistid, loadedImage);
		st.postShare();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onFinish(String url) {
		// Paired with onPreStart, so the loading dialog stays up for the whole request.
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		if(!url.equals(HttpInterface.TOKENPASS)){
		try {
			JSONObject pharmacistj = new JSONObject(t);
			// A reply counts as successful only when "success" is present and true; otherwise the
			// server message, or a generic error, is shown.
			if(!pharmacistj.isNull("success")&&pharmacistj.getBoolean("success")){
				if (sign.equals("1")) {
						JSONObject pharmacists = pharmacistj.getJSONObject("obj");
						// userid is read as an int and kept as a string for the "more comments"
						// screen.
						employeeid = pharmacists.getInt("userid") + "";
						merchantCode = pharmacists.getString("merchantCode");
						// 用户评论
					if(!pharmacists.isNull("employeeEvaluation")){
						// The detail is fetched again after every follow, unfollow or like, so old
						// rows and beans are removed first to avoid duplicates.
						commentlistv.removeAllViews();
						evaluationlist.clear();
						JSONArray empeva = pharmacists.getJSONArray("employeeEvaluation");
						for (int i = 0; i < empeva.length(); i++) {
							JSONObject emp = empeva.getJSONObject(i);
							EvaluationBean e = new EvaluationBean();
							e.setContent(emp.getString("content"));
							e.setCreatedon(emp.getString("createdon"));
							e.setScore(emp.getString("score"));
							e.setUserName(emp.getString("userName"));
							evaluationlist.add(e);
						}
						
						// Shows at most three comments: for example, 5 comments give size 3 and
						// the label "共5条评论", while 2 comments give size 2.
						if (evaluationlist.size() < 3) {
							size = evaluationlist.size();
						} else {
							// 最多显示3条留言 还有“更多评论”提示
							size = 3;
						}
						store_tv_genduo.setText("共"+evaluationlist.size()+"条评论");
						for (int i = 0; i < size; i++) {
							EvaluationBean e = evaluationlist.get(i);
							View view;
							view = inflater.inflate(R.layout.item_store_comment_activity, null);
							RatingBar rating = (RatingBar) view.findViewById(R.id.store_comment_ratingBar);
							TextView ratingNum = (TextView) view.findViewById(R.id.store_comment_txt);// 评论分数
							TextView evaluate_tv = (TextView) view.findViewById(R.id.item_comment_content);// 评论内容
							TextView name = (TextView) view.findViewById(R.id.item_comment_name);// 评论人
							TextView time = (TextView) view.findViewById(R.id.item_comment_time);// 评论时间
							// score must be a numeric string, since it is parsed to a float for
							// the row's rating bar.
							rating.setRating(Float.parseFloat(e.getScore()));
							ratingNum.setText(e.getScore() + "");
							ratingNum.setTextColor(Color.parseColor("#FF9F08"));
							evaluate_tv.setText(e.getContent());
							name.setText(e.getUserName());
							time.setText(e.getCreatedon());
							commentlistv.addView(view);
						}
						View view;
						// A footer is always added after the rows; its "more comments" link opens
						// EmployeeComment for this member.
						view = inflater.inflate(R.layout.doctordetail_txt, null);// 无评论
						RelativeLayout morepinglun = (RelativeLayout) view.findViewById(R.id.chakanpinglun);// 查看更多评论
						RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.zanwupinglun);// 暂无更多评论
						morepinglun.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (employeeid != null) {
									Intent i = new Intent();
									i.putExtra("employeeid", employeeid);
									i.setClass(MemberDetail.this,EmployeeComment.class);
									startActivity(i);
								}
							}
						});
						// Visibility by count: more than 3 shows the link and the section, 1 to 3
						// shows only the section, and 0 hides both.
						if (evaluationlist.size() > 3) {
							morepinglun.setVisibility(View.VISIBLE);
							store_evluate.setVisibility(View.VISIBLE);
						} else if (evaluationlist.size() <= 3&& evaluationlist.size() > 0) {
							morepinglun.setVisibility(View.GONE);
							store_evluate.setVisibility(View.VISIBLE);
						} else {
							morepinglun.setVisibility(View.GONE);
							store_evluate.setVisibility(View.GONE);
						}
						commentlistv.addView(view);
					}
					//门店id
					if(!pharmacists.isNull("storeId")){
						storeid = pharmacists.getString("storeId");
					}
					//性别
					if(!pharmacists.isNull("sex")){
						sex = pharmacists.getString("sex");
					}
					if(!pharmacists.isNull("collectType")){
						collectType=pharmacists.getInt("collectType");
					}
					//门店名称
					if(!pharmacists.isNull("storeName")){
						storename.setText(pharmacists.getString("storeName"));
					}
					//门店池
					if(!pharmacists.isNull("storelist")){
						JSONArray storelist = pharmacists.getJSONArray("storelist");
						if(storelist!=null&&storelist.length()>0){
							// When storelist is present and non-empty, the first store's name
							// overwrites the one set from storeName.
							if(!((JSONObject)storelist.get(0)).isNull("storeName")){
								storename.setText(((JSONObject)storelist.get(0)).getString("storeName"));
							}
						}
					}
					//是否关注
					hasCollect = pharmacists.getBoolean("hasCollect");
					if (hasCollect) {
						guanzhu.setBackgroundResource(R.drawable.doctor_yiguanzhu_txt);
						guanzhu.setText("已关注");
						guanzhu.setTextColor(Color.parseColor("#ec3e74"));
					} else {
						guanzhu.setBackgroundResource(R.drawable.doctor_guanzhu_txt);
						guanzhu.setText("关注");
						guanzhu.setTextColor(Color.parseColor("#ffffff"));
					}
					//是否点过赞
					if(!pharmacists.isNull("hasPrice")){
						hasPrice = pharmacists.getBoolean("hasPrice");
						if(hasPrice){
							veryGoog_layout.setBackgroundResource(R.drawable.doctor_yidianzan_txt);
							veryGoog_layout.setText("已点赞");
						}else{
							veryGoog_layout.setBackgroundResource(R.drawable.doctor_dianzan_txt);
							veryGoog_layout.setText("点赞");
						}
					}
					//用户类型
					employeeType = pharmacists.getString("employeeType");
					//头像
					if(!pharmacists.isNull("headPictures")){
						headPictures = pharmacists.getString("headPictures");
					}
					if(!pharmacists.isNull("bigheadPictures")){
						bigheadPictures = pharmacists.getString("bigheadPictures");
						if(bigheadPictures!=null&&!bigheadPictures.equals("")){
							imapath=new String[1];
							// 将图片的路径设置为本地路径
							String imageName = bigheadPictures.hashCode() + bigheadPictures.substring(bigheadPictures.lastIndexOf("."));
								
							imapath[0] = PhotoUtils.HEAD_PATH + imageName;
						}
					}
					
					
					
					//默认头像
					if("男".equals(sex)){
						photoIma.setImageResource(R.drawable.man_da);
					}else{
						photoIma.setImageResource(R.drawable.women_da);
					}
					
					//比较小的头像
					if("男".equals(sex)){
						PhotoUtils.displayImage(context, headPictures, photoIma, R.drawable.man_da, 300, 300, 0);
					}else{
						PhotoUtils.displayImage(context, headPictures, photoIma, R.drawable.women_da, 300, 300, 0);
					}
					if(!pharmacists.isNull("phaprofessionalType")){
						phaprofessionalType = pharmacists.getString("phaprofessionalType");
					}
					if(!pharmacists.isNull("phapracticeQualificationName")){
						phapracticeQualificationName = pharmacists.getString("phapracticeQualificationName");
					}
						
					//姓名
					String employeeName = pharmacists.getString("employeeName");
					nameTxt.setText(employeeName);
					// Fills the title from the reply only when the caller passed no name.
					if (pahrmacistname == null) {
						pahrmacistname = employeeName;
						context.setActionTitle(employeeName);
					}
					//分数
					int comprehensiveScore = pharmacists.getInt("comprehensiveScore");
					// The overall score is read as an int, so the main rating bar shows whole
					// steps only.
					ratingBar.setRating(comprehensiveScore);
					//咨询人数
					String consultationNumber = pharmacists.getString("consultationNumber");
					txt1.setText(consultationNumber);
					//关注数
					String fansNumber = pharmacists.getString("fansNumber");
					txt2.setText(fansNumber);
					String praiseNumber = pharmacists.getString("praiseNumber");
					txt3.setText(praiseNumber);
					//类型
					employeeTypeName = pharmacists.getString("employeeTypeName");
					// The labels depend on employeeType: "1"/"16"/"128" show employeeTypeName;
					// "2"/"256" (doctor) show docProfessionalType and the doctor's certificate,
					// intro and skills; "4"/"64"/"8" (pharmacist) show the professional type and
					// qualification; any other type shows employeeTypeName.
					if(employeeType.equals("1")||employeeType.equals("16")||employeeType.equals("128")){
						name1Txt.setText(employeeTypeName);
					}else  if(employeeType.equals("2")||employeeType.equals("256")){
						//医生
						String docProfessionalType = pharmacists.getString("docProfessionalType");
						name1Txt.setText(docProfessionalType);
						if (!pharmacists.isNull("docqualificationCertificateNo")) {
							String docqualificationCertificateNo = pharmacists.getString("docqualificationCertificateNo");
							introductiontxt1.setText(docqualificationCertificateNo);
						}	
						
						if (!pharmacists.isNull("docintroduction")) {
							String docintroduction = pharmacists.getString("docintroduction");
							introductiontxt2.setText(docintroduction);
						}	
						if (!pharmacists.isNull("docadeptAt")) {
							String docadeptAt = pharmacists.getString("docadeptAt");
							introductiontxt3.setText(docadeptAt);
						}
					}else if(employeeType.equals("4")||employeeType.equals("64")||employeeType.equals("8")){
						//药师
						if(!pharmacists.isNull("phapracticeQualificationName")){
							phapracticeQualificationName = pharmacists.getString("phapracticeQualificationName");
						}
                    name1Txt.setText(phaprofessionalType);
						// If there is no qualification name, the type name is shown in the second
						// label instead.
						if(phapracticeQualificationName!=null){
						name2Txt.setText(phapracticeQualificationName);
						}else{
						name2Txt.setText(employeeTypeName);
						}
					}else{
						name1Txt.setText(employeeTypeName);
					}
					
					//简介
					if(!pharmacists.isNull("phaintroduction")){
						String txt = pharmacists.getString("phaintroduction");
						if(txt.equals("")){
							jianjie_txt.setText(nameTxt.getText()+" "+name1Txt.getText()+" "+name2Txt.getText());
						}else{
							jianjie_txt.setText(txt);
						}
						
					}
					//电话
					phoneNumber = pharmacists.getString("phoneNumber");
					if(employeeType.equals("2")||employeeType.equals("256")){
						
					}else{
						
					}
					//资质证书
					addQualifications(pharmacists);
				}else if (sign.equals("2")){
					// Unfollow succeeded: the button switches back to "关注" locally, then the
					// detail is fetched again.
					hasCollect=false;
					guanzhu.setBackgroundResource(R.drawable.doctor_guanzhu_txt);
					guanzhu.setText("关注");
					guanzhu.setTextColor(Color.parseColor("#ffffff"));
					intenet();
				}else if (sign.equals("10")){
					// Follow succeeded: the button shows "已关注" at once, before the detail is
					// fetched again.
					hasCollect=true;
					guanzhu.setBackgroundResource(R.drawable.doctor_yiguanzhu_txt);
					guanzhu.setText("已关注");
					guanzhu.setTextColor(Color.parseColor("#ec3e74"));
					intenet();
				} else if (sign.equals("3")) {
					showShortToast(pharmacistj.getString("message"));
					intenet();
				}
			}else{
				if(!pharmacistj.isNull("message")){
					showShortToast(pharmacistj.getString("message"));
					}else{
						showShortToast("未知错误");
					}
			}
		} catch (JSONException e) {
			// Any missing required key ends parsing; the error is only printed, and the screen
			// keeps whatever was filled before it.
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Rebuilds the certificate list from phaqualification: one row per entry, with its number and
	 * up to three pictures. When the key is missing or the array is empty, a single empty row with
	 * its image area hidden is shown.
	 */
	private void addQualifications(JSONObject pharmacists) throws JSONException{
		if(!pharmacists.isNull("phaqualification")){
			// Cleared first because the detail, and so this method, runs again after each follow
			// or like.
			code_layout.removeAllViews();
			qualist.clear();
			
			JSONArray codeArray = pharmacists.getJSONArray("phaqualification");
			for (int i = 0; i < codeArray.length(); i++) {
				JSONObject code = codeArray.getJSONObject(i);
				
				Qualifications qua=new Qualifications();
				qua.setPicid(code.getString("picid"));
				// picList is required on each entry; an empty array leaves picList null, which the
				// row code below treats as having no pictures.
				JSONArray josnpiclist = code.getJSONArray("picList");
				if(josnpiclist.length()>0){
					String[] picturess = new String[josnpiclist.length()];
					for (int j = 0; j < josnpiclist.length(); j++) {
						picturess[j]=josnpiclist.getString(j);
					}
					qua.setPicList(picturess);
				}
				qualist.add(qua);
				
			}
			if(qualist.size()>0){
			for (int i = 0; i < qualist.size(); i++) {
				Qualifications q = qualist.get(i);
				View view;
				view = inflater.inflate(R.layout.doctordetail_code_item, null);
				TextView code_text = (TextView) view.findViewById(R.id.doctordetail_code);
				code_text.setText(q.getPicid());
				ImageView ima1 = (ImageView) view.findViewById(R.id.imageView1);
				ImageView ima2 = (ImageView) view.findViewById(R.id.imageView2);
				ImageView ima3 = (ImageView) view.findViewById(R.id.imageView3);
				// Only the first three URLs are shown; for example, a list of 4 fills the three
				// images and drops the fourth.
				if(q.getPicList()!=null&&!q.getPicList().equals("")){
					if(q.getPicList().length>0){
						PhotoUtils.displayImage(MemberDetail.this, q.getPicList()[0], ima1, R.drawable.defaultp);
					}if(q.getPicList().length>1){
						PhotoUtils.displayImage(MemberDetail.this, q.getPicList()[1], ima2, R.drawable.defaultp);
					}if(q.getPicList().length>2){
						PhotoUtils.displayImage(MemberDetail.this, q.getPicList()[2], ima3, R.drawable.defaultp);
					}
				}else{
					// Without pictures, the whole image area of the row is hidden and only the
					// certificate number stays.
					view.findViewById(R.id.doctordetail_code_item_imagelayout).setVisibility(View.GONE);
					
				}
				code_layout.addView(view);
				
			  }
			}else{
				code_layout.removeAllViews();
				// Empty array: one placeholder row with its images hidden, so the section is not
				// blank.
				View view = inflater.inflate(R.layout.doctordetail_code_item, null);
				view.findViewById(R.id.doctordetail_code_item_imagelayout).setVisibility(View.GONE);
				code_layout.addView(view);
			}
		}else{
			// No phaqualification key: the same single placeholder row is shown as for an empty
			// array.
			code_layout.removeAllViews();
			View view= inflater.inflate(R.layout.doctordetail_code_item, null);
			view.findViewById(R.id.doctordetail_code_item_imagelayout).setVisibility(View.GONE);
			code_layout.addView(view);
		}
	}
	
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Every network failure shows the same toast, whichever request sign marks.
		showShortToast("请检查网络！");
	}

}
