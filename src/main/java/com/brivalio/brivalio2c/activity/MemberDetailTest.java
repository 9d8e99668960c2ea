/*
 * Shows one staff member's profile, loaded by the id from the launching intent, and lets the user
 * view the large photo, open the store, praise, chat, call, collect and share. onCreate and
 * onCreateOptionsMenu bind the views and menu and gate the first detail request. Every server
 * request goes through HttpUtils_2 with this activity as callback, and the shared sign field tells
 * onSuccess which request a reply belongs to. The detail reply fills the fields that later clicks
 * and menu items read (storeid, sex, headPictures, phoneNumber, employeeType, merchantCode,
 * hasCollect), so those actions see nulls until it arrives. The radio group switches between the
 * introduction and comment panels, and each detail load re-applies the current choice.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 店员详情
 * 
 */
public class MemberDetailTest extends BaseActivity implements View.OnClickListener, ImageLoadingListener {
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * URL of the last request built here; intenet and the collection menu overwrite it before each
	 * call.
	 */
	private String path;
	private String pahrmacistid;
	private String pahrmacistname;
	private RadioGroup rg;
	private ImageView photoIma;
	private RatingBar ratingBar;
	private TextView txt1, txt2, txt3, txt4;
	private TextView nameTxt, name1Txt, name2Txt, name3Txt;
	private LinearLayout callBut, consultBut, veryGoog_layout, registered_layout;
	public String phapracticeQualificationName, phaprofessionalType;
	/**
	 * Tag of the request in flight: "1" detail, "2" cancel collection, "10" add collection, "3"
	 * praise. onSuccess branches on it, so it must be set before HttpRequest is called.
	 */
	private String sign;
	public String employeeTypeName;
	// 简介
	private TextView wujianjie;
	private LinearLayout introductionlayout;
	private TextView introductiontxt1, introductiontxt2, introductiontxt3;
	// 评论
	private LinearLayout commentlistv;
	/**
	 * Holds every evaluation parsed from the last detail reply; it is cleared before each refill
	 * so a reload after praise does not duplicate entries.
	 */
	private List<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();
	public String merchantCode;
	/**
	 * Number of evaluation rows shown, the smaller of the list size and 2; it also picks which
	 * footer part is visible.
	 */
	private int size;
	private String employeeid;
	// 药房
	private String storeid;
	private String bigheadPictures;
	// 大图片地址
	public String[] imapath;
	public String phoneNumber;
	public String headPictures;
	public String sex, employeeType;
	private MenuItem collection_menu, share_menu;
	/**
	 * Mirrors the server's collection state; it picks cancel or add in the menu and the heart
	 * icon.
	 */
	public boolean hasCollect;
	private int collectType = 1;
	private BaseActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_detail);
		initViews();
		initEvents();
		// Without an id there is nothing to load, so the screen closes. Whichever of onCreate and
		// onCreateOptionsMenu finds sign1false already true sends the detail request, and the
		// other only sets it. With the flag starting false, the request therefore waits until both
		// views and collection_menu exist, which onSuccess needs for setIcon.
		if (TextUtils.notEmpty(pahrmacistid)) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.doctor_detaile, menu);
		share_menu = menu.findItem(R.id.share_menu);
		collection_menu = menu.findItem(R.id.collection_menu);
		// Same gate as in onCreate, so either order of the two calls leads to a single detail
		// request when the flag starts false.
		if (TextUtils.notEmpty(pahrmacistid)) {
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

	@Override
	protected void initViews() {
		context = this;
		// Both extras may be null; a null name is later replaced by employeeName from the detail
		// reply.
		pahrmacistid = getIntent().getStringExtra("pahrmacistid");
		pahrmacistname = getIntent().getStringExtra("pahrmacistname");
		setActionTitle(pahrmacistname);
		callBut = (LinearLayout) findViewById(R.id.pharmacise_detail_callphone_layout);
		commentlistv = (LinearLayout) findViewById(R.id.pharmacise_detail_comment_list);
		consultBut = (LinearLayout) findViewById(R.id.pharmacise_detail_consult_layout);
		registered_layout = (LinearLayout) findViewById(R.id.doctor_detail_registered_layout);
		veryGoog_layout = (LinearLayout) findViewById(R.id.veryGoog_layout);
		introductionlayout = (LinearLayout) findViewById(R.id.phar_jianjie_layout);
		introductiontxt1 = (TextView) findViewById(R.id.phar_jianjie_txt1);
		introductiontxt2 = (TextView) findViewById(R.id.phar_jianjie_txt2);
		introductiontxt3 = (TextView) findViewById(R.id.phar_jianjie_txt3);
		rg = (RadioGroup) findViewById(R.id.pharmacist_detail_rg1);
		nameTxt = (TextView) findViewById(R.id.pharmacist_name_txt);
		name1Txt = (TextView) findViewById(R.id.pharmacist_name1_txt);
		name2Txt = (TextView) findViewById(R.id.pharmacist_name2_txt);
		name3Txt = (TextView) findViewById(R.id.pharmacist_storename);
		photoIma = (ImageView) findViewById(R.id.pharmacist_photo_ima);
		ratingBar = (RatingBar) findViewById(R.id.pharmacist_ratingBar);
		txt1 = (TextView) findViewById(R.id.pharmacist_txt1);
		txt2 = (TextView) findViewById(R.id.pharmacist_txt2);
		txt3 = (TextView) findViewById(R.id.pharmacist_txt3);
		wujianjie = (TextView) findViewById(R.id.zanwujianjie);
	}

	@Override
	protected void initEvents() {
		photoIma.setOnClickListener(this);
		callBut.setOnClickListener(this);
		consultBut.setOnClickListener(this);
		name3Txt.setOnClickListener(this);
		veryGoog_layout.setOnClickListener(this);
		// rb1 shows the introduction panel for types "2" and "256", or the empty-introduction text
		// for other types; rb2 hides those and shows comments. Before the detail reply
		// employeeType is null, so the empty-introduction text is used.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pharmacist_detail_rb1:
					commentlistv.setVisibility(View.GONE);
					if ("2".equals(employeeType) || "256".equals(employeeType)) {
						introductionlayout.setVisibility(View.VISIBLE);
					} else {
						wujianjie.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.pharmacist_detail_rb2:
					if ("2".equals(employeeType) || "256".equals(employeeType)) {
						introductionlayout.setVisibility(View.GONE);
					} else {
						wujianjie.setVisibility(View.GONE);
					}
					commentlistv.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

	}

	private void intenet() {
		// Detail request; sign "1" makes onSuccess parse the full profile.
		path = HttpInterface.parmacistDetail;
		HttpParams httpParams = new HttpParams();
		if (pahrmacistid != null) {
			httpParams.put("userid", pahrmacistid);
			httpParams.put("token", userBean.getToken());
			sign = "1";
			HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, true);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pharmacist_photo_ima:
			// imapath stands in for whether a large picture exists; the browser opens at position
			// 0 of a one-item list.
			if (imapath != null) {
				Intent intent = new Intent();
				intent.putExtra("position", 0);
				List<String> urlPhotoPaths = new ArrayList<String>();
				urlPhotoPaths.add(bigheadPictures);
				intent.putStringArrayListExtra("urlPhotoPaths", (ArrayList<String>) urlPhotoPaths);
				intent.setClass(this, ImageBrowserActivity.class);
				startActivity(intent);
			} else {
				showShortToast("暂无图片");
			}
			break;
		case R.id.pharmacist_storename:
			Intent i = new Intent();
			i.setClass(context, StoreSingePageActivity.class);
			DrugStoreBean dsb1 = new DrugStoreBean();
			dsb1.setId(storeid);
			i.putExtra("DrugStoreBean", dsb1);
			startActivity(i);
			break;
		case R.id.veryGoog_layout:
			// Praise request. On success the sign "3" branch shows the server message and reloads
			// the details so the counters refresh.
			HttpParams httpParams = new HttpParams();
			httpParams.put("token", userBean.getToken());
			httpParams.put("euserid", pahrmacistid);
			sign = "3";
			HttpUtils_2.HttpRequest(kJHttp, HttpInterface.vieGgood, httpParams, this, true);
			break;
		case R.id.pharmacise_detail_consult_layout:
			// Both values come from the intent or the detail reply. Before the reply, sex is still
			// null and the bean keeps its default sex.
			if (pahrmacistname != null && pahrmacistid != null) {
				Intent intent = new Intent();
				PharmacistBean pb = new PharmacistBean();
				pb.setName(pahrmacistname);
				pb.setId(pahrmacistid);
				// Sex code 1 is set for either "男" or "1".
				if ("男".equals(sex) || "1".equals(sex)) {
					pb.setSex(1);
				}
				pb.setPhoto(headPictures);
				intent.putExtra("PersonBase", pb);
				intent.setClass(context, ChatActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.pharmacise_detail_callphone_layout:
			// Dials only when the detail reply gave a non-empty number.
			if (phoneNumber != null && !phoneNumber.equals("")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
			break;
		case R.id.doctor_detail_registered_layout:
			showShortToast("挂号");
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		HttpParams httpParams;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.collection_menu:
			// The cancel request names the id by employeeType: "2"/"256" use doctorid,
			// "4"/"8"/"64" use pharmacistid, and any other type uses saleid. employeeType comes
			// from the detail reply, so this branch depends on that reply having arrived.
			if (hasCollect) {
				path = HttpInterface.path + "collect/cancel";
				httpParams = new HttpParams();
				if (employeeType.equals("2") || employeeType.equals("256")) {
					httpParams.put("doctorid", pahrmacistid);
				} else if (employeeType.equals("4") || employeeType.equals("8") || employeeType.equals("64")) {
					httpParams.put("pharmacistid", pahrmacistid);
				} else {
					httpParams.put("saleid", pahrmacistid);
				}
				httpParams.put("token", userBean.getToken());
				sign = "2";
				HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, true);
			} else {
				// Adding uses collectId for every type, tagged "10".
				path = HttpInterface.path + "collect/userEmp";
				httpParams = new HttpParams();
				httpParams.put("collectId", pahrmacistid);
				httpParams.put("token", userBean.getToken());
				sign = "10";
				HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, false);
			}
			break;
		case R.id.share_menu:
			// Share first fetches the head picture at 100x100 with this activity as listener; the
			// share itself is posted in onLoadingComplete.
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
		// A failed load reuses the completion path with a null bitmap, so sharing still goes ahead
		// with a default picture.
		onLoadingComplete(imageUri, view, null);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Fallback drawable by sex; null or any value other than "男" gives the women drawable.
		if (loadedImage == null) {
			if ("男".equals(sex)) {
				loadedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.man);
			} else {
				loadedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.women);
			}
		}
		// The text uses the name currently in nameTxt, and the link carries merchantCode, the
		// current user's id and the member id. Before the detail reply merchantCode is null and is
		// concatenated as "null".
		new ShareTo(context, "我是" + nameTxt.getText() + "，要买药找我，为您提供专业的用药服务，赶快来看看！-药店加",
				"http://share.example/wx/wemployee/doctordetail?mercode=" + merchantCode + "&shareuserid=" + userBean.getId() + "&userid=" + pahrmacistid,
				loadedImage).postShare();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onFinish(String url) {
		// Pairs with onPreStart: the loading dialog spans every request, whether it succeeds or
		// fails.
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Replies for HttpInterface.TOKENPASS are left to super.onSuccess alone.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			JSONObject pharmacistj;
			try {
				pharmacistj = new JSONObject(t);
				// Only a present and true success field counts. Otherwise the server message, or a
				// generic toast, is shown and no state changes.
				if (!pharmacistj.isNull("success") && pharmacistj.getBoolean("success")) {
					// 详情
					if (sign.equals("1")) {
						JSONObject pharmacists = pharmacistj.getJSONObject("obj");
						// 员工id，用于查看评价用
						employeeid = pharmacists.getInt("userid") + "";
						merchantCode = pharmacists.getString("merchantCode");
						/* 评论 */
						if (!pharmacists.isNull("employeeEvaluation")) {
							commentlistv.removeAllViews();
							evaluationlist.clear();
							JSONArray empeva = pharmacists.getJSONArray("employeeEvaluation");
							EvaluationBean e;
							for (int i = 0; i < empeva.length(); i++) {
								JSONObject emp = empeva.getJSONObject(i);
								e = new EvaluationBean();
								e.setContent(emp.getString("content"));
								e.setCreatedon(emp.getString("createdon"));
								e.setScore(emp.getString("score"));
								e.setUserName(emp.getString("userName"));
								evaluationlist.add(e);
							}
							// With 5 evaluations size is 2: two rows, plus a footer with the more
							// link shown. With 0 the footer shows the no-comment part. With
							// exactly 1, both footer parts keep the visibility set in their
							// layout.
							if (evaluationlist.size() < 2) {
								size = evaluationlist.size();
							} else
								size = 2;
							for (int i = 0; i < size; i++) {
								e = evaluationlist.get(i);
								View view = inflater.inflate(R.layout.activity_storesinglepage_evaluate, null);
								RatingBar rating = (RatingBar) view.findViewById(R.id.storesinglepage_evaluate_rb);
								TextView ratingNum = (TextView) view.findViewById(R.id.storesinglepage_evaluate_rb_num);
								TextView evaluate_tv = (TextView) view.findViewById(R.id.storesinglepage_evaluate_tv);
								TextView name = (TextView) view.findViewById(R.id.storesinglepage_evaluate_name);
								TextView time = (TextView) view.findViewById(R.id.storesinglepage_evaluate_time);
								// The rating bar gets the score parsed as a float, while the
								// number text shows the raw string.
								rating.setRating(Float.parseFloat(e.getScore()));
								ratingNum.setText(e.getScore() + "");
								evaluate_tv.setText(e.getContent());
								name.setText(e.getUserName());
								time.setText(e.getCreatedon());
								commentlistv.addView(view);
							}
							View view = inflater.inflate(R.layout.doctordetail_txt, null);
							RelativeLayout morepinglun = (RelativeLayout) view.findViewById(R.id.chakanpinglun);
							RelativeLayout no_pinglun = (RelativeLayout) view.findViewById(R.id.zanwupinglun);
							morepinglun.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (employeeid != null) {
										Intent i = new Intent();
										i.putExtra("employeeid", employeeid);
										i.setClass(MemberDetailTest.this, EmployeeComment.class);
										startActivity(i);
									}
								}
							});
							if (size >= 2) {
								morepinglun.setVisibility(View.VISIBLE);
								no_pinglun.setVisibility(View.GONE);
							} else if (size == 0) {
								morepinglun.setVisibility(View.GONE);
								no_pinglun.setVisibility(View.VISIBLE);
							}
							commentlistv.addView(view);
						}

						if (!pharmacists.isNull("storeId")) {
							storeid = pharmacists.getString("storeId");
						}
						if (!pharmacists.isNull("sex")) {
							sex = pharmacists.getString("sex");
						}
						if (!pharmacists.isNull("collectType")) {
							collectType = pharmacists.getInt("collectType");
						}
						if (!pharmacists.isNull("storeName")) {
							name3Txt.setText(pharmacists.getString("storeName"));
						}
						// hasCollect, employeeType, employeeName, the counts and phoneNumber are
						// read without isNull checks. A missing one throws JSONException, which is
						// caught below and leaves the later fields unset.
						hasCollect = pharmacists.getBoolean("hasCollect");
						if (hasCollect) {
							collection_menu.setIcon(R.drawable.heart_down_danye);
						} else {
							collection_menu.setIcon(R.drawable.heart_danye);
						}
						employeeType = pharmacists.getString("employeeType");
						if (!pharmacists.isNull("headPictures")) {
							headPictures = pharmacists.getString("headPictures");
						}
						if (!pharmacists.isNull("bigheadPictures")) {
							bigheadPictures = pharmacists.getString("bigheadPictures");
							if (bigheadPictures != null && !bigheadPictures.equals("")) {
								imapath = new String[1];
								// For example, if the URL's hash code is 12345 and it ends in
								// ".png", imageName is "12345.png", appended to
								// PhotoUtils.HEAD_PATH.
								String imageName = bigheadPictures.hashCode() + bigheadPictures.substring(bigheadPictures.lastIndexOf("."));
								imapath[0] = PhotoUtils.HEAD_PATH + imageName;
							}
						}
						// The placeholder by sex is set first. displayImage then loads
						// headPictures at 300x300 with the same drawable as its default.
						if ("男".equals(sex)) {
							photoIma.setImageResource(R.drawable.man_da);
						} else {
							photoIma.setImageResource(R.drawable.women_da);
						}
						if ("男".equals(sex)) {
							PhotoUtils.displayImage(context, headPictures, photoIma, R.drawable.man_da, 300, 300, 0);
						} else {
							PhotoUtils.displayImage(context, headPictures, photoIma, R.drawable.women_da, 300, 300, 0);
						}
						// 挂号
						if (employeeType.equals("256")) {
							// For type "256" the registration layout replaces the call button.
							registered_layout.setVisibility(View.VISIBLE);
							callBut.setVisibility(View.GONE);
						} else {
							registered_layout.setVisibility(View.GONE);
							callBut.setVisibility(View.VISIBLE);
						}
						if (!pharmacists.isNull("phaprofessionalType")) {
							phaprofessionalType = pharmacists.getString("phaprofessionalType");
						}
						if (!pharmacists.isNull("phapracticeQualificationName")) {
							phapracticeQualificationName = pharmacists.getString("phapracticeQualificationName");
						}
						String employeeName = pharmacists.getString("employeeName");
						nameTxt.setText(employeeName);
						if (pahrmacistname == null) {
							pahrmacistname = employeeName;
							this.setActionTitle(employeeName);
						}
						// comprehensiveScore is read as an int, so the main rating bar shows only
						// whole values.
						int comprehensiveScore = pharmacists.getInt("comprehensiveScore");
						ratingBar.setRating(comprehensiveScore);
						String consultationNumber = pharmacists.getString("consultationNumber");
						txt1.setText(consultationNumber);
						String fansNumber = pharmacists.getString("fansNumber");
						txt2.setText(fansNumber);
						String praiseNumber = pharmacists.getString("praiseNumber");
						txt3.setText(praiseNumber);
						employeeTypeName = pharmacists.getString("employeeTypeName");
						// Header text by type: "1", "16", "128" and unknown types show
						// employeeTypeName with the empty-introduction text. "2"/"256" show
						// docProfessionalType and fill the three introduction fields that are
						// present. "4"/"64"/"8" show the professional type, with the qualification
						// name put before the type name.
						if (employeeType.equals("1") || employeeType.equals("16") || employeeType.equals("128")) {
							introductionlayout.setVisibility(View.GONE);
							name1Txt.setText(employeeTypeName);
							wujianjie.setVisibility(View.VISIBLE);
						} else if (employeeType.equals("2") || employeeType.equals("256")) {
							introductionlayout.setVisibility(View.VISIBLE);
							/* 医师简介 */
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

						} else if (employeeType.equals("4") || employeeType.equals("64") || employeeType.equals("8")) {
							if (!pharmacists.isNull("phapracticeQualificationName")) {
								phapracticeQualificationName = pharmacists.getString("phapracticeQualificationName");
							}
							name1Txt.setText(phaprofessionalType);
							if (phapracticeQualificationName != null) {
								// For example, qualification "A" and type name "B" give "AB".
								name2Txt.setText(phapracticeQualificationName + employeeTypeName);
							} else {
								name2Txt.setText(employeeTypeName);
							}
						} else {
							introductionlayout.setVisibility(View.GONE);
							name1Txt.setText(employeeTypeName);
							wujianjie.setVisibility(View.VISIBLE);
						}
						phoneNumber = pharmacists.getString("phoneNumber");
						// Re-applies the radio choice, because a reload after praise can happen
						// while the comments tab is selected. Without this, the introduction panel
						// would reappear over the chosen tab.
						if (employeeType.equals("2") || employeeType.equals("256")) {
							introductionlayout.setVisibility(View.VISIBLE);
							commentlistv.setVisibility(View.GONE);
							if (!((RadioButton) rg.findViewById(R.id.pharmacist_detail_rb1)).isChecked()) {
								introductionlayout.setVisibility(View.GONE);
								commentlistv.setVisibility(View.VISIBLE);
							}
						} else {
							wujianjie.setVisibility(View.VISIBLE);
							commentlistv.setVisibility(View.GONE);
							if (!((RadioButton) rg.findViewById(R.id.pharmacist_detail_rb1)).isChecked()) {
								wujianjie.setVisibility(View.GONE);
								commentlistv.setVisibility(View.VISIBLE);
							}
						}
						// 加收藏与取消收藏
					} else if (sign.equals("2")) {
						// Cancel and add replies only flip local state and the icon; no reload is
						// made.
						hasCollect = false;
						collection_menu.setIcon(R.drawable.heart_danye);
					} else if (sign.equals("10")) {
						hasCollect = true;
						collection_menu.setIcon(R.drawable.heart_down_danye);
					} else if (sign.equals("3")) {
						showShortToast(pharmacistj.getString("message"));
						intenet();
					}
				} else {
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
		// The same network toast is shown for every failed request; sign and the other state are
		// left as they were.
		showShortToast("请检查网络！");
	}

}
