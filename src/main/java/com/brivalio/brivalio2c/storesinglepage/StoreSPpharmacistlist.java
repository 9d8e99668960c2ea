/*
 * Shows the consultation staff of one store in a list. onCreate reads the store id and store name
 * from the launching Intent. initViews finds the ListView and starts loadPharmacistlist, which
 * queues a GET task keyed by storeid. The task shows a loading dialog and fetches in the
 * background. Back on the main thread it parses the response's "salesman" array into employee
 * objects held in pharmacistList, then installs an adapter and a row-click listener over that same
 * list. Tapping a row opens ChatActivity and tapping a photo opens MemberDetail.
 */
package com.brivalio.brivalio2c.storesinglepage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.MemberDetail;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//单个门店单页面的咨询药师列表
public class StoreSPpharmacistlist extends BaseActivity {

	/**
	 * The one list shared by the task, the adapter and the row-click listener: the task refills it
	 * in place and the other two read it by position, so all three always see the same entries.
	 */
	private List<employee> pharmacistList = new ArrayList<employee>();
	private ListView listView;
	private myadapter lvadapter;
	private View mLoadMoreFooterView;
	// 门店id
	private String storeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssp_pharmacistlist_item);
		Intent intent = getIntent();
		// Sent unchanged as the "storeid" request parameter, so a missing extra sends null for it.
		storeId = intent.getStringExtra("storeId");
		String sn = intent.getStringExtra("StoreName");
		setActionTitle(sn);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.ssp_phalist_lv);
		// The request starts as soon as the ListView is found, so listView is set before
		// onPostExecute uses it.
		loadPharmacistlist();
		
	}

	@Override
	protected void initEvents() {

	}

	// 加载门店咨询药师列表
	private void loadPharmacistlist() {
		// params is the inherited map and is handed to the task by reference, so the storeid entry
		// must be in place before the task is queued.
		params.put("storeid", storeId);
		// The final true makes doInBackground take the GET branch.
		putAsyncTask(new myAsyncTask(HttpInterface.zixunlist, params, this, "0", true));
	}

	/**
	 * Adapter over the list it is given; when built in onPostExecute that is pharmacistList
	 * itself, not a copy.
	 */
	class myadapter extends BaseAdapter {

		private List<employee> employees = new ArrayList<employee>();

		public myadapter(List<employee> sal) {
			employees = sal;
			inflater = LayoutInflater.from(getBaseContext());
		}

		LayoutInflater inflater;

		@Override
		public int getCount() {
			return employees.size();
		}

		@Override
		public Object getItem(int position) {
			return employees.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every visible state below has to be set again for each
				// position. Rows whose type name is neither of the two handled values keep the
				// badge visibility and icons of the recycled view.
				convertView = inflater.inflate(R.layout.ssp_pharmacist_item, null);
			}
			final employee e = employees.get(position);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.pharmacist_item);
			ImageView photo = (ImageView) convertView.findViewById(R.id.pitem_ima);
			ImageView online = (ImageView) convertView.findViewById(R.id.pitem_ima_zhuangtai);
			TextView name = (TextView) convertView.findViewById(R.id.pitem_name);
			TextView txt2 = (TextView) convertView.findViewById(R.id.pitem_txt2);
			TextView txt3 = (TextView) convertView.findViewById(R.id.pitem_txt3);
			ImageView professionalphoto = (ImageView) convertView.findViewById(R.id.pitem_class_ima_zhi);
			ImageView classphoto = (ImageView) convertView.findViewById(R.id.pitem_class_ima);
			if (e.isOnline())
				online.setImageResource(R.drawable.zaixian);
			else
				online.setImageResource(R.drawable.lixian);
			name.setText(e.getEmployeeName());
			// Counts get a unit suffix appended, e.g. praiseNumber 12 is shown as "12次".
			txt2.setText(e.getPraiseNumber() + "次");
			txt3.setText(e.getConsultationNumber() + "人");
			if (e.getEmployeeTypeName().equals("营业员")) {
				classphoto.setVisibility(View.GONE);
				professionalphoto.setVisibility(View.GONE);
			} else if (e.getEmployeeTypeName().equals("药师")) {
				classphoto.setVisibility(View.VISIBLE);
				professionalphoto.setVisibility(View.VISIBLE);

				// professionalType 1 and 2 each pick a drawable; any other value, including the
				// default 0, clears the image so a recycled icon does not linger.
				if (e.getProfessionalType() == 1) {
					classphoto.setImageResource(R.drawable.zhong);
				} else if (e.getProfessionalType() == 2) {
					classphoto.setImageResource(R.drawable.xi);
				} else {
					classphoto.setImageDrawable(null);
				}
				if ("执".equals(e.getPracticeQualification())) {
					professionalphoto.setImageResource(R.drawable.zhi);
				} else {
					professionalphoto.setImageDrawable(null);
				}
			}

			// Any sex other than "男" selects the women_da drawable for the photo call.
			if (e.getSex().equals("男"))
				PhotoUtils.displayImage(StoreSPpharmacistlist.this,
						e.getHeadPictures(), photo, R.drawable.man_da);
			else
				PhotoUtils.displayImage(StoreSPpharmacistlist.this,
						e.getHeadPictures(), photo, R.drawable.women_da);

			// A new listener is attached on each bind, capturing this position's final e, so a
			// recycled row never opens the previous entry.
			photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PharmacistBean pharb = new PharmacistBean();
					pharb.setId(e.getUserid() + "");
					pharb.setName(e.getEmployeeName());

					// Sex becomes 1 for "男" or "1"; otherwise setSex is not called on the new
					// bean.
					if (e.getSex().equals("男")
							|| e.getSex().equals("1")) {
						pharb.setSex(1);

					}
					// The receiving activity must read these exact extra keys, spelled as written
					// here.
					if (pharb.getId() != null && pharb.getName() != null) {
						Intent intent = new Intent();
						intent.putExtra("pahrmacistid", pharb.getId());
						intent.putExtra("pahrmacistname", pharb.getName());
						intent.putExtra("sex", pharb.getSex());
						intent.setClass(StoreSPpharmacistlist.this,
								MemberDetail.class);
						startActivity(intent);
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * 返回处
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item after the super call; only the home item finishes the
		// activity.
		return true;
	}

	/**
	 * Plain holder filled by onPostExecute. professionalType and practiceQualification are set
	 * only for "药师" rows, so for other rows they stay 0 and null.
	 */
	class employee {

		/**
		 * 处理数据时取的字段
		 */
		private int employeeType;
		private boolean online;
		private String headPictures;
		private String phoneNumber;
		private String employeeName;
		private String employeeTypeName;
		private String employeeCode;
		private int userid;

		private String merchantCode;
		private String sex;// 性别
		private int praiseNumber;// 点赞数
		private int consultationNumber;// 咨询数
		private int professionalType;
		private String practiceQualification;

		public String getPracticeQualification() {
			return practiceQualification;
		}

		public void setPracticeQualification(String practiceQualification) {
			this.practiceQualification = practiceQualification;
		}

		public int getEmployeeType() {
			return employeeType;
		}

		public void setEmployeeType(int employeeType) {
			this.employeeType = employeeType;
		}

		public int getPraiseNumber() {
			return praiseNumber;
		}

		public void setPraiseNumber(int praiseNumber) {
			this.praiseNumber = praiseNumber;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getHeadPictures() {
			return headPictures;
		}

		public void setHeadPictures(String headPictures) {
			this.headPictures = headPictures;
		}

		public int getConsultationNumber() {
			return consultationNumber;
		}

		public void setConsultationNumber(int consultationNumber) {
			this.consultationNumber = consultationNumber;
		}

		public int getUserid() {
			return userid;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public String getMerchantCode() {
			return merchantCode;
		}

		public void setMerchantCode(String merchantCode) {
			this.merchantCode = merchantCode;
		}

		public String getEmployeeCode() {
			return employeeCode;
		}

		public void setEmployeeCode(String employeeCode) {
			this.employeeCode = employeeCode;
		}

		public String getEmployeeTypeName() {
			return employeeTypeName;
		}

		public void setEmployeeTypeName(String employeeTypeName) {
			this.employeeTypeName = employeeTypeName;
		}

		public String getEmployeeName() {
			return employeeName;
		}

		public void setEmployeeName(String employeeName) {
			this.employeeName = employeeName;
		}

		public boolean isOnline() {
			return online;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}

		public int getProfessionalType() {
			return professionalType;
		}

		public void setProfessionalType(int professionalType) {
			this.professionalType = professionalType;
		}

	}

	/**
	 * Runs one HTTP request and, on success, rebuilds pharmacistList and the list's adapter. Its
	 * lifetime is tied to the enclosing activity's fields.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
		BaseActivity context;
		String requestCode;
		String data;
		boolean isGet;

		public myAsyncTask(String path, Map<String, String> params, BaseActivity context, String requestCode,
						   boolean isGet) {
			this.path = path;
			this.params = params;
			this.context = context;
			this.requestCode = requestCode;
			this.isGet = isGet;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// If sendget throws UnsupportedEncodingException, data stays null and the task reports
			// failure.
			if (isGet)
				try {
					data = HttpUtils_2.sendget(path, params);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			else
				data = HttpUtils_2.post(path, params);
			// Success here means only that some response text came back; the server's own status
			// is checked in onPostExecute.
			return data != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (result) {
					try {
						// The body is parsed twice: first into the wrapper, then its obj string
						// into a JSONObject. If isSuccess is false, nothing changes on screen and
						// only the dialog is dismissed.
						HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(data));
						if (hrb.isSuccess()) {
							JSONObject obj = new JSONObject(hrb.getObj());
							Log.i("AAA", "obj=" + obj.toString());
							// A missing or null "salesman" key leaves the current list and adapter
							// untouched.
							if (!obj.isNull("salesman")) {
								JSONArray salesman = obj.getJSONArray("salesman");

									// Cleared before refilling so a repeated load does not
									// duplicate entries.
									pharmacistList.clear();

									for (int i = 0; i < salesman.length(); i++) {
										employee s = new employee();
										JSONObject sjosn = salesman.getJSONObject(i);
										// Each getInt/getString/getBoolean throws JSONException on
										// a missing key. That exception jumps to the catch below,
										// leaving the list with only the entries parsed so far and
										// no new adapter set.
										s.setEmployeeType(sjosn.getInt("employeeType"));
										s.setSex(sjosn.getString("sex"));
										s.setPraiseNumber(sjosn.getInt("praiseNumber"));
										s.setHeadPictures(sjosn.getString("headPictures"));
										s.setUserid(sjosn.getInt("userid"));
										s.setEmployeeCode(sjosn.getString("employeeCode"));
										s.setEmployeeTypeName(sjosn.getString("employeeTypeName"));
										s.setOnline(sjosn.getBoolean("online"));
										s.setEmployeeName(sjosn.getString("employeeName"));
										s.setPhoneNumber(sjosn.getString("phoneNumber"));
										s.setConsultationNumber(sjosn.getInt("consultationNumber"));
										s.setMerchantCode(sjosn.getString("merchantCode"));
										// These two fields are read only for "药师" entries, so
										// other staff types may omit them without causing an
										// exception.
										if ("药师".equals(sjosn.getString("employeeTypeName"))) {
											s.setProfessionalType(sjosn.getInt("professionalType"));
											s.setPracticeQualification(sjosn.getString("practiceQualification"));

										}

										pharmacistList.add(s);
									}
									Log.i("AAA", "sal=" + pharmacistList.toString());
									// A fresh adapter is created on every successful load rather
									// than notifying the old one.
									listView.setAdapter(new myadapter(pharmacistList));
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											// arg2 is the clicked position and indexes
											// pharmacistList directly.
											employee e = pharmacistList.get(arg2);
											PharmacistBean p = new PharmacistBean();
											p.setId(e.getUserid() + "");
											p.setName(e.getEmployeeName());
											p.setPhoto(e.getHeadPictures());
											if (e.getEmployeeName() != null) {
												Intent intent = new Intent();
												intent.putExtra("PersonBase", p);
												intent.setClass(getBaseContext(), ChatActivity.class);
												startActivity(intent);
											}

										}
									});

							}

						}
					} catch (JSONException e) {
						// Parse errors are only printed; the loading dialog is still dismissed
						// below.
						e.printStackTrace();
					}
				} else {
					showShortToast("请检查网络");
				}
			} else {
				context.showShortToast("请检查网络");
			}
			// Reached on every path, so the dialog shown in onPreExecute is always closed.
			dismissLoadingDialog();

		}

	}

}
