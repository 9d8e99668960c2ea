/*
 * Shows the paged list of ratings and comments left for one employee, whose id arrives as the
 * "employeeid" extra. intenet sends a GET to evaluation/equery with that id, the current pageindex
 * and the token. myAsyncTask parses each page into EvaluationBean objects, appends them to
 * evaluationlist, and attaches or refreshes myAdapter. Scrolling to the last row asks for the next
 * page while the server reports nextPage. isloading blocks overlapping requests and lets a failed
 * page be rolled back, and an empty notice or a retry button appears when nothing has loaded.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.EvaluationBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeComment extends BaseActivity implements View.OnClickListener {
	private Map<String, String> params = new HashMap<String, String>();
	private PullToRefreshListView mPullRefreshListView;
	private EmployeeComment context;
	private ListView actualListView;
	private myAdapter ada;
	private LayoutInflater inflater;
	private List<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();
	private String employeeid;
	private LinearLayout pull_layout;
	private View mLoadMoreFooterView;
	private Button refresh_but;
	/**
	 * Set from each response; false until the first page arrives, so scrolling cannot request a
	 * page before then.
	 */
	private boolean nextPage=false;
	private LinearLayout no_layout;
	private TextView no_txt;
	
	/**
	 * True only while a scroll-triggered page request is running; the first load and the retry
	 * button leave it false.
	 */
	boolean isloading;
	public String datad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		context = this;
		// 初始化函数
		initViews();
		// 设置监听
		initEvents();
	}

	@Override
	protected void initViews() {
		setActionTitle("评论");
		employeeid=getIntent().getStringExtra("employeeid");
		// The request starts before the views below are found; AsyncTask delivers onPostExecute on
		// the main thread, so the result cannot arrive while onCreate is still running.
		intenet();
		inflater = (LayoutInflater) getSystemService("layout_inflater");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull gestures are off; further pages are requested only from the scroll listener.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) findViewById(R.id.pullToRefreshListView_layout);
		no_layout = (LinearLayout) findViewById(R.id.listview_no_layout);
		no_txt = (TextView) findViewById(R.id.listview_no_txt);
		no_txt.setText("暂无评论");
		actualListView.setDivider(null);
		refresh_but = (Button) findViewById(R.id.refresh_but);
		ada = new myAdapter();
	}

	@Override
	protected void initEvents() {
		refresh_but.setOnClickListener(this);
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//当到了listview最后一条时候刷新
				if((firstVisibleItem+visibleItemCount==totalItemCount)){
					if(nextPage && !isloading){//是否有下一页，且没有正在加载
						isloading = true;
						// The page index is advanced before the request and taken back in
						// onPostExecute if that page fails to load.
						pageindex++;
						intenet();
					}
				}
			}
		});
	}

	private void intenet() {
		String path = HttpInterface.path + "evaluation/equery";
		params.clear();
		params.put("employeeid",employeeid);
		params.put("pageIndex", pageindex+"");
		params.put("token", userBean.getToken());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			refresh_but.setVisibility(View.GONE);
			// Retries with the current pageindex, which a failed scroll load has already rolled
			// back.
			intenet();
			break;

		default:
			break;
		}
	}
	
	private class myAdapter extends BaseAdapter {
		public myAdapter() {
		}

		public int getCount() {
			return evaluationlist.size();
		}

		public Object getItem(int position) {
			return evaluationlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			// Rows are recycled, and every field is set again from the bean, so a reused view
			// keeps nothing from its earlier row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_store_comment_activity, null);
			}
			EvaluationBean eb=evaluationlist.get(position);
			TextView store_comment_txt = (TextView) convertView.findViewById(R.id.store_comment_txt); // 评论分数
			store_comment_txt.setText(eb.getScore()+"分");
			TextView item_comment_content = (TextView) convertView.findViewById(R.id.item_comment_content);  //评论内容
			item_comment_content.setText(eb.getContent());
			TextView item_comment_name = (TextView) convertView.findViewById(R.id.item_comment_name);  //评论姓名
			item_comment_name.setText(eb.getUserName());
			TextView item_comment_time = (TextView) convertView.findViewById(R.id.item_comment_time);  //评论时间
			item_comment_time.setText(eb.getCreatedon());
			RatingBar store_comment_ratingBar = (RatingBar) convertView.findViewById(R.id.store_comment_ratingBar); // 分数条
			// The score string must parse as a float, e.g. "4" gives four stars; otherwise
			// Float.valueOf throws here.
			store_comment_ratingBar.setRating(Float.valueOf(eb.getScore()));
			
			return convertView;
		}
	}

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		Map<String, String> params;
		String path;

		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only when sign1True is set; onPostExecute sets it after each
			// completion.
			if (sign1True) {
				context.showLoadingDialog();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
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

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			sign1True = true;// 更新sign1
			boolean loaded = false;
			if (result) {
				try {
					JSONObject jo=new JSONObject(datad);
					if(!jo.isNull("success")&&jo.getBoolean("success")){
						JSONObject obj=jo.getJSONObject("obj");
						nextPage=obj.getBoolean("nextPage");
						JSONArray evaluations=obj.getJSONArray("evaluations");
						// Rows go into a temporary list first, so if any field is missing and
						// getString throws, none of that page is appended.
						List<EvaluationBean> page = new ArrayList<EvaluationBean>();
						for (int i = 0; i < evaluations.length(); i++) {
							JSONObject evaluation=evaluations.getJSONObject(i);
							String store_evaluation=evaluation.getString("score");
							String userName=evaluation.getString("userName");
							String createdon=evaluation.getString("createdon");
							String serviceContent=evaluation.getString("content");
							EvaluationBean evaluationBean=new EvaluationBean();
							evaluationBean.setContent(serviceContent);
							evaluationBean.setCreatedon(createdon);
							evaluationBean.setScore(store_evaluation);
							evaluationBean.setUserName(userName);
							page.add(evaluationBean);
						}
						evaluationlist.addAll(page);
						// The adapter is attached the first time a page succeeds and only notified
						// after that.
						if (actualListView.getAdapter() == null) {
							mPullRefreshListView.setAdapter(ada);
						} else {
							ada.notifyDataSetChanged();
						}
						// An empty result shows the no-comments notice; otherwise the list
						// container is made visible.
						if(evaluationlist.isEmpty()){
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
						}else{
							pull_layout.setVisibility(View.VISIBLE);
						}
						loaded = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// On failure a scroll-triggered load gives back its page number, e.g. 3 returns to 2
			// so the next scroll asks for 3 again; with nothing loaded yet, the retry button and a
			// toast appear.
			if (!loaded) {
				if (isloading) {
					pageindex--;
				}
				if(evaluationlist.isEmpty()){
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);
					showShortToast("获取数据失败");
				}
			}
			// Both are reset after every response so the next scroll to the bottom may request
			// again.
			datad = null;
			isloading = false;
		}
	}
}
