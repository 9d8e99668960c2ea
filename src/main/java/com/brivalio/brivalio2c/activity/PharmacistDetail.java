/*
 * Shows the profile of one staff member (pharmacist, doctor or other employee type) whose id comes
 * from the launching intent. From the profile the user can open the photo or the store, start a
 * chat or a phone call, like, collect or uncollect, and share. Every server request goes through
 * HttpUtils_2 with this activity as callback. The field sign records which kind of request was
 * sent last, so onSuccess can tell a detail response ("1") from a collect cancel ("2"), a collect
 * ("10") or a like ("3"). The detail response fills sex, headPictures, phoneNumber, employeeType
 * and storeid, which the later click and menu actions read.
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
 * 药师详情
 */
public class PharmacistDetail extends BaseActivity implements View.OnClickListener, ImageLoadingListener {

    private LinearLayout callBut, commentlistv, consultBut;
    private TextView nameTxt, name1Txt, name2Txt, name3Txt, txt1, txt2, txt3, txt4;
    private ImageView photoIma;
    /**
     * sign holds the code of the most recent request, and onSuccess reads each response by that
     * code. bigheadPictures is the large-photo URL that the photo click opens.
     */
    private String path, sign, pahrmacistid, pahrmacistname, employeeid, bigheadPictures;
    private RatingBar ratingBar;
    private Map<String, String> params = new HashMap<String, String>();
    private RadioGroup rg;
    private MenuItem collection_menu, share_menu;
    /**
     * Mirrors the server's collect state from the detail response and the collect replies, and
     * decides whether the collect menu item cancels or adds.
     */
    public boolean hasCollect;
    public String employeeTypeName, headPictures, sex, employeeType, phoneNumber, phaprofessionalType,
            phapracticeQualificationName;
    /**
     * Stays null until a non-empty bigheadPictures arrives. The photo click uses it only as a null
     * test and opens bigheadPictures itself.
     */
    public String[] imapath;
    /**
     * Number of evaluation rows drawn into the comment list, capped at 2.
     */
    private int size;
    private List<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();
    private TextView wujianjie, introductiontxt1, introductiontxt2, introductiontxt3;
    private LinearLayout introductionlayout;
    /**
     * Store id from the detail response, null until a response carries storeId. It is passed on
     * when the store name is clicked.
     */
    private String storeid;
    private LinearLayout veryGoog_layout;
    /**
     * Merchant code from the detail response, placed in the share link.
     */
    public String merchantCode;
    private BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacist_detail);
        initViews();

        initEvents();
        // An empty id ends the activity. Otherwise this shares sign1false with
        // onCreateOptionsMenu: a call that finds it false only sets it, and a call that finds it
        // true sends the detail request.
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
        // collection_menu is looked up before the request can be sent from here, because the
        // detail response handler sets its icon.
        share_menu = menu.findItem(R.id.share_menu);
        collection_menu = menu.findItem(R.id.collection_menu);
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
        context=this;
        // Required id. onCreate finishes the activity when it is empty. The name may be null and
        // is then taken from the detail response.
        pahrmacistid = getIntent().getStringExtra("pahrmacistid");
        pahrmacistname = getIntent().getStringExtra("pahrmacistname");
        setActionTitle(pahrmacistname);

        callBut = (LinearLayout) findViewById(R.id.pharmacise_detail_callphone_layout);
        commentlistv = (LinearLayout) findViewById(R.id.pharmacise_detail_comment_list);
        consultBut = (LinearLayout) findViewById(R.id.pharmacise_detail_consult_layout);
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
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.pharmacist_detail_rb1:
                        commentlistv.setVisibility(View.GONE);
                        // employeeType is only set by the detail response; before it arrives, it
                        // counts as any other type. "2" and "256" use the introduction layout; every
                        // other type uses the no-introduction text.
                        if ("2".equals(employeeType) || "256".equals(employeeType)) {
                            introductionlayout.setVisibility(View.VISIBLE);
                        } else {
                            wujianjie.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Hides whichever introduction view the current employeeType uses, then shows
                    // the comment list instead.
                    case R.id.pharmacist_detail_rb2:
                        if ("2".equals(employeeType) || "256".equals(employeeType)) {
                            introductionlayout.setVisibility(View.GONE);
                        } else {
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
     * 网络访问接口
     */
    private void intenet() {
        path = HttpInterface.parmacistDetail;
        HttpParams params = new HttpParams();
        // A null id ends the activity instead of sending a request with no user id.
        if (pahrmacistid != null) {
            params.put("userid", pahrmacistid);
            params.put("token", userBean.getToken());
            // sign must be set before the request goes out, so that onSuccess reads the reply as a
            // detail response.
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
                // imapath is non-null only after the detail response carried a non-empty large
                // picture. A single-item list starting at position 0 is handed to the image
                // browser.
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
            case R.id.pharmacist_storename://进入药店
                // The store bean carries only the id. storeid is null if the detail response had
                // no storeId or has not arrived yet.
                Intent i = new Intent();
                i.setClass(context, StoreSingePageActivity.class);
                DrugStoreBean dsb1 = new DrugStoreBean();
                dsb1.setId(storeid);
                i.putExtra("DrugStoreBean", dsb1);
                startActivity(i);
                break;

            case R.id.veryGoog_layout://点赞
                HttpParams params1 = new HttpParams();
                params1.put("token", userBean.getToken());
                params1.put("euserid", pahrmacistid);
                // A successful like reply, sign "3", shows the server message and re-requests the
                // detail, so the praise count and evaluations are redrawn.
                sign = "3";
                HttpUtils_2.HttpRequest(kJHttp, HttpInterface.vieGgood, params1, this, true);
                break;
            case R.id.pharmacise_detail_consult_layout:
                // Both the name and the id must be present. The name may still be null if the
                // intent lacked it and the detail response has not yet arrived.
                if (pahrmacistname != null && pahrmacistid != null) {

                    Intent intent1 = new Intent();
                    PharmacistBean pb = new PharmacistBean();
                    pb.setName(pahrmacistname);
                    pb.setId(pahrmacistid);
                    // sex comes from the detail response and is null before it arrives. Any
                    // value other than "男" or "1" leaves the bean's sex unset.
                    if ("男".equals(sex) || "1".equals(sex)) {
                        pb.setSex(1);
                    }
                    pb.setPhoto(headPictures);
                    intent1.putExtra("PersonBase", pb);
                    intent1.setClass(context, ChatActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.pharmacise_detail_callphone_layout:
                // phoneNumber is set only by the detail response, so before it arrives, or when it
                // is empty, the click does nothing.
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.collection_menu:
                // Cancel sends the id under a parameter name chosen by employeeType: "2" or "256"
                // use doctorid, "4", "64" or "8" use pharmacistid, and any other type uses saleid.
                if (hasCollect) {// 已收藏
                    path = HttpInterface.path + "collect/cancel";
                    HttpParams params = new HttpParams();
                    if (employeeType.equals("2") || employeeType.equals("256")) {// 医生
                        params.put("doctorid", pahrmacistid);
                    } else {
                        if (employeeType.equals("4") || employeeType.equals("64") || employeeType.equals("8")) {
                            params.put("pharmacistid", pahrmacistid);
                        } else {
                            params.put("saleid", pahrmacistid);
                        }
                    }
                    params.put("token", userBean.getToken());
                    sign = "2";
                    HttpUtils_2.HttpRequest(kJHttp, path, params, this, true);
                } else {// 未收藏
                    // Adding a collect sends the same id as collectId whatever the type, and the
                    // "10" reply marks it collected.
                    path = HttpInterface.path + "collect/userEmp";
                    HttpParams params = new HttpParams();
                    params.put("collectId", pahrmacistid);
                    params.put("token", userBean.getToken());
                    sign = "10";
                    HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
                }

                break;
            case R.id.share_menu: // 分享
                // This activity is passed as the listener at 100 by 100. The share itself is built
                // in onLoadingComplete once the head picture has loaded or failed.
                PhotoUtils.getBitmapByUrl(context, headPictures, this,100,100);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed load is passed on with a null bitmap, so sharing still happens with a default
        // picture.
        onLoadingComplete(imageUri, view, null);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // With no bitmap, "男" picks the man drawable and any other sex value, including null,
        // picks the women drawable.
        if (loadedImage == null) {
            if ("男".equals(sex)) {
                loadedImage = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.man);
            } else {
                loadedImage = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.women);
            }
        }
        // The share text uses the name currently shown in nameTxt. The link carries merchantCode,
        // the current user's id as shareuserid and the profile's id as userid.
        ShareTo st = new ShareTo(context, "我是" + nameTxt.getText() + "，要买药找我，为您提供专业的用药服务，赶快来看看！-药店加", "http://pharmacy.example/wx/wemployee/doctordetail?mercode=" + merchantCode + "&shareuserid=" + userBean.getId() + "&userid=" + pahrmacistid, loadedImage);
        st.postShare();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onFinish(String url) {
        // Paired with onPreStart, so each request's loading dialog is dismissed when it finishes.
        dismissLoadingDialog();
    }

    @Override
    public void onPreStart(String url) {
        showLoadingDialog();
    }

    @Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);
        // Replies for the token-pass URL are left to super.onSuccess and not parsed here.
        if (!url.equals(HttpInterface.TOKENPASS)) {
            try {
                JSONObject pharmacistj = new JSONObject(t);
                // Only an explicit true "success" counts. A missing or false flag falls through to
                // the message toast below.
                if (!pharmacistj.isNull("success")&&pharmacistj.getBoolean("success")) {
                    // Detail response: fills the fields that the click and menu actions read, then
                    // lays out the views by employeeType.
                    if (sign.equals("1")) {
                        JSONObject pharmacists = pharmacistj.getJSONObject("obj");
                        // userid is read as an int and kept as a string for the "more comments"
                        // page.
                        employeeid = pharmacists.getInt("userid") + "";
                        merchantCode = pharmacists.getString("merchantCode");
                        // Clearing both the view list and the bean list first keeps a refresh,
                        // such as the one after a like, from duplicating rows.
                        if (!pharmacists.isNull("employeeEvaluation")) {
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
                            // Every evaluation is parsed, but at most the first two are drawn. For
                            // example, 5 evaluations give size 2, 1 gives 1, and 0 gives 0.
                            if (evaluationlist.size() < 2) {
                                size = evaluationlist.size();
                            } else {
                                size = 2;
                            }
                            for (int i = 0; i < size; i++) {
                                EvaluationBean e = evaluationlist.get(i);
                                View view = inflater.inflate(R.layout.activity_storesinglepage_evaluate, null);

                                RatingBar rating = (RatingBar) view.findViewById(R.id.storesinglepage_evaluate_rb);
                                TextView ratingNum = (TextView) view.findViewById(R.id.storesinglepage_evaluate_rb_num);
                                TextView evaluate_tv = (TextView) view.findViewById(R.id.storesinglepage_evaluate_tv);
                                TextView name = (TextView) view.findViewById(R.id.storesinglepage_evaluate_name);
                                TextView time = (TextView) view.findViewById(R.id.storesinglepage_evaluate_time);
                                // The score string is parsed as a float for the stars and shown
                                // unchanged beside them.
                                rating.setRating(Float.parseFloat(e.getScore()));
                                ratingNum.setText(e.getScore() + "");
                                evaluate_tv.setText(e.getContent());
                                name.setText(e.getUserName());
                                time.setText(e.getCreatedon());
                                commentlistv.addView(view);
                            }
                            // A footer is appended after the rows, holding the "more comments"
                            // link and the "no comments" notice.
                            View view = inflater.inflate(R.layout.doctordetail_txt, null);
                            RelativeLayout morepinglun = (RelativeLayout) view.findViewById(R.id.chakanpinglun);
                            RelativeLayout no_pinglun = (RelativeLayout) view.findViewById(R.id.zanwupinglun);
                            morepinglun.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // employeeid was set at the top of this response, so the link
                                    // opens EmployeeComment for this profile.
                                    if (employeeid != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("employeeid", employeeid);
                                        intent.setClass(PharmacistDetail.this, EmployeeComment.class);
                                        PharmacistDetail.this.startActivity(intent);
                                    }
                                }
                            });
                            // Two or more shown rows reveal the link, and zero shows the notice.
                            // With exactly one row neither visibility is set, so both keep their
                            // layout defaults.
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


                        if (!pharmacists.isNull("storeName")) {
                            name3Txt.setText(pharmacists.getString("storeName"));
                        }

                        // The collect state is read on every detail response, and the menu icon
                        // follows it: heart_down_danye when collected, heart_danye when not.
                        hasCollect = pharmacists.getBoolean("hasCollect");
                        if (hasCollect) {
                            collection_menu.setIcon(R.drawable.heart_down_danye);
                        } else {
                            collection_menu.setIcon(R.drawable.heart_danye);
                        }

                        employeeType = pharmacists.getString("employeeType");
                        if (!pharmacists.isNull("headPictures")) { // 头像地址
                            headPictures = pharmacists.getString("headPictures");
                        }
                        if (!pharmacists.isNull("bigheadPictures")) { // 图片地址
                            bigheadPictures = pharmacists
                                    .getString("bigheadPictures");
                            // The local name is the URL's hashCode followed by its extension from
                            // the last dot, for example ".png", placed under PhotoUtils.HEAD_PATH.
                            if (bigheadPictures != null && !bigheadPictures.equals("")) {
                                imapath = new String[1];
                                String imageName = (bigheadPictures.hashCode() + bigheadPictures
                                        .substring(bigheadPictures.lastIndexOf(".")));
                                imapath[0] = (PhotoUtils.HEAD_PATH + imageName);
                            }
                        }


                        // A placeholder chosen by sex is shown first, and the remote head picture
                        // then loads at 300 by 300 with the same placeholder. Only "男" counts as
                        // male here, unlike the chat click, which also accepts "1".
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

                        if (!pharmacists.isNull("phaprofessionalType")) { // 专业类别
                            phaprofessionalType = pharmacists
                                    .getString("phaprofessionalType");
                        }

                        if (!pharmacists.isNull("phapracticeQualificationName")) { // 执业资格类型
                            phapracticeQualificationName = pharmacists
                                    .getString("phapracticeQualificationName");
                        }
                        // The response's name always fills nameTxt, and it becomes the title only
                        // when the intent supplied none.
                        String employeeName = pharmacists.getString("employeeName");
                        nameTxt.setText(employeeName);
                        if (pahrmacistname == null) {
                            pahrmacistname = employeeName;
                            context.setActionTitle(employeeName);
                        }

                        // Read with getInt, so a fractional score such as 4.6 is shown as 4 stars.
                        int comprehensiveScore = pharmacists.getInt("comprehensiveScore");

                        ratingBar.setRating(comprehensiveScore);

                        String consultationNumber = pharmacists.getString("consultationNumber");
                        txt1.setText(consultationNumber);

                        String fansNumber = pharmacists.getString("fansNumber");
                        txt2.setText(fansNumber);

                        String praiseNumber = pharmacists.getString("praiseNumber");
                        txt3.setText(praiseNumber);

                        employeeTypeName = pharmacists.getString("employeeTypeName");
                        // Types "1", "16" and "128" show the type name and the no-introduction
                        // text. "2" and "256" fill the introduction with the doctor fields. "4",
                        // "64" and "8" show the professional and qualification lines. Any other
                        // type is handled like the first group.
                        if (employeeType.equals("1") || employeeType.equals("16") || employeeType.equals("128")) {
                            introductionlayout.setVisibility(View.GONE);
                            name1Txt.setText(employeeTypeName);
                            wujianjie.setVisibility(View.VISIBLE);
                        } else {
                            if (employeeType.equals("2") || employeeType.equals("256")) {// 医生
                                introductionlayout.setVisibility(View.VISIBLE);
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

                            } else {
                                if (employeeType.equals("4") || employeeType.equals("64") || employeeType.equals("8")) {
                                    if (!pharmacists.isNull("phapracticeQualificationName")) {
                                        phapracticeQualificationName = pharmacists.getString("phapracticeQualificationName");
                                    }
                                    name1Txt.setText(phaprofessionalType);
                                    if (phapracticeQualificationName != null) {
                                        // The qualification name and the type name are joined with
                                        // no separator, for example "A" and "B" become "AB". The
                                        // type name alone is used when no qualification was sent.
                                        name2Txt.setText(phapracticeQualificationName + employeeTypeName);
                                    } else {
                                        name2Txt.setText(employeeTypeName);
                                    }
                                } else {
                                    introductionlayout.setVisibility(View.GONE);
                                    name1Txt.setText(employeeTypeName);
                                    wujianjie.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        phoneNumber = pharmacists.getString("phoneNumber");
                        // The final layout: doctor types show the introduction, every other type
                        // shows the no-introduction text, and the comment list is hidden.
                        if (employeeType.equals("2") || employeeType.equals("256")) {// 医生
                            introductionlayout.setVisibility(View.VISIBLE);
                            commentlistv.setVisibility(View.GONE);
                            // setSelected changes only the view's selected state, not the group's
                            // checked button, so the tab listener in initEvents is not invoked.
                            rg.findViewById(R.id.pharmacist_detail_rb1).setSelected(true);
                            rg.findViewById(R.id.pharmacist_detail_rb2).setSelected(false);
                        } else {
                            wujianjie.setVisibility(View.VISIBLE);
                            commentlistv.setVisibility(View.GONE);
                            rg.findViewById(R.id.pharmacist_detail_rb1).setSelected(true);
                            rg.findViewById(R.id.pharmacist_detail_rb2).setSelected(false);
                        }
                    } else {
                        // Collect replies: "2" (cancel) clears hasCollect and the filled heart,
                        // and "10" (add) sets them.
                        if (sign.equals("2")) {
                            hasCollect = false;
                            collection_menu.setIcon(R.drawable.heart_danye);
                        } else {
                            if (sign.equals("10")) {
                                hasCollect = true;
                                collection_menu.setIcon(R.drawable.heart_down_danye);
                            } else {
                                if (sign.equals("3")) {
                                    showShortToast(pharmacistj.getString("message"));
                                    intenet();
                                }
                            }
                        }
                    }

                } else {
                    // A failed reply shows the server's message, or a generic error text when no
                    // message was sent.
                    if (!pharmacistj.isNull("message")) {
                        showShortToast(pharmacistj.getString("message"));
                    } else {
                        showShortToast("未知错误");
                    }
                }


            } catch (JSONException e) {
                // A parse error is only printed. Views already updated before the failing key keep
                // their new values.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String url, int errorNo, String strMsg) {
        // Any network failure shows the same connection toast, whatever request sign says was
        // sent.
        showShortToast("请检查网络！");
    }


}
