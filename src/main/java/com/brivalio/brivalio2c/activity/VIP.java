/*
 * Lists the user's membership cards page by page from the vipcard/find_mer_by_user endpoint,
 * sending the user token, and opens VipDetail for a tapped card. intenet builds the request from
 * the shared params map and the current pageIndex. myAsyncTask posts it off the main thread and
 * keeps the raw reply in datad; onPostExecute then parses it into VipBean items in drugstorelist,
 * which myAdapter renders. Paging runs through the last-item listener and the isNextPage and
 * sign1True flags, and the load-more footer follows the server's nextPageIndex. Failed requests
 * show the empty layout and a refresh button that repeats the request.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.VipBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡列表 点击跳到某一个会员卡
 */
public class VIP extends BaseActivity implements View.OnClickListener {
	private VIP context;
	private LayoutInflater inflater;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Backing data for myAdapter; page 1 replaces its contents and later pages are appended.
	 */
	private List<VipBean> drugstorelist = new ArrayList<VipBean>();
	private Map<String, String> params = new HashMap<String, String>();
	private myAdapter ada;
	/**
	 * The page number starts at 1 and is only incremented by the last-item listener; it is never
	 * reset, so the refresh button asks for the current page again.
	 */
	private int pageIndex=1;
	public String datad;
	private LinearLayout no_layout;
	private Button refresh_but;
	private LinearLayout pull_layout;
	private TextView no_txt;
	private View mLoadMoreFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		setActionTitle("VIP");
		// The request starts before the views below are looked up, but AsyncTask delivers its
		// result on the main thread, which can only happen after initViews has returned and set
		// these fields.
		intenet();
		inflater = LayoutInflater.from(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		no_layout = (LinearLayout) findViewById(R.id.listview_no_layout);
		no_txt = (TextView) findViewById(R.id.listview_no_txt);
		no_txt.setText("暂无会员卡");
		ada=new myAdapter();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull-down refresh is turned off, so the widget serves only as the list and the source of
		// the last-item callback.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) findViewById(R.id.pullToRefreshListView_layout);
		refresh_but = (Button) findViewById(R.id.refresh_but);
	}

	@Override
	protected void initEvents() {
		refresh_but.setOnClickListener(this);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
				// Shifts the position down by one so that row 1 maps to the first card; a position
				// at or past the list size, such as the load-more footer, is ignored.
				position=position-1;
				if(position<drugstorelist.size()){
					Intent intent = new Intent();
					intent.putExtra("vipCardid", drugstorelist.get(position).getCardId());
					intent.putExtra("storename", drugstorelist.get(position).getmName());
					intent.setClass(VIP.this, VipDetail.class);
					startActivity(intent);
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// isNextPage is set only while the footer shows that more pages exist. Clearing
				// sign1True until the reply arrives stops repeated scroll callbacks from
				// requesting the same page twice.
				if(isNextPage && sign1True){
					sign1True = false;
					pageIndex ++;
					intenet();
				}
			}
		});
		
		// The footer is inflated once and reused, so the add and remove calls in onPostExecute
		// always act on the same view.
		mLoadMoreFooterView=LayoutInflater.from(this).inflate(R.layout.loadmore_footer, actualListView, false);
	}
	
	private void intenet(){
		String path=HttpInterface.path+"vipcard/find_mer_by_user";
		params.clear();
		params.put("pageIndex",pageIndex+"");
		params.put("token",userBean.getToken());
		putAsyncTask(new myAsyncTask(path, params));
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	private class myAsyncTask extends AsyncTask<Void,Void,Boolean>{
		String path;Map<String,String> params;
		
		public myAsyncTask(String path,Map<String,String> params) {
			this.path=path;
			this.params=params;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			// The scroll listener clears sign1True before a load-more request, so paging requests
			// show no loading dialog.
			if (sign1True) {
				context.showLoadingDialog();
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			String data=null;
			data= HttpUtils_2.post(path, this.params);
			if(data!=null){
				datad=data;
				return true;
			}else {
				return false;
			}
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			JSONObject jo;context.dismissLoadingDialog();
			// Paging is enabled again after every reply, whether it succeeded or not, before any
			// parsing can throw.
			sign1True = true;
			if(result){
				try {
					jo=new JSONObject(datad);					
					if(!jo.isNull("success") && jo.getBoolean("success")){
						int nextPageIndex = jo.getInt("nextPageIndex");
						JSONArray ja=jo.getJSONArray("result");
						
						// When nextPageIndex differs from pageIndex, more data exists: with
						// pageIndex 1 and nextPageIndex 2 the footer is added and isNextPage is
						// set. A reply where both are 3 removes the footer and stops further
						// paging.
						if(actualListView.getFooterViewsCount() ==0 && nextPageIndex != pageIndex){
							actualListView.addFooterView(mLoadMoreFooterView);
							isNextPage = true;								
						}
						if(actualListView.getFooterViewsCount() !=0 && nextPageIndex == pageIndex ){
							actualListView.removeFooterView(mLoadMoreFooterView);
							isNextPage = false;
						}
						
						// The first page replaces the list; following pages are appended to it.
						if(pageIndex==1){
							drugstorelist.clear();
						}
						JSONObject jsonObject = null;
						// getString throws JSONException if any of these five keys is missing,
						// which sends the reply to the catch block and shows the retry layout;
						// cards added before the failing entry stay in the list.
						for(int i=0;i<ja.length();i++){
							jsonObject = ja.getJSONObject(i);
							String cardId = jsonObject.getString("cardId");
							String mLogo = jsonObject.getString("mLogo");
							String mName = jsonObject.getString("mName");
							String merCode =jsonObject.getString("merCode");
							String integral = jsonObject.getString("integral");
							
							VipBean vb = new VipBean();
							vb.setCardId(cardId);
							vb.setIntegral(integral);
							vb.setmLogo(mLogo);
							vb.setMerCode(merCode);
							vb.setmName(mName);
							
							drugstorelist.add(vb);
						}
						// The adapter is attached on the first successful reply, after the footer
						// has been decided above, and is only notified on later replies.
						if(actualListView.getAdapter()==null){
							mPullRefreshListView.setAdapter(ada);
						}else {
							ada.notifyDataSetChanged();
						}
						
						if(drugstorelist.isEmpty())no_txt.setVisibility(View.VISIBLE);
						// An empty result shows the no-cards layout; otherwise the list container
						// is made visible.
						if(drugstorelist.isEmpty()){
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
						}else {
							pull_layout.setVisibility(View.VISIBLE);
						}
					}else{
						// When success is false or absent, the toast shows the server's message,
						// or a generic text if message is null.
						if(!jo.isNull("message")){
							showShortToast(jo.getString("message"));
						}else {
							showShortToast("获取卡券异常");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);
				}
			}else{
				// A null response from HttpUtils_2.post ends here and offers the refresh button.
				no_layout.setVisibility(View.VISIBLE);
				refresh_but.setVisibility(View.VISIBLE);
			}
			// datad is cleared so that the next task cannot parse a stale reply.
			datad=null;
		}
	}
	
	private class myAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return drugstorelist.size();
		}

		@Override
		public Object getItem(int position) {
			return drugstorelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, but the child views are looked up again on
			// every bind.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.item_vip, null);
			}
			VipBean vb=drugstorelist.get(position);
			TextView integraltxt=(TextView) convertView.findViewById(R.id.vip_item_integral);
			TextView nametxt=(TextView) convertView.findViewById(R.id.vip_item_name);
			ImageView ima = (ImageView) convertView.findViewById(R.id.vip_item_photo_ima);
			
			PhotoUtils.displayImage(context, vb.getmLogo(),ima, R.drawable.defaultp, 200, 200, 0);
			
			integraltxt.setText(vb.getIntegral());
			nametxt.setText(vb.getmName());
			return convertView;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			// The button hides itself before retrying and is shown again only if the retry fails.
			refresh_but.setVisibility(View.GONE);
			intenet();
			break;
		default:
			break;
		}
	}
}
