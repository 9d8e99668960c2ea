/*
 * Shows the user's saved favourites of one kind as a paged list (stores, goods, pharmacists,
 * salespeople or doctors, chosen by the "type" intent extra), opens a detail screen for a tapped
 * entry, and removes an entry after a long-press confirmation. setRootView reads the type,
 * initWidget turns it into a title, request URL, delete key, image folder and placeholder, and
 * initData sends the first page request, so they must run in that order. List queries and delete
 * requests come back through the same onSuccess/onFailure callbacks, which tell them apart by URL.
 * collectionlist is the single data source shared by the loader, the click handlers and the
 * adapter.
 */
package com.brivalio.brivalio2c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.LoadMoreListview;

public class CollectionContent extends LXActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private CollectionContent context;
	private AlertDialog.Builder adb;
	private LoadMoreListview lListview;
	private List<DrugBean> collectionlist = new ArrayList<>();
	/**
	 * Position picked by the last long-press, read later by the delete dialog; every page request
	 * resets it to -1.
	 */
	private int index = -1;
	private myAdapter ada;
	private String type;
	/**
	 * Key under which the delete call sends the entry's id, e.g. "storeid" for type "1" or
	 * "goodsid" for type "2".
	 */
	private String param;
	/**
	 * Placeholder drawable the adapter passes to PhotoUtils while each row's picture loads.
	 */
	public int defaultp;
	private String photopath;
	/**
	 * Starts as the service base URL; initWidget appends the type's query endpoint, so each later
	 * paging request reuses the full URL.
	 */
	private String path = HttpInterface.path;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		super.initData();
		intenet(path);
	}

	@Override
	public void initWidget() {
		context = this;
		// type was read from the intent in setRootView; each branch sets the title, the delete
		// key, the query endpoint, the image folder and the placeholder for one kind of favourite.
		if (type.equals("1")) {
			setActionTitle("收藏药店");
			param = "storeid";
			path = path + "collect/query_store";
			photopath = PhotoUtils.STORE_PATH;
			defaultp = R.drawable.defaultp;
		} else if (type.equals("2")) {
			setActionTitle("收藏药品");
			param = "goodsid";
			path = path + "collect/query_goods";
			photopath = PhotoUtils.DRUGIMA_PATH;
			defaultp = R.drawable.defaultp;
		} else if (type.equals("3")) {
			setActionTitle("收藏药师");
			param = "pharmacistid";
			path = path + "collect/query_pharmacist";
			photopath = PhotoUtils.HEAD_PATH;
			defaultp = R.drawable.women;
		} else if (type.equals("4")) {
			setActionTitle("收藏营业员");
			param = "saleid";
			path = path + "collect/query_salesperson";
			photopath = PhotoUtils.HEAD_PATH;
			defaultp = R.drawable.women;
		} else if(type.equals("5")){
			setActionTitle("收藏医生");
			param = "doctorid";
			path = HttpInterface.path+"collect/query_doctor";
			photopath = PhotoUtils.HEAD_PATH;
			defaultp = R.drawable.women;
		}

		lListview = (LoadMoreListview) findViewById(R.id.listview);
		// The adapter is created here but only attached to the list once a non-empty page arrives
		// in onSuccess.
		ada = new myAdapter();
		initEvents();
	}

	protected void initEvents() {
		// 删除操作
		lListview.setOnItemLongClickListener(this);
		lListview.setOnItemClickListener(this);
		// One builder serves every long-press; onItemLongClick replaces its positive button each
		// time before showing it.
		adb = new AlertDialog.Builder(this);
		adb.setTitle("删除提示");
		adb.setMessage("是否删除");
		lListview
				.setOnScrollPositionListener(new LoadMoreListview.OnScrollPositionListener() {
					@Override
					public void onScrollTop(ListView v) {
					}

					@Override
					public void onScrollBotton(ListView v) {
						// Reaching the bottom requests the next page; onFailure undoes this
						// increment if the query fails, so the same page is asked for again.
						pageindex++;
						intenet(path);
					}
				});
	}

	// 初始化网络数据
	private void intenet(String path) {
		HttpParams httpParams = new HttpParams();
		SharedPreferences userSharedPre = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String user_token = userSharedPre.getString("token", null);
		httpParams.put("token", user_token);
		// Pages hold 20 entries; after a delete, onSuccess sets pageindex back to 1 before
		// reloading.
		httpParams.put("pageindex", pageindex + "");
		httpParams.put("pageSize", 20);
		index = -1;
		// The result returns through this activity's onSuccess, onFailure and onFinish callbacks,
		// which branch on this URL.
		HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, true);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Stored so the dialog's delete button, which runs later, knows which entry to cancel.
		index = position;
		adb.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HttpParams httpParams = new HttpParams();
				String path_2 = HttpInterface.path + "collect/cancel";
				// Sends the entry's collect id (kept in goodid by onSuccess) under the type's key,
				// e.g. goodsid=<collect id> for type "2".
				httpParams.put(param, collectionlist.get(index).getGoodid());
				SharedPreferences userSharedPre = getSharedPreferences(
						"userinfo", MODE_PRIVATE);
				String user_token = userSharedPre.getString("token", null);
				httpParams.put("token", user_token);
				HttpUtils_2.HttpRequest(kJHttp, path_2, httpParams,
						CollectionContent.this, true);
			}
		});
		adb.setNegativeButton("取消", null);
		adb.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Stores open with a DrugStoreBean holding only the id, goods pass the whole bean, and
		// people (types 3, 4, 5) open MemberDetail with id and name under the "pahrmacist" keys.
		if (type.equals("1")) {
			DrugStoreBean dsb = new DrugStoreBean();
			dsb.setId(collectionlist.get(position).getGoodid());
			intent.setClass(context, StoreSingePageActivity.class);
			intent.putExtra("DrugStoreBean", dsb);
			context.startActivity(intent);
		} else if (type.equals("2")) {
			intent.putExtra("drug", collectionlist.get(position));
			intent.setClass(context, DrugDetail.class);
			context.startActivity(intent);
		} else if (type.equals("3") || type.equals("4")) {
			intent.putExtra("pahrmacistid", collectionlist.get(position)
					.getGoodid());
			intent.putExtra("pahrmacistname", collectionlist.get(position)
					.getGoods_name());
			intent.setClass(context, MemberDetail.class);
			context.startActivity(intent);
		}else if(type.equals("5")){
			intent.putExtra("pahrmacistid", collectionlist.get(position)
					.getGoodid());
			intent.putExtra("pahrmacistname", collectionlist.get(position)
					.getGoods_name());
			intent.setClass(context, MemberDetail.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
		// Tells LoadMoreListview the current load is done, so a later bottom scroll can trigger
		// the next page.
		lListview.setLoadComplete(true);
	}

	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// TOKENPASS responses get no handling here beyond the superclass call above.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject drugstorem = new JSONObject(t);
				if (!drugstorem.isNull("success")
						&& drugstorem.getBoolean("success")) {
					// Any collect/query endpoint appends a page to the list; collect/cancel
					// triggers a full reload.
					if (url.contains("collect/query")) {
						if (!drugstorem.isNull("result")) {
							if(!drugstorem.isNull("nextPage")){
								// When the server omits nextPage, the value from the previous page
								// is kept.
								isNextPage = drugstorem.getBoolean("nextPage");
							}
							JSONArray results = drugstorem
									.getJSONArray("result");
							for (int i = 0; i < results.length(); i++) {
								DrugBean collectionBean = new DrugBean();
								JSONObject jo = results.getJSONObject(i);
								String collectId = jo.getString("collectId");
								String title = jo.getString("title");
								String pic = jo.getString("pic");
								String content = "";
								if (!jo.isNull("content")) {
									content = jo.getString("content");
								}
								if (!jo.isNull("storeId")) {
									String storeId = jo.getString("storeId");
									collectionBean.setStoreId(storeId);
								}
								String collectTime = jo.getString("collectTime");

								// DrugBean serves as a general holder: goodid keeps the collect
								// id, goodsCost the subtitle and goodsPayMoney the collect time,
								// and getView reads them back into the three text views.
								collectionBean.setGoodid(collectId);
								collectionBean.setGoods_name(title);
								collectionBean.setGoodsCost(content);
								collectionBean.setPicture(pic);
								collectionBean.setGoodsPayMoney(collectTime);

								// Pages are appended, so after pages 1 and 2 of 20 entries the
								// list holds 40.
								collectionlist.add(collectionBean);
							}
						}
						lListview.setNextPage(isNextPage);
						// Empty only when no page has returned any entry; the empty-state layout
						// then shows "暂无收藏".
						if (collectionlist.isEmpty()) {
							cutLayout("暂无收藏", null, 0);
						} else {
							// The adapter is attached once; later pages only refresh it.
							if (lListview.getAdapter() != null) {
								ada.notifyDataSetChanged();
							} else {
								lListview.setAdapter(ada);
							}
						}
					} else if (url.contains("collect/cancel")) {
						// 重新刷新布局
						collectionlist.clear();
						// Clearing the list and restarting at page 1 rebuilds it from the server,
						// so positions match the entries that remain.
						ada.notifyDataSetChanged();
						pageindex = 1;
						intenet(path);
					}
				} else if (!drugstorem.isNull("message")) {
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(context, drugstorem.getString("message"),
							0).show();
				} else {
					Toast.makeText(context,
							"获取订单异常", 0).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Only list queries are rolled back and shown as a network failure; a failed delete shows
		// nothing here.
		if (url.contains("collect/query")) {
			// Example: loading page 3 fails, pageindex drops to 2, and the next bottom scroll asks
			// for page 3 again; page 1 is never decremented.
			if (pageindex > 1) {
				pageindex--;
			}
			cutNetWorkFailLayout();
		}
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.pull_listview_layout);
		showLoadingDialog();
		String title = getIntent().getStringExtra("title");
		// Must be set before initWidget and the adapter run, since both branch on it.
		type = getIntent().getStringExtra("type");

		setActionTitle(title);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	private class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionlist.size();
		}

		@Override
		public Object getItem(int position) {
			return collectionlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; every text and the picture are set again
			// below, and type stays fixed for the activity, so every row gets the same icon
			// choice.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_collection, null);
			}
			DrugBean xxxdrug = collectionlist.get(position);
			ImageView photoima = (ImageView) convertView
					.findViewById(R.id.item_collcetion_photo_ima);
			PhotoUtils.displayImage(context, xxxdrug.getPicture(), photoima,
					defaultp, 200, 200, 0);
			TextView timetxt = (TextView) convertView
					.findViewById(R.id.item_collcetion_time_txt);
			TextView titletxt = (TextView) convertView
					.findViewById(R.id.item_collcetion_title_txt);
			TextView vicetitletxt = (TextView) convertView
					.findViewById(R.id.item_collcetion_vicetitle_txt);
			// 添加药店图标
			if (type.equals("1")) {
				Drawable redDra = context.getResources().getDrawable(
						R.drawable.mark2);
				redDra.setBounds(0, 0, redDra.getMinimumWidth(),
						redDra.getMinimumHeight());
				vicetitletxt.setCompoundDrawables(redDra, null, null, null);
			} else if (type.equals("3") || type.equals("4") || type.equals("5")) {
				Drawable redDra = context.getResources().getDrawable(
						R.drawable.home2);
				redDra.setBounds(0, 0, redDra.getMinimumWidth(),
						redDra.getMinimumHeight());
				vicetitletxt.setCompoundDrawables(redDra, null, null, null);
			}
			titletxt.setText(xxxdrug.getGoods_name());
			vicetitletxt.setText(xxxdrug.getGoodsCost());
			timetxt.setText(xxxdrug.getGoodsPayMoney());
			return convertView;
		}
	}
}
