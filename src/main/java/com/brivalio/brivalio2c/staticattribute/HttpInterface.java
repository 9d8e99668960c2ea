/*
 * Holds the endpoint addresses for the app's shop, chat, payment, share and health-measurement
 * servers, plus static helpers that upload and fetch health readings. Most addresses are built by
 * string concatenation from a few base fields when the class is first initialised. Each helper
 * packs its arguments into a KJFrame HttpParams object, turning numeric times into decimal
 * strings, and passes it to HttpUtils_2.HttpRequest with the chosen URL and the caller's KJHttp
 * and callback. The helpers keep no state and return void, so any result must come back through
 * the supplied callback.
 */
package com.brivalio.brivalio2c.staticattribute;

import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.umeng.socialize.utils.Log;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

public class HttpInterface {
	public static final String SHARE = "http://app.example/wxspread/wx/introduce";
	
	public static final String brivalioPath = "http://192.168.1.101:8899/user/";
	/**
	 * path is not final, but every field below that concatenates it reads it once, during static
	 * initialisation. Assigning a new value to path at run time changes only code that reads path
	 * itself, not the URLs already built from it.
	 */
	public static String path = "http://app.example:8080/clients/";
	public static final String upImaPath = "http://app.example:8090/";
	public static String Healthypath = "http://app.example/";
	public static final String UPDATAIMA = upImaPath + "hwimg/store/img";
	public static String chatPath = "http://chat.example/";
	/**
	 * chatDomainName and chatPort are separate mutable fields and are not derived from chatPath,
	 * so moving the chat server means updating chatPath and these two fields independently.
	 */
	public static String chatDomainName = "chat.example";
	public static int chatPort = 8001;
	/**
	 * This URL is built from chatPath's initial value during class initialisation, so a later
	 * assignment to chatPath leaves it unchanged.
	 */
	public static final String chatUpImaPath = chatPath+"hwimg/store/img";
	public static String path_pay = "http://app.example:8080/";
	/**
	 * These fields are computed in declaration order during static initialisation, so path must
	 * stay declared above them. Each result is fixed from then on; for example, selectlocation
	 * becomes path's initial value followed by "position/app".
	 */
	public static String selectlocation = path + "position/app";
	public static String mainf11 = path + "home/page";
	public static String mainf1Search = path + "home/query";
	public static String phar1 = path + "employee/querysPharmacis";
	public static String nearbyStore = path + "store/querysMerStore";
	public static String storesinglepage = path + "mstore/detail";
	public static String storedetail = path + "store/detail";
	public static String storepagepharmcistlist = "employee/store";
	public static String doctorlist = path + "employee/querysDoctors";
	public static String storeContent = path + "firstGoods/querysFirstGoods";
	public static String storeContent1 = path + "shopcar/add";
	public static String goods_querys = path + "goods/querys";
	public static String SEARCHMORE = path + "home/querystore";
	
	public static String zixunlist = path + "employee/twoStore";
	public static String shopcarrefresh = path + "shopcar/amount";
	/**
	 * 刷新订单
	 */
	public static String afreshorde = path + "shopcar/afreshOrder";
	public static String parmacistDetail = path + "employee/detail";

	/**
	 * 微信分享路径
	 */
	public static final String WXPath = "http://app.example/wx";

	/**
	 * 药师朋友圈分享路径
	 */
	public static final String DOCTORSHARE = WXPath + "/wemployee/doctordetail";

	/**
	 * 商品详情
	 */
	public static final String GOODSSHARE = WXPath + "/wgoods/detail";

	/**
	 * 药店首页
	 */
	public static final String STORESHARE = WXPath + "/wstore/home";

	/**
	 * 商品详情路径
	 */
	public static final String ProductUrl = WXPath + "/wgoods/cdetail?productid=";

	/**
	 * 给坐诊医生评论
	 */
	public static final String vieGgood = path + "employee/cparise";

	/**
	 * 订单详情
	 */
	public static final String ORDERDTAIL = path + "order/detail";

	/**
	 * token验证
	 */
	public static final String TOKENPASS = path + "mall/tlogin";

	/**
	 * 关联会员
	 */
	public static final String RELATIN_VIP = path + "vipcard/create_relation";

	/**
	 * 查询用户所有会员优惠券
	 */
	public static final String cardmember = path + "coupon/get_all_VipCoupon_by_user";

	/**
	 * 常见问题
	 */
	public static final String HELP = path + "help/index";
	/**
	 * 请求用户头像
	 */
	public static final String USERPHOTO = HttpInterface.path + "employee/queryemployeeheadpicture";
	
	/**
	 * 根据条形码查询店铺里的产品-----扫条形码用
	 */
	public static final String SearchCode = path + "goods/barcode";
	
	/**
	 * 药师聊天欢迎语
	 */
	public static final String WelcomeChat = chatPath + "ydjchat/message/pharmacistWelcomeMsg";
	
	/**
	 * 给药师评论
	 */
	public static final String EmployeeComment = path + "evaluation/eadd";
	
	/**
	 * 首页查询药品
	 */
	public static final String SendDrugSearchDrug = path + "firstGoods/query";
	/**
	 * 微信支付
	 */
	public static final String PAY_URL = path_pay + "ydvippay/wx/create_trade";
	
	/**
	 * 判断该订单有没有支付
	 */
	public static final String checkPayPath = path + "order/checkpay";
	
	/**
	 * 已经关联会员再次去关联
	 */
	public static final String BindingVipAgane = path + "vipcard/replace_card_realtion";
	
	/**
	 * 版本信息
	 */
	public static final String UpdataApp = path + "appinfo/app?appcode=3";
	
	/**
	 * 修改个人信息
	 */
	public static final String modify_userInfo = path + "mall/modify";
	
	/**
	 * 历史数据
	 */
	public static final String ALLdataUrl = Healthypath+"ydj-examined/exaequipment/getsomepe";
	/**
	 * 获取历史数据(血压新接口)
	 */
	public static final String BloodPressureUrl = Healthypath+"ydj-examined/bloodpressure/getsomedaybp";
	/**
	 * 获取数据详细信息(血压)
	 */
	public static final String BloodPressureDetailUrl = Healthypath+"ydj-examined/bloodpressure/getbloodpressure";
	/**
	 * 上传数据(血压)
	 */
	public static final String AddBloodPressUrl = Healthypath+"ydj-examined/bloodpressure/addbloodpressure";
	/**
	 * 上传数据(List)
	 */
	public static final String AddBloodPressUrlList = Healthypath+"ydj-examined/bloodpressure/addlist";
	/**
	 * 获取数据详细信息(血糖)
	 */
	public static final String BloodSugarDetailUrl = Healthypath+"ydj-examined/bloodsugar/getbloodsugar";
	/**
	 * 上传数据(血糖)
	 */
	public static final String AddBloodSugarUrl = Healthypath+"ydj-examined/bloodsugar/addbloodsugar";
	/**
	 * 获取数据详细信息(血氧)
	 */
	public static final String BloodO2DetailUrl = Healthypath+"ydj-examined/oxygen/getoxygenall";
	/**
	 * 上传数据(血氧)
	 */
	public static final String AddBloodO2Url = Healthypath+"ydj-examined/oxygen/addoxygen";
	
	
	/**
	 * 历史数据
	 * @param startTime
	 * @param endTime
	 * @param personId
	 * @param kjh
	 * @param httpCallBack
	 * @param TAG
	 */
	public static void GetALLdata(long startTime,long endTime,String personId, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack,final String TAG) {

		// Time bounds are sent as plain decimal strings through string concatenation. For example,
		// a startTime of 1500 becomes "1500", and personid is passed as given.
		HttpParams hp = new HttpParams();
		hp.put("opentime", startTime + "");
		hp.put("endtime", endTime + "");
		hp.put("personid", personId);

		// This helper and GetBloodPressure forward the caller's TAG to the HttpRequest overload
		// that takes one. The detail and add helpers below use the overload without it.
		HttpUtils_2.HttpRequest(kjh, HttpInterface.ALLdataUrl, hp, httpCallBack,
				false, TAG);
	}
	
	public static void GetBloodPressure(long startTime,long endTime,String personId, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack,final String TAG) {

		HttpParams hp = new HttpParams();
		hp.put("opentime", startTime + "");
		hp.put("endtime", endTime + "");
		hp.put("personid", personId);

		HttpUtils_2.HttpRequest(kjh, HttpInterface.BloodPressureUrl, hp, httpCallBack,
				false, TAG);
	}
	
	/**
	 * This builds the same three parameters as GetBloodPressure but posts them to the detail
	 * endpoint.
	 */
	public static void GetBloodPressureDetail(long startTime,long endTime,String personId, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack) {

		HttpParams hp = new HttpParams();
		hp.put("opentime", startTime + "");
		hp.put("endtime", endTime + "");
		hp.put("personid", personId);

		HttpUtils_2.HttpRequest(kjh, HttpInterface.BloodPressureDetailUrl, hp, httpCallBack,
				false);
	}
	
	public static void AddBloodPress(long time, String hightPressValue
			, String lowPressValue,String remarks,String equipmentName,String personId, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack) {

		// Systolic and diastolic values are sent as the caller's strings under the keys "sys" and
		// "dia". Only metime is converted here, from a long to a decimal string.
		HttpParams hp = new HttpParams();
		hp.put("metime", time + "");
		hp.put("sys", hightPressValue);
		hp.put("dia", lowPressValue);
		hp.put("remarks", remarks);
		hp.put("equipment", equipmentName);
		hp.put("personid", personId);

		HttpUtils_2.HttpRequest(kjh, HttpInterface.AddBloodPressUrl, hp, httpCallBack,
				false);
	}
	
	
	public static void AddBloodPressList(String jArray, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack) {

		HttpParams hp = new HttpParams();
		// jArray is sent as a single form field holding the whole batch as text, so the caller
		// must serialise the list to that string first.
		hp.put("bloodpressureList", jArray);

		// This logs the full batch text under the tag "AAA" before the request is sent.
		Log.i("AAA", "ja="+jArray);
		
		HttpUtils_2.HttpRequest(kjh, HttpInterface.AddBloodPressUrlList, hp, httpCallBack,
				false);
	}
	
	public static void GetBloodSugarDetail(long startTime,long endTime,String personId, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack) {

		HttpParams hp = new HttpParams();
		hp.put("opentime", startTime + "");
		hp.put("endtime", endTime + "");
		hp.put("personid", personId);

		HttpUtils_2.HttpRequest(kjh, HttpInterface.BloodSugarDetailUrl, hp, httpCallBack,
				false);
	}
	
	public static void AddBloodSugar(long time, String bloodSugarValue
			, String remarks,String equipmentName,String personId, int beforeeat, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack) {

		HttpParams hp = new HttpParams();
		hp.put("metime", time + "");
		hp.put("bloodsugar", bloodSugarValue);
		hp.put("remarks", remarks);
		hp.put("equipment", equipmentName);
		// beforeeat is put as an int rather than a string, which relies on HttpParams having an
		// int overload of put. Its value is sent under the key "vagueTimePoint".
		hp.put("vagueTimePoint", beforeeat);
		hp.put("personid", personId);

		HttpUtils_2.HttpRequest(kjh, HttpInterface.AddBloodSugarUrl, hp, httpCallBack,
				false);
	}
	
	public static void GetBloodO2Detail(long startTime,long endTime,String personId, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack) {

		// This uses the same opentime, endtime and personid parameters as the other detail
		// queries, aimed at the blood-oxygen endpoint.
		HttpParams hp = new HttpParams();
		hp.put("opentime", startTime + "");
		hp.put("endtime", endTime + "");
		hp.put("personid", personId);

		HttpUtils_2.HttpRequest(kjh, HttpInterface.BloodO2DetailUrl, hp, httpCallBack,
				false);
	}
	
	public static void AddBloodO2(long time, String bloodO2Value
			, String remarks,String equipmentName,String personId, KJHttp kjh,
			HttpUtils_2.MyHttpCallBack httpCallBack) {

		HttpParams hp = new HttpParams();
		hp.put("metime", time + "");
		// The blood-oxygen reading travels under the key "apo2" as the caller's string, with no
		// conversion or range check.
		hp.put("apo2", bloodO2Value);
		hp.put("remarks", remarks);
		hp.put("equipment", equipmentName);
		hp.put("personid", personId);

		HttpUtils_2.HttpRequest(kjh, HttpInterface.AddBloodO2Url, hp, httpCallBack,
				false);
	}
}
