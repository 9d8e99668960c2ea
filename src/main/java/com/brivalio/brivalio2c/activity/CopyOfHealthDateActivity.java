/*
 * Shows three line charts (blood pressure, blood sugar, blood oxygen) for a day, week or month
 * window, plus averages and counts, and opens a Bluetooth device-picking dialog. onResume draws
 * the day charts from whatever arrays are held and calls intenetBloodPress, which asks
 * HttpInterface for every reading between the window start and now. onSuccess(url, t, sign) parses
 * the reply into parallel time/value arrays and summary strings, then calls initChartdata, which
 * builds and caches a LineChartData per chart and period. refershUI pushes the cached data for
 * whichever radio button is checked. The sign strings "1", "2" and "3" mean day, week and month in
 * every method.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.BloodOBean;
import com.brivalio.brivalio2c.bean.BloodPressureBean;
import com.brivalio.brivalio2c.bean.BloodSugarBean;
import com.brivalio.brivalio2c.bean.SmartDeviceBean;
import com.brivalio.brivalio2c.dialog.ChooseDeviceDialog;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * Per-period state is kept in triplets of fields (day, week, month) indexed by the same sign
 * values. A period's chart fields stay null until initChartdata builds them, and onSuccess nulls
 * them again to force a rebuild.
 */
public class CopyOfHealthDateActivity extends LXActivity {

    /**
     * Hex colour strings go through Color.parseColor in getLine, so they must stay in a form that
     * parseColor accepts. The same colours are used for every period.
     */
    public static String hPressureLineColor = "#654996";
    public static String lPressureLineColor= "#17c5b3";
    public static String sugarLineColor= "#e79a41";
    public static String O2LineColor= "#f46767";
    /**
     * Each value array is parallel to the time array of the same measure and period (for example,
     * sugar_day_values with S_PointTimeX_day). updataBloodSugarData and the other update methods
     * always replace both arrays together, so their lengths match. getLine draws nothing when the
     * lengths differ or are zero.
     */
    float[] sugar_day_values;
    float[] sugar_week_values;
    float[] sugar_month_values;
    float[] low_press_day_values;
    float[] low_press_week_values;
    float[] low_press_month_values;
    float[] high_press_day_values;
    float[] high_press_week_values;
    float[] high_press_month_values;
    float[] O2_day_values;
    float[] O2_week_values;
    float[] O2_month_values;

    /** 日时间（毫秒）x轴坐标 */
    long[] P_PointTimeX_day;
    /** 周时间（毫秒）x轴坐标 */
    long[] P_PointTimeX_week;
    /** 月时间（毫秒）x轴坐标 */
    long[] P_PointTimeX_month;

    /** 日时间（毫秒）x轴坐标 */
    long[] S_PointTimeX_day;
    /** 周时间（毫秒）x轴坐标 */
    long[] S_PointTimeX_week;
    /** 月时间（毫秒）x轴坐标 */
    long[] S_PointTimeX_month;

    /** 日时间（毫秒）x轴坐标 */
    long[] O_PointTimeX_day;
    /** 周时间（毫秒）x轴坐标 */
    long[] O_PointTimeX_week;
    /** 月时间（毫秒）x轴坐标 */
    long[] O_PointTimeX_month;

    /**
     * A null chart field means that period is not built yet. The radio-group listener uses this to
     * choose between refreshing from cache and requesting data. initChartdata builds all three
     * charts of a period together, but it only checks the pressure field.
     */
    private LineChartData press_chart_day;//血压
    private LineChartData press_chart_week;//血压
    private LineChartData press_chart_month;//血压

    private LineChartData sugar_chart_day;//血糖
    private LineChartData sugar_chart_week;//血糖
    private LineChartData sugar_chart_month;//血糖

    private LineChartData O2_chart_day;//血氧
    private LineChartData O2_chart_week;//血氧
    private LineChartData O2_chart_month;//血氧

    /**
     * The X axes are rebuilt on each chart build because their labels depend on the current day.
     * Only the pressure ones are kept as fields; the sugar and oxygen X axes are locals in
     * initChartdata.
     */
    private Axis pressureAxisX_day;
    private Axis pressureAxisX_week;
    private Axis pressureAxisX_month;
    /**
     * The Y axes do not depend on the period, so each is built once on first use and shared by the
     * day, week and month charts.
     */
    private Axis pressureAxisY;

    private Axis sugarAxisY;

    private Axis O2AxisY;

    /**
     * Its three measure icons and its close icon all report to this activity's onClick.
     * widgetClick and mReceiver show it.
     */
    private ChooseDeviceDialog cad;//连接状态
    /**
     * The default adapter is taken once in initWidget. onClick reads its bonded devices, and
     * widgetClick and mReceiver read its on/off state.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * The three chart views and the connect layout are bound with click=true, and their ids are
     * handled in widgetClick.
     */
    @BindView(id=R.id.blood_pressure_chart,click=true)
    LineChartView 	bloodPressureChart;//血压图表
    @BindView(id=R.id.blood_sugar_chart,click=true)
    LineChartView 	bloodSugarChart;//血糖图表
    @BindView(id=R.id.blood_O2_chart,click=true)
    LineChartView 	bloodO2Chart;//血氧图表
    @BindView(id=R.id.connect_layout,click=true)
    LinearLayout 	connectBut;//连接设备按钮

    /**
     * Summary labels are bound without clicks and are written only by refershUI. The view names do
     * not follow the values put into them: heightPressureTxt receives avgDia and lowPressureTxt
     * receives avgSys.
     */
    @BindView(id=R.id.height_O2_txt,click=false)
    TextView 	lowApo2Count_O2_txt;//血氧偏低次数
    @BindView(id=R.id.low_O2_txt,click=false)
    TextView 	goodApo2Count_O2_txt;//血氧正常次数
    @BindView(id=R.id.warn_O2_txt,click=false)
    TextView 	wrongApo2Count_O2_txt;//血氧异常次数
    @BindView(id=R.id.height_pressure_txt,click=false)
    TextView 	heightPressureTxt;//低压
    @BindView(id=R.id.low_pressure_txt,click=false)
    TextView 	lowPressureTxt;//高压

    /**
     * Summary strings for each period come straight from the server reply. The three oxygen counts
     * already carry the "次" suffix added in onSuccess. They stay null until a reply has the key,
     * and refershUI skips null or empty ones.
     */
    private String day_lowApo2Count;//血氧偏低次数
    private String day_goodApo2Count;//血氧正常次数
    private String day_wrongApo2Count;//血氧异常次数
    private String day_avgDia;//低压
    private String day_avgSys;//高压

    private String week_lowApo2Count;//血氧偏低次数
    private String week_goodApo2Count;//血氧正常次数
    private String week_wrongApo2Count;//血氧异常次数
    private String week_avgDia;//低压
    private String week_avgSys;//高压

    private String month_lowApo2Count;//血氧偏低次数
    private String month_goodApo2Count;//血氧正常次数
    private String month_wrongApo2Count;//血氧异常次数
    private String month_avgDia;//低压
    private String month_avgSys;//高压

    /**
     * The checked button of this group, not the sign passed around, decides which period refershUI
     * shows.
     */
    @BindView(id=R.id.health_rg,click=false)
    RadioGroup healthRg;//时间选择
    /**
     * Only inflates the layout and sets the title. The bound views and listeners are set up in
     * initWidget.
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_health_data);
        setActionTitle("我的");

    }

    /**
     * Builds the device dialog and chart listeners and wires the period switch. It needs the
     * BindView fields already bound, because it dereferences the chart views and healthRg.
     */
    @Override
    public void initWidget() {
        // The dialog's icon fields are used straight after construction, so ChooseDeviceDialog
        // must create them in its constructor. All four icons route to onClick.
        cad = new ChooseDeviceDialog(this);
        cad.blood_glucose_ima.setOnClickListener(this);
        cad.blood_oxygen_ima.setOnClickListener(this);
        cad.blood_pressure_ima.setOnClickListener(this);
        cad.close_ima.setOnClickListener(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//初始化蓝牙适配器
        // Zoom is turned off on all three charts so that touches are left to value selection and
        // to the click that opens the detail screens.
        bloodPressureChart.setZoomEnabled(false);
        bloodSugarChart.setZoomEnabled(false);
        bloodO2Chart.setZoomEnabled(false);

        // Only the pressure chart has a value listener. Selecting a point shows that PointValue's
        // string form in a short toast, and deselection does nothing.
        bloodPressureChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {

            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                showShortToast(value+"");

            }

            @Override
            public void onValueDeselected() {

            }
        });
        // Switching period either reuses the cached chart data or, when the period has never been
        // built, fetches it; onSuccess then builds and shows it. Cached periods are not fetched
        // again here.
        healthRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //已有图表数据时直接刷新，否则请求数据

                switch (checkedId) {
                    case R.id.radioButton1:
                        // A non-null pressure chart means that period's sugar and oxygen charts
                        // were built in the same initChartdata pass, so refershUI can show all
                        // three.
                        if (press_chart_day != null) {
                            refershUI("1");
                        } else {
                            intenetBloodPress("1");
                        }

                        break;
                    case R.id.radioButton2:
                        if (press_chart_week != null) {
                            refershUI("2");
                        } else {
                            intenetBloodPress("2");
                        }

                        break;
                    case R.id.radioButton3:
                        if (press_chart_month != null) {
                            refershUI("3");
                        } else {
                            intenetBloodPress("3");
                        }

                        break;
                }
                //修改选项文字颜色
                for(int i = 0;i<healthRg.getChildCount();i++){
                    // Every child of healthRg is cast to RadioButton, so adding any other view
                    // type to the group would throw ClassCastException here.
                    RadioButton rb = (RadioButton) healthRg.getChildAt(i);

                    // The checked button gets white text and the others get textcolor_lan, so
                    // exactly one label stands out after each change.
                    if(rb.getId() == checkedId){

                        rb.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    else {
                        rb.setTextColor(context.getResources().getColor(R.color.textcolor_lan));
                    }
                }
            }
        });
    }

    /**
     * Handles the dialog's icons. For each measure it looks for a bonded Bluetooth device of that
     * class; if one is found it opens DeviceList, otherwise it opens SearchDeviceList. In both
     * cases the device class is passed as the "type" extra.
     */
    @Override
    public void onClick(View v) {
        // Both intents are built up front, and each case starts only one of them. The "type" extra
        // is added just before starting.
        Intent intent = new Intent(this,SearchDeviceList.class);
        Intent intent2 = new Intent(this,DeviceList.class);
        // The bonded set is read on every click, including the close and default cases, so
        // mBluetoothAdapter must already be set by initWidget.
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        switch (v.getId()) {
            case R.id.close_ima:
                cad.dismiss();
                break;
            case R.id.blood_pressure_ima://血压模块
                //判断是否以及有配对设备
                for(BluetoothDevice device : devices){
                    // CreateSmartDevice can return null for a device it does not recognise, which
                    // is why sdb is null-checked before its type is compared.
                    SmartDeviceBean sdb = SmartDeviceBean.CreateSmartDevice(device);
                    if(sdb!=null && sdb.getType().getClassify() == SmartDeviceBean.BLOOD_PRESSURE_DEVICE){
                        cad.dismiss();
                        intent2.putExtra("type", SmartDeviceBean.BLOOD_PRESSURE_DEVICE);
                        startActivity(intent2);
                        // Return, not break: the first matching bonded device goes to DeviceList
                        // and skips the fallback search screen below.
                        return;
                    }
                }
                // This point is reached only when no bonded device matched the blood-pressure
                // class, so the search screen opens with that class instead.
                cad.dismiss();
                intent.putExtra("type", SmartDeviceBean.BLOOD_PRESSURE_DEVICE);
                startActivity(intent);
                break;
            case R.id.blood_glucose_ima://血糖模块
                //判断是否以及有配对设备
                for(BluetoothDevice device : devices){
                    SmartDeviceBean sdb = SmartDeviceBean.CreateSmartDevice(device);
                    if(sdb!=null && sdb.getType().getClassify() == SmartDeviceBean.BLOOD_SUGAR_DEVICE){
                        cad.dismiss();
                        intent2.putExtra("type", SmartDeviceBean.BLOOD_SUGAR_DEVICE);
                        startActivity(intent2);
                        return;
                    }
                }
                cad.dismiss();
                intent.putExtra("type", SmartDeviceBean.BLOOD_SUGAR_DEVICE);
                startActivity(intent);
                break;
            case R.id.blood_oxygen_ima://血氧模块
                //判断是否以及有配对设备
                for(BluetoothDevice device : devices){
                    SmartDeviceBean sdb = SmartDeviceBean.CreateSmartDevice(device);
                    if(sdb!=null && sdb.getType().getClassify() == SmartDeviceBean.BLOOD_OXYGEN_DEVICE){
                        cad.dismiss();
                        intent2.putExtra("type", SmartDeviceBean.BLOOD_OXYGEN_DEVICE);
                        startActivity(intent2);
                        return;
                    }
                }
                cad.dismiss();
                intent.putExtra("type", SmartDeviceBean.BLOOD_OXYGEN_DEVICE);
                startActivity(intent);
                break;
            // Clicks from the bound chart views and connect layout are not dialog ids, so they are
            // passed on to widgetClick.
            default:
                widgetClick(v);
                break;
        }
    }

    /**
     * Chart clicks open the matching detail screen. The connect button either turns Bluetooth on
     * or, if it is already on, shows the device dialog.
     */
    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {

            case R.id.blood_pressure_chart:
                startActivity(new Intent(this,BloodPressDetail.class));
                break;
            case R.id.blood_sugar_chart:
                startActivity(new Intent(this,BloodSugarDetail.class));
                break;
            case R.id.blood_O2_chart:
                startActivity(new Intent(this,BloodOxygenDetail.class));
                break;
            case R.id.connect_layout://连接设备按钮
                // When Bluetooth is off, the dialog is not shown here. mReceiver shows it once the
                // adapter reports STATE_ON, so the user sees it only after enabling finishes.
                if(!mBluetoothAdapter.isEnabled()){//未开启
                    mBluetoothAdapter.enable();
                }else{//已开启弹出配对窗
                    // The adapter is already on, so no state-change broadcast will come, and the
                    // dialog is shown directly.
                    cad.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_FOUND is also registered, but mReceiver only acts on ACTION_STATE_CHANGED. This must
     * be paired with unRegisterBroadcast, because Android throws IllegalArgumentException when a
     * receiver that is not registered is unregistered.
     */
    @Override
    public void registerBroadcast() {

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);//扫描到设备广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙开关状态广播
        registerReceiver(mReceiver, filter);
    }

    /**
     * Unregisters the same mReceiver instance that registerBroadcast registered.
     */
    @Override
    public void unRegisterBroadcast() {
        unregisterReceiver(mReceiver);
    }

    /**
     * Shows the device dialog whenever the adapter turns on. This includes Bluetooth being enabled
     * from outside this screen while the receiver is registered.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {//接收蓝牙状态广播
        @SuppressLint("ShowToast") @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // Reads the adapter's current state instead of the intent's extra, so the dialog
                // appears only once the adapter is fully on, not during STATE_TURNING_ON.
                if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
                    cad.show();
                }
            }
        }
    };


    /**
     * Builds the three charts for the given period, unless that period's pressure chart is already
     * cached, then calls refershUI. X values are minutes after the window start. For example, a
     * week window begins at local midnight six days ago, so a reading at 08:00 today sits at
     * 6*1440+480 = 9120 minutes.
     */
    public void initChartdata(String sign){

        // currentTime is taken once, so every line in this pass shares the same origin.
        long currentTime = System.currentTimeMillis();
        // 86,400,000 ms, used to step the week and month origins back whole days.
        long oneDayTime = 24 * 60 * 60 * 1000;

        // Epoch milliseconds count from UTC midnight, so the default zone's offset is added first
        // and this remainder is the time since the start of the current local day. currentTime
        // minus it is the origin every x offset in these charts is measured from; 86400000 = 24 *
        // 60 * 60 * 1000.
        long currentTime_day = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % 86400000L;//当天已过去的毫秒数
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));//设置时区为 东八区
        // Any sign other than "1", "2" or "3" builds nothing, and refershUI still runs for the
        // checked button.
        if (sign.equals("1")) {
            // Skips rebuilding when cached. onSuccess sets this field to null so fresh data is
            // always rebuilt.
            if (press_chart_day==null) {
                //设置血压曲线
                List<Line> press_lines_day = new ArrayList<Line>();//血压曲线数据
                // An invisible line from (0, 40) to (1440, 160) spans the full day in minutes and
                // the pressure value range. It is added first, so the list is never empty even
                // with no readings.
                press_lines_day.add(getDefaultLine(0L, 40, 24 * 60 , 160));
                // The origin is local midnight today. getLine returns null when there are no day
                // readings, and addNotNull then leaves this line out. Both pressure lines use a
                // baseline of 40.
                addNotNull(press_lines_day, getLine(currentTime - currentTime_day, P_PointTimeX_day, high_press_day_values, hPressureLineColor, 40));//高压
                addNotNull(press_lines_day, getLine(currentTime - currentTime_day, P_PointTimeX_day, low_press_day_values, lPressureLineColor,40));//低压
                //设置坐标轴
                pressureAxisX_day = getPressureAxisX(1, 0, 0);
                // The shared Y axis is built only on the first pass of any period and reused
                // afterwards.
                if (pressureAxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    pressureAxisY = getPressureAxisY();
                //设置血压图表
                press_chart_day = getChart(press_lines_day,pressureAxisX_day , pressureAxisY);
                //设置血糖曲线
                List<Line> sugar_lines_day = new ArrayList<Line>();//血糖曲线数据
                // The sugar frame runs from (0, 0) to (1440, 16), so sugar values start from 0 on
                // the Y axis.
                sugar_lines_day.add(getDefaultLine(0L, 0L, 24 * 60 , 16));
                addNotNull(sugar_lines_day, getLine(currentTime - currentTime_day, S_PointTimeX_day, sugar_day_values, sugarLineColor, 0));
                //设置坐标轴
                Axis sugarAxisX_day = getSugarAxisX(1);
                if (sugarAxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    sugarAxisY = getSugarAxisY();
                sugar_chart_day = getChart(sugar_lines_day, sugarAxisX_day, sugarAxisY);
                //设置血氧曲线
                List<Line> O2_lines_day = new ArrayList<Line>();//血氧曲线数据
                O2_lines_day.add(getDefaultLine(0L, 60, 24 * 60 , 100));
                addNotNull(O2_lines_day, getLine(currentTime - currentTime_day, O_PointTimeX_day,O2_day_values , O2LineColor, 0));
                //设置坐标轴
                Axis O2AxisX_day = getPressureAxisX(1, 0, 0);
                if (O2AxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    O2AxisY = getO2AxisY();
                //设置血氧图表
                O2_chart_day = getChart(O2_lines_day,O2AxisX_day , O2AxisY);
            }
        }else if (sign.equals("2")) {
            if (press_chart_week==null) {
                //设置血压曲线
                List<Line> press_lines_week = new ArrayList<Line>();//血压曲线数据
                // The week frame is 7*1440 = 10080 minutes wide, matching the seven days from six
                // midnights ago to the end of today.
                addNotNull(press_lines_week, getDefaultLine(0L, 40, 24 * 60 *  7 , 160));
                // Week origin example: if it is now 15:00 local, the origin is today's 00:00 minus
                // 6*86,400,000 ms, so the window covers six full days plus today.
                addNotNull(press_lines_week, getLine(currentTime - currentTime_day - 6 * oneDayTime, P_PointTimeX_week, high_press_week_values, hPressureLineColor, 40));//高压
                addNotNull(press_lines_week, getLine(currentTime - currentTime_day - 6 * oneDayTime, P_PointTimeX_week, low_press_week_values, lPressureLineColor, 40));//低压
                //设置坐标轴
                pressureAxisX_week = getPressureAxisX(2, 0, 0);
                if (pressureAxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    pressureAxisY = getPressureAxisY();
                //设置图表
                press_chart_week = getChart(press_lines_week,pressureAxisX_week , pressureAxisY);
                //设置血糖曲线
                List<Line> sugar_lines_week = new ArrayList<Line>();//血糖曲线数据
                // The sugar frame for the week uses the same 0 to 16 value range as the day frame.
                sugar_lines_week.add(getDefaultLine(0L, 0L, 24 * 60 *  7 , 16));
                addNotNull(sugar_lines_week, getLine(currentTime - currentTime_day - 6 * oneDayTime, S_PointTimeX_week, sugar_week_values, sugarLineColor, 0));
                //设置血糖图表
                Axis sugarAxisX_week = getSugarAxisX(2);
                if (sugarAxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    sugarAxisY = getSugarAxisY();
                sugar_chart_week = getChart(sugar_lines_week, sugarAxisX_week, sugarAxisY);
                //设置血氧曲线
                List<Line> O2_lines_week = new ArrayList<Line>();//血氧曲线数据
                O2_lines_week.add(getDefaultLine(0L, 60, 24 * 60 * 7 , 100));
                addNotNull(O2_lines_week, getLine(currentTime - currentTime_day - 6 * oneDayTime, O_PointTimeX_week, O2_week_values, O2LineColor,0));
                //设置坐标轴
                Axis O2AxisX_week = getPressureAxisX(2, 0, 0);
                if (O2AxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    O2AxisY = getO2AxisY();
                //设置血氧图表
                O2_chart_week = getChart(O2_lines_week,O2AxisX_week , O2AxisY);
            }
        }else if (sign.equals("3")) {
            if (press_chart_month==null) {
                //设置血压曲线
                List<Line> press_lines_month = new ArrayList<Line>();//血压曲线数据
                addNotNull(press_lines_month, getDefaultLine(0L, 40, 24 * 60 * 30 , 160));
                // Month origin is local midnight 29 days back, giving 30 days. The frame width is
                // 30*1440 = 43200 minutes, which matches the 30 labels from getPressureAxisX(3,
                // …).
                addNotNull(press_lines_month, getLine(currentTime - currentTime_day - 29 * oneDayTime, P_PointTimeX_month, high_press_month_values, hPressureLineColor, 40));//高压
                addNotNull(press_lines_month, getLine(currentTime - currentTime_day - 29 * oneDayTime, P_PointTimeX_month, low_press_month_values, lPressureLineColor, 40));//低压
                //设置坐标轴
                pressureAxisX_month = getPressureAxisX(3, 0, 0);
                if (pressureAxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    pressureAxisY = getPressureAxisY();
                //设置图表
                press_chart_month = getChart(press_lines_month,pressureAxisX_month , pressureAxisY);
                //设置血糖曲线
                List<Line> sugar_lines_month = new ArrayList<Line>();//血糖曲线数据
                addNotNull(sugar_lines_month, getDefaultLine(0L, 0L, 24 * 60 * 30 , 16));
                addNotNull(sugar_lines_month, getLine(currentTime - currentTime_day - 29 * oneDayTime, S_PointTimeX_month, sugar_month_values, sugarLineColor, 0));
                //设置血糖图表
                Axis sugarAxisX_month = getSugarAxisX(3);
                if (sugarAxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    sugarAxisY = getSugarAxisY();
                sugar_chart_month = getChart(sugar_lines_month, sugarAxisX_month, sugarAxisY);
                //设置血氧曲线
                List<Line> O2_lines_month = new ArrayList<Line>();//血氧曲线数据
                O2_lines_month.add(getDefaultLine(0L, 60, 24 * 60 * 30 , 100));
                addNotNull(O2_lines_month, getLine(currentTime - currentTime_day - 29 * oneDayTime, O_PointTimeX_month, O2_month_values, O2LineColor,0));
                //设置坐标轴
                Axis O2AxisX_month = getPressureAxisX(3, 0, 0);
                if (O2AxisY == null)//就一个y轴所以不用初始化多个属性不一致
                    O2AxisY = getO2AxisY();
                //设置血氧图表
                O2_chart_month = getChart(O2_lines_month,O2AxisX_month , O2AxisY);
            }
        }
        // refershUI runs even when nothing was rebuilt, so a cached period is still pushed to the
        // views.
        refershUI(sign);
    }

    /**
     * Requests every reading from the start of the period's window up to now. The window start is
     * computed the same way as the origins in initChartdata, so fetched times map onto the same
     * minute offsets.
     */
    private void intenetBloodPress(String sign){
        long currentTime = System.currentTimeMillis();
        long currentTime_day = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % 86400000L;//当天已过去的毫秒数
        long startTime;
        // Day window: from local midnight to now. An unknown sign falls through to the same day
        // window.
        if (sign.equals("1")) {
            startTime = currentTime - currentTime_day;
        }else if (sign.equals("2")) {
            // 3600000 ms is one hour, so 6*24 hours takes the start back six whole days. The
            // result matches the week origin in initChartdata.
            startTime = currentTime - currentTime_day - 6 * 24 * 3600000l;
        }else if (sign.equals("3")) {
            startTime = currentTime - currentTime_day - 29 * 24 * 3600000l;
        }else {
            startTime = currentTime - currentTime_day;
        }
        // The sign is handed on together with this activity as the listener. onSuccess(url, t,
        // sign) branches on the same values to choose which period's arrays to fill.
        HttpInterface.GetALLdata(startTime, currentTime, userBean.getId(), kJHttp, this,sign);
    }
    /************************************* 构造坐标数据    **************************************/

    /**
     * 传入横坐标范围值，竖坐标范围值，曲线数据 构造曲线
     *
     * @param startTime   XPointValue最小值
     * @param XPointValue 横坐标值
     * @param YPointValue 竖坐标值
     * @param colorValue  曲线颜色
     * @param startY      每段曲线起始Y轴高度，两段曲线间会形成高度差值区域
     * @return 曲线对象
     */
    public static Line getLine(long startTime, long XPointValue[], float YPointValue[], String colorValue, int startY) {
        // Stays null unless both arrays are non-null, non-empty and the same length. Callers wrap
        // the result in addNotNull so that a missing series is simply left off the chart.
        Line line = null;
        //1. 判断是否有效坐标
        if (XPointValue != null && YPointValue != null && XPointValue.length != 0 && XPointValue.length == YPointValue.length) {
            //1.1 获得坐标点对象
            List<PointValue> dValues = new ArrayList<PointValue>();
            Date date = new Date();
            // Loops over YPointValue.length, which the guard has already made equal to
            // XPointValue.length.
            for (int i = 0; i < YPointValue.length; i++) {
                date.setTime(XPointValue[i]);
                // Integer division drops seconds. For example, with startTime at midnight, a
                // reading at 08:30:45 gives 30,645,000/60000 = 510 minutes.
                long minute = (XPointValue[i] - startTime) / 60000L;//转化成分钟为单位
                // Each point is placed at the baseline startY and also carries the real reading as
                // its second value at the same x. refershUI resets points to that baseline through
                // setDateValues before startDataAnimation.
                dValues.add(new PointValue(minute, startY).setSecondPointValue(minute, YPointValue[i]));

            }
            //1.2 构造曲线
            line = new Line(dValues).setPointRadius(2).setStrokeWidth(1).setColor(Color.parseColor(colorValue));
        }

        // Returns a line with point radius 2 and stroke width 1 in the given colour.
        return line;

    }

    /**
     * Builds a two-point line from (x, startY) to (xt, y). Both points are marked phony, and the
     * line is fully transparent because its ARGB alpha is 00. It sets the chart's extent without
     * drawing anything visible. The x values are in minutes.
     */
    public static Line getDefaultLine(long x, long startY, long xt, long y) {

        //1.1 获得坐标点对象
        List<PointValue> dValues = new ArrayList<PointValue>();
        // The first point marks the frame's lower-left corner and the second its upper-right
        // corner, so the order of the arguments matters.
        dValues.add(new PointValue(x, startY).setPhony(true));
        dValues.add(new PointValue(xt, y).setPhony(true));
        //1.2 构造曲线
        Line line = new Line(dValues).setColor(Color.parseColor("#00000000"));
        return line;

    }

    /**
     * 横轴默认坐标值
     * 构造血压和血氧数据X轴坐标信息
     * <p/>
     * 坐标以分钟为单位
     *
     * @param timeType  时间类型，1：日，2：周，3：月，4：指定时间段
     * @param startTime 仅时间类型4时有效
     * @param endTime   仅时间类型4时有效
     * @return
     */
    public static Axis getPressureAxisX(int timeType, long startTime, long endTime) {
        //1. 坐标点数据集合
        ArrayList<AxisValue> axisXValueList = new ArrayList<AxisValue>();
        // Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK where Sunday is 1. That is why
        // (DAY_OF_WEEK + i) % 7 can index this array directly.
        String[] mWays = {"日", "一", "二", "三", "四", "五", "六"};
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));//设置时区为 东八区
        long currentTime = System.currentTimeMillis();//获取当前系统时间
        // Type 1 gives 25 ticks labelled 0 to 24, one every 60 minutes, covering 0 to 1440.
        if (timeType == 1) {
            // The loop runs 25 times, not 24, so the end of the day (1440) also gets a tick.
            for (int i = 0; i < 25; i++) {
                axisXValueList.add(new AxisValue(i * 60, (i + "").toCharArray()));
            }
        } else if (timeType == 2) {
            for (int i = 0; i < mWays.length; i++) {
                // Each label sits at noon of its day (offset 720). For example, if today is
                // Wednesday, DAY_OF_WEEK is 4: i=0 gives index 4 (Thursday, six days ago) and i=6
                // gives (4+6)%7=3 (Wednesday, today).
                axisXValueList.add(new AxisValue(i * 24 * 60 + 720, mWays[(c.get(Calendar.DAY_OF_WEEK) + i) % 7].toCharArray()));
            }
        } else if (timeType == 3) {
            // A long counter keeps (29 - i) * 24 * 60 * 60 * 1000 in long arithmetic. Up to 29
            // days is about 2.5e9 ms, which would overflow int.
            for (long i = 0; i < 30; i++) {
                // i=0 gets the date 29 days ago at x=720, and i=29 gets today at 29*1440+720 =
                // 42480.
                String tab = DateUtils.getStrTime("MM-dd", currentTime - (29 - i) * 24 * 60 * 60 * 1000);
                // Inserting at index 0 stores the labels newest-first, but each label keeps its
                // own x, so the position of each date is unaffected.
                axisXValueList.add(0, new AxisValue(i * 24 * 60 + 720, tab.toCharArray()));
            }
        }else if (timeType == 4) {
            // Type 4 uses the given range instead of the current time.
            long oneDayTime = 24*60*60*1000;
            // Ticks start at endTime plus 12 hours and step back one day while they are still
            // after startTime, giving one tick per day.
            for (long mt = endTime + 12 * 3600 *1000; mt > startTime; mt -= oneDayTime) {//每天一个刻度
                String tab = DateUtils.getStrTime("MM-dd", mt);
                // The x value is minutes after startTime, the same unit getLine uses.
                axisXValueList.add(0, new AxisValue((mt - startTime)/60000, tab.toCharArray()));
            }


        }

        //2. 构造坐标轴
        Axis axisX = new Axis().setAutoGenerated(false).setHasTiltedLabels(false).setSeparationLineColor(Color.parseColor("#654996"));

        // Auto-generation is turned off, so only these hand-built labels appear. For an unknown
        // timeType the list is empty.
        axisX.setValues(axisXValueList);
        return axisX;
    }

    /**
     * Same scheme as getPressureAxisX, except the day view gets seven meal-time labels instead of
     * hours. There is no type 4, and the separation line colour differs.
     */
    public static Axis getSugarAxisX(int timeType) {
        //1. 坐标点数据集合
        ArrayList<AxisValue> axisXValueList = new ArrayList<AxisValue>();
        String[] mdays = {"早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡觉前"};
        String[] mWays = {"日", "一", "二", "三", "四", "五", "六"};
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));//设置时区为 东八区
        long currentTime = System.currentTimeMillis();//获取当前系统时间
        if (timeType == 1) {
            // 1440/7 in integer division is 205 minutes per slot, so the last 5 minutes of the day
            // fall outside the slots.
            long l = 24 * 60/mdays.length;//一个间隔的分钟数
            for (int i = 0; i < 7; i++) {
                // Labels sit at the middle of each slot: 0*205+102 = 102 for the first slot up to
                // 6*205+102 = 1332 for the seventh.
                axisXValueList.add(new AxisValue(i * l + l/2, mdays[i].toCharArray()));
            }
        } else if (timeType == 2) {
            for (int i = 0; i < mWays.length; i++) {
                // The weekday lookup is identical to getPressureAxisX, so the rightmost label is
                // today.
                axisXValueList.add(new AxisValue(i * 24 * 60 + 720, mWays[(c.get(Calendar.DAY_OF_WEEK) + i) % 7].toCharArray()));
            }
        } else if (timeType == 3) {
            for (long i = 0; i < 30; i++) {
                String tab = DateUtils.getStrTime("MM-dd", currentTime - (29 - i) * 24 * 60 * 60 * 1000);
                axisXValueList.add(0, new AxisValue(i * 24 * 60 + 720, tab.toCharArray()));
            }
        }

        //2. 构造坐标轴
        Axis axisX = new Axis().setAutoGenerated(false).setHasTiltedLabels(false).setSeparationLineColor(Color.parseColor("#333333"));

        axisX.setValues(axisXValueList);
        return axisX;
    }

    /**
     * 血压竖轴默认坐标值
     *
     * @return
     */
    public static Axis getPressureAxisY() {
        //1. 坐标点数据集合
        ArrayList<AxisValue> axisYValueList = new ArrayList<AxisValue>();
        // Fixed horizontal grid lines at 60, 90 and 140, drawn because setHasLines is true.
        axisYValueList.add(new AxisValue(60));
        axisYValueList.add(new AxisValue(90));
        axisYValueList.add(new AxisValue(140));
        //2. 构造坐标轴
        Axis axisY = new Axis().setHasLines(true).setHasSeparationLine(false).setLineColor(Color.parseColor("#d9d9d9"));

        axisY.setValues(axisYValueList);
        return axisY;
    }

    /**
     * 血糖竖轴默认坐标值
     *
     * @return
     */
    public static Axis getSugarAxisY() {
        //1. 坐标点数据集合
        ArrayList<AxisValue> axisYValueList = new ArrayList<AxisValue>();
        // Sugar grid lines at 4, 7 and 11, inside the 0 to 16 frame set by getDefaultLine.
        axisYValueList.add(new AxisValue(4));
        axisYValueList.add(new AxisValue(7));
        axisYValueList.add(new AxisValue(11));
        //2. 构造坐标轴
        Axis axisY = new Axis().setHasLines(true).setHasSeparationLine(false).setLineColor(Color.parseColor("#d9d9d9"));

        axisY.setValues(axisYValueList);
        return axisY;
    }

    /**
     * 血氧竖轴默认坐标值
     *
     * @return
     */
    public static Axis getO2AxisY() {
        //1. 坐标点数据集合
        ArrayList<AxisValue> axisYValueList = new ArrayList<AxisValue>();
        // Oxygen grid lines every 10 from 60 to 100, matching the frame's lower and upper values.
        axisYValueList.add(new AxisValue(60));
        axisYValueList.add(new AxisValue(70));
        axisYValueList.add(new AxisValue(80));
        axisYValueList.add(new AxisValue(90));
        axisYValueList.add(new AxisValue(100));
        //2. 构造坐标轴
        Axis axisY = new Axis().setHasLines(true).setHasSeparationLine(false).setLineColor(Color.parseColor("#d9d9d9"));

        axisY.setValues(axisYValueList);
        return axisY;
    }

    /**
     * Combines lines and axes into one chart, with the X axis at the bottom and the Y axis on the
     * right. The line list is passed to LineChartData as it is, including the invisible frame line
     * first.
     */
    public static LineChartData getChart(List<Line> lines,Axis axisX, Axis axisY) {
        LineChartData lcd = new LineChartData(lines);
        lcd.setAxisXBottom(axisX);
        lcd.setAxisYRight(axisY);
        return lcd;
    }

    /**
     * Calls startPrepare on every point of every non-null line, using the point's own x and the
     * given startY. refershUI calls this just before startDataAnimation so that each animation
     * starts from the same baseline.
     */
    public static void setDateValues(LineChartData lcd,float startY ){

        for (Line line : lcd.getLines()) {
            // The null check lets a list that was given a null line directly (not through
            // addNotNull) still be walked.
            if(line != null){
                for (PointValue pv : line.getValues()) {
                    // The x is kept, so only the y start position is reset.
                    pv.startPrepare(pv.getX(), startY);
                }
            }
        }
    }


    /**
     * Replies without a sign are only passed to the superclass and never update the charts.
     */
    @Override
    public void onSuccess(String url, String t) {
        super.onSuccess(url, t);

    }

    @Override
    public void onFailure(String url, int errorNo, String strMsg) {
        super.onFailure(url, errorNo, strMsg);
    }

    @Override
    public void onFailure(String url, int errorNo, String strMsg, String sign) {
        super.onFailure(url, errorNo, strMsg, sign);
    }

    /**
     * Handles the all-data reply for one period. It fills the matching arrays and summary strings,
     * clears that period's cached pressure chart, and rebuilds through initChartdata.
     */
    @Override
    public void onSuccess(String url, String t, String sign) {
        super.onSuccess(url, t, sign);
        // Leaves early unless hrb reports success and carries a non-empty obj string, so a failed
        // or empty reply leaves charts and text as they were.
        if (!(hrb != null && hrb.isSuccess()&&TextUtils.notEmpty(hrb.getObj())))
        {
            return;
        }
        // Only the ALLdataUrl reply is parsed here. Other URLs are ignored after the superclass
        // call.
        if (url.equals(HttpInterface.ALLdataUrl)) {
            try {
                JSONObject jo = new JSONObject(hrb.getObj());
                // Each list is optional. When a key is missing or null, that measure's arrays for
                // this period keep their earlier contents instead of being emptied.
                if (!jo.isNull("bloodpressuresList")) {
                    List<BloodPressureBean> bloodPressureBeanList = BloodPressureBean.jsonResolve(jo.getJSONArray("bloodpressuresList"));
                    //更新血压数组
                    updataBloodPressureData(sign, bloodPressureBeanList);
                }
                if (!jo.isNull("bloodsugarList")) {
                    List<BloodSugarBean> bloodSugarBeanList = BloodSugarBean.jsonResolve(jo.getJSONArray("bloodsugarList"));
                    //更新血糖数组
                    updataBloodSugarData(sign, bloodSugarBeanList);
                }
                if (!jo.isNull("oxygenList")) {
                    List<BloodOBean>   bloodOBeanList = BloodOBean.jsonResolve(jo.getJSONArray("oxygenList"));
                    //更新血氧数组
                    updataBloodO2Data(sign, bloodOBeanList);
                }
                // Clearing the pressure chart makes the following initChartdata rebuild all three
                // day charts from the new arrays.
                if (sign.equals("1")) {
                    press_chart_day = null;
                    // The count gets a "次" suffix here, so refershUI can show it as it is.
                    if (!jo.isNull("lowApo2Count")) {day_lowApo2Count=jo.getString("lowApo2Count") + "次";}
                    if (!jo.isNull("goodApo2Count")) {day_goodApo2Count=jo.getString("goodApo2Count") + "次";}
                    if (!jo.isNull("wrongApo2Count")) {day_wrongApo2Count=jo.getString("wrongApo2Count") + "次";}
                    // Averages are stored as plain strings with no suffix.
                    if (!jo.isNull("avgDia")) {day_avgDia=jo.getString("avgDia");}
                    if (!jo.isNull("avgSys")) {day_avgSys=jo.getString("avgSys");}
                }else if(sign.equals("2")){
                    press_chart_week = null;
                    if (!jo.isNull("lowApo2Count")) {week_lowApo2Count=jo.getString("lowApo2Count") + "次";}
                    if (!jo.isNull("goodApo2Count")) {week_goodApo2Count=jo.getString("goodApo2Count") + "次";}
                    if (!jo.isNull("wrongApo2Count")) {week_wrongApo2Count=jo.getString("wrongApo2Count") + "次";}
                    if (!jo.isNull("avgDia")) {week_avgDia=jo.getString("avgDia");}
                    if (!jo.isNull("avgSys")) {week_avgSys=jo.getString("avgSys");}

                }else if (sign.equals("3")) {
                    press_chart_month = null;
                    if (!jo.isNull("lowApo2Count")) {month_lowApo2Count=jo.getString("lowApo2Count") + "次";}
                    if (!jo.isNull("goodApo2Count")) {month_goodApo2Count=jo.getString("goodApo2Count") + "次";}
                    if (!jo.isNull("wrongApo2Count")) {month_wrongApo2Count=jo.getString("wrongApo2Count") + "次";}
                    if (!jo.isNull("avgDia")) {month_avgDia=jo.getString("avgDia");}
                    if (!jo.isNull("avgSys")) {month_avgSys=jo.getString("avgSys");}
                }
                //更新UI
                initChartdata(sign);
            } catch (JSONException e) {
                // On a JSON error, arrays already updated earlier in this block stay updated, but
                // initChartdata is not called, so the charts show the old data.
                e.printStackTrace();
            }

        }

    }

    /**更新血压数组*/
    private void updataBloodPressureData(String sign, List<BloodPressureBean> bloodPressureBeanList) {
        // Each branch replaces the period's time array and both value arrays together, keeping the
        // three the same length.
        if (sign.equals("1")) {
            // No readings gives zero-length arrays. getLine then returns null, so only the
            // invisible frame is drawn.
            if (bloodPressureBeanList == null || bloodPressureBeanList.isEmpty()){
                P_PointTimeX_day = new long[0];
                high_press_day_values = new float[0];
                low_press_day_values = new float[0];
                return ;
            }
            // New arrays are allocated at the list's size. Earlier readings for the period are
            // discarded, not merged.
            P_PointTimeX_day = new long[bloodPressureBeanList.size()];
            high_press_day_values = new float[bloodPressureBeanList.size()];
            low_press_day_values = new float[bloodPressureBeanList.size()];
            for (int i = 0; i < bloodPressureBeanList.size(); i++) {
                BloodPressureBean bloodPressureBean = bloodPressureBeanList.get(i);
                P_PointTimeX_day[i] =  bloodPressureBean.getMeTime();
                // Sys and Dia are parsed with Integer.valueOf and widened to float, so they must
                // hold whole-number text. getMeTime supplies the x timestamp in epoch
                // milliseconds.
                high_press_day_values[i]  = Integer.valueOf(bloodPressureBean.getSys());
                low_press_day_values[i]  = Integer.valueOf(bloodPressureBean.getDia());
            }

        }else if(sign.equals("2")){
            if (bloodPressureBeanList == null || bloodPressureBeanList.isEmpty()){
                P_PointTimeX_week = new long[0];
                high_press_week_values = new float[0];
                low_press_week_values = new float[0];
                return ;
            }
            P_PointTimeX_week = new long[bloodPressureBeanList.size()];
            high_press_week_values = new float[bloodPressureBeanList.size()];
            low_press_week_values = new float[bloodPressureBeanList.size()];
            for (int i = 0; i < bloodPressureBeanList.size(); i++) {
                BloodPressureBean bloodPressureBean = bloodPressureBeanList.get(i);
                P_PointTimeX_week[i] =  bloodPressureBean.getMeTime();
                high_press_week_values[i]  = Integer.valueOf(bloodPressureBean.getSys());
                low_press_week_values[i]  = Integer.valueOf(bloodPressureBean.getDia());
            }

        }else if (sign.equals("3")) {
            if (bloodPressureBeanList == null || bloodPressureBeanList.isEmpty()){
                P_PointTimeX_month = new long[0];
                high_press_month_values = new float[0];
                low_press_month_values = new float[0];
                return ;
            }
            P_PointTimeX_month = new long[bloodPressureBeanList.size()];
            high_press_month_values = new float[bloodPressureBeanList.size()];
            low_press_month_values = new float[bloodPressureBeanList.size()];
            for (int i = 0; i < bloodPressureBeanList.size(); i++) {
                BloodPressureBean bloodPressureBean = bloodPressureBeanList.get(i);
                P_PointTimeX_month[i] =  bloodPressureBean.getMeTime();
                high_press_month_values[i]  = Integer.valueOf(bloodPressureBean.getSys());
                low_press_month_values[i]  = Integer.valueOf(bloodPressureBean.getDia());
            }

        }

    }
    /**更新血糖数组*/
    private void updataBloodSugarData(String sign, List<BloodSugarBean> bloodSugarBeanList) {
        // Same pattern as updataBloodPressureData, with one value array per period.
        if (sign.equals("1")) {
            if (bloodSugarBeanList == null || bloodSugarBeanList.isEmpty()){
                S_PointTimeX_day = new long[0];
                sugar_day_values=new float[0];
                return ;
            }
            S_PointTimeX_day = new long[bloodSugarBeanList.size()];
            sugar_day_values=new float[bloodSugarBeanList.size()];
            for (int i = 0; i < bloodSugarBeanList.size(); i++) {
                BloodSugarBean bloodSugarBean = bloodSugarBeanList.get(i);
                S_PointTimeX_day[i] =  bloodSugarBean.getMeTime();
                // getBSValue is assigned straight into the float array.
                sugar_day_values[i]  = bloodSugarBean.getBSValue();
            }

        }else if(sign.equals("2")){
            if (bloodSugarBeanList == null || bloodSugarBeanList.isEmpty()){
                S_PointTimeX_week = new long[0];
                sugar_week_values=new float[0];
                return ;
            }
            S_PointTimeX_week = new long[bloodSugarBeanList.size()];
            sugar_week_values=new float[bloodSugarBeanList.size()];
            for (int i = 0; i < bloodSugarBeanList.size(); i++) {
                BloodSugarBean bloodSugarBean = bloodSugarBeanList.get(i);
                S_PointTimeX_week[i] =  bloodSugarBean.getMeTime();
                sugar_week_values[i]  = bloodSugarBean.getBSValue();
            }

        }else if (sign.equals("3")) {

            if (bloodSugarBeanList == null || bloodSugarBeanList.isEmpty()){
                S_PointTimeX_month = new long[0];
                sugar_month_values=new float[0];
                return ;
            }
            S_PointTimeX_month = new long[bloodSugarBeanList.size()];
            sugar_month_values=new float[bloodSugarBeanList.size()];
            for (int i = 0; i < bloodSugarBeanList.size(); i++) {
                BloodSugarBean bloodSugarBean = bloodSugarBeanList.get(i);
                S_PointTimeX_month[i] =  bloodSugarBean.getMeTime();
                sugar_month_values[i]  = bloodSugarBean.getBSValue();
            }

        }

    }
    /**更新血氧数组*/
    private void updataBloodO2Data(String sign, List<BloodOBean> bloodOBeanList) {
        // Same pattern as the other update methods. Oxygen takes its timestamp from getTime rather
        // than getMeTime.
        if (sign.equals("1")) {
            if (bloodOBeanList == null || bloodOBeanList.isEmpty()){
                O_PointTimeX_day = new long[0];
                O2_day_values=new float[0];
                return ;
            }
            O_PointTimeX_day = new long[bloodOBeanList.size()];
            O2_day_values=new float[bloodOBeanList.size()];
            for (int i = 0; i < bloodOBeanList.size(); i++) {
                BloodOBean bloodOBean = bloodOBeanList.get(i);
                O_PointTimeX_day[i] =  bloodOBean.getTime();
                // The oxygen value is turned into text and parsed back with Float.valueOf, so any
                // value whose string form is numeric is accepted.
                O2_day_values[i]  =Float.valueOf(bloodOBean.getBOValue() + "");
            }

        }else if(sign.equals("2")){
            if (bloodOBeanList == null || bloodOBeanList.isEmpty()){
                O_PointTimeX_week = new long[0];
                O2_week_values=new float[0];
                return ;
            }
            O_PointTimeX_week = new long[bloodOBeanList.size()];
            O2_week_values=new float[bloodOBeanList.size()];
            for (int i = 0; i < bloodOBeanList.size(); i++) {
                BloodOBean bloodOBean = bloodOBeanList.get(i);
                O_PointTimeX_week[i] =  bloodOBean.getTime();
                O2_week_values[i]  = Float.valueOf(bloodOBean.getBOValue() + "");
            }

        }else if (sign.equals("3")) {

            if (bloodOBeanList == null || bloodOBeanList.isEmpty()){
                O_PointTimeX_month = new long[0];
                O2_month_values=new float[0];
                return ;
            }
            O_PointTimeX_month = new long[bloodOBeanList.size()];
            O2_month_values=new float[bloodOBeanList.size()];
            for (int i = 0; i < bloodOBeanList.size(); i++) {
                BloodOBean bloodOBean = bloodOBeanList.get(i);
                O_PointTimeX_month[i] =  bloodOBean.getTime();
                O2_month_values[i]  = Float.valueOf(bloodOBean.getBOValue() + "");
            }

        }

    }


    /**
     * Shows the period of the checked radio button. The sign argument is not read, so the
     * selection alone decides the view. Charts are reset to their baselines and animated, and
     * summary labels are updated only from non-empty strings.
     */
    public void refershUI(String sign){
        // If no button is checked, the default branch does nothing.
        switch (healthRg.getCheckedRadioButtonId()) {
            case R.id.radioButton1://显示一天的数据view
                //血压
                if (press_chart_day!=null) {

                    // Points are reset to 40 before the animation, matching the startY that
                    // getLine was given for pressure.
                    setDateValues(press_chart_day, 40);
                    bloodPressureChart.setLineChartData(press_chart_day);
                    bloodPressureChart.startDataAnimation();
                }
                //血糖
                if (sugar_chart_day!=null) {

                    setDateValues(sugar_chart_day, 0);
                    bloodSugarChart.setLineChartData(sugar_chart_day);
                    bloodSugarChart.startDataAnimation();
                }
                //血氧
                if (O2_chart_day!=null) {

                    setDateValues(O2_chart_day, 60);
                    bloodO2Chart.setLineChartData(O2_chart_day);
                    bloodO2Chart.startDataAnimation();
                }
                //血氧次数
                if (day_lowApo2Count!=null&&!day_lowApo2Count.equals("")) {
                    // Labels are only overwritten, never cleared. A period without a value leaves
                    // the previous period's text visible.
                    lowApo2Count_O2_txt.setText(day_lowApo2Count);
                }
                if (day_goodApo2Count!=null&&!day_goodApo2Count.equals("")) {
                    goodApo2Count_O2_txt.setText(day_goodApo2Count);
                }
                if (day_wrongApo2Count!=null&&!day_wrongApo2Count.equals("")) {
                    wrongApo2Count_O2_txt.setText(day_wrongApo2Count);
                }
                if (day_avgDia!=null&&!day_avgDia.equals("")) {
                    // heightPressureTxt receives avgDia here. The week and month branches map it
                    // the same way.
                    heightPressureTxt.setText(day_avgDia);
                }
                if (day_avgSys!=null&&!day_avgSys.equals("")) {
                    lowPressureTxt.setText(day_avgSys);
                }

                break;
            // In the week and month branches, the single pressure-chart check also guards the
            // sugar and oxygen charts. This works because initChartdata builds and clears all
            // three together.
            case R.id.radioButton2:
                //血压
                if (press_chart_week != null) {
                // The baselines 40, 0 and 60 here match the day branch.
                setDateValues(press_chart_week, 40);
                bloodPressureChart.setLineChartData(press_chart_week);
                bloodPressureChart.startDataAnimation();
                //血糖
                setDateValues(sugar_chart_week, 0);
                bloodSugarChart.setLineChartData(sugar_chart_week);
                bloodSugarChart.startDataAnimation();
                //血氧
                setDateValues(O2_chart_week, 60);
                bloodO2Chart.setLineChartData(O2_chart_week);
                bloodO2Chart.startDataAnimation();
                }
                //血氧次数
                if (week_lowApo2Count!=null&&!week_lowApo2Count.equals("")) {
                    lowApo2Count_O2_txt.setText(week_lowApo2Count);
                }
                if (week_goodApo2Count!=null&&!week_goodApo2Count.equals("")) {
                    goodApo2Count_O2_txt.setText(week_goodApo2Count);
                }
                if (week_wrongApo2Count!=null&&!week_wrongApo2Count.equals("")) {
                    wrongApo2Count_O2_txt.setText(week_wrongApo2Count);
                }
                if (week_avgDia!=null&&!week_avgDia.equals("")) {
                    heightPressureTxt.setText(week_avgDia);
                }
                if (week_avgSys!=null&&!week_avgSys.equals("")) {
                    lowPressureTxt.setText(week_avgSys);
                }

                break;
            case R.id.radioButton3:
                //血压
                if (press_chart_month != null) {
                setDateValues(press_chart_month, 40);
                bloodPressureChart.setLineChartData(press_chart_month);
                bloodPressureChart.startDataAnimation();
                //血糖
                setDateValues(sugar_chart_month, 0);
                bloodSugarChart.setLineChartData(sugar_chart_month);
                bloodSugarChart.startDataAnimation();
                //血氧
                setDateValues(O2_chart_month, 60);
                bloodO2Chart.setLineChartData(O2_chart_month);
                bloodO2Chart.startDataAnimation();
                }
                //血氧次数
                if (month_lowApo2Count!=null&&!month_lowApo2Count.equals("")) {
                    lowApo2Count_O2_txt.setText(month_lowApo2Count);
                }
                if (month_goodApo2Count!=null&&!month_goodApo2Count.equals("")) {
                    goodApo2Count_O2_txt.setText(month_goodApo2Count);
                }
                if (month_wrongApo2Count!=null&&!month_wrongApo2Count.equals("")) {
                    wrongApo2Count_O2_txt.setText(month_wrongApo2Count);
                }
                if (month_avgDia!=null&&!month_avgDia.equals("")) {
                    heightPressureTxt.setText(month_avgDia);
                }
                if (month_avgSys!=null&&!month_avgSys.equals("")) {
                    lowPressureTxt.setText(month_avgSys);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Adds t only when it is not null and returns the same list. This is how optional series from
     * getLine are left out.
     */
    public static <T> List<T> addNotNull(List<T> list, T t) {
        if (t != null) {
            list.add(t);
        }
        return list;
    }


    /**
     * On every resume, shows the day view from cached data and then asks for fresh day data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the day chart field is null and the arrays are unset, so this builds
        // charts holding only the invisible frames. Later resumes just refresh the cached day
        // charts.
        initChartdata("1");
        // The reply reaches onSuccess with sign "1", which clears and rebuilds the day charts. If
        // week or month is checked, refershUI still shows that period.
        intenetBloodPress("1");
    }

}
