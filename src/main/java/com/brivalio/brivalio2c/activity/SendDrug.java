/*
 * Lets the user search for products by a typed keyword or by a result returned from
 * CaptureActivity, tick rows in a paged list, and hand the ticked items back to the caller. A new
 * search resets pageindex, the ticks and goodsaList, then intenet sends the request. onSuccess
 * appends the parsed page to goodsaList, and refreshUi shows it through Myadapter, which reads
 * that same list. Scrolling to the bottom asks for the next page while isNextPage and sign1True
 * allow it, and onFinish reopens that gate. The send menu item copies the ticked items into the
 * static druglist and then finishes with RESULT_OK.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class SendDrug extends BaseActivity implements android.view.View.OnClickListener {
    
    private EditText search_edit;
    private TextView searchResult;
    private ImageButton searchclear_but,sys_drug;
    private ListView listview;
    private View loadmore_layout;
    private View loadmore_null_layout;
    private ImageView no_goods;
    
    private Myadapter myada;
    /**
     * Holds the ticked rows under "drug" plus their list position; for example row 3 is stored as
     * drug3. It changes together with each DrugBean's checked flag and is cleared with goodsaList
     * on every new search, so the keys match the current positions.
     */
    private Map<String, DrugBean> map = new HashMap<String, DrugBean>();
    /**
     * The search key sent as goodskey. It is set from the search box or from the result extra
     * returned by CaptureActivity.
     */
    private String goodskey;
    /**
     * Read from the launching intent and sent as euserid with every search request.
     */
    private String employeeId;
    
    /**
     * The rows shown by the list. Myadapter holds this same list object, so changes made here
     * appear once notifyDataSetChanged is called.
     */
    private List<DrugBean> goodsaList = new ArrayList<DrugBean>();
    private View search_layout;
    private Button search_but;
    private MenuItem send_drug_menu;
    
    /**
     * Static, so the ticked items outlive this activity. The send menu item appends to it and does
     * not replace its contents.
     */
    public static List<DrugBean> druglist = new ArrayList<DrugBean>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_drug);
        setActionTitle("发送商品");
        employeeId = getIntent().getStringExtra("employeeId");
        initViews();
        initEvents();
        
        // Keeps the soft keyboard hidden when the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_drug_menu, menu);
        send_drug_menu = menu.findItem(R.id.send_drug_menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            // With nothing ticked this only shows a toast and the screen stays open.
            case R.id.send_drug_menu:
                if(!map.isEmpty()){
                    // Walks positions from 0 up to the list size in order, so druglist receives
                    // the ticked items in list order. For example, ticks on rows 4 and 1 are added
                    // as row 1, then row 4.
                    for(int i=0;i<goodsaList.size();i++){
                        if(map.get("drug"+i)!=null){
                            druglist.add(map.get("drug"+i));
                        }
                    }
                    setResult(RESULT_OK);
                    finish();
                }else{
                    showShortToast("请选择需要发送的药品！");
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void initViews() {
        listview = (ListView)this.findViewById(R.id.resultListview);
        search_layout = this.findViewById(R.id.searchview_layout_send_drug);
        search_edit = (EditText) search_layout.findViewById(R.id.address_search_edit);
        searchclear_but = (ImageButton) search_layout.findViewById(R.id.searchclear_but);
        sys_drug = (ImageButton) search_layout.findViewById(R.id.search_sys_drug);
        searchResult = (TextView)this.findViewById(R.id.searchResult);
        
        // The footer adds one extra row to the ListView after the data rows. refreshUi shows or
        // hides loadmore_layout inside it according to isNextPage.
        View mLoadMoreFooterView = inflater.inflate(R.layout.loadmore_footer, null, false);
        loadmore_layout = mLoadMoreFooterView.findViewById(R.id.loadmore_layout);
        loadmore_null_layout = mLoadMoreFooterView.findViewById(R.id.loadmore_null_layout);
        listview.addFooterView(mLoadMoreFooterView);
        
        no_goods = (ImageView)this.findViewById(R.id.no_goods_ima);
    }

    @Override
    protected void initEvents() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // the load-more footer has no item behind it
                if(position>=goodsaList.size()){
                    return;
                }
                // Toggles the row. The bean's checked flag and the map entry change together, then
                // the adapter redraws the tick image.
                boolean b = goodsaList.get(position).isIschecked();
                if(b){
                    goodsaList.get(position).setIschecked(false);
                    map.remove("drug"+position);
                }else{
                    goodsaList.get(position).setIschecked(true);
                    map.put("drug"+position, goodsaList.get(position));
                }
                myada.notifyDataSetChanged();
            }
        });
        
        sys_drug.setOnClickListener(this);
        searchclear_but.setOnClickListener(this);
        
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. A blank key is ignored and the
                // method returns false, so the event is not consumed.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_edit.getWindowToken(),0);
                    goodskey= search_edit.getText().toString().trim();
                    if(goodskey==null||goodskey.equals("")){
                        
                    }else{
                        // A new search starts again at page 1 and drops the old rows and ticks
                        // before the request, so the first page replaces the old results instead
                        // of joining them.
                        pageindex = 1;
                        map.clear();
                        goodsaList.clear();
                        if(myada!=null){
                            myada.notifyDataSetChanged();
                        }
                        intenet();
                        return true;
                    }
                }
                return false;
            }
        });
        
        /*
         * listview滑动到底部
         */
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // Fires when the last row, footer included, is on screen; for example 8 plus 4
                // visible rows equals 12 in total. sign1True is cleared before the request so
                // repeated scroll callbacks cannot send the same page twice, and onFinish sets it
                // back.
                if(firstVisibleItem+visibleItemCount==totalItemCount){
                    if(isNextPage&&sign1True){
                        sign1True = false;
                        pageindex++;
                        intenet();
                    }
                }
            }
        });
    }

    /**
     * Sends one page of the search using the current goodskey, pageindex and employeeId. The
     * response comes back to this activity's onPreStart, onSuccess or onFailure, and onFinish.
     */
    protected void intenet() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("goodskey", goodskey);
        httpParams.put("pageIndex",pageindex+"");
        httpParams.put("euserid", employeeId);
        
        HttpUtils_2.HttpRequest(kJHttp, HttpInterface.SendDrugSearchDrug, httpParams, this,true);
    }

    @Override
    public void onFinish(String url) {
        // Runs after each request and reopens the load-more gate that onScroll closed.
        dismissLoadingDialog();
        sign1True= true;
    }

    @Override
    public void onPreStart(String url) {
        // The loading dialog shows only for the first page. Later pages load behind the footer.
        if(pageindex<2){
            showLoadingDialog();
        }
        if(no_goods.isShown()){
            no_goods.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);
        // Responses from TOKENPASS are skipped here. For every other response, a missing or false
        // success flag ends with a toast before any list is touched.
        if(!url.equals(HttpInterface.TOKENPASS)){
            try {
                
                JSONObject json = new JSONObject(t);
                if(json.isNull("success") || !json.getBoolean("success")){
                    showShortToast("未找到相关商品！");
                    return ;
                }
                // This branch replaces the whole of goodsaList with the parsed goodslist instead
                // of appending to it.
                if(url.equals(HttpInterface.mainf1Search)){
                    try {
                        HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
                        if(hrb.isSuccess()){
                            if(TextUtils.notEmpty(hrb.getObj())){
                                JSONArray goodslist = new JSONObject(hrb.getObj()).getJSONArray("goodslist");
                                List<DrugBean> jgoodsalist= DrugBean.jsonResolve(goodslist);
                                goodsaList.clear();
                                if(jgoodsalist.isEmpty()){
                                    goodsaList.clear();
                                    searchResult.setVisibility(View.GONE);
                                    showShortToast("没有找到相关信息");
                                }else{
                                    goodsaList.addAll(jgoodsalist);
                                    refreshUi();
                                }
                            }else{
                                searchResult.setVisibility(View.GONE);
                                showShortToast("没有找到相关信息");
                            }
                        }else{
                          if((hrb.getObj()!=null&&!hrb.getObj().equals(""))||!hrb.isSuccess()){
                              showShortToast(hrb.getMessage());
                          }else{
                              showShortToast("没有查询结果");
                          }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(url.equals(HttpInterface.SendDrugSearchDrug)){
                    try {
                        HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
                        if(hrb.isSuccess()&&hrb.getObj()!=null&&!hrb.getObj().equals("")){
                            JSONObject obj= new JSONObject(hrb.getObj());
                            // nextPage decides whether scrolling can ask for more and whether the
                            // footer shows.
                            isNextPage = obj.getBoolean("nextPage");
                            JSONArray goodslist = obj.getJSONArray("productMapList");
                            List<DrugBean> jgoodsaList = DrugBean.jsonResolve(goodslist);
                            // An empty first page clears the list and the ticks. refreshUi then
                            // shows the no-goods image.
                            if(jgoodsaList.isEmpty()&&pageindex<2){
                                searchResult.setVisibility(View.GONE);
                                map.clear();
                                goodsaList.clear();
                            }
                            // Copies the platform goods code into goodid for each parsed item
                            // before it is appended.
                            for(int i=0;i<jgoodsaList.size();i++){
                                jgoodsaList.get(i).setGoodid(jgoodsaList.get(i).getPlatformGoodsCode());
                            }
                            // Later pages are appended after the existing rows, so rows already
                            // ticked keep their positions and their map keys.
                            goodsaList.addAll(jgoodsaList);
                        }else{
                            searchResult.setVisibility(View.GONE);
                            showShortToast("暂无相关商品");
                        }
                        // Called after both outcomes so the footer and the no-goods image follow
                        // the latest state.
                        refreshUi();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    if(!json.isNull("message"))
                    Toast.makeText(context,json.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onFailure(String url, int errorNo, String strMsg) {
        // Undoes the increment made in onScroll when a later page fails. For example, if page 3
        // fails, pageindex returns to 2 and the next scroll asks for page 3 again. A failed first
        // page leaves pageindex at 1.
        if(url.equals(HttpInterface.SendDrugSearchDrug)&&pageindex>1){
            pageindex--;
        }
    }
    
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.searchclear_but:
          search_edit.setText("");
            break;
        // Starts CaptureActivity with request code 1. Its answer arrives in onActivityResult.
        case R.id.search_sys_drug:
          Intent intent = new Intent();
          intent.setClass(this, CaptureActivity.class);
          startActivityForResult(intent, 1);
          break;
        default:
            break;
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the result extra as the new search key and runs a fresh search from page 1, with
        // the same reset as the keyboard search.
        if(requestCode==1&&resultCode==RESULT_OK){
            goodskey=data.getStringExtra("result");
            pageindex = 1;
            map.clear();
            goodsaList.clear();
            if(myada!=null){
                myada.notifyDataSetChanged();
            }
            intenet();
        }
    }
    
    /**
     * 刷新UI
     */
    private void refreshUi(){
        if(isNextPage){
            loadmore_layout.setVisibility(View.VISIBLE);
        }else{
            loadmore_layout.setVisibility(View.GONE);
        }
        // Myadapter is created on the first non-empty result and reused afterwards. While the list
        // stays empty, no adapter is created and only no_goods is shown.
        if(!goodsaList.isEmpty()){
            if(no_goods.isShown()){
                no_goods.setVisibility(View.GONE);
            }
            searchResult.setVisibility(View.VISIBLE);
            if (myada != null) {
                myada.notifyDataSetChanged();
            } else {
                listview.setAdapter(myada = new Myadapter(goodsaList));
            }
        }else{
            // An empty list leaves searchResult as it was, tells the adapter and shows the
            // image.
            if (myada != null) {
                myada.notifyDataSetChanged();
            }
            no_goods.setVisibility(View.VISIBLE);
        }
    }
    
    
    
    class Myadapter extends BaseAdapter{
        /**
         * This default is replaced in the constructor by the list passed in, so the adapter reads
         * goodsaList directly.
         */
        List<DrugBean> list = new ArrayList<DrugBean>();
        
        
        public Myadapter(List<DrugBean> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which match the position keys used for ticks.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DrugBean db = list.get(position);
            // Reuses a recycled row when one is given. Views are looked up on every call, and the
            // tick, picture, texts and listener are all set each time, so nothing from the row's
            // previous item remains.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.activity_send_drug_item, null);
            }
            ImageView checkBox = (ImageView) convertView.findViewById(R.id.send_drug_box);
            ImageView photo = (ImageView) convertView.findViewById(R.id.send_drug_img);
            ImageView tiaozhuan = (ImageView) convertView.findViewById(R.id.send_drug_tiaozhuan);
            TextView mName = (TextView) convertView.findViewById(R.id.send_drug_name);
            TextView mStand = (TextView) convertView.findViewById(R.id.send_drug_detail);
            TextView mAddress = (TextView) convertView.findViewById(R.id.send_drug_production_address);
            
            if(db.isIschecked()){
                checkBox.setBackgroundResource(R.drawable.yaopin_selected);
            }else{
                checkBox.setBackgroundResource(R.drawable.yaopin_select);
            }
            // A fixed image is set first, then PhotoUtils is asked to load the item picture into
            // the same view, with defaultp passed along.
            photo.setImageResource(R.drawable.chat_medicine_click);
            PhotoUtils.displayImage(SendDrug.this, db.getPicture(), photo, R.drawable.defaultp);
            mName.setText(db.getGoods_name());
            mStand.setText(db.getStand());
            mAddress.setText(db.getManufacturingEnterprise());
            // The detail link is built from the item's product id and the token of userBean, then
            // passed to WebViewActivity as the path extra. The list is read at click time using
            // the captured position.
            tiaozhuan.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DrugBean drugBean = list.get(position);
                    String path="http://shop.example/wx/wgoods/cdetail" +
                                            "?productid="+drugBean.getProductId()+
                                            "&token="+userBean.getToken();
                    Intent intent = new Intent(SendDrug.this,WebViewActivity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

}
