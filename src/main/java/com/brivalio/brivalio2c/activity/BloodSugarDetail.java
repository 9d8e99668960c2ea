/*
 * Shows a user's blood-sugar readings for a date range of at most LimitDayCount days as summary
 * figures, a line chart and a list, all filled from one server request. initWidget sets the range
 * to end tonight and start LimitDayCount mornings earlier. initData draws the chart and calls
 * intenet. onSuccess fills the summary views and bPlist, then updataBloodPressureData filters
 * bPlist by the chosen time slot into the chart arrays, and refreshUi redraws the chart and list.
 * After one successful fetch, changing the slot only refilters local data, while changing dates in
 * the calendar popup always fetches again. The connect button and the Bluetooth receiver send the
 * user to a device list.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.BloodSugarBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.SmartDeviceBean;
import com.brivalio.brivalio2c.dialog.CalendarPW;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class BloodSugarDetail extends LXActivity implements CalendarPW.OnConformListener {
    @BindView(id = R.id.max_sugar_txt)
    TextView max_sugar_txt;
    @BindView(id = R.id.avg_sugar_txt)
    TextView avg_sugar_txt;
    @BindView(id = R.id.min_sugar_txt)
    TextView min_sugar_txt;
    @BindView(id = R.id.sugar_low_times_txt)
    TextView sugar_low_times_txt;
    @BindView(id = R.id.sugar_normal_times_txt)
    TextView sugar_normal_times_txt;
    @BindView(id = R.id.sugar_high_times_txt)
    TextView sugar_high_times_txt;
    @BindView(id = R.id.sugar_warn_times_txt)
    TextView sugar_warn_times_txt;
    @BindView(id = R.id.from_date_txt)
    TextView from_date_txt;
    @BindView(id = R.id.to_date_txt)
    TextView to_date_txt;
    @BindView(id = R.id.listView)
    ListView listView;
    @BindView(id = R.id.blood_sugar_chart)
    LineChartView blood_sugar_chart;
    @BindView(id = R.id.rb1)
    RadioButton rb1;
    @BindView(id = R.id.rb2)
    RadioButton rb2;
    @BindView(id = R.id.rb3)
    RadioButton rb3;
    @BindView(id = R.id.rb4)
    RadioButton rb4;
    @BindView(id = R.id.rb5)
    RadioButton rb5;
    @BindView(id = R.id.rb6)
    RadioButton rb6;
    @BindView(id = R.id.rb7)
    RadioButton rb7;
    @BindView(id = R.id.view1)
    View view1;
    @BindView(id = R.id.view2)
    View view2;
    @BindView(id = R.id.view3)
    View view3;
    @BindView(id = R.id.view4)
    View view4;
    @BindView(id = R.id.view5)
    View view5;
    @BindView(id = R.id.view6)
    View view6;
    @BindView(id = R.id.view7)
    View view7;
    @BindView(id = R.id.bloodsugar_rg)
    RadioGroup rg;
    @BindView(click = true, id = R.id.from_date_layout)
    TextView from_date_layout;
    @BindView(click = true, id = R.id.to_date_layout)
    TextView to_date_layout;
    @BindView(click = true, id = R.id.bloodsugardetail_connect)
    Button connect;
    @BindView(click = true, id = R.id.bloodsugardetail_note)
    Button note;

    /**
     * Used without a null check in widgetClick and in the receiver, so this screen expects a
     * device that reports a default adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private CalendarPW pw;
    /**
     * One "yyyy-MM-dd" format both parses the date string the calendar popup returns and formats
     * the two range labels.
     */
    private DateFormat simpleDateFormat;
    /**
     * Start of the range in milliseconds; initWidget and the to-date branch of onConform set it
     * with getMorning, so it marks the start of a day.
     */
    private long opentime;
    /**
     * End of the range; it comes from getNight, so the whole last day is inside the request.
     */
    private long endtime;
    /**
     * Set to 1 or 2 just before pw.show() so that onConform knows which end of the range the
     * picked date replaces.
     */
    private int fromOrTo;
    /**
     * End of today, captured once in initWidget; onConform uses it to cap endtime when moving the
     * start date pushes the end past today.
     */
    private long nowtime;
    /**
     * Every reading from the latest response. The list adapter is bound to this exact list object,
     * so it is cleared and refilled in place and never replaced.
     */
    List<BloodSugarBean> bPlist = new ArrayList<BloodSugarBean>();
    /**
     * The readings in bPlist whose time-slot id equals timeQuantum; it is rebuilt on every call to
     * updataBloodPressureData.
     */
    List<BloodSugarBean> chartBPlist = new ArrayList<BloodSugarBean>();
    private CommonAdapter<BloodSugarBean> adapter;
    private LineChartData sugar_chart;
    /**
     * Parallel to Sugar_values: index i of both arrays is the time and value of one reading in
     * chartBPlist.
     */
    private long[] PointTimeX;
    private float[] Sugar_values;
    private Axis sugarAxisY;
    /**
     * Becomes true on the first successful detail response and is never reset here; it decides
     * whether a slot change refilters the data already held or refetches it.
     */
    private boolean isHttpSuccess;
    /**
     * Widest allowed span in days, measured from the first day's morning to the last day's
     * morning.
     */
    private int LimitDayCount = 30;

    @Override
    public void setRootView() {
        setContentView(R.layout.bloodsugar_detail_activity);
        setActionTitle("血糖");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void initWidget() {
        pw = new CalendarPW(this, R.color.bloopSugar_calendar_mainColor);
        pw.setLeftAndRightDrawable(R.drawable.xuetang_left,
                R.drawable.xuetang_right);
        pw.setOnConformListener(this);
        pw.setChecked_bg(R.drawable.round_bg_ebc97f);

        // Zoom is turned off, so the chart always shows the full computed range.
        blood_sugar_chart.setZoomEnabled(false);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb1:
                    timeQuantum = "1";
                    checkdeTimeSlot(rb1, view1);
                    break;
                case R.id.rb2:
                    timeQuantum = "2";
                    checkdeTimeSlot(rb2, view2);
                    break;
                case R.id.rb3:
                    timeQuantum = "3";
                    checkdeTimeSlot(rb3, view3);
                    break;
                case R.id.rb4:
                    timeQuantum = "4";
                    checkdeTimeSlot(rb4, view4);
                    break;
                case R.id.rb5:
                    timeQuantum = "5";
                    checkdeTimeSlot(rb5, view5);
                    break;
                case R.id.rb6:
                    timeQuantum = "6";
                    checkdeTimeSlot(rb6, view6);
                    break;
                case R.id.rb7:
                    timeQuantum = "7";
                    checkdeTimeSlot(rb7, view7);
                    break;

                default:
                    break;
                }
                // Until a fetch has succeeded there is nothing to filter, so the slot change falls
                // back to a request; onSuccess then filters with the new timeQuantum.
                if (isHttpSuccess) {
                    updataBloodPressureData();
                    creatChart();
                } else {
                    intenet();
                }

            }
        });

        // Marks the first slot at startup, matching the default timeQuantum of "1".
        checkdeTimeSlot(rb1, view1);

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Example: if today is day 100, endtime is the night of day 100 and opentime is the
        // morning of day 70, so the morning-to-morning span is exactly 30 days.
        endtime = DateUtils.getNight(System.currentTimeMillis(), 0)
                .getTimeInMillis();
        opentime = DateUtils.getMorning(endtime, -LimitDayCount)
                .getTimeInMillis();
        nowtime = DateUtils.getNight(System.currentTimeMillis(), 0)
                .getTimeInMillis();
        from_date_txt.setText(DateUtils.getStrTime("yyyy-MM-dd", opentime));
        to_date_txt.setText(DateUtils.getStrTime("yyyy-MM-dd", endtime));

        listView.setFocusable(false);
    }

    /**
     * Acts as a single selection by hand: it clears all seven buttons, checks the given one,
     * paints all seven indicator views white and gives only the matching one the highlight color.
     */
    public void checkdeTimeSlot(RadioButton rb, View v) {
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
        rb7.setChecked(false);

        rb.setChecked(true);

        view1.setBackgroundColor(Color.WHITE);
        view2.setBackgroundColor(Color.WHITE);
        view3.setBackgroundColor(Color.WHITE);
        view4.setBackgroundColor(Color.WHITE);
        view5.setBackgroundColor(Color.WHITE);
        view6.setBackgroundColor(Color.WHITE);
        view7.setBackgroundColor(Color.WHITE);

        v.setBackgroundColor(Color.parseColor("#17c5b3"));

    }

    @Override
    public void initData() {
        creatChart();
        intenet();

    }

    /**
     * Asks for the readings between opentime and endtime for the logged-in user; the response is
     * handled in onSuccess, which checks for BloodSugarDetailUrl, or in onFailure.
     */
    public void intenet() {
        HttpInterface.GetBloodSugarDetail(opentime, endtime,
                userBean.getId(), kJHttp, this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.from_date_layout:
            fromOrTo = 1;
            pw.show();
            break;

        case R.id.to_date_layout:
            fromOrTo = 2;
            pw.show();
            break;
        case R.id.bloodsugardetail_connect:
            // enable() does not finish at once; the ACTION_STATE_CHANGED receiver below continues
            // once the adapter reports STATE_ON.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            } else {
                Set<BluetoothDevice> devices = mBluetoothAdapter
                        .getBondedDevices();
                // The first bonded device that CreateSmartDevice classifies as a blood-sugar meter
                // opens DeviceList; if none matches, the loop ends and SearchDeviceList opens to
                // look for one.
                for (BluetoothDevice bluetoothDevice : devices) {
                    SmartDeviceBean sdb = SmartDeviceBean
                            .CreateSmartDevice(bluetoothDevice);
                    if (sdb != null
                            && sdb.getType().getClassify() == SmartDeviceBean.BLOOD_SUGAR_DEVICE) {
                        Intent intent = new Intent(context,
                                DeviceList.class);
                        intent.putExtra("type",
                                SmartDeviceBean.BLOOD_SUGAR_DEVICE);
                        startActivity(intent);
                        return;
                    }
                }
                Intent intent = new Intent(context,
                        SearchDeviceList.class);
                intent.putExtra("type", SmartDeviceBean.BLOOD_SUGAR_DEVICE);
                startActivity(intent);
            }
            break;
        case R.id.bloodsugardetail_note:
            Intent intent = new Intent(this, BloodSugarNote.class);
            // Request code 1 is the one onActivityResult checks; a successful note reloads the
            // whole screen.
            startActivityForResult(intent, 1);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == BloodSugarNote.RESULT_OK) {
            // Calls initData again, which redraws the chart and fetches the current range so the
            // new note appears.
            initData();
        }
    }

    @Override
    public void onConform(String dates) {
        // An empty result skips straight to dismiss and leaves the range unchanged.
        if (TextUtils.notEmpty(dates)) {
            try {
                Date date = simpleDateFormat.parse(dates);
                // A date after tonight shows a toast and returns before pw.dismiss(), so the popup
                // stays open for another choice.
                if (date.getTime() > DateUtils.getNight(
                        System.currentTimeMillis(), 0).getTimeInMillis()) {
                    showShortToast("超出当前日期");
                    return;
                }
                if (fromOrTo == 1) {
                    // A parsed "yyyy-MM-dd" date is midnight of that day, so the new start covers
                    // the whole chosen day.
                    opentime = date.getTime();
                    // Counts whole days between the two mornings. Example: end on day 40 and new
                    // start on day 5 gives 35, which is over 30, so endtime becomes the night of
                    // day 35. A start picked after the end gives a negative count and is handled
                    // the same way.
                    int dayCount = (int) ((DateUtils.getMorning(endtime, 0)
                            .getTimeInMillis()
                            - DateUtils.getMorning(opentime, 0)
                                    .getTimeInMillis()) / (24 * 60 * 60 * 1000L));
                    if (dayCount < 0 || dayCount > LimitDayCount) {
                        endtime = DateUtils.getNight(opentime, LimitDayCount)
                                .getTimeInMillis();
                        // The end computed from the new start is capped to tonight, so a start
                        // picked within the last 30 days shortens the span and does not reach into
                        // the future.
                        if (endtime > nowtime) {
                            endtime = nowtime;
                        }
                    }

                } else if (fromOrTo == 2) {
                    // The end snaps to the night of the chosen day, so readings taken late on that
                    // day are still in range.
                    endtime = DateUtils.getNight(date.getTime(), 0)
                            .getTimeInMillis();
                    int dayCount = (int) ((DateUtils.getMorning(endtime, 0)
                            .getTimeInMillis()
                            - DateUtils.getMorning(opentime, 0)
                                    .getTimeInMillis()) / (24 * 60 * 60 * 1000L));
                    // The same rule applied from the other side: an out-of-range span moves
                    // opentime back LimitDayCount days from the new end. This value comes from
                    // getMorning, so the whole first day is included.
                    if (dayCount < 0 || dayCount > LimitDayCount) {
                        opentime = DateUtils.getMorning(endtime, -LimitDayCount)
                                .getTimeInMillis();

                    }

                }
                // Labels are refreshed from the adjusted fields, so they show any end the range
                // rule moved, not only the date just picked.
                from_date_txt.setText(simpleDateFormat.format(new Date(opentime)));
                to_date_txt.setText(simpleDateFormat.format(new Date(endtime)));
                // Every accepted change refetches; isHttpSuccess is not consulted here.
                intenet();
            } catch (ParseException e) {
                // A string that fails to parse leaves the range and labels as they were, and the
                // popup is still dismissed below.
                e.printStackTrace();
            }

        }
        pw.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an always-visible calendar action that opens the calendar view of blood-sugar
        // records.
        menu.add("日历")
                .setIcon(R.drawable.menu_rili)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(new Intent(BloodSugarDetail.this,
                                ByCalendarBloodSugarActivity.class));
                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void registerBroadcast() {
        // Both actions are registered, but the receiver only acts on ACTION_STATE_CHANGED;
        // ACTION_FOUND broadcasts reach it and are ignored.
        IntentFilter actionFoundFilter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        actionFoundFilter
                .addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, actionFoundFilter);
    }

    @Override
    public void unRegisterBroadcast() {
        // Expects registerBroadcast to have run first; the two calls have to stay paired over the
        // activity's life.
        unregisterReceiver(mReceiver);

    }

    /**
     * Repeats the connect button's routing once Bluetooth turns on, so after enable() the user
     * moves on without a second tap. It reacts to any switch to STATE_ON while registered, not
     * only one started here.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("ShowToast")
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // The bonded set is read for every broadcast, even though only the STATE_ON case uses
            // it.
            final Set<BluetoothDevice> devices = mBluetoothAdapter
                    .getBondedDevices();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    for (BluetoothDevice bluetoothDevice : devices) {
                        SmartDeviceBean sdb = SmartDeviceBean
                                .CreateSmartDevice(bluetoothDevice);
                        if (sdb != null
                                && sdb.getType().getClassify() == SmartDeviceBean.BLOOD_SUGAR_DEVICE) {
                            Intent intent1 = new Intent(context,
                                    DeviceList.class);
                            intent1.putExtra("type",
                                    SmartDeviceBean.BLOOD_SUGAR_DEVICE);
                            startActivity(intent1);
                            return;
                        }
                    }
                    Intent intent2 = new Intent(context,
                            SearchDeviceList.class);
                    intent2.putExtra("type",
                            SmartDeviceBean.BLOOD_SUGAR_DEVICE);
                    startActivity(intent2);
                }
            }
        }
    };

    @Override
    public void onPreStart(String url) {
        super.onPreStart(url);
    }

    @Override
    public void onFinish(String url) {
        super.onFinish(url);
    }

    @Override
    public void onFailure(String url, int errorNo, String strMsg) {
        super.onFailure(url, errorNo, strMsg);
        // The failure text goes straight to a toast; isHttpSuccess stays as it was, so a slot
        // change before any success tries the request again.
        showShortToast(strMsg);
    }

    @Override
    public void onSuccess(String url, String result) {
        super.onSuccess(url, result);
        if (url.equals(HttpInterface.BloodSugarDetailUrl)) {
            isHttpSuccess = true;
            // Both lists are cleared before parsing, so an error reply or a JSONException leaves
            // the chart and list empty, not showing the previous range.
            bPlist.clear();
            chartBPlist.clear();
            try {
                HttpResponseBean hrb = HttpResponseBean
                        .jsonResolve(new JSONObject(result));
                // An empty "obj" counts like a failed reply and shows the server message.
                if (hrb.isSuccess()
                        && (hrb.getObj() != null && !hrb.getObj().equals(""))) {
                    JSONObject obj = new JSONObject(hrb.getObj());
                    // Each summary view is only written when its key is present and not null; a
                    // missing key leaves the text from an earlier response on screen.
                    if (!obj.isNull("maxbloodsugar")) {
                        max_sugar_txt.setText(new StringBuilder(String
                                .valueOf(obj.getString("maxbloodsugar")))
                                .append("mmol/L").toString());
                    }
                    if (!obj.isNull("avgbloodsugar")) {
                        avg_sugar_txt.setText(new StringBuilder(String
                                .valueOf(obj.getString("avgbloodsugar")))
                                .append("mmol/L").toString());
                    }
                    if (!obj.isNull("minbloodsugar")) {
                        min_sugar_txt.setText(new StringBuilder(String
                                .valueOf(obj.getString("minbloodsugar")))
                                .append("mmol/L").toString());
                    }
                    // The four counts are shown as the server sends them, with no unit added.
                    if (!obj.isNull("lowbloodsugarCount")) {
                        sugar_low_times_txt.setText(obj.getString("lowbloodsugarCount"));
                    }
                    if (!obj.isNull("bestbloodsugarCount")) {
                        sugar_normal_times_txt.setText(obj.getString("bestbloodsugarCount"));
                    }
                    if (!obj.isNull("goodbloodsugarCount")) {
                        sugar_high_times_txt.setText(obj.getString("goodbloodsugarCount"));
                    }
                    if (!obj.isNull("wrongbloodsugarCount")) {
                        sugar_warn_times_txt.setText(obj.getString("wrongbloodsugarCount"));
                    }
                    if (!obj.isNull("bloodsugarList")) {
                        JSONArray bloodpressurelist = obj.getJSONArray("bloodsugarList");
                        List<BloodSugarBean> jgoodsaList = BloodSugarBean.jsonResolve(bloodpressurelist);
                        bPlist.addAll(jgoodsaList);
                    }
                } else {
                    showShortToast(hrb.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try as well, so a reply that failed to parse still redraws with the
            // cleared lists.
            updataBloodPressureData();
            refreshUi();
        }
    }

    /**
     * Keeps the readings whose time-slot id equals timeQuantum. Example: three readings with ids
     * "1", "2" and "1" and timeQuantum "1" give arrays of length 2, in bPlist order.
     */
    private void updataBloodPressureData() {

        chartBPlist.clear();

        for (int i = 0; i < bPlist.size(); i++) {
            BloodSugarBean bloodSugarBean = bPlist.get(i);
            if (bloodSugarBean.getVagueTimeId().equals(timeQuantum)) {
                chartBPlist.add(bloodSugarBean);
            }
        }

        if (!chartBPlist.isEmpty()) {
            PointTimeX = new long[chartBPlist.size()];
            Sugar_values = new float[chartBPlist.size()];
            for (int i = 0; i < chartBPlist.size(); i++) {
                BloodSugarBean bloodSugarBean = chartBPlist.get(i);
                PointTimeX[i] = bloodSugarBean.getMeTime();
                Sugar_values[i] = bloodSugarBean.getBSValue();

            }

        } else {

            // No match gives zero-length arrays, not null, so the chart draws with no points.
            PointTimeX = new long[0];
            Sugar_values = new float[0];

        }
    }

    /**
     * Builds the chart from the current range and arrays: a default line whose third argument is
     * the range length in minutes, one data line from PointTimeX and Sugar_values taken relative
     * to opentime, and an X axis over opentime to endtime. Example: the default 30-day range (the
     * morning of day 70 through the night of day 100) is just under 31 days, or about 44,640
     * minutes.
     */
    private void creatChart() {
        List<Line> sugar_lines_day = new ArrayList<Line>();
        sugar_lines_day.add(CopyOfHealthDateActivity.getDefaultLine(0, 0,
                ((endtime - opentime) / (60 * 1000)), 16));
        CopyOfHealthDateActivity.addNotNull(
                sugar_lines_day,
                CopyOfHealthDateActivity.getLine(opentime, PointTimeX,
                        Sugar_values, CopyOfHealthDateActivity.sugarLineColor,
                        0));
        Axis sugarAxisX = CopyOfHealthDateActivity.getPressureAxisX(4,
                opentime, endtime);
        // The Y axis does not depend on the range, so it is built once and reused on each redraw.
        if (sugarAxisY == null)
            sugarAxisY = CopyOfHealthDateActivity.getSugarAxisY();
        sugar_chart = CopyOfHealthDateActivity.getChart(sugar_lines_day,
                sugarAxisX, sugarAxisY);
        CopyOfHealthDateActivity.setDateValues(sugar_chart, 0.0f);
        blood_sugar_chart.setLineChartData(sugar_chart);
        blood_sugar_chart.startDataAnimation();

    }

    private void refreshUi() {
        creatChart();
        // The adapter is created once on bPlist; later refreshes only notify it, because bPlist
        // was refilled in place.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else
            listView.setAdapter(adapter = new CommonAdapter<BloodSugarBean>(
                    context, bPlist, R.layout.bloodsugar_item) {

                @Override
                public void convert(ViewHolder helper, BloodSugarBean item) {
                    // The list shows all of bPlist, not only the chosen slot; only the chart is
                    // filtered by timeQuantum.
                    helper.setText(R.id.textView1, item.getTime_period());
                    helper.setText(R.id.textView3,
                            new StringBuilder(String.valueOf(item
                                    .getBSValue())).toString());
                    helper.setText(R.id.textView2, item.getDate());
                    helper.setText(R.id.textView4, item.getType());
                    if (item.getRemarks() != null
                            && !item.getRemarks().equals("")) {
                        helper.setText(R.id.note, item.getRemarks());
                        helper.getView(R.id.note).setVisibility(View.VISIBLE);
                    } else {
                        // Rows are reused by the ListView, so the note has to be hidden explicitly
                        // or a recycled row could keep an earlier item's note.
                        helper.getView(R.id.note).setVisibility(View.GONE);
                    }
                }
            });
        // Recomputes the list height after its content changes, so the list keeps matching its
        // current number of rows.
        DisplayUitl.setListViewHeight(listView);
    }

    /**
     * 当前时间段
     */
    protected String timeQuantum = "1";
}
