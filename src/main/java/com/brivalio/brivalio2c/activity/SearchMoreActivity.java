/*
 * Shows a paged result list of either goods or drugstores for the keyword goodskey; the "message"
 * extra picks the mode. onCreate requests page 1. When the last row becomes visible, the scroll
 * listener requests the next page, as long as isNextPage and sign1True allow. myAsyncTask fetches
 * a page by HTTP off the main thread and appends the parsed items to goodsaList or storeaList. It
 * then calls refreshUi, which shows or removes the load-more footer, creates or refreshes the
 * adapter and sets the row click handler. sign1True is reset after each response, which lets the
 * scroll listener load again.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索更多
 *
 */
public class SearchMoreActivity extends BaseActivity {
	
	private String goodskey;
	private TextView nomore;
	private String cityid;
	private ListView smlv;
	private Mystoreadapter smlvad;
	private Myadapter smlvadapter;
	private View listhead;
	/**
	 * Request parameters shared by both request methods, cleared and refilled each time;
	 * myAsyncTask holds a reference to this same map.
	 */
	protected Map<String, String> Params = new HashMap<String, String>();
	private List<DrugBean> goodsaList = new ArrayList<DrugBean>();
	private List<DrugStoreBean> storeaList = new ArrayList<DrugStoreBean>();

	/**
	 * Raised before each scroll-triggered request and lowered again on network failure, so a
	 * failed page is retried. E.g. page 3 fails, pageindex returns to 2, and the next scroll asks
	 * for 3 again.
	 */
	public int pageindex = 1; //页数
	private String message;
	private boolean isshowloading = true;
	/**
	 * Set when a response brings an empty array; refreshUi then resets it and returns before
	 * refreshing the adapter.
	 */
	private boolean isempty = false;
	private View mLoadMoreFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more);
		message = getIntent().getStringExtra("message");
		goodskey = getIntent().getStringExtra("goodskey");
		setActionTitle(message);
		initViews();
		initEvents();
		
		// Only these two labels trigger a request; any other message leaves the list empty.
		if(message.equals("商品")){
			Log.i("AAA","商品");
			intenet(isshowloading);
		}
		else if(message.equals("药店")){
			Log.i("AAA","药店");
			intenet1(isshowloading);
		}
	}

	// 获取商品
	private void intenet(boolean isshowloading) {
		Params.clear();
		// Location, city code, keyword, token, a page size of 20 and the page index make up the
		// query.
		Params.put("latitude", centreAddress.getLatitude() + "");
		Params.put("longitude", centreAddress.getLongitude() + "");
		Params.put("opencityid", centreAddress.getCityCode());
		Params.put("goodskey", goodskey);
		Params.put("token", userBean.getToken());
		Params.put("querysize", "20");
		Params.put("pageindex", pageindex + "");
		// The final true makes myAsyncTask send a GET.
		putAsyncTask(new myAsyncTask(HttpInterface.path + "home/querygoods",Params, this, "0", true));
	}

	// 获取药店 
	private void intenet1(boolean isshowloading) {
		Params.clear();
		Params.put("latitude", centreAddress.getLatitude() + "");
		Params.put("longitude", centreAddress.getLongitude() + "");
		Params.put("opencityid", centreAddress.getCityCode());
		Params.put("goodskey", goodskey);
		Params.put("token", userBean.getToken());
		Params.put("querysize", "20");
		Params.put("pageindex", pageindex + "");
		// Same query as the goods request, sent to the drugstore search endpoint.
		putAsyncTask(new myAsyncTask(HttpInterface.SEARCHMORE,Params, this, "0", true));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, so all menu selections count as handled.
		return true;
	}

	@Override
	protected void initViews() {
		smlv = (ListView) findViewById(R.id.searchmore_lv);
		// The footer is inflated with the list as parent for layout params but not attached;
		// refreshUi adds or removes it.
		mLoadMoreFooterView = LayoutInflater.from(this).inflate(R.layout.loadmore_footer, smlv,false);
		nomore = (TextView) findViewById(R.id.searchmore_nomore);

	}

	@Override
	protected void initEvents() {
		smlv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// True while the last row is on screen, e.g. first 10 + visible 10 == total 20; it
				// keeps firing while the list sits at the bottom, so sign1True blocks repeats
				// until the response arrives.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isNextPage && sign1True) {
						isshowloading = false;
						sign1True = false;
						pageindex++;
						if(message.equals("商品"))
							intenet(isshowloading);
						else if(message.equals("药店")){
							intenet1(isshowloading);
						}
					}
				}
			}
		});

	}

	/**
	 * Runs after each successful response and syncs the footer, adapter, click handler and empty
	 * notice with the current lists and flags.
	 */
	private void refreshUi() {
		if(isNextPage){
			//如果当前可加载
			if(smlv.getFooterViewsCount() < 1){
				smlv.addFooterView(mLoadMoreFooterView);
			}
		}else{
			//如果当前不可加载
			if(smlv.getFooterViewsCount() > 0 ){
				smlv.removeFooterView(mLoadMoreFooterView);
			}
		}
		
		if(message.equals("药店")){
			// The first response creates the adapter. Later ones only notify it, unless the page
			// came back empty, in which case the method returns early and the listener and empty
			// notice are left as they were.
			if(smlv.getAdapter() == null){
				smlv.setAdapter(smlvad = new Mystoreadapter(this));
			}else{
				if(isempty){
					isempty = false;
					return;
				}
				smlvad.notifyDataSetChanged();
			}
			
			smlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private DrugStoreBean d;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows include the footer, whose position equals the list size. With 20
					// stores, the footer sits at position 20 and fails this check.
					if (position < storeaList.size()) {
						d = storeaList.get(position);
						if (d != null) {
							Intent intent = new Intent();
							intent.setClass(SearchMoreActivity.this,
									StoreSingePageActivity.class);
							// Only the store id is passed on to the store page.
							DrugStoreBean dsb1 = new DrugStoreBean();
							dsb1.setId(d.getId());
							intent.putExtra("DrugStoreBean", dsb1);
							startActivity(intent);
						}
					}
				}
			});
			
			// The empty notice is shown when there are no stores at all; this method never hides
			// it again.
			if(storeaList.isEmpty()){
				nomore.setVisibility(View.VISIBLE);
			}
			
		}else if(message.equals("商品")){
			Log.i("AAA","4");
			if(smlv.getAdapter() == null){
				smlv.setAdapter(smlvadapter = new Myadapter(this));
			}else{
				if(isempty){
					isempty = false;
					return;
				}
				smlvadapter.notifyDataSetChanged();
			}
			
			smlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position < goodsaList.size()) {
						DrugBean drug = goodsaList.get(position);
						if (drug != null) {
							Intent intent = new Intent();
							intent.setClass(SearchMoreActivity.this,
									DrugDetail.class);
							drug.setStoreId(drug.getStoreId());
							drug.setStostoreName(drug.getStostoreName());
							intent.putExtra("drug", drug);
							startActivity(intent);
						}
					}
				}
			});
			
			if(goodsaList.isEmpty()){
				nomore.setVisibility(View.VISIBLE);
			}
		}
		
	}

	// 商品
	class Myadapter extends BaseAdapter {
		SearchMoreActivity context;
		LayoutInflater inflater;

		public Myadapter(SearchMoreActivity context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return goodsaList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return goodsaList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = inflater.inflate(R.layout.drugstore_drugitem_goods,
					null);
			DrugBean db = goodsaList.get(arg0);
			((TextView) view.findViewById(R.id.ds_ditem_txt1)).setText(db
					.getGoods_name());
			((TextView) view.findViewById(R.id.ds_ditem_txt2)).setText(db
					.getStand());
			((TextView) view.findViewById(R.id.ds_ditem_txt3)).setText(db
					.getManufacturingEnterprise());
			((TextView) view.findViewById(R.id.ds_ditem_txt4)).setText(db
					.getStostoreName());
			String StoreDistance = db.getStoreDistance();
			// The literal string "null" is treated as a missing distance and shown blank.
			if(StoreDistance != null && !StoreDistance.equals("null"))
				((TextView) view.findViewById(R.id.ds_ditem_txt5)).setText(db
					.getStoreDistance());
			else
				((TextView) view.findViewById(R.id.ds_ditem_txt5)).setText("");
			
			PhotoUtils.displayImage(context, db.getPicture(),
					(ImageView) view.findViewById(R.id.ds_ditem_ima),
					R.drawable.defaultp);
			return view;

		}

	}

	// 药店
	class Mystoreadapter extends BaseAdapter {
		SearchMoreActivity context;
		LayoutInflater inflater;

		public Mystoreadapter(SearchMoreActivity context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return storeaList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return storeaList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = inflater.inflate(R.layout.drugstore_drugitem_store,null);
			DrugStoreBean db = storeaList.get(arg0);
			((TextView) view.findViewById(R.id.textView1)).setText(db.getStoreName());
			((TextView) view.findViewById(R.id.textView2)).setText("距离：" + db.getDistance());
			
			PhotoUtils.displayImage(context, db.getPictures(),(ImageView) view.findViewById(R.id.ds_ditem_ima),R.drawable.defaultp);
			return view;

		}

	}

	/**
	 * Shows a loading dialog, fetches one page by GET or POST in the background, then parses and
	 * appends results on the main thread.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {

		BaseActivity context;
		Map<String, String> params;
		String path;
		String data;
		String requestCode;
		boolean isGet;


		public myAsyncTask(String path, Map<String, String> params,BaseActivity context, String requestCode, boolean isGet) {
			this.path = path;
			this.params = params;
			this.context = context;
			this.requestCode = requestCode;
			this.isGet = isGet;
		}

		@Override
		protected void onPreExecute() {
			context.showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			if (isGet) {
				try {
					// If URL encoding fails, data stays null and the failure branch runs.
					data = HttpUtils_2.sendget(path, params);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				data = HttpUtils_2.post(path, params);
			}
			// Only a null body counts as failure; an error response is still parsed as JSON.
			return data != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				try {
					HttpResponseBean hrb = HttpResponseBean
							.jsonResolve(new JSONObject(data));

					Log.i("AAA", "2");
					if (hrb.isSuccess()) {
						Log.i("AAA", "3");
						JSONObject obj = new JSONObject(hrb.getObj());
						Log.i("AAA", "obj=" + obj);

						if(message.equals("商品")){
							JSONArray goodslist = obj.getJSONArray("goodslist");
							// The server's next-page flag, forced false when the returned array is
							// empty.
							isNextPage = obj.getBoolean("nextGoodsPage");
							List<DrugBean> jgoodsalist = DrugBean.jsonResolve(goodslist);
							goodsaList.addAll(jgoodsalist);
							if (goodslist.length() == 0) {
								isNextPage = false;
								isempty = true;
							}
						}
						else if(message.equals("药店")){
							JSONArray storeMapList = obj.getJSONArray("storeMapList");
							List<DrugStoreBean> jstoreaList = DrugStoreBean.jsonResolve(storeMapList);
							isNextPage = obj.getBoolean("nextStorePage");
							storeaList.addAll(jstoreaList);
							if (storeMapList.length() == 0) {
								isNextPage = false;
								isempty = true;
							}
						}
						
						// The UI refreshes only on success. A server-side error shows its message
						// instead, and a JSONException only prints the stack trace.
						refreshUi();
						
					} else {
						showShortToast(hrb.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Page 1 is never lowered, so pageindex stays at least 1.
				if (pageindex > 1) {
					pageindex--;
				}
				context.showShortToast("请检查网络");
			}
			// Runs on every outcome, parse errors included, so scrolling can request pages again.
			sign1True = true;
		}

	}

}
