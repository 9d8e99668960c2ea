/*
 * Shows a list of nearby drugstores, loaded from a server with the device's coordinates.
 * Coordinates arrive through loactionListenerCall, and a load runs only once a usable longitude is
 * known; intenet and loactionListenerCall build the same query and hand a myAsyncTask to
 * putAsyncTask. The task empties drugstorelist, fetches the body off the main thread into the
 * shared field datad, then parses it on the main thread and refills the list. myAdapter renders
 * that list as store rows and title rows. refreshList only sets isupdata, so the reload happens at
 * the next onResume.
 */
package com.brivalio.brivalio2c.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.DrugstoreFunction;
import com.brivalio.brivalio2c.activity.ShoppingCar;
import com.brivalio.brivalio2c.activity.VIP;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.StoreSupportBean;
import com.brivalio.brivalio2c.interf.LoactionListenerCall;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.JsonResolveUtils;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment1 extends BaseFragment implements LoactionListenerCall,View.OnClickListener{
	private BaseActivity context;
	private View view;
	private LayoutInflater inflater;
	private ListView mainfilistv;
	private List<DrugStoreBean> drugstorelist=new ArrayList<DrugStoreBean>();
	private myAdapter myada;
	private BaseApplication baseapp;
	private Map<String, String> params=new HashMap<String,String>();
	private String path;
	private int locationtimes;
	private Button refresh_but;
	/**
	 * Stays 0 until a fix with a usable longitude arrives; 0 and Double.MIN_VALUE both count as no
	 * fix.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Written by doInBackground, read by onPostExecute, and set back to null once the result is
	 * handled.
	 */
	private String datad;
	private View head_layout;
	private LinearLayout layout;
	private TextView zanwu_txt;
	boolean isupdata;//标记数据是否需要更新
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=(BaseActivity) getActivity();
		baseapp=(BaseApplication) context.getApplication();
		this.inflater=inflater;
		view=inflater.inflate(R.layout.main_fragment1,null);
		
		head_layout=inflater.inflate(R.layout.mainf1_head_layout, null);
		initView();
		initEvent();
		// Fields outlive the view, so a recreated view keeps the earlier list and skips a reload.
		// On first creation longitude is still 0, so intenet sends nothing and the first load
		// waits for loactionListenerCall.
		if (drugstorelist.isEmpty()) {
			intenet();
		}else {
			mainfilistv.setVisibility(View.VISIBLE);
		}
		return view;
	}
	private void intenet() {
			path="http://203.0.113.1:8080/store/cfind";
			params.clear();
			// Without coordinates no request is made at all.
			if (longitude!=0&&longitude!=Double.MIN_VALUE) {
				locationtimes=0;
				params.put("longitude", new StringBuilder(String.valueOf(longitude)).toString());
		    	params.put("latitude", new StringBuilder(String.valueOf(latitude)).toString());
		    	params.put("token", context.userBean.getToken());
		    	putAsyncTask(new myAsyncTask(path, params));
		    }
	}
    @Override
    public void onResume() {
    	super.onResume();
    	// Cleared after the reload is queued so the next resume does not load again.
    	if (isupdata) {
			intenet();
			isupdata=false;
		}
    }
	private void initView() {
		context.setLoadingtxt("正在搜索附近的药店");
		layout=(LinearLayout) head_layout.findViewById(R.id.mainf1_layout);
		mainfilistv=(ListView) view.findViewById(R.id.mainf1_listView);
		refresh_but=(Button) view.findViewById(R.id.mainf1_refresh_but);
		zanwu_txt=(TextView) view.findViewById(R.id.mainf1_zanwu_txt);
		// The header takes ListView position 0, so list positions run one ahead of drugstorelist
		// indices; the click handler subtracts 1 for that reason.
		mainfilistv.addHeaderView(head_layout);
		//点击跳转到药店首页
		mainfilistv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				// Entries with id "-1" are section titles and open nothing. Only id, name and cart
				// amount are copied into the bean passed to DrugstoreFunction.
				if (!drugstorelist.get(position-1).getId().equals("-1")) {
					Intent intent=new Intent();
		    		DrugStoreBean dsb=new DrugStoreBean(); 
		    		dsb.setId(drugstorelist.get(position-1).getId());
		    		dsb.setStoreName(drugstorelist.get(position-1).getStoreName());
		    		dsb.setShopcartotalAmount(drugstorelist.get(position-1).getShopcartotalAmount());
		    		intent.putExtra("drugstore", dsb);
		    		intent.setClass(context, DrugstoreFunction.class);
		    		context.startActivity(intent);
				}
			}
		});
	}
	private void initEvent() {
		myada =new myAdapter();
		mainfilistv.setAdapter(myada);
		refresh_but.setOnClickListener(this);
		layout.setOnClickListener(this);
	}
	@Override
	public void loactionListenerCall(BDLocation location) {
		// A fix replaces the stored coordinates only if its longitude is usable; otherwise the
		// check below falls back to the last good coordinates, so a failed fix still triggers a
		// reload when earlier ones exist.
		if (location!=null&&location.getLongitude()!=0&&location.getLongitude()!=Double.MIN_VALUE) {
			longitude=location.getLongitude();
			latitude=location.getLatitude();
		}
		if (longitude!=0&&longitude!=Double.MIN_VALUE) {
				locationtimes=0;
				path="http://203.0.113.1:8080/store/cfind";
				params.clear();
				params.put("longitude", new StringBuilder(String.valueOf(longitude)).toString());
		    	params.put("latitude", new StringBuilder(String.valueOf(latitude)).toString());
		    	params.put("token", context.userBean.getToken());
		    	putAsyncTask(new myAsyncTask(path, params));
		    }
	}
    public void refreshList(){
    	isupdata=true;
    }
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (drugstorelist.isEmpty()) {
				zanwu_txt.setVisibility(View.VISIBLE);
			}
			myada.notifyDataSetChanged();
		};
	};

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
		public int getItemViewType(int position) {
			// Id "-1" marks a title row (type 0); any other id is a store row (type 1). Because
			// getViewTypeCount returns 2, the ListView hands back only a recycled view of the same
			// type, so convertView always matches the layout picked below.
			if (drugstorelist.get(position).getId().equals("-1")) {
				return 0;
			}else {
				return 1;
			}
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			if (convertView==null) {
				if (type==1) {
					convertView=inflater.inflate(R.layout.mainf1_list_item, null);
				}else if (type==0) {
					convertView=inflater.inflate(R.layout.collection_store_title, null);
				}
			}
			final DrugStoreBean dsb=drugstorelist.get(position);
			if (type==1) {
				ArrayList<StoreSupportBean> storeSupportlist=dsb.getSupport();
				LinearLayout supportlayout=(LinearLayout) convertView.findViewById(R.id.mainf1_item_supportlayout);
				RelativeLayout shopcar_layout=(RelativeLayout) convertView.findViewById(R.id.mainf1_item_shopcar_layout);
				TextView num_txt=(TextView) convertView.findViewById(R.id.mainf1_item_num_txt);
				ImageView storeima=(ImageView) convertView.findViewById(R.id.mainf1_listitem_ima1);
				PhotoUtils.displayImage(context, dsb.getPictures(), storeima, R.drawable.defaultp, 200, 200, 0);
				// The cart amount is a string; the badge and its click handler appear only when it
				// is not exactly "0".
				if (!dsb.getShopcartotalAmount().equals("0")) {
					shopcar_layout.setVisibility(View.VISIBLE);
					num_txt.setText(dsb.getShopcartotalAmount());
					shopcar_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context, ShoppingCar.class);
							intent.putExtra("drugstoreid", dsb.getId());
							intent.putExtra("drugstorename", dsb.getStoreName());
							startActivity(intent);
						}
					});
				}else {
					shopcar_layout.setVisibility(View.GONE);
				}
				
				// A recycled row still holds the previous store's tags, so they are removed before
				// the new ones are added.
				supportlayout.removeAllViews();
				if (storeSupportlist!=null&&!storeSupportlist.isEmpty()) {
					for (int i = 0; i < storeSupportlist.size(); i++) {
						StoreSupportBean storeSupportBean=storeSupportlist.get(i);
						LinearLayout supporttxtl=(LinearLayout) inflater.inflate(R.layout.support_textview,null);
						TextView support_txt=(TextView) supporttxtl.findViewById(R.id.support_txt);
						support_txt.setText(storeSupportBean.getAbbreviation());
						// mutate gives this tag its own drawable state, so setting its color does
						// not recolor other tags that share the same background.
						GradientDrawable gb=(GradientDrawable) support_txt.getBackground().mutate();
						String d=storeSupportBean.getBackgroundColor();
						// Color.parseColor does not accept the three-digit form, so each digit is
						// doubled: "#f80" becomes "#ff8800".
						if (d.length() == 4 && d.charAt(0) == '#') {
							d = "#" + d.charAt(1) + d.charAt(1) + d.charAt(2)
									+ d.charAt(2) + d.charAt(3) + d.charAt(3);
						}
						gb.setColor(Color.parseColor(d));
						supportlayout.addView(supporttxtl);
					}
				}
				TextView name=(TextView) convertView.findViewById(R.id.mainf1_listitem_name);
				TextView txt1=(TextView) convertView.findViewById(R.id.mainf1_listitem_txt1);
				TextView txt2=(TextView) convertView.findViewById(R.id.mainf1_listitem_txt2);
				name.setText(dsb.getStoreName());
				txt1.setText(dsb.getDeliverSpeed()+"分钟");
				txt2.setText(dsb.getDistance());
			}else if (type==0) {
				// The title at adapter position 0 hides its divider; titles further down keep it
				// to separate them from the stores above.
				if (position==0) {
					convertView.findViewById(R.id.mydivider).setVisibility(View.GONE);
				}else {
					convertView.findViewById(R.id.mydivider).setVisibility(View.VISIBLE);
				}
				TextView titletxt=(TextView) convertView.findViewById(R.id.collectionstore_title_txt);
				titletxt.setText(dsb.getStoreName());
			}
			return convertView;
		}
		
	}
	
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean>{
		String path;
		Map<String, String> params;
		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			// Copies the map because the fragment clears and refills params for later requests
			// while this task may still be pending.
			this.params = new HashMap<String, String>(params);
		}
		@Override
		protected void onPreExecute() {
			context.showLoadingDialog();
			// The old list is emptied before the fetch, so after a failed load it is empty and the
			// refresh button appears.
			drugstorelist.clear();
			myada.notifyDataSetChanged();
		}
		@Override
		protected Boolean doInBackground(Void... voids) {
			String data;
			try {
				// A null body, an empty body and an encoding exception all count as failure.
				data = HttpUtils_2.sendget(path, params);
				if (data!=null&&!data.equals("")) {
					datad=data;
					return true;
				}else {
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				System.out.println(datad);
				// A null result is treated as an error response: the body is then read as JSON and
				// its "message", if present, is shown.
				List<DrugStoreBean> drugc=JsonResolveUtils.drugtoremainResolve(datad);
		    	if (drugc!=null) {
		    		drugstorelist.clear();
		    		for (int i = 0; i < drugc.size(); i++) {
		    			drugstorelist.add(drugc.get(i));
					}
		    		// The handler redraws the list and shows the empty text when nothing came
		    		// back; the lines below also set the visibility directly.
		    		handler.sendEmptyMessage(102);
		    		if (drugstorelist.isEmpty()) {
						zanwu_txt.setVisibility(View.VISIBLE);
					}else {
						mainfilistv.setVisibility(View.VISIBLE);
					}
		    	}else {
		    		JSONObject drugstorem;
					try {
						drugstorem = new JSONObject(datad);
						if (!drugstorem.isNull("message")) {
		    				// 0 is Toast.LENGTH_SHORT.
		    				Toast.makeText(context,drugstorem.getString("message") , 0).show();
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (drugstorelist.isEmpty()) {
						refresh_but.setVisibility(View.VISIBLE);
					}
		    	}
			}else {
				Toast.makeText(context, "获取数据失败", 0).show();
				if (drugstorelist.isEmpty()) {
					refresh_but.setVisibility(View.VISIBLE);
				}
			}
			// Cleared so the next task starts without this body.
			datad=null;
		}
	}
	/**
	 * The HTTP callbacks declared for BaseFragment do nothing here; loading goes through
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
		
	}
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainf1_refresh_but:
			// Both are hidden before the retry, and onPostExecute shows one again if the list
			// stays empty. If no coordinates are known yet, intenet sends nothing and both stay
			// hidden.
			refresh_but.setVisibility(View.GONE);
			zanwu_txt.setVisibility(View.GONE);
			intenet();
			break;
		case R.id.mainf1_layout:
			Intent intent=new Intent();
    		intent.setClass(context, VIP.class);
    		startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * POI results from the location interface are ignored here.
	 */
	@Override
	public void poiListenerCall(List<PoiInfo> poiList, String city,
			String district) {
	}
	
}
