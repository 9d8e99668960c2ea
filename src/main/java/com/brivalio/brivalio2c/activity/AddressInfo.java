/*
 * Edits or creates one receiving address and saves it to the server. The address arrives as the
 * serializable extra "AddressBase", or a blank ReceivingAddress when that extra is absent, and
 * fills the form. Tapping the location field opens ChooseReceiveActivity with request code 1, and
 * the address it returns overwrites the location fields of the same object while keeping its id.
 * The confirm button checks name, phone and house number in turn. Then intenet builds the update
 * parameters and queues myAsyncTask, which posts them off the main thread, stores the reply in
 * datad and, on a success flag, returns RESULT_OK and closes.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.baidumap.ChooseReceiveActivity;
import com.brivalio.brivalio2c.bean.ReceivingAddress;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.TextUtils;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfo extends BaseActivity {

    private EditText edit1, edit2, edit4;
    private TextView txt5;

    private Button confimr;

    /**
     * This activity itself, used by the inner task to show and hide the loading dialog.
     */
    private AddressInfo context;

    /**
     * The address being edited. It is kept across the map-picker round trip, so intenet sends both
     * the fields merged in onActivityResult and the id from the original extra.
     */
    private ReceivingAddress ab;
    /**
     * Reused for every save: intenet clears it before filling it, and the same map instance is
     * handed to myAsyncTask.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Response body written by doInBackground on the worker thread and read in onPostExecute. It
     * is reset to null at the end of each round so an old body is not reused.
     */
    public String datad;

    private Intent intent;


    //收货地址人,收货地址电话,百度地图获取的地址
    protected String receivingPreson, receivingPresonTel, mapAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_info);
        //显示"编辑地址"
        setActionTitle("编辑地址");
        initViews();
        initEvents();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initViews() {

        intent = getIntent();
        context = AddressInfo.this;
        // A missing extra means a new address; the list screen's edit button passes the existing
        // one under this key.
        ab = (ReceivingAddress) intent.getSerializableExtra("AddressBase");
        confimr = (Button) findViewById(R.id.address_confimr_but);
        edit1 = (EditText) findViewById(R.id.address_edit1);
        edit2 = (EditText) findViewById(R.id.address_edit2);
        edit4 = (EditText) findViewById(R.id.address_edit4);
        txt5 = (TextView) findViewById(R.id.address_edit5);
        if (ab == null) {
            ab = new ReceivingAddress();
        } else {
            Log.i("AAA", "ab=" + ab.toString());
            SetText(edit1, ab.getReceivingPresonName());
            SetText(edit2, ab.getReceivingPresonTel());
            SetText(edit4, ab.getAddressPlus());
            SetText(txt5, ab.getAddress());
        }


    }

    @Override
    protected void initEvents() {
        txt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AddressInfo.this, ChooseReceiveActivity.class);
                intent.putExtra("AddressBase", ab);
                // Request code 1 is matched in onActivityResult, and the result is read back under
                // the same "AddressBase" key that ab is sent with.
                startActivityForResult(intent, 1);
            }
        });


        confimr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                receivingPreson = edit1.getText().toString().trim();
                receivingPresonTel = edit2.getText().toString().trim();
                mapAddress = txt5.getText().toString().trim();
                String detailAddresss = edit4.getText().toString().trim();
                // Stored on ab here because intenet reads the house number from ab, not from the
                // field.
                ab.setAddressPlus(detailAddresss);

                // Checks run in the order name, phone, house number, and the first empty one shows
                // its toast and stops the save. The map address in txt5 is not part of these
                // checks.
                if (receivingPreson != null && !receivingPreson.equals("")) {
                    if (receivingPresonTel != null && !receivingPresonTel.equals("")) {
                        if (detailAddresss != null && !detailAddresss.equals("")) {
                            intenet();
                        } else Toast.makeText(AddressInfo.this, "请填写收货地址", Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(AddressInfo.this, "输入手机号码", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(AddressInfo.this, "输入姓名", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        switch (item.getItemId()) {

            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard using edit4's window token before finishing, so it does not
                // stay open over the previous screen.
                imm.hideSoftInputFromWindow(edit4.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;


            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ReceivingAddress ab1 = (ReceivingAddress) data.getSerializableExtra("AddressBase");

                        // Copies the picked location field by field into the existing ab instead
                        // of replacing it, so ab keeps its id and the later save still targets the
                        // same record.
                        ab.setAddress(ab1.getAddress());
                        ab.setCityName(ab1.getCityName());
                        ab.setDistrict(ab1.getDistrict());
                        ab.setLatitude(ab1.getLatitude());
                        ab.setLongitude(ab1.getLongitude());
                        ab.setAddressPlus(ab1.getAddressPlus());

                        //填充百度获取的的位置
                        txt5.setText(ab1.getAddress());
                        //填充返回的门牌号
                        edit4.setText(ab1.getAddressPlus());
                        edit4.requestFocus();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void intenet() {
        String path = HttpInterface.path + "address/update";
        params.clear();
        // The id is sent only when it is non-null and non-empty; otherwise the request carries no
        // id key.
        if (ab.getId() != null && !ab.getId().equals("")) {
            params.put("id", ab.getId());
        }

        //和用户交互后的地址
        params.put("address", mapAddress);
        params.put("receive", receivingPreson);
        params.put("phone", receivingPresonTel);
        // Concatenating with an empty string turns each double into text, for example 31.2 is sent
        // as "31.2".
        params.put("latitude", ab.getLatitude() + "");
        params.put("longitude", ab.getLongitude() + "");
        params.put("house_number", ab.getAddressPlus());
        // cityname is sent as a comma-joined pair: city and district when both are set, otherwise
        // the one that is present, repeated. For example, city "A" with no district gives "A,A",
        // and with neither no cityname key is sent. AddressList splits this value back on the
        // comma.
        if (TextUtils.notEmpty(ab.getCityName()) && TextUtils.notEmpty(ab.getDistrict())) {
            params.put("cityname", ab.getCityName() + "," + ab.getDistrict());
        } else if (TextUtils.notEmpty(ab.getCityName())) {
            params.put("cityname", ab.getCityName() + "," + ab.getCityName());
        } else if (TextUtils.notEmpty(ab.getDistrict())) {
            params.put("cityname", ab.getDistrict() + "," + ab.getDistrict());
        }
        params.put("token", userBean.getToken());
        putAsyncTask(new myAsyncTask(path, params));
    }


    /**
     * Posts the update off the main thread. Path and params are captured at construction, and the
     * reply travels back through the activity field datad as well as the Boolean result.
     */
    private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {

        String path;
        Map<String, String> params;

        public myAsyncTask(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only while sign1True holds; onPostExecute sets it back
            // to true after each request.
            if (sign1True) {
                context.showLoadingDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Any non-null reply counts as a reached server; whether the save succeeded is decided
            // from the JSON in onPostExecute.
            String data = HttpUtils_2.post(path, params);
            if (data != null) {
                datad = data;
                return true;
            }

            return false;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(Boolean result) {
            context.dismissLoadingDialog();
            sign1True = true;
            if (result && datad != null) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(datad);
                    // Success needs a "success" field that is non-null and true. Otherwise the
                    // server's "message" is shown, or a generic error text when there is none, and
                    // a body that is not valid JSON reaches the catch and shows the same generic
                    // text.
                    if (!jo.isNull("success") && jo.getBoolean("success")) {
                        // 保存成功
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (!jo.isNull("message")) {
                            showShortToast(jo.getString("message"));
                        } else {
                            showShortToast("未知异常");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("未知异常");
                }
            } else {
                // Reached when the post returned null, so no body was read.
                showShortToast("网络访问异常");
            }
            datad = null;
        }
    }


    /**
     * The request callbacks from BaseActivity are left empty, since this screen saves through
     * myAsyncTask instead.
     */
    @Override
    public void onFinish(String url) {


    }
    @Override
    public void onPreStart(String url) {


    }
    @Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);

    }
    @Override
    public void onFailure(String url, int errorNo, String strMsg) {

    }

}
