package com.brivalio.brivalio2c;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivalio.brivalio2c.activity.*;
import com.brivalio.brivalio2c.baidumap.ChooseReceiveActivity;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderTest extends AppTest {

	View byText(Activity a, String text) {
		ArrayList<View> out = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.isEmpty() ? null : out.get(out.size() - 1);
	}

	@Test
	public void xexploreAddresses() throws Exception {
		login(PHONE);
		AddressList list = open(AddressList.class);
		System.out.println("LIST\n" + texts(list));
		click(list, R.id.address_add_layout);
		Intent next = shadowOf(list).getNextStartedActivity();
		AddressInfo info = open(AddressInfo.class, next);
		System.out.println("INFO\n" + texts(info));
		click(info, R.id.address_edit5);
		Intent pick = shadowOf(info).getNextStartedActivity();
		ChooseReceiveActivity map = open(ChooseReceiveActivity.class, pick);
		System.out.println("MAP\n" + texts(map));
		ListView lv = (ListView) map.findViewById(R.id.address_listv);
		System.out.println("pois " + lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		settle();
		System.out.println("map finishing " + map.isFinishing());
		Intent res = shadowOf(map).getResultIntent();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, res);
		settle();
		System.out.println("INFO2\n" + texts(info));
		((EditText) info.findViewById(R.id.address_edit1)).setText("王五");
		((EditText) info.findViewById(R.id.address_edit2)).setText("13912345678");
		click(info, R.id.address_confimr_but);
		System.out.println("info finishing " + info.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
		settle();
		System.out.println("LIST2\n" + texts(list));
	}

	String post(String path, String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return HttpUtils_2.post(HttpInterface.path + path, m);
	}

	@Test
	public void exploreRest() throws Exception {
		String t = login(PHONE).getToken();
		// J16
		String r = post("order/add", "token", t, "storeid", "102", "goodsid", "1012", "goodsamount", "1", "freighttype", "2", "paytype", "1");
		String id = new JSONObject(r).getString("entityId");
		Intent pi = new Intent(RuntimeEnvironment.getApplication(), OrderPay.class);
		pi.putExtra("orderid", id);
		pi.putExtra("money", "11");
		org.robolectric.android.controller.ActivityController<OrderPay> pc = org.robolectric.Robolectric.buildActivity(OrderPay.class, pi).setup();
		OrderPay pay = pc.get();
		settle();
		byText(pay, "确认支付").performClick();
		settle();
		Intent wi = shadowOf(pay).getNextStartedActivity();
		com.brivalio.brivalio2c.wxapi.WXPayEntryActivity wx = open(com.brivalio.brivalio2c.wxapi.WXPayEntryActivity.class, wi);
		System.out.println("WX\n" + texts(wx));
		pc.pause().resume();
		settle();
		System.out.println("pay finishing " + pay.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		server.markPaid(id);
		pc.pause().resume();
		settle();
		System.out.println("pay finishing " + pay.isFinishing() + " result " + shadowOf(pay).getResultIntent());
		Intent ri = new Intent(RuntimeEnvironment.getApplication(), PayResult.class);
		ri.putExtra("orderid", id);
		ri.putExtra("paytype", "1");
		PayResult res = open(PayResult.class, ri);
		System.out.println("RES\n" + texts(res));
		// J18 delivery
		r = post("order/add", "token", t, "storeid", "101", "goodsid", "1001", "goodsamount", "1", "freighttype", "1", "paytype", "2", "addressid", "301");
		System.out.println(r);
		id = new JSONObject(r).getString("entityId");
		server.shipOrder(id);
		Intent d = new Intent(RuntimeEnvironment.getApplication(), OrderDetailNew.class);
		d.putExtra("orderid", id);
		d.putExtra("storename", "x");
		OrderDetailNew det = open(OrderDetailNew.class, d);
		System.out.println("DETAIL\n" + texts(det));
		byText(det, "订单轨迹").performClick();
		Intent ti = shadowOf(det).getNextStartedActivity();
		DadaLogisticsActivity dada = open(DadaLogisticsActivity.class, ti);
		System.out.println("DADA\n" + texts(dada));
		byText(det, "确认收货").performClick();
		settle();
		System.out.println("DETAIL2\n" + texts(det));
		byText(det, "评价").performClick();
		Intent ci = shadowOf(det).getNextStartedActivity();
		CommentActivity com = open(CommentActivity.class, ci);
		System.out.println("COMMENT\n" + texts(com));
		android.widget.LinearLayout goods = (android.widget.LinearLayout) com.findViewById(R.id.comment_noscrolllist);
		goods.getChildAt(0).findViewById(R.id.order_item_but).performClick();
		Intent gi = shadowOf(com).getNextStartedActivity();
		DrugComment dc = open(DrugComment.class, gi);
		System.out.println("DC\n" + texts(dc));
		((android.widget.RatingBar) dc.findViewById(R.id.drugcomment_ratingBar)).setRating(4);
		((EditText) dc.findViewById(R.id.drugcomment_edit)).setText("效果很好");
		click(dc, R.id.drugcomment_confirm_but);
		System.out.println("dc finishing " + dc.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		shadowOf(com).receiveResult(gi, shadowOf(dc).getResultCode(), shadowOf(dc).getResultIntent());
		((android.widget.RatingBar) com.findViewById(R.id.comment_ratingBar1)).setRating(5);
		((EditText) com.findViewById(R.id.comment_edit)).setText("送货很快");
		click(com, R.id.comment_confirm_but);
		System.out.println("COMMENT2 finishing " + com.isFinishing() + "\n" + texts(com) + " toast " + ShadowToast.getTextOfLatestToast());
		Intent oi = new Intent(RuntimeEnvironment.getApplication(), OrderReturnOfGoods.class);
		oi.putExtra("orderid", id);
		OrderReturnOfGoods ret = open(OrderReturnOfGoods.class, oi);
		System.out.println("RET\n" + texts(ret));
		click(ret, R.id.cancleorder_cb1);
		click(ret, R.id.cancleorder_confirm_but);
		System.out.println("ret finishing " + ret.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		Intent od = new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class);
		od.putExtra("orderid", id);
		OrderDetail old = open(OrderDetail.class, od);
		System.out.println("OLD\n" + texts(old));
		// OrderActivity
		Intent oa = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		oa.putExtra("storeid", "101");
		oa.putExtra("storename", "武林店");
		oa.putExtra("goodsid", "1001");
		oa.putExtra("goodsamount", "4");
		OrderActivity o = open(OrderActivity.class, oa);
		System.out.println("OA\n" + texts(o));
		click(o, R.id.order_Card_layout);
		Intent cc = shadowOf(o).getNextStartedActivity();
		ChooseCard card = open(ChooseCard.class, cc);
		System.out.println("CC\n" + texts(card));
		click(o, R.id.order_paymethod_rb1_layout);
		click(o, R.id.order_pay_but);
		Intent nx = shadowOf(o).getNextStartedActivity();
		System.out.println("NX " + nx + " " + (nx == null ? null : nx.getExtras()) + " toast " + ShadowToast.getTextOfLatestToast());
	}

	public void explorePlace() throws Exception {
		String t = login("13800000002").getToken();
		System.out.println(post("address/update", "token", t, "receive", "李四", "phone", "13800000002", "address", "杭州市上城区平海路40号", "house_number", "3单元201", "cityname", "杭州市,上城区", "latitude", "30.2620", "longitude", "120.1692"));
		System.out.println(post("coupon/receivesingle", "token", t, "couponId", "402"));
		System.out.println(post("coupon/receivesingle", "token", t, "couponId", "404"));
		post("shopcar/del", "token", t, "storeid", "102");
		post("shopcar/add", "token", t, "storeid", "102", "goodsid", "1011", "amount", "2");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderActivityNew.class);
		in.putExtra("storeid", "102");
		in.putExtra("storename", "湖滨店");
		OrderActivityNew order = open(OrderActivityNew.class, in);
		System.out.println("ORDER\n" + texts(order));
		click(order, R.id.order_Card_layout);
		Intent ci = shadowOf(order).getNextStartedActivity();
		ChooseCardNew cc = open(ChooseCardNew.class, ci);
		System.out.println("CARD\n" + texts(cc));
		ListView lv = (ListView) cc.findViewById(R.id.cashcard_listview);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.cashcard_cb).performClick();
		click(cc, R.id.invoice_confirm_but);
		shadowOf(order).receiveResult(ci, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
		settle();
		System.out.println("ORDER2\n" + texts(order));
		click(order, R.id.order_Cash_layout);
		ci = shadowOf(order).getNextStartedActivity();
		ChooseCashCard cash = open(ChooseCashCard.class, ci);
		System.out.println("CASH\n" + texts(cash));
		lv = (ListView) cash.findViewById(R.id.cashcard_listview);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.cashcard_cb).performClick();
		click(cash, R.id.invoice_confirm_but);
		shadowOf(order).receiveResult(ci, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
		settle();
		click(order, R.id.order_remakes_layout);
		ci = shadowOf(order).getNextStartedActivity();
		OrderRemakes rem = open(OrderRemakes.class, ci);
		((EditText) rem.findViewById(R.id.remark_edit)).setText("请放门卫");
		click(rem, R.id.remark_confirm_but);
		shadowOf(order).receiveResult(ci, shadowOf(rem).getResultCode(), shadowOf(rem).getResultIntent());
		click(order, R.id.order_invoice_layout);
		ci = shadowOf(order).getNextStartedActivity();
		Invoiceinfo inv = open(Invoiceinfo.class, ci);
		System.out.println("INV\n" + texts(inv));
		click(inv, R.id.invoice_rb2);
		((EditText) inv.findViewById(R.id.invoice_title_edit)).setText("某某公司");
		click(inv, R.id.invoice_confirm_but);
		shadowOf(order).receiveResult(ci, shadowOf(inv).getResultCode(), shadowOf(inv).getResultIntent());
		settle();
		System.out.println("ORDER3\n" + texts(order));
		click(order, R.id.order_pay_but);
		Intent pay = shadowOf(order).getNextStartedActivity();
		System.out.println("PAY " + pay + " " + pay.getExtras() + " toast " + ShadowToast.getTextOfLatestToast());
		System.out.println(post("order/detail", "token", t, "id", pay.getStringExtra("orderid")));
	}

	public void exploreOrders() throws Exception {
		UserBean user = login(PHONE);
		Map<String, String> m = new HashMap<String, String>();
		m.put("token", user.getToken());
		m.put("storeid", "101");
		m.put("goodsid", "1003");
		m.put("amount", "1");
		System.out.println("ADD " + HttpUtils_2.post(HttpInterface.path + "shopcar/add", m));
		m.clear();
		m.put("token", user.getToken());
		m.put("storeid", "101");
		m.put("freighttype", "1");
		m.put("paytype", "1");
		m.put("addressid", "301");
		String r = HttpUtils_2.post(HttpInterface.path + "order/add", m);
		System.out.println("ORDERADD " + r);
		String id = new JSONObject(r).getString("entityId");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MyOrder.class);
		in.putExtra("type", "one");
		MyOrder my = open(MyOrder.class, in);
		System.out.println("MYORDER\n" + texts(my));
		Intent d = new Intent(RuntimeEnvironment.getApplication(), OrderDetailNew.class);
		d.putExtra("orderid", id);
		d.putExtra("storename", "x");
		OrderDetailNew det = open(OrderDetailNew.class, d);
		System.out.println("DETAIL\n" + texts(det));
		byText(det, "取消订单").performClick();
		settle();
		Intent c = shadowOf(det).getNextStartedActivity();
		System.out.println("NEXT " + c + " toast " + ShadowToast.getTextOfLatestToast());
		OrderCancle cancel = open(OrderCancle.class, c);
		System.out.println("CANCEL\n" + texts(cancel));
		click(cancel, R.id.cancleorder_cb3);
		click(cancel, R.id.cancleorder_confirm_but);
		System.out.println("cancel finishing " + cancel.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		det = open(OrderDetailNew.class, d);
		System.out.println("DETAIL2\n" + texts(det));
	}
}
