/*
 * Hosts a drug store's page: three fragments in a ViewPager under a custom action bar with the
 * store name, a back button, a cart button and a bubble showing the cart item count. The
 * DrugStoreBean passed as the "drugstore" extra is required; without it the activity finishes
 * before building any views. The radio group and the pager drive each other. A highlight bar sized
 * to a third of the group's width slides under the checked tab. Each onResume refetches the cart
 * total from shopcar/amount via myAsyncTask, so returning from the cart screen, which both cart
 * buttons open with the store's id and name, refreshes the bubble.
 */
package com.brivalio.brivalio2c.activity;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.fragment.DrugstoreFragment1;
import com.brivalio.brivalio2c.fragment.DrugstoreFragment2;
import com.brivalio.brivalio2c.fragment.DrugstoreFragment3;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药店功能页面
 * 
 */
public class DrugstoreFunction extends BaseActivity implements View.OnClickListener {
	private ImageView backbut, menubut;
	private TextView qipaotxt, titletxt;
	private ViewPager vp;
	private RadioGroup rg;
	private RadioButton rb1, rb2, rb3;
	private DrugstoreFragment1 f1;
	private DrugstoreFragment2 f2;
	private DrugstoreFragment3 f3;
	HashMap<String, String> params = new HashMap<String, String>();
	protected int kaobian;
	private LinearLayout dnbg;
	/**
	 * Set from the intent in onCreate and read by initViews, onResume and both cart buttons.
	 */
	public DrugStoreBean drugStore;
	/**
	 * Raw body of the last cart count response, written on the background thread and read in
	 * onPostExecute.
	 */
	public String datad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drugstore_function);
		// 获取数据
		drugStore = (DrugStoreBean) getIntent().getSerializableExtra("drugstore");
		// Calling finish inside onCreate makes Android skip onStart and onResume, so onResume
		// never dereferences a null drugStore.
		if (drugStore==null) {
			this.finish();
		}else{
			// 初始化控件
			initViews();
			// 初始化事件
			initEvents();
		}
	}

	/**
	 * Overwrites the store name that initViews placed in the custom title.
	 */
	public void settitle(String title){
		titletxt.setText(title);
	}
	
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not just the first, so the count is fetched again
		// after the shopping car screen closes.
		String path=HttpInterface.path+"shopcar/amount";//获取购物车商品总数
		params.clear();
		params.put("storeid", drugStore.getId());
		params.put("token", userBean.getToken());
		// Sign "1" tells onPostExecute to read the body as a cart count.
		putAsyncTask(new myAsyncTask(path,params,"1"));
	}
	
	@Override
	protected void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.textabc, null);
		isActionBarBack(false);
		// The custom view is centered in the action bar and holds the back, title, menu and bubble
		// views looked up below.
		getActionBar().setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		backbut = (ImageView) view.findViewById(R.id.myaction_back_but);
		titletxt = (TextView) view.findViewById(R.id.myaction_title_txt);
		menubut = (ImageView) view.findViewById(R.id.myaction_menu);
		qipaotxt = (TextView) view.findViewById(R.id.myaction_qipao_txt);

		if (drugStore.getStoreName()!=null) {
			titletxt.setText(drugStore.getStoreName());
		}
		// The first bubble value comes from the bean and is hidden when it is absent or the string
		// "0", until onResume's request replaces it with the server count.
		if (drugStore.getShopcartotalAmount()!=null&&!drugStore.getShopcartotalAmount().equals("0")) {
			qipaotxt.setVisibility(View.VISIBLE);
			qipaotxt.setText(drugStore.getShopcartotalAmount());
		}else{
			qipaotxt.setVisibility(View.GONE);
		}
		
		rg = (RadioGroup) findViewById(R.id.zixun_rg);
		dnbg = (LinearLayout) findViewById(R.id.drugstore_navigation_bg);
		// The first tab is checked before initEvents attaches the change listener, so this check
		// starts no page change or animation.
		rg.check(R.id.zixun_rb1);
		// Sizing waits for a layout pass because the group's width has not been measured yet at
		// this point in onCreate.
		rg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isfirst = true;

			@Override
			public void onGlobalLayout() {
				// The listener stays registered and fires on every layout, so the flag limits the
				// resize to the first pass; e.g. a 900 px group gives a 300 px highlight.
				if (isfirst) {
					isfirst = false;
					System.out.println(mScreenWidth);
					System.out.println("rg.getHeight():" + rg.getHeight());
					ViewGroup.LayoutParams params = dnbg.getLayoutParams();
					params.width = rg.getWidth() / 3;
					dnbg.setLayoutParams(params);
				}
			}
		});
		System.out.println(mScreenWidth / 3);
		System.out.println(rg.getHeight());
		vp = (ViewPager) findViewById(R.id.zixun_viewpager);
		FragmentManager fm = getSupportFragmentManager();// 利用support.v4中的FragmentActivity所提供的getSupportFragmentManager()方法可以得到管理器并进行操作
		List<Fragment> fragmentlist = new ArrayList<Fragment>();
		f1 = new DrugstoreFragment1();
		f2 = new DrugstoreFragment2();
		f3 = new DrugstoreFragment3();
		fragmentlist.add(f1);
		fragmentlist.add(f2);
		fragmentlist.add(f3);
		// Pager positions 0, 1 and 2 map to f1, f2 and f3 and must stay aligned with zixun_rb1 to
		// rb3 in both listeners below.
		vp.setAdapter(new myFragmentPagerAdapter(fm, fragmentlist));
		vp.setCurrentItem(0);
	}

	@Override
	protected void initEvents() {
		backbut.setOnClickListener(this);
		menubut.setOnClickListener(this);
		// rg监听
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each tab selects its page and slides the highlight to its third of the group
				// over 250 ms; with integer division a 1000 px group puts it at 0, 333 and 666.
				switch (arg1) {
				case R.id.zixun_rb1:
					vp.setCurrentItem(0);
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(dnbg, "x", new float[] { 0 });
					animator1.setDuration(250).start();
					break;
				case R.id.zixun_rb2:
					vp.setCurrentItem(1);
					ObjectAnimator animator2 = ObjectAnimator.ofFloat(dnbg, "x", new float[] { rg.getWidth() / 3 });
					animator2.setDuration(250).start();
					break;
				case R.id.zixun_rb3:
					vp.setCurrentItem(2);
					ObjectAnimator animator3 = ObjectAnimator.ofFloat(dnbg, "x", new float[] { rg.getWidth() / 3 * 2 });
					animator3.setDuration(250).start();
					break;
				default:
					break;
				}
			}
		});
		// viewpager监听
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Swiping checks the matching tab, and the radio listener then moves the
				// highlight; its setCurrentItem call targets the page already shown.
				switch (arg0) {
				case 0:
					rg.check(R.id.zixun_rb1);
					break;
				case 1:
					rg.check(R.id.zixun_rb2);
					break;
				case 2:
					rg.check(R.id.zixun_rb3);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps the three fragments in a fixed list and uses the position directly as the list index.
	 */
	private class myFragmentPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentlist;

		public myFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentlist) {
			super(fm);// 必须要写的
			this.fragmentlist = fragmentlist;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentlist.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}
	}

	/**
	 * menu菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu; the cart is opened from the custom view's menu
		// button.
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// menu按钮
		case R.id.store_menu_but:
			// Opens the cart in the same way as the custom menu button in onClick, with the store
			// id turned into a String by concatenation.
			Intent intent = new Intent();
			intent.setClass(DrugstoreFunction.this, ShoppingCar.class);
			intent.putExtra("drugstoreid", drugStore.getId()+"");
			intent.putExtra("drugstorename", drugStore.getStoreName());
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.myaction_back_but:
			finish();
			break;
		case R.id.myaction_menu:
			intent = new Intent();
			intent.setClass(this, ShoppingCar.class);
			intent.putExtra("drugstoreid", drugStore.getId()+"");
			intent.putExtra("drugstorename", drugStore.getStoreName());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		Map<String, String> params;
		String path;
		/**
		 * Selects how onPostExecute reads the body; only "1", the cart count, is handled.
		 */
		String sign;

		public myAsyncTask(String path, Map<String, String> params,String sign) {
			this.path = path;
			this.params = params;
			this.sign=sign;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// A null body or an encoding failure both end as false, which leaves the bubble
				// unchanged.
				String data=HttpUtils_2.sendget(path, params);
				if(data!=null){
					datad=data;
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				if (sign.equals("1")) {
					try {
						JSONObject drugb=new JSONObject(datad);
						// Only a response whose success is true changes the bubble: obj.totalCount
						// above zero is shown as text, e.g. 3 shows "3", and zero or less hides
						// it.
						if (!drugb.isNull("success")&&drugb.getBoolean("success")) {
							int totalCount = drugb.getJSONObject("obj").getInt("totalCount");
							if (totalCount > 0) {
								qipaotxt.setVisibility(View.VISIBLE);
								qipaotxt.setText(totalCount + "");
							} else {
								qipaotxt.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						// A malformed body is printed and the bubble keeps its previous state.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
