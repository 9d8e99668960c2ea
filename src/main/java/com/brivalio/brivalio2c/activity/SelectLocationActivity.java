/*
 * Lets the user pick the current delivery location and then returns to MainActivity. The saved
 * receiving addresses, past positions and open cities all come from one server request. A keyword
 * search lists map POIs in the current city, and a tap on the location row fixes the device's
 * position. On start, a placeholder layout shows while myAsyncTask loads the data; onPostExecute
 * parses it and refreshData builds the rows. For search, afterTextChanged calls MapClient,
 * poiListenerCall fills the list, and a tapped POI goes through reverse geocoding to
 * reverseGeoCodeCall. Every choice made here saves a CentreAddress, clears the activity stack and
 * starts MainActivity; an OK result from the map screen only does the last two.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.baidumap.ChooseCentreActivity;
import com.brivalio.brivalio2c.baidumap.MapClient;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.ReceivingAddress;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocationActivity extends BaseActivity implements OnClickListener, TextWatcher, MapClient.MapListenerCall
{

  private View search_layout;
  private EditText search_edit;
  private ImageButton searchclear_but;
  private Button search_but;
  /**
   * Backing list of commonAdapter; it must be changed in place, because the adapter was built
   * around this exact instance.
   */
  List<PoiInfo> mpoiList = new ArrayList<PoiInfo>();
  private ListView search_listv;
  private CommonAdapter<PoiInfo> commonAdapter;
  /**
   * Points to this activity so anonymous listeners can pass it where a Context or MapClient
   * listener is expected.
   */
  private SelectLocationActivity context;
  private LinearLayout bdlocation_layout;
  private ScrollView location_biglayout;
  /**
   * 我的收货地址
   */
  private LayoutInflater infalter;
  private LinearLayout address_layout;

  private LinearLayout address_biglayout;

  /**
   * Replaced as a whole by the parsed server list in onPostExecute; stays empty when the server
   * sends no addresses.
   */
  List<ReceivingAddress> mAddressList = new ArrayList<ReceivingAddress>();
  /**
   * Past positions and open cities are filled from the server's positionList and openCityList, one
   * entry per item with usable coordinates.
   */
  List<CentreAddress> mHistorynote = new ArrayList<CentreAddress>();
  List<CentreAddress> mOpenCityList = new ArrayList<CentreAddress>();

  /**
   * 历史收货地址
   */
  private LinearLayout historynote_layout, historynote_biglayout, city_layout;
  /**
   * 百度定位
   */
  private MapClient bdresult;
  private InputMethodManager mInputMethodManager;

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);
    // Initialises the Baidu map SDK with the application context before the layout is inflated and
    // MapClient is obtained.
    SDKInitializer.initialize(getApplicationContext());
    setContentView(R.layout.select_location_activity);
    this.context = this;
    // Registers this activity as the MapClient callback target for location fixes, POI searches
    // and reverse geocoding.
    this.bdresult = MapClient.getInstancs(this, this);
    initViews();
    initEvents();
    // Starts in the placeholder state: content hidden and vice_layout shown with mode 3, until the
    // request from initViews finishes and onPostExecute switches the layout.
    main_layout.setVisibility(View.GONE);
    location_biglayout.setVisibility(View.GONE);
    this.findViewById(R.id.vice_layout).setVisibility(View.VISIBLE);
    cutLayout(3);
  }

  @Override
  protected void onResume()
  {
    // Repeats the MapClient lookup with this activity on every resume, as onCreate does; the
    // returned reference is not kept.
    MapClient.getInstancs(this, this);
    super.onResume();
  }

  @Override
  protected void initViews()
  {
    this.setActionTitle("切换地址");
    mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    infalter = LayoutInflater.from(this);
    this.main_layout = this.findViewById(R.id.Select_location_searchview_layout_include);
    this.search_layout = this.findViewById(R.id.Select_location_searchview_layout);
    this.search_listv = (ListView) this.findViewById(R.id.Select_location_searchview_listv);
    this.location_biglayout = (ScrollView) this.findViewById(R.id.Select_location_biglayout);

    this.search_edit = (EditText) search_layout.findViewById(R.id.address_search_edit);
    this.search_but = (Button) search_layout.findViewById(R.id.address_search_but);
    // Searching is driven by typing, so the explicit search button is hidden.
    search_but.setVisibility(View.GONE);
    this.searchclear_but = (ImageButton) search_layout.findViewById(R.id.address_searchclear_but);
    this.bdlocation_layout = (LinearLayout) this.findViewById(R.id.Select_location_bdlocation_layout);

    this.historynote_biglayout = (LinearLayout) this.findViewById(R.id.Select_location_historynote_biglayout);
    this.historynote_layout = (LinearLayout) this.findViewById(R.id.Select_location_historynote_layout);
    this.address_biglayout = (LinearLayout) this.findViewById(R.id.Select_location_address_biglayout);
    this.address_layout = (LinearLayout) this.findViewById(R.id.Select_location_address_layout);
    this.city_layout = (LinearLayout) this.findViewById(R.id.Select_location_city_layout);
    vice_but = (Button) this.findViewById(R.id.vice_but);
    vice_txt = (TextView) this.findViewById(R.id.vice_txt);
    vice_ima = (ImageView) this.findViewById(R.id.vice_ima);
    // Starts the server request for addresses, history and cities. Its result is handled
    // asynchronously in myAsyncTask.onPostExecute.
    intenet();
    search_listv.setAdapter(commonAdapter = new CommonAdapter<PoiInfo>(context, mpoiList, R.layout.item_address)
    {
      @Override
      public void convert(ViewHolder helper, PoiInfo item)
      {
        helper.setText(R.id.address_name, item.name);
        helper.setText(R.id.address_content, item.address);
      }
    });

  }

  @Override
  protected void initEvents()
  {
    this.bdlocation_layout.setOnClickListener(this);
    this.search_edit.addTextChangedListener(this);
    search_edit.setHint("输入地址");
    this.searchclear_but.setOnClickListener(this);
    this.search_listv.setOnItemClickListener(new OnItemClickListener()
    {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The position indexes mpoiList directly, because the adapter shows that same list in
        // order.
        PoiInfo poi = mpoiList.get(position);
        if (poi != null)
        {

          // Stores the POI in the inherited centreAddress. City and district are only provisional
          // here: reverseGeoCodeCall overwrites both with the geocoder's values before saving.
          centreAddress.setCityName(poi.city);
          centreAddress.setDistrict(poi.city);
          centreAddress.setName(poi.name);
          centreAddress.setAddress(poi.address);
          centreAddress.setLatitude(poi.location.latitude);
          centreAddress.setLongitude(poi.location.longitude);
          // Reverse geocoding finishes the selection asynchronously in reverseGeoCodeCall, which
          // saves the address and leaves the screen.
          MapClient.getInstancs(context, context).getReceiveGeoCode(new LatLng(poi.location.latitude, poi.location.longitude));
          showLoadingDialog();
        }
      }
    });

    search_edit.setOnEditorActionListener(new OnEditorActionListener()
    {
      @SuppressLint("NewApi")
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // The search key only hides the keyboard, since afterTextChanged has already started the
        // POI search. Returning true consumes every editor action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
          ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
        }
        return true;
      }
    });

    vice_but.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        // Only reacts when the button shows the same label that the failed-request branch of
        // onPostExecute assigns. Otherwise the click is ignored.
        if (vice_but.getText().equals("重新加载"))
        {
          HttpUtils_2.HttpRefersh(SelectLocationActivity.this);
        }

      }
    });

  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.address_searchclear_but:
        // Setting empty text fires afterTextChanged with an empty key, which hides the result list
        // and shows the location panel again.
        this.search_edit.setText("");
        break;
      case R.id.Select_location_bdlocation_layout:
        // The dialog shown here is dismissed in mapListenerCall, on both success and failure.
        showLoadingDialog();
        bdresult.getlocation();
        break;

      default:
        break;
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Item id 1000 is matched in onOptionsItemSelected to open the map picker.
    menu.add(0, 1000, 0, "地图").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        finish();
        break;
      case 1000:
        Intent intent = new Intent(this, ChooseCentreActivity.class);
        // Request code 1 is checked in onActivityResult.
        startActivityForResult(intent, 1);
        break;

    }
    return true;
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    // The key is trimmed, so input made only of spaces counts as empty and returns to the location
    // panel.
    String key = s.toString().trim();
    if (!isNull(key))
    {
      // Swaps panels only on a change of state, so typing more characters keeps the list visible
      // without re-toggling views.
      if (location_biglayout.isShown())
      {
        location_biglayout.setVisibility(View.GONE);
        search_listv.setVisibility(View.VISIBLE);
      }
      // The search is scoped to the city of the current centreAddress; results arrive in
      // poiListenerCall.
      bdresult.getpoisearch(centreAddress.getCityName(), key);
    }
    else
    {
      if (!location_biglayout.isShown())
      {
        search_listv.setVisibility(View.GONE);
        location_biglayout.setVisibility(View.VISIBLE);
      }
    }

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {

  }

  @Override
  public void poiListenerCall(List<PoiInfo> poiList)
  {
    // Clears and refills the existing list rather than reassigning it, so the adapter keeps seeing
    // the data. A null result leaves the list empty.
    mpoiList.clear();
    if (poiList != null)
    {
      for (int i = 0; i < poiList.size(); i++)
      {
        mpoiList.add(poiList.get(i));
      }
    }
    commonAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // An OK result from ChooseCentreActivity restarts MainActivity with a fresh stack; any other
    // result leaves this screen as it is.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK)
    {
      BaseApplication.clearActivity();
      startActivity(new Intent(SelectLocationActivity.this, MainActivity.class));
      finish();
    }
  }

  /**
   * 刷新数据
   */
  public void refreshData()
  {
    // Adds one row per saved receiving address. Each call appends views, and the containers are
    // not cleared first.
    for (final ReceivingAddress ab : mAddressList)
    {
      View view = infalter.inflate(R.layout.item_addresslist, null);
      ((TextView) view.findViewById(R.id.item_address_name)).setText(ab.getReceivingPresonName());
      ((TextView) view.findViewById(R.id.item_address_phone)).setText(ab.getReceivingPresonTel());
      // Joins both address parts with a comma, for example "Road 1" and "Room 2" become "Road
      // 1,Room 2". Otherwise it shows whichever part is non-empty; if both are empty the text is
      // left as inflated.
      if (TextUtils.notEmpty(ab.getAddress()) && TextUtils.notEmpty(ab.getAddressPlus()))
      {
        ((TextView) view.findViewById(R.id.item_address_addressdetail)).setText(ab.getAddress() + "," + ab.getAddressPlus());
      }
      else if (TextUtils.notEmpty(ab.getAddress()))
      {
        ((TextView) view.findViewById(R.id.item_address_addressdetail)).setText(ab.getAddress());
      }
      else if (TextUtils.notEmpty(ab.getAddressPlus()))
      {
        ((TextView) view.findViewById(R.id.item_address_addressdetail)).setText(ab.getAddressPlus());
      }
      // The edit button of the shared row layout is hidden, because rows here only select.
      view.findViewById(R.id.item_address_bianji_but).setVisibility(View.GONE);

      view.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View arg0)
        {
          // Converts the receiving address into a CentreAddress and saves it as the current
          // location before returning to a fresh MainActivity.
          ab.toCentreAddress().saveCentreAddress(context);
          BaseApplication.clearActivity();
          startActivity(new Intent(SelectLocationActivity.this, MainActivity.class));
          finish();
        }
      });
      address_layout.addView(view);
    }

    // Builds history rows in code. Each row is 44dp tall with 15dp left padding and a 0.5dp bottom
    // margin below it.
    for (final CentreAddress ab : mHistorynote)
    {
      TextView textView = new TextView(context);
      textView.setTextSize(15);
      textView.setText(ab.getAddress());
      textView.setTextColor(this.getResources().getColor(R.color.textcolor_main));
      textView.setGravity(Gravity.CENTER_VERTICAL);
      textView.setPadding(DisplayUitl.dip2px(context, 15), 0, 0, 0);
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUitl.dip2px(context, 44));
      lp.setMargins(0, 0, 0, DisplayUitl.dip2px(context, 0.5f));
      textView.setLayoutParams(lp);
      textView.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View arg0)
        {
          Intent intent = new Intent();
          intent.putExtra("ab", ab);
          // Saves the tapped history entry as the current location, then replaces the activity
          // stack with MainActivity.
          ab.saveCentreAddress(context);
          BaseApplication.clearActivity();
          startActivity(new Intent(SelectLocationActivity.this, MainActivity.class));
          finish();

        }
      });
      textView.setLayoutParams(lp);
      textView.setBackgroundResource(R.drawable.layout_bg);
      historynote_layout.addView(textView);
    }

    // Open-city rows use the same look as history rows and the same save-and-return behaviour on
    // tap.
    for (final CentreAddress ab : mOpenCityList)
    {
      TextView textView = new TextView(context);
      textView.setText(ab.getAddress());
      textView.setTextSize(15);
      textView.setTextColor(this.getResources().getColor(R.color.textcolor_main));
      textView.setGravity(Gravity.CENTER_VERTICAL);
      textView.setPadding(DisplayUitl.dip2px(context, 15), 0, 0, 0);
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUitl.dip2px(context, 44));
      lp.setMargins(0, 0, 0, DisplayUitl.dip2px(context, 0.5f));
      textView.setLayoutParams(lp);
      textView.setBackgroundResource(R.drawable.layout_bg);
      textView.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View arg0)
        {
          Intent intent = new Intent();
          System.out.println(ab);
          System.out.println(ab.getCityName());
          System.out.println(ab.getLatitude());
          System.out.println(ab.getLongitude());
          intent.putExtra("ab", ab);
          ab.saveCentreAddress(context);
          BaseApplication.clearActivity();
          startActivity(new Intent(SelectLocationActivity.this, MainActivity.class));
          finish();

        }
      });
      city_layout.addView(textView);
    }
  }

  private void intenet()
  {
    // Reuses the inherited params map. It is cleared first so that only the token is sent with
    // this request.
    params.clear();
    params.put("token", userBean.getToken());
    // Request code "0" and isGet true make myAsyncTask send a GET to the selectlocation endpoint.
    putAsyncTask(new myAsyncTask(HttpInterface.selectlocation, params, this, "0", true));
  }

  /**
   * Runs one HTTP request off the main thread and, on the main thread, turns the JSON response
   * into this screen's lists and layout state.
   */
  private class myAsyncTask extends AsyncTask<Void, Void, Boolean>
  {
    String path;
    String requestCode;
    BaseActivity context;
    Map<String, String> params;
    String data;
    boolean isGet;

    public myAsyncTask(String path, Map<String, String> params, BaseActivity context, String requestCode, boolean isGet)
    {
      this.path = path;
      this.params = params;
      this.context = context;
      this.requestCode = requestCode;
      this.isGet = isGet;
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      showLoadingDialog();
    }

    @Override
    protected Boolean doInBackground(Void... arg0)
    {
      if (isGet)
      {
        try
        {
          // If encoding the parameters fails, data stays null and the task reports failure.
          data = HttpUtils_2.sendget(path, params);
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        data = HttpUtils_2.post(path, params);
      }

      // Success means only that a response body arrived; whether the server accepted the request
      // is checked later through "success".
      return data != null ? true : false;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
      dismissLoadingDialog();
      super.onPostExecute(result);
      if (result)
      {
        // Shows the content as soon as any response arrives, before the JSON is parsed.
        location_biglayout.setVisibility(View.VISIBLE);
        main_layout.setVisibility(View.VISIBLE);
        findViewById(R.id.vice_layout).setVisibility(View.GONE);
        cutLayout(1);
        try
        {
          JSONObject response = new JSONObject(data);
          // Expects a top-level "success" flag. When it is false, the server's "message" is shown
          // as a toast.
          if (response.getBoolean("success"))
          {
            if (!response.isNull("obj"))
            {
              JSONObject obj = response.getJSONObject("obj");
              // All three arrays must exist in obj. If one is missing, getJSONArray throws, the
              // catch prints the trace and refreshData is not called.
              JSONArray addressList = obj.getJSONArray("addressList");
              JSONArray positionList = obj.getJSONArray("positionList");// 历史收货地址
              JSONArray openCityList = obj.getJSONArray("openCityList");// 已开通城市列表
              if (addressList.length() > 0)
              {
                mAddressList = ReceivingAddress.jsonResolve(addressList);
              }
              else
              {
                // An empty list hides its whole section instead of showing an empty header.
                address_biglayout.setVisibility(View.GONE);
              }
              if (positionList.length() > 0)
              {
                for (int i = 0; i < positionList.length(); i++)
                {
                  JSONObject jo = positionList.getJSONObject(i);
                  // Skips entries whose latitude or longitude holds the text "undefined", so only
                  // parseable positions become rows.
                  if (jo.getString("latitude") != null && !jo.getString("latitude").equals("undefined") && jo.getString("longitude") != null && !jo.getString("longitude").equals("undefined"))
                  {
                    CentreAddress ab = new CentreAddress();
                    ab.setAddress(jo.getString("address"));
                    ab.setLatitude(Double.valueOf(jo.getString("latitude")));
                    ab.setLongitude(Double.valueOf(jo.getString("longitude")));
                    // Splits cityName at a comma: "CityA,DistB" gives city CityA and district
                    // DistB, while "CityA" fills both with CityA.
                    String[] citys = jo.getString("cityName").split(",");
                    if (citys.length > 1)
                    {
                      ab.setCityName(citys[0]);
                      ab.setDistrict(citys[1]);
                    }
                    else if (citys.length == 1)
                    {
                      ab.setCityName(citys[0]);
                      ab.setDistrict(citys[0]);
                    }
                    mHistorynote.add(ab);
                  }

                }
              }
              else
              {
                historynote_biglayout.setVisibility(View.GONE);
              }
              if (openCityList.length() > 0)
              {
                for (int i = 0; i < openCityList.length(); i++)
                {
                  JSONObject jo = openCityList.getJSONObject(i);
                  if (jo.getString("latitude") != null && !jo.getString("latitude").equals("undefined") && jo.getString("longitude") != null && !jo.getString("longitude").equals("undefined"))
                  {
                    CentreAddress ab = new CentreAddress();
                    ab.setAddress(jo.getString("address"));
                    ab.setLatitude(Double.valueOf(jo.getString("latitude")));
                    ab.setLongitude(Double.valueOf(jo.getString("longitude")));
                    String[] citys = jo.getString("cityName").split(",");
                    if (citys.length > 1)
                    {
                      ab.setCityName(citys[0]);
                      ab.setDistrict(citys[1]);
                    }
                    else if (citys.length == 1)
                    {
                      ab.setCityName(citys[0]);
                      ab.setDistrict(citys[0]);
                    }
                    mOpenCityList.add(ab);
                  }

                }
              }
              // Runs only after every list is parsed, so each section is built from complete data.
              refreshData();
            }
            else
            {
              showShortToast("暂无数据");
            }
          }
          else
          {
            showShortToast(response.getString("message"));
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        showShortToast("请检查网络");
        main_layout.setVisibility(View.GONE);
        location_biglayout.setVisibility(View.GONE);
        // Sets the no-network image and the reload label that the vice_but listener checks, then
        // shows vice_layout in mode 2.
        vice_ima_ima = R.drawable.no_network;
        vice_but_txt = "重新加载";
        findViewById(R.id.vice_layout).setVisibility(View.VISIBLE);
        cutLayout(2);
      }
    }
  }

  @Override
  public void mapListenerCall(BDLocation location)
  {
    dismissLoadingDialog();
    // A fix counts as valid only if it exists, its latitude differs from Double.MIN_VALUE and it
    // has an address string; anything else shows a failure toast.
    if (location != null && location.getLatitude() != Double.MIN_VALUE && location.getAddrStr()!=null)
    {
      CentreAddress ab = new CentreAddress();
      // Copies the fix into a new CentreAddress, then saves it as the current location before
      // restarting MainActivity.
      ab.setDistrict(location.getDistrict());
      ab.setLatitude(location.getLatitude());
      ab.setLongitude(location.getLongitude());
      ab.setCityName(location.getCity());
      ab.setDistrict(location.getDistrict());
      ab.setAddress(location.getAddrStr());
      ab.setName(location.getBuildingName());
      ab.saveCentreAddress(this);
      BaseApplication.clearActivity();
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
    else
    {
      showShortToast("定位失败");
    }

  }

  @Override
  public void reverseGeoCodeCall(ReverseGeoCodeResult result)
  {
    showLoadingDialog();
    // Completes a POI pick from the search list, replacing the provisional city and district with
    // the geocoder's address details before saving centreAddress.
    this.centreAddress.setCityName(result.getAddressDetail().city);
    this.centreAddress.setDistrict(result.getAddressDetail().district);
    this.centreAddress.saveCentreAddress(context);
    BaseApplication.clearActivity();
    startActivity(new Intent(context, MainActivity.class));
    finish();
  }
}
