/*
 * Shows one staff member's profile, whose id comes from the launching intent, and lets the user
 * consult, share, like and collect it. The profile is loaded by a request to "employee/detail",
 * and onSuccess fills the header, rating, counts, type-specific labels, introduction tab and the
 * first two evaluations from the JSON. Every request sets the shared sign field first, and
 * onSuccess reads sign to decide how to handle the reply: "1" is the profile, "2" cancels a
 * collect, "10" adds one, and "3" is a like that then reloads the profile. Sharing loads the
 * avatar through the image loader; the loader's callbacks come back to this activity, which builds
 * and posts the share with either the loaded bitmap or a default one.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class DoctorDetail extends BaseActivity implements
		View.OnClickListener, ImageLoadingListener {
	private MenuItem collection_menu , share_menu;
	private String storeid;
	private BaseActivity context;
	private TextView name3Txt, introductiontxt1, introductiontxt2, introductiontxt3,
    name2Txt,name1Txt,nameTxt,txt1,txt2,txt3,txt4,wujianjie;
	private ImageView photoIma;
    /**
     * Set only after a profile reply that has both a non-empty headPictures and a bigheadPictures;
     * the photo click needs it to be non-null to open the browser.
     */
    public String[] imapath;					// 存放头像本地路径
    private String[] urls;
	private RadioGroup rg;
	private RatingBar ratingBar;
	/**
	 * Mirrors the server's collect state; it picks cancel or add in the collection menu handler
	 * and sets that item's heart icon.
	 */
	public boolean hasCollect ;
	public String phapracticeQualificationName,phaprofessionalType, phoneNumber, employeeTypeName, headPictures, employeeType, sex,bigheadPictures;
	/**
	 * Number of evaluation rows shown, at most 2; it also picks which footer block is visible.
	 */
	private int size;
	private LinearLayout introductionlayout, registered_layout, consult_layout,commentlistv,veryGoog_layout;
    private Map<String, String> params = new HashMap<String, String>();
    private String path;
    private String employeeid,mercode;
    /**
     * Request tag read by onSuccess, so it must be assigned before each HttpRequest call.
     */
    private String sign;
    private String doctorId,doctorName;
    /**
     * Holds every evaluation parsed from the last profile reply, though only the first size of
     * them are inflated.
     */
    private List<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();// 评论集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail);

		// initViews must run first because it reads doctorId from the intent and binds the views
		// that initEvents attaches listeners to.
		initViews();
		initEvents();

		if (TextUtils.notEmpty(doctorId)) {
			// When the flag is false, this call only sets it to true and leaves the fetch to the
			// same check in onCreateOptionsMenu. That later call runs once collection_menu exists,
			// which the profile reply needs in order to set its icon.
			if (sign1false) {
				intenet();
			} else {
				sign1false = true;
			}
		} else {
			// Without a doctorId nothing can be loaded, so the screen closes.
			finish();
		}
	}

	protected void initViews() {
        context = this;
        doctorId = getIntent().getStringExtra("doctorId");
        // May be null; the profile reply then fills it from employeeName.
        doctorName = getIntent().getStringExtra("doctorName");
		setActionTitle(doctorName);
		consult_layout = (LinearLayout) findViewById(R.id.doctor_detail_consult_layout);
		commentlistv = (LinearLayout) findViewById(R.id.pharmacise_detail_comment_list);
		registered_layout = (LinearLayout) findViewById(R.id.doctor_detail_registered_layout);
		introductionlayout = (LinearLayout) findViewById(R.id.phar_jianjie_layout);
		veryGoog_layout  = (LinearLayout) findViewById(R.id.veryGoog_layout);
		introductiontxt1 = (TextView) findViewById(R.id.phar_jianjie_txt1);
		introductiontxt2 = (TextView) findViewById(R.id.phar_jianjie_txt2);
		introductiontxt3 = (TextView) findViewById(R.id.phar_jianjie_txt3);
		rg = (RadioGroup) findViewById(R.id.pharmacist_detail_rg1);

		nameTxt = (TextView) findViewById(R.id.pharmacist_name_txt);
		name1Txt = (TextView) findViewById(R.id.pharmacist_name1_txt);
		name2Txt = (TextView) findViewById(R.id.pharmacist_name2_txt);
		name3Txt = (TextView) findViewById(R.id.doctor_storename);
		photoIma = (ImageView) findViewById(R.id.pharmacist_photo_ima);
		ratingBar = (RatingBar) findViewById(R.id.pharmacist_ratingBar);
		txt1 = (TextView) findViewById(R.id.pharmacist_txt1);
		txt2 = (TextView) findViewById(R.id.pharmacist_txt2);
		txt3 = (TextView) findViewById(R.id.pharmacist_txt3);
		wujianjie = (TextView) findViewById(R.id.zanwujianjie);
	}
	

	protected void initEvents() {
		name3Txt.setOnClickListener(this);
		photoIma.setOnClickListener(this);
		consult_layout.setOnClickListener(this);
		registered_layout.setOnClickListener(this);
		veryGoog_layout.setOnClickListener(this);
		
		// The two radio buttons switch between the introduction tab and the comment list.
		// employeeType must already have been set by a profile reply, because both branches read
		// it.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pharmacist_detail_rb1:
					commentlistv.setVisibility(View.GONE);
					// Types "2" and "256" show the introduction layout; all others show the
					// wujianjie text view in its place.
					if(employeeType.equals("2")||employeeType.equals("256")){
						introductionlayout.setVisibility(View.VISIBLE);
						}else{
							wujianjie.setVisibility(View.VISIBLE);
						}
					break;
				case R.id.pharmacist_detail_rb2:
					if(employeeType.equals("2")||employeeType.equals("256")){
					introductionlayout.setVisibility(View.GONE);}
					else{
						wujianjie.setVisibility(View.GONE);
					}
					commentlistv.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 获取网络数据
	 */
	private void intenet() {
		path = HttpInterface.path + "employee/detail";
		HttpParams params = new HttpParams();
		// Sends the member id and the session token; sign "1" routes the reply to the full profile
		// parser in onSuccess.
		if (doctorId != null) {
			params.put("userid", doctorId);
			params.put("token", userBean.getToken());
			sign = "1";
			HttpUtils_2.HttpRequest(kJHttp, path, params, this, true);
		} else {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pharmacist_photo_ima:
			// imapath is non-null only when the reply carried a big head picture and a non-empty
			// small one. The browser receives the local cache path and the big picture URL, and
			// opens at index 0.
			if(imapath!=null){
			Intent intent = new Intent();
			intent.putExtra("position", 0);
			intent.putExtra("paths", imapath);
			List<String> urlPhotoPaths = new ArrayList<String>();
				urlPhotoPaths.add(bigheadPictures);
			intent.putStringArrayListExtra("urlPhotoPaths", (ArrayList<String>) urlPhotoPaths);
			intent.setClass(DoctorDetail.this, ImageBrowserActivity.class);
			startActivity(intent);}
			else{
				showShortToast("暂无图片");
			}
			break;
		case R.id.veryGoog_layout:
			// Like request: sign "3" makes onSuccess show the server message and then reload the
			// profile, so the displayed counts are refreshed.
			HttpParams params = new HttpParams();
			params.put("token", userBean.getToken());
			params.put("euserid", doctorId);
			sign = "3";
			HttpUtils_2.HttpRequest(kJHttp, HttpInterface.vieGgood, params, this, true);
			break;
		case R.id.doctor_storename:
			Intent i = new Intent();
			i.setClass(context, StoreSingePageActivity.class);
			// Only the id is set on the bean; storeid stays null if the profile reply had no
			// storeId.
			DrugStoreBean dsb=new DrugStoreBean();
			dsb.setId(storeid);
			i.putExtra("DrugStoreBean",	dsb);
			startActivity(i);
			break;
		case R.id.doctor_detail_consult_layout:
			// Needs both a name and an id, so this does nothing before doctorName is known from
			// the intent or the reply.
			if(doctorName!=null&&doctorId!=null){
			Intent intent1 = new Intent();
            PharmacistBean pb = new PharmacistBean();
            pb.setName(doctorName);
            pb.setId(doctorId);
				// Either the literal "男" or "1" sets sex 1; any other value leaves the bean's
				// default untouched.
				if("男".equals(sex)||"1".equals(sex)){
					pb.setSex(1);
				}
            pb.setPhoto(headPictures);
			intent1.putExtra("PersonBase", pb);
			intent1.setClass(context, ChatActivity.class);
			startActivity(intent1);}
			break;
		case R.id.doctor_detail_registered_layout:
			showShortToast("挂号");
			break;
		default:
			break;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.doctor_detaile, menu);
		share_menu = menu.findItem(R.id.share_menu);
		collection_menu = menu.findItem(R.id.collection_menu);
		// Same gate as in onCreate: whichever of the two calls sees the flag already true issues
		// the profile request. When this is the second call, the menu items referenced in
		// onSuccess have already been assigned.
		if (TextUtils.notEmpty(doctorId)) {
			if (sign1false) {
				intenet();
			} else {
				sign1false = true;
			}
		} else {
			finish();
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.collection_menu:
			// The parameter key for cancelling depends on employeeType: "2"/"256" use doctorid,
			// "4"/"8"/"64" use pharmacistid, and any other type uses saleid. Adding a collect
			// always sends collectId instead.
			if (hasCollect == true) {
				path = HttpInterface.path
						+ "collect/cancel";
				HttpParams params = new HttpParams();
				if(employeeType.equals("2")||employeeType.equals("256")){
					params.put("doctorid", doctorId);
				}else if(employeeType.equals("4")||employeeType.equals("8")
                     ||employeeType.equals("64")){
					params.put("pharmacistid", doctorId);
				}else{
					params.put("saleid", doctorId);
				}
				params.put("token", userBean.getToken());
				sign = "2";
				HttpUtils_2.HttpRequest(kJHttp, path, params, this, true);
			} else {
				path = HttpInterface.path+"collect/userEmp";
				HttpParams params = new HttpParams();
				params.put("collectId", doctorId);
				params.put("token", userBean.getToken());
				sign = "10";
				HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);

			}
			break;
		case R.id.share_menu:
            // Loads the avatar at 100x100 with this activity as listener; the share itself is
            // posted from onLoadingComplete or onLoadingFailed.
            PhotoUtils.getBitmapByUrl(context,headPictures,this,100,100);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap, including the one passed in by onLoadingFailed, is replaced by a bundled
        // drawable. Only an exact "男" picks the male image here, unlike the consult click, which
        // also accepts "1".
        if(loadedImage==null){
            if("男".equals(sex)){
                loadedImage = BitmapFactory.decodeResource(context.getResources(),R.drawable.man);
            }else{
                loadedImage = BitmapFactory.decodeResource(context.getResources(),R.drawable.women);//默认头像
            }
        }
        // The share text uses the name currently shown in nameTxt. The link carries doctorId, the
        // current user's id and mercode, so mercode is only set once a profile reply has arrived.
        ShareTo share = new ShareTo(context,"我是"+nameTxt.getText()+"医生，很高兴为您提供专业的咨询服务！，赶快来看看！-药店加","http://share.example/wx/wemployee/doctordetail?userid="+doctorId+"&shareuserid="+userBean.getId()+"&mercode="+mercode,loadedImage);
        share.postShare();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Reuses the completion path with null so that a failed download still shares, with the
        // default picture.
        onLoadingComplete(imageUri, view, null);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

    @Override
    public void onFinish(String url) {
        // Paired with onPreStart so a loading dialog covers each request from start to finish.
        dismissLoadingDialog();
    }

    @Override
    public void onPreStart(String url) {
        showLoadingDialog();
    }

    @Override
    public void onSuccess(String url, String t) {
        // The base handler runs first; replies for HttpInterface.TOKENPASS are then skipped
        // entirely here.
        super.onSuccess(url, t);
        if(!url.equals(HttpInterface.TOKENPASS)){
            try {
                JSONObject pharmacistj = new JSONObject(t);
                // isNull guards getBoolean, so a reply with no success field is treated as a
                // failure and its message is shown.
                if (!pharmacistj.isNull("success") && pharmacistj.getBoolean("success")) {
                    if (sign.equals("1")) {
                        JSONObject pharmacists = pharmacistj
                                .getJSONObject("obj");
                        // getString and getInt throw JSONException on a missing key. The catch at
                        // the end swallows it, so a missing mercode or userid stops every later UI
                        // update for that reply.
                        mercode = pharmacists.getString("mercode");
                        employeeid= pharmacists.getInt("userid")+"";//获取员工id
                        if(!pharmacists.isNull("employeeEvaluation")){
                            // Existing rows and the list are cleared before re-filling, so the
                            // reload after a like does not duplicate comments.
                            commentlistv.removeAllViews();
                            evaluationlist.clear();
                            JSONArray empeva=pharmacists.getJSONArray("employeeEvaluation");
                            for (int i = 0; i < empeva.length(); i++) {
                                JSONObject emp =empeva.getJSONObject(i);
                                EvaluationBean e = new EvaluationBean();
                                e.setContent(emp.getString("content"));
                                e.setCreatedon(emp.getString("createdon"));
                                e.setScore(emp.getString("score"));
                                e.setUserName(emp.getString("userName"));
                                evaluationlist.add(e);
                            }
                            // size is the smaller of the list size and 2. For example, 5
                            // evaluations give size 2, 1 gives 1, and 0 gives 0.
                            if (evaluationlist.size() < 2) {
                                size = evaluationlist.size();
                            } else {
                                size = 2;
                            }
                            for (int i = 0; i < size; i++) {
                                final EvaluationBean e = evaluationlist.get(i);
                                final View view = inflater.inflate(R.layout.activity_storesinglepage_evaluate, null);
                                RatingBar rating = (RatingBar) view.findViewById(R.id.storesinglepage_evaluate_rb);
                                TextView ratingNum = (TextView) view.findViewById(R.id.storesinglepage_evaluate_rb_num);
                                TextView evaluate_tv = (TextView) view.findViewById(R.id.storesinglepage_evaluate_tv);
                                TextView name = (TextView) view.findViewById(R.id.storesinglepage_evaluate_name);
                                TextView time = (TextView) view.findViewById(R.id.storesinglepage_evaluate_time);
                                // The score string is parsed to a float for the stars and also
                                // shown as text.
                                rating.setRating(Float.parseFloat(e.getScore()));
                                ratingNum.setText(e.getScore() + "");
                                evaluate_tv.setText(e.getContent());
                                name.setText(e.getUserName());
                                time.setText(e.getCreatedon());
                                commentlistv.addView(view);
                            }
                            // A footer is appended after the rows; it holds a "more comments"
                            // block and a "no comments" block.
                            final View view = inflater.inflate(R.layout.doctordetail_txt, null);
                            RelativeLayout morepinglun = (RelativeLayout)view.findViewById(R.id.chakanpinglun);
                            RelativeLayout no_pinglun = (RelativeLayout)view.findViewById(R.id.zanwupinglun);
                            morepinglun.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // employeeid was set from the reply's userid before this
                                    // listener could be clicked, and it is passed to the full
                                    // comment list screen.
                                    if (employeeid != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("employeeid", employeeid);
                                        intent
                                                .setClass(
                                                        DoctorDetail.this,
                                                        EmployeeComment.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                            // With size 2 only the "more" block shows, and with 0 only the "no
                            // comments" block shows. With size 1 neither visibility is changed, so
                            // both keep their layout defaults.
                            if (size >= 2) {
                                morepinglun.setVisibility(View.VISIBLE);
                                no_pinglun.setVisibility(View.GONE);
                            }else if(size==0){
                                morepinglun.setVisibility(View.GONE);
                                no_pinglun.setVisibility(View.VISIBLE);
                            }
                            commentlistv.addView(view);

                        }

                        if (!pharmacists.isNull("storeId")) {
                            storeid = pharmacists.getString("storeId");
                        }
                        if(!pharmacists.isNull("storeName")){
                            name3Txt.setText(pharmacists.getString("storeName"));
                        }
                        if (!pharmacists.isNull("sex")) {
                            sex = pharmacists
                                    .getString("sex");
                        }
                        // hasCollect is required in the reply; the icon update assumes
                        // onCreateOptionsMenu has already assigned collection_menu.
                        hasCollect = pharmacists
                                .getBoolean("hasCollect");
                        if (hasCollect == true) {
                            collection_menu.setIcon(R.drawable.heart_down_danye);
                        } else {
                            collection_menu.setIcon(R.drawable.heart_danye);
                        }
                        employeeType = pharmacists
                                .getString("employeeType");
                        if (!pharmacists.isNull("headPictures")) {
                            headPictures = pharmacists
                                    .getString("headPictures");
                        }

                        if (!pharmacists.isNull("bigheadPictures")) {//获取头像的大图
                            bigheadPictures = pharmacists
                                    .getString("bigheadPictures");
                            //Intent中保存图片路径，浏览显示大图时使用
                            if (headPictures != null && !headPictures.equals("")) {
                                imapath = new String[1];
                                String imageName = headPictures.hashCode() + headPictures.substring(headPictures.lastIndexOf("."));
                                imapath[0] = PhotoUtils.HEAD_PATH + imageName;
                            }
                        }


                        Log.i("AAA", "sex=" + sex);
                        // A default drawable is set immediately, and displayImage then loads the
                        // real picture at 300x300 with the same drawable as placeholder.
                        if ("男".equals(sex)) {
                            photoIma.setImageResource(R.drawable.man_da);//默认头像
                        } else {
                            photoIma.setImageResource(R.drawable.women_da);//默认头像
                        }
                        if ("男".equals(sex)) {
                            PhotoUtils.displayImage(context, headPictures,
                                    photoIma, R.drawable.man_da, 300, 300, 0);
                        } else {
                            PhotoUtils.displayImage(context, headPictures,
                                    photoIma, R.drawable.women_da, 300, 300, 0);
                        }
                        if (!pharmacists.isNull("phaprofessionalType")) {
                            phaprofessionalType = pharmacists
                                    .getString("phaprofessionalType");
                        }
                        if (!pharmacists.isNull("phapracticeQualificationName")) {
                            phapracticeQualificationName = pharmacists
                                    .getString("phapracticeQualificationName");
                        }
                        String employeeName = pharmacists
                                .getString("employeeName");
                        nameTxt.setText(employeeName);
                        // If the intent gave no name, the reply's employeeName becomes doctorName
                        // and the title. This also enables the consult click, which needs a
                        // non-null name.
                        if(doctorName ==null){
                            doctorName = employeeName;
                            context.setActionTitle(employeeName);
                        }
                        // The integer score is set directly as the star rating.
                        int comprehensiveScore = pharmacists
                                .getInt("comprehensiveScore");
                        ratingBar.setRating(comprehensiveScore);

                        String consultationNumber = pharmacists
                                .getString("consultationNumber");
                        txt1.setText(consultationNumber);
                        String fansNumber = pharmacists.getString("fansNumber");
                        txt2.setText(fansNumber);
                        String praiseNumber = pharmacists
                                .getString("praiseNumber");
                        txt3.setText(praiseNumber);

                        employeeTypeName = pharmacists
                                .getString("employeeTypeName");
                        // Labels depend on employeeType. For "1", "16" and "128", and for any
                        // unlisted type, the type name goes to name1Txt and the no-introduction
                        // text is shown. For "4", "64" and "8", the professional type goes to
                        // name1Txt, and name2Txt gets the qualification name prepended to the type
                        // name when it exists. For "2" and "256", the doctor fields fill the
                        // introduction layout.
                        if (employeeType.equals("1")||employeeType.equals("16")||employeeType.equals("128")) {
                            introductionlayout.setVisibility(View.GONE);
                            name1Txt.setText(employeeTypeName);
                            wujianjie.setVisibility(View.VISIBLE);
                        } else	if(employeeType.equals("4")||employeeType.equals("64")||employeeType.equals("8")){
                            if (!pharmacists.isNull("phapracticeQualificationName")) {
                                phapracticeQualificationName = pharmacists
                                        .getString("phapracticeQualificationName");
                            }
                            name1Txt.setText(phaprofessionalType);
                            if (phapracticeQualificationName != null) {
                                // Concatenated with no separator, e.g. qualification "A" and type
                                // name "B" show "AB".
                                name2Txt.setText(phapracticeQualificationName+ employeeTypeName);
                            } else {
                                name2Txt.setText(employeeTypeName);
                            }
                        }	else if(employeeType.equals("2")||employeeType.equals("256")){
                            introductionlayout.setVisibility(View.VISIBLE);
                            String docProfessionalType = pharmacists
                                    .getString("docProfessionalType");
                            name1Txt.setText(docProfessionalType);
                            // Each doctor introduction field is written only when it is present,
                            // so a missing field keeps whatever text the view already had.
                            if (!pharmacists.isNull("docqualificationCertificateNo")) {
                                String docqualificationCertificateNo = pharmacists
                                        .getString("docqualificationCertificateNo");
                                introductiontxt1.setText(docqualificationCertificateNo);
                            }
                            if (!pharmacists.isNull("docintroduction")) {
                                String docintroduction = pharmacists
                                        .getString("docintroduction");
                                introductiontxt2.setText(docintroduction);
                            }
                            if (!pharmacists.isNull("docadeptAt")) {
                                String docadeptAt = pharmacists
                                        .getString("docadeptAt");
                                introductiontxt3.setText(docadeptAt);
                            }
                        }else{
                            introductionlayout.setVisibility(View.GONE);
                            name1Txt.setText(employeeTypeName);
                            wujianjie.setVisibility(View.VISIBLE);
                        }
                        phoneNumber = pharmacists.getString("phoneNumber");
                        // After every profile load the first tab is shown again and the comment
                        // list is hidden. setSelected only changes the buttons' selected state and
                        // does not check them, so the group's checked-change listener is not
                        // triggered.
                        if(employeeType.equals("2")||employeeType.equals("256")){//医生

                            introductionlayout.setVisibility(View.VISIBLE);
                            commentlistv.setVisibility(View.GONE);
                            rg.findViewById(R.id.pharmacist_detail_rb1).setSelected(true);
                            rg.findViewById(R.id.pharmacist_detail_rb2).setSelected(false);
                        }else{
                            wujianjie.setVisibility(View.VISIBLE);
                            commentlistv.setVisibility(View.GONE);
                            rg.findViewById(R.id.pharmacist_detail_rb1).setSelected(true);
                            rg.findViewById(R.id.pharmacist_detail_rb2).setSelected(false);
                        }

                    } else if (sign.equals("2")) {
                        // Reply to the cancel request: marks the item as not collected and
                        // restores the empty heart.
                        hasCollect = false;
                        collection_menu
                                .setIcon(R.drawable.heart_danye);
                    } else if (sign.equals("10")) {
                        // Reply to the add request: marks the item as collected and shows the
                        // filled heart.
                        hasCollect = true;
                        collection_menu
                                .setIcon(R.drawable.heart_down_danye);
                    }else if (sign.equals("3")) {
                        showShortToast(pharmacistj.getString("message"));
                        // Reloads the whole profile after a successful like; this resets sign to
                        // "1" for the next reply.
                        intenet();
                    }
                } else {
                    // Failure replies show the server's message when present, and otherwise a
                    // generic error toast.
                    if (!pharmacistj.isNull("message")) {
                        showShortToast(pharmacistj.getString("message"));
                    } else {
                        showShortToast("未知错误");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onFailure(String url, int errorNo, String strMsg) {
        // Every transport failure, for any request, shows the same network error toast.
        showShortToast("网络异常");
    }
}
