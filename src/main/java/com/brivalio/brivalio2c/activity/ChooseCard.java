/*
 * Shows the membership cards and coupons the server offers for one store and order, and lets the
 * user pick at most one of them to send back to the calling screen. initViews reads the order
 * details from the launching intent and starts a background GET request. myAsyncTask parses the
 * reply into cardlist, which myAdapter draws as cards. Item clicks switch the choose flag within
 * cardlist. The confirm menu item copies the chosen card's id, title and money into the same
 * intent, then finishes with OrderActivityNew.Result_OK.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.CardBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ChooseCard
 * @Description: 选择会员卡
 */
public class ChooseCard extends BaseActivity implements View.OnClickListener{
	private ChooseCard context;
	private myAdapter ada;
	private ListView actualListView;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout no_layout;
	private Button refresh_but;
	private LinearLayout pull_layout;
	private TextView no_txt;
	private Intent intent;
	/**
	 * Order details copied from the launching intent; each may be null when the caller left that
	 * extra out.
	 */
	private String storeid,integral,storename,goodsid,goodsamount,referrerid,usedcouponid;
	private LayoutInflater inflater;
	private Map<String, String> params = new HashMap<>();
	/**
	 * Single list shared by the adapter, the click handler, the confirm menu and the parser; at
	 * most one entry has its choose flag set after a click.
	 */
	private List<CardBean> cardlist = new ArrayList<CardBean>();
	private String cardid,status = "1";
	protected String mposition;
	/**
	 * Raw response text handed from doInBackground to onPostExecute, and cleared once it has been
	 * parsed.
	 */
	public String datad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context= this;
		// The same intent object is kept and later reused as the result intent, so every extra the
		// caller passed is returned along with the chosen card.
		intent = getIntent();
		integral = intent.getStringExtra("integral");//获取积分
		storename = intent.getStringExtra("storename");//获取商店name
		storeid = intent.getStringExtra("storeid");//获取商店id
		goodsid = intent.getStringExtra("goodsid");//获取商品id
		goodsamount = intent.getStringExtra("goodsamount");//获取价格
		referrerid = intent.getStringExtra("referrerid");
		usedcouponid = intent.getStringExtra("couponid");//已经选择的优惠券id
		
		setActionTitle(storename);
		// The request starts before the list views below are looked up; its result is only applied
		// in onPostExecute, which touches no_layout, pull_layout and the list after this method
		// has finished.
		intenet();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setPullToRefreshEnabled(false);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) findViewById(R.id.pullToRefreshListView_layout);

		actualListView.setDivider(null);
		no_layout = (LinearLayout) findViewById(R.id.listview_no_layout);
		no_txt = (TextView) findViewById(R.id.listview_no_txt);
		no_txt.setText("暂无会员卡券");
		refresh_but = (Button) findViewById(R.id.refresh_but);
		
	}

	@Override
	protected void initEvents() {
		refresh_but.setOnClickListener(this);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	// The clicked position is one ahead of the cardlist index, so position 1 toggles
            	// cardlist entry 0. Clicking a chosen card clears it, leaving nothing chosen.
            	if(cardlist.get(position-1).isIschoose()){
            		cardlist.get(position-1).setIschoose(false);
            	}else{
            		cardlist.get(position-1).setIschoose(true);
            		// Clears every other chosen card so only the clicked one stays chosen.
            		for(int i = 0; i < cardlist.size(); i++){
	            		if(cardlist.get(i).isIschoose()){
	            			if(i!=(position-1)){
	            				cardlist.get(i).setIschoose(false);
	            			}
	            		}
	            	}
            	}
            	
            	ada.notifyDataSetChanged();
            	
            }  
        });
		
		// Created after the listener but before any result is applied; onPostExecute attaches or
		// refreshes this adapter.
		ada = new myAdapter();
	}
	/**
	 * 请求网络
	 */
	private void intenet(){
		String path = HttpInterface.path+"order/coupon";
		// params is a single activity field that is reused, so old keys are removed before each
		// request.
		params.clear();
		params.put("storeid", storeid);
		if(integral != null){
			params.put("costcredits", integral);
		}
		if(goodsamount != null){
			params.put("goodsamount", goodsamount);
		}
		if(goodsid != null){
			params.put("goodsid", goodsid);
		}
		if(referrerid != null){
			params.put("referrerid", referrerid);
		}
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// The token is stored under "userinfo"; when none is saved, null is put into the map.
		params.put("token", sp.getString("token", null));
		myAsyncTask task = new myAsyncTask(path, params);
		putAsyncTask(task);
	}
	
	/**
	 * @Description 顶部菜单
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.choose_confirm_menu:
			mposition = null;
			// Takes the first chosen card. mposition stays null when nothing is chosen, and the
			// result is then returned without any card extras.
			for(int i = 0; i < cardlist.size(); i++){
        		if(cardlist.get(i).isIschoose()){
        			mposition = i + "";
        			break;
        		}
        	}
			if(mposition != null){
				intent.putExtra("cardid", cardlist.get(Integer.valueOf(mposition)).getId());//获取优惠劵id
				intent.putExtra("cardname", cardlist.get(Integer.valueOf(mposition)).getTitle());//获取优惠劵title
				intent.putExtra("cardyouhui", cardlist.get(Integer.valueOf(mposition)).getMoney());//获取优惠劵youhui
			}
			// The result is Result_OK even when no card was chosen, so the caller must check
			// whether the cardid extra is present.
			setResult(OrderActivityNew.Result_OK, intent);
			finish();
			break;

		default:
			break;
		}
		return true;
	}
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
		super.onCreateOptionsMenu(menu);
		/**填充menu，将定义在XML中的menu装换为菜单*/
		MenuInflater inflater = new MenuInflater(this);  
		inflater.inflate(R.menu.choosecard, menu);  
		return true;
    }
	
	private class myAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return cardlist.size();
		}

		@Override
		public Object getItem(int position) {
			return cardlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every view state below is set on each call, for selected
			// and unselected cards alike.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_choose_card, null);
			}
			
			CardBean cb = cardlist.get(position);
			
			LinearLayout beijing = (LinearLayout) convertView.findViewById(R.id.card_youhui_lay1);
			ImageView tupian = (ImageView) convertView.findViewById(R.id.card_youhui_tupian1);
			TextView title = (TextView) convertView.findViewById(R.id.card_title1);
			TextView gongsi = (TextView) convertView.findViewById(R.id.card_gongsi1);
			TextView youxiaoqi = (TextView) convertView.findViewById(R.id.card_youxiaoqi1);
			TextView miane = (TextView) convertView.findViewById(R.id.textView111);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.lay_xia1);
			TextView sign =(TextView) convertView.findViewById(R.id.textView1);
			ImageView gouxuan = (ImageView) convertView.findViewById(R.id.CircleImageView);
			gouxuan.setBackgroundColor(getResources().getColor(R.color.white));
			//设置图片
			PhotoUtils.displayImage(context, cb.getMerLogo(), tupian, R.drawable.defaultp, 200, 200, 0);
			LinearLayout lay11 = (LinearLayout) convertView.findViewById(R.id.lay_xia1);
			// mutate gives this row its own copy of the background drawable, so recoloring one row
			// does not change other rows that share it. Color.parseColor needs a colour string
			// such as "#FF8800".
			GradientDrawable gb = (GradientDrawable) lay11.getBackground().mutate();
			gb.setColor(Color.parseColor(cb.getColor()));
			// A selected card replaces its logo with the check image and uses the selected
			// background.
			if(cb.isIschoose()){
				tupian.setVisibility(View.GONE);
				gouxuan.setVisibility(View.VISIBLE);
				beijing.setBackgroundResource(R.drawable.kaquan_selected);
			}else{
				beijing.setBackgroundResource(R.drawable.kaquanbeijing);
				tupian.setVisibility(View.VISIBLE);
				gouxuan.setVisibility(View.GONE);
			}
			//优惠券
			if(cb.getType().equals("1")){
				sign.setText("折");
			}else{
				sign.setText("￥");
			}
			title.setText(cb.getTitle());
			gongsi.setText(cb.getMerName());
			miane.setText(cb.getMoney());
			youxiaoqi.setText("有效期: " + cb.getLoseEffectiveTime());

			return convertView;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			// The button is hidden while the request runs; a failed result shows it again.
			refresh_but.setVisibility(View.GONE);
			intenet();
			break;

		default:
			break;
		}
		
	}
	
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String,String> params;
		public myAsyncTask(String path,Map<String,String> params){
			this.path = path;
			this.params = params;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPostExecute sets sign1True to true, so every request after the first result shows
			// the loading dialog.
			if(sign1True){
				context.showLoadingDialog();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The response is passed through the datad field rather than the Boolean result. A
				// null response, or an UnsupportedEncodingException, returns false.
				String data = HttpUtils_2.sendget(path, this.params);
				if(data!=null){
					datad = data;
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed on every outcome, including the case where onPreExecute
			// never showed it.
			context.dismissLoadingDialog();
			sign1True = true;
			if(result){
				try{
					JSONObject jo = new JSONObject(datad);
					// The list is rebuilt only when "success" is present and true; in any other
					// case the message, or a fixed text, is shown as a toast.
					if(!jo.isNull("success") && jo.getBoolean("success")){

						JSONObject obj = jo.getJSONObject("obj");
						// The merchant logo and name come once per response and are copied onto
						// every card.
						JSONObject mer = obj.getJSONObject("mer");
						String mLogo = mer.getString("mLogo");
						String mName = mer.getString("mName");
						JSONArray cards = obj.getJSONArray("coupons");
						cardlist.clear();
						for (int i = 0; i < cards.length(); i++) {
							JSONObject card = cards.getJSONObject(i);
							CardBean cb = new CardBean();
							if(!card.isNull("loseEffectiveTime")){
								String loseEffectiveTime = card.getString("loseEffectiveTime");
								cb.setLoseEffectiveTime(loseEffectiveTime);
							}
							if(!card.isNull("cTitle")){
								String cTitle = card.getString("cTitle");
								cb.setTitle(cTitle);
							}
							if(!card.isNull("cMoney")){
								String cMoney = card.getString("cMoney");
								cb.setMoney(cMoney);
							}
							if(!card.isNull("color")){
								String color = card.getString("color");
								cb.setColor(color);
							}
							if(!card.isNull("type")){
								String type = card.getString("type");
								cb.setType(type);
							}
							cb.setMerLogo(mLogo);
							cb.setMerName(mName);
							// Cards without a cId are skipped. A card whose cId equals the coupon
							// id passed in by the caller starts out chosen: with couponid "7", the
							// card with cId "7" is preselected.
							if(!card.isNull("cId")){
								String cId = card.getString("cId");
								cb.setId(cId);
								if(usedcouponid != null&&usedcouponid.equals(cId)){
									cb.setIschoose(true);
								}else{
									cb.setIschoose(false);
								}
								cardlist.add(cb);
							}
						}
						if(cardlist.isEmpty()){
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
						}else{
							// The adapter is attached on the first non-empty load; later loads
							// only notify it of the change.
							if(actualListView.getAdapter() == null){
								mPullRefreshListView.setAdapter(ada);	
							}else{
								ada.notifyDataSetChanged();
							}
							no_layout.setVisibility(View.GONE);
							pull_layout.setVisibility(View.VISIBLE);
						}
					
					}else{
						if(!jo.isNull("message")){
							Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();


						}else{
							Toast.makeText(context, "获取订单异常", Toast.LENGTH_SHORT).show();

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);
				}
			}else{
				no_layout.setVisibility(View.VISIBLE);
				refresh_but.setVisibility(View.VISIBLE);
			}
			// Cleared so that a stale response is never parsed by a later task.
			datad = null;
		}
	}
	
}
