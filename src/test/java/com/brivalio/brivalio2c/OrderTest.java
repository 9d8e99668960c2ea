/*
 * Drives the order screens end to end under Robolectric against the server the base class
 * provides. Orders, addresses and coupons are seeded by direct server calls, screens are opened
 * with Intents carrying the extras they read, and each step is checked both on screen and by
 * reading the order back from the server. Navigation is replayed by hand: the started Intent is
 * taken from the caller's shadow, the next screen is built from it, and its result is fed back
 * with backLocal or back. So each step must run in that order.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivalio.brivalio2c.activity.AddressInfo;
import com.brivalio.brivalio2c.activity.BaiDuMap;
import com.brivalio.brivalio2c.activity.AddressList;
import com.brivalio.brivalio2c.activity.ChooseCard;
import com.brivalio.brivalio2c.activity.ChooseCardNew;
import com.brivalio.brivalio2c.activity.ChooseCashCard;
import com.brivalio.brivalio2c.activity.CommentActivity;
import com.brivalio.brivalio2c.activity.DadaLogisticsActivity;
import com.brivalio.brivalio2c.activity.DrugComment;
import com.brivalio.brivalio2c.activity.Invoiceinfo;
import com.brivalio.brivalio2c.activity.MyOrder;
import com.brivalio.brivalio2c.activity.OrderActivity;
import com.brivalio.brivalio2c.activity.OrderActivityNew;
import com.brivalio.brivalio2c.activity.OrderCancle;
import com.brivalio.brivalio2c.activity.OrderDetailNew;
import com.brivalio.brivalio2c.activity.OrderPay;
import com.brivalio.brivalio2c.activity.OrderRemakes;
import com.brivalio.brivalio2c.activity.OrderReturnOfGoods;
import com.brivalio.brivalio2c.activity.PayResult;
import com.brivalio.brivalio2c.activity.ShoppingCar;
import com.brivalio.brivalio2c.baidumap.ChooseReceiveActivity;
import com.brivalio.brivalio2c.bean.OrderBean;
import com.brivalio.brivalio2c.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Placing an order, paying it, the order lists, an order's detail, rating it, and the addresses. */
public class OrderTest extends AppTest {

	/** Saves a delivery address at a map position; returns its id. */
	private String address(String name, String lat, String lng) throws Exception {
		// The new address's id comes back under obj.id, while an order's id is the top-level
		// entityId. Only latitude and longitude vary between callers, and they decide whether a
		// store can deliver there, as the out-of-range test shows.
		return call("address/update", "receive", name, "phone", "13811112222", "address", "杭州市上城区平海路40号",
				"house_number", "3单元201", "cityname", "杭州市,上城区", "latitude", lat, "longitude", lng).getJSONObject("obj").getString("id");
	}

	/** An order of goods bought at once (pickup, online pay: it waits for payment); returns its id. */
	private String unpaidOrder(String storeId, String goodsId) throws Exception {
		// goodsamount is always one; the caller picks store and goods, so the list tests can pile
		// up many unpaid orders.
		return call("order/add", "storeid", storeId, "goodsid", goodsId, "goodsamount", "1", "freighttype", "2", "paytype", "1")
				.getString("entityId");
	}

	/** An order delivered home and paid on delivery (store 101); returns its id. */
	private String deliveryOrder(String addressId) throws Exception {
		// Store and goods are fixed, so every delivery order holds the same single item, which the
		// detail and comment tests look for by name.
		return call("order/add", "storeid", "101", "goodsid", "1001", "goodsamount", "1", "freighttype", "1", "paytype", "2",
				"addressid", addressId).getString("entityId");
	}

	/**
	 * Reads an order back as the server keeps it; tests compare its money, memo and status fields
	 * with what the screens showed or sent.
	 */
	private JSONObject order(String id) throws Exception {
		return call("order/detail", "id", id).getJSONObject("data");
	}

	/** As next, for a screen that asks the server nothing. */
	private <T extends Activity> T nextLocal(Activity from, Class<T> screen) throws Exception {
		// Null if the caller started nothing; the next line then fails with a NullPointerException
		// rather than an assertion message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, post-create and resume and makes the screen visible, so the
		// returned screen is ready to be clicked.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the result a screen set back to the screen that started it, and lets the server answer what it asks. */
	private void back(Activity caller, Activity callee) throws Exception {
		// The result must reach the caller before settle, so any server requests the caller makes
		// in reaction are answered before the test reads the screen.
		backLocal(caller, callee);
		settle();
	}

	/**
	 * Stands in for the platform returning to the caller. The callee must already have set its
	 * result, because its result code and data are read here as they stand.
	 */
	private void backLocal(Activity caller, Activity callee) {
		Intent started = callee.getIntent();
		// The callee's own starting Intent is passed as the request, so the shadow can find the
		// request code the caller used when it started the callee for a result.
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/**
	 * Finds a view by its label rather than by id.
	 */
	private View byText(Activity a, String text) {
		ArrayList<View> out = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
		// so a label inside a longer text also matches.
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : out) {
			// Hidden views with the same label are skipped, so a screen that keeps several button
			// states laid out and toggles their visibility still yields the one a user could tap.
			// The first shown match in tree order wins.
			if (v.isShown()) {
				return v;
			}
		}
		// With no shown match this returns null, and the callers' performClick then throws.
		return null;
	}

	/** Ticks the first row of a coupon list, through the screen's own adapter. */
	private void tickFirst(Activity a) {
		// Both coupon pickers use this list id, so the helper serves the coupon screen and the
		// cash coupon screen alike.
		ListView list = (ListView) a.findViewById(R.id.cashcard_listview);
		// The row is built afresh from the adapter instead of taken from the list's children, so
		// it does not depend on the list having been laid out. The click runs whatever listener
		// the adapter set on that checkbox.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cashcard_cb).performClick();
	}


	@Test
	public void placeOrderFromTheCartWithCouponsRemarkAndInvoice() throws Exception {
		login("13999150001");
		// These are the same coordinates the out-of-range test uses as its near address for store
		// 102, so delivery is allowed here.
		address("李四", "30.2620", "120.1692");
		call("coupon/receivesingle", "couponId", "402");
		call("coupon/receivesingle", "couponId", "404");
		// Two of goods 1011 give the ￥39 total checked below, before any coupon.
		call("shopcar/add", "storeid", "102", "goodsid", "1011", "amount", "2");
		Intent ci = new Intent(RuntimeEnvironment.getApplication(), ShoppingCar.class);
		ci.putExtra("drugstoreid", "102");
		ci.putExtra("drugstorename", "安康药房(湖滨店)");
		ShoppingCar car = open(ShoppingCar.class, ci);
		click(car, R.id.shopcar_buy_but);
		// The cart's buy button leads to the newer order screen. The cart is checked later to be
		// finishing once the order is confirmed.
		OrderActivityNew order = next(car, OrderActivityNew.class);
		assertEquals("￥39", text(order, R.id.order_paymoney_txt));

		order.findViewById(R.id.order_Card_layout).performClick();
		ChooseCardNew coupons = next(order, ChooseCardNew.class);
		assertTrue(texts(coupons).contains("感冒药专享券"));
		// Ticking the first coupon takes ￥5 off, so ￥39 becomes ￥34.
		tickFirst(coupons);
		coupons.findViewById(R.id.invoice_confirm_but).performClick();
		back(order, coupons);
		assertEquals("￥34", text(order, R.id.order_paymoney_txt));

		order.findViewById(R.id.order_Cash_layout).performClick();
		ChooseCashCard cash = next(order, ChooseCashCard.class);
		// The cash coupon takes off another ￥5, and the total switches to one decimal: ￥34 becomes
		// ￥29.0.
		tickFirst(cash);
		cash.findViewById(R.id.invoice_confirm_but).performClick();
		back(order, cash);
		assertEquals("￥29.0", text(order, R.id.order_paymoney_txt));
		// the cash coupon taken off again and put back
		for (String[] shown : new String[][] { { "-￥0.0", "￥34.0" }, { "-￥5.0", "￥29.0" } }) {
			// Each pass ticks the same first row again. The first pass clears the cash coupon
			// (-￥0.0, total back to ￥34.0), and the second restores it (-￥5.0, ￥29.0), so the
			// order submitted later carries both discounts.
			order.findViewById(R.id.order_Cash_layout).performClick();
			cash = next(order, ChooseCashCard.class);
			tickFirst(cash);
			cash.findViewById(R.id.invoice_confirm_but).performClick();
			back(order, cash);
			assertEquals(shown[0], text(order, R.id.order_cashmoney_txt));
			assertEquals(shown[1], text(order, R.id.order_paymoney_txt));
		}

		order.findViewById(R.id.order_remakes_layout).performClick();
		// The remark and invoice screens are handed back without settle; the remark text is
		// checked on the order screen right after.
		OrderRemakes remark = nextLocal(order, OrderRemakes.class);
		((EditText) remark.findViewById(R.id.remark_edit)).setText("请放门卫");
		remark.findViewById(R.id.remark_confirm_but).performClick();
		backLocal(order, remark);
		order.findViewById(R.id.order_invoice_layout).performClick();
		Invoiceinfo invoice = nextLocal(order, Invoiceinfo.class);
		// The second invoice option is chosen before the title is typed; the title later reaches
		// the server as invoicehead.
		invoice.findViewById(R.id.invoice_rb2).performClick();
		((EditText) invoice.findViewById(R.id.invoice_title_edit)).setText("某某公司");
		invoice.findViewById(R.id.invoice_confirm_but).performClick();
		backLocal(order, invoice);
		assertEquals("请放门卫", text(order, R.id.order_remake_txt));

		// Submitting starts the pay screen with the amount due, ￥29, passed without decimals as
		// "29".
		click(order, R.id.order_pay_but);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(OrderPay.class.getName(), pay.getComponent().getClassName());
		assertEquals("29", pay.getStringExtra("money"));
		assertTrue("the cart closes on ConfirmOrder", car.isFinishing());
		// The order is read back by the id given to the pay screen. The ￥5 coupon (couponMoney)
		// and ￥5 cash coupon (ccmoney) make up the gap from 39 to 29, and the order waits for
		// payment.
		JSONObject placed = order(pay.getStringExtra("orderid"));
		assertEquals("5", placed.getString("couponMoney"));
		assertEquals("5", placed.getString("ccmoney"));
		assertEquals("请放门卫", placed.getString("buyermemo"));
		assertEquals("某某公司", placed.getString("invoicehead"));
		assertEquals("待付款", placed.getString("tradeStatusName"));
		// Buying from the cart empties it: store 102's cart total drops to zero.
		assertEquals(0, call("shopcar/view", "storeid", "102").getJSONObject("obj").getInt("totalAmount"));
	}

	@Test
	public void anAddressOutOfRangeCannotBeSubmittedButPickupCan() throws Exception {
		login("13999150002");
		address("近处", "30.2620", "120.1692");
		// Only the latitude differs from the near address, by 0.088 degrees, roughly 9.8 km north,
		// which the screen then reports as beyond delivery range.
		String far = address("远处", "30.3500", "120.1692");
		call("shopcar/add", "storeid", "102", "goodsid", "1011", "amount", "1");
		Intent oi = new Intent(RuntimeEnvironment.getApplication(), OrderActivityNew.class);
		oi.putExtra("storeid", "102");
		oi.putExtra("storename", "安康药房(湖滨店)");
		OrderActivityNew order = open(OrderActivityNew.class, oi);
		// With no address chosen yet, the button reads as a plain submit.
		assertEquals("提交订单", text(order, R.id.order_pay_but));

		order.findViewById(R.id.order_address_layout).performClick();
		AddressList list = next(order, AddressList.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		// This position in the refreshable list picks the address that the checks below find out
		// of range. The home button then closes the list, and back delivers its result.
		shadowOf(rows).performItemClick(2);
		shadowOf(list).clickMenuItem(android.R.id.home);
		back(order, list);
		// The pay button turns into an out-of-range notice, and the address warning shows.
		assertEquals("超出配送范围", text(order, R.id.order_pay_but));
		assertEquals(View.VISIBLE, order.findViewById(R.id.addressStatus_change).getVisibility());
		click(order, R.id.order_pay_but);
		// Submitting then starts nothing, and the server itself gives the far address status "3"
		// for this store.
		assertNull(shadowOf(order).getNextStartedActivity());
		assertEquals("3", call("order/checkReturnAddress", "storeid", "102", "addressid", far).getJSONObject("data").getString("addressStatus"));

		// picking it up at the store needs no address
		click(order, R.id.order_deliverymethod_rb2_layout);
		// After switching to pickup at the store, the submit label and zero freight return, and
		// the server records the order with the pickup freight type name.
		assertEquals("提交订单", text(order, R.id.order_pay_but));
		assertEquals("￥0", text(order, R.id.order_deliverymoney_txt1));
		click(order, R.id.order_pay_but);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals("到店自提", order(pay.getStringExtra("orderid")).getString("freighttype"));
	}

	@Test
	public void anOrderOverTheFreeLimitShowsNoFreightFromTheFirstLoad() throws Exception {
		login("13999150004");
		// A single unit of goods 1006 exceeds store 101's free-freight limit, so the freight must
		// read ￥0 straight after opening, with no further step.
		call("shopcar/add", "storeid", "101", "goodsid", "1006", "amount", "1");
		Intent oi = new Intent(RuntimeEnvironment.getApplication(), OrderActivityNew.class).putExtra("storeid", "101");
		assertEquals("￥0", text(open(OrderActivityNew.class, oi), R.id.order_deliverymoney_txt1));
	}

	@Test
	public void olderOrderScreenBuysNowWithACouponPaidOnDelivery() throws Exception {
		login("13999150003");
		address("王五", "30.2770", "120.1690");
		call("coupon/receivesingle", "couponId", "401");
		Intent oi = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		oi.putExtra("storeid", "101");
		oi.putExtra("storename", "安康药房(武林店)");
		oi.putExtra("goodsid", "1001");
		// The older screen buys directly from the Intent extras, four units of goods 1001, without
		// the cart.
		oi.putExtra("goodsamount", "4");
		OrderActivity order = open(OrderActivity.class, oi);
		// Four units come to ￥63.2 before the coupon.
		assertEquals("￥63.2", text(order, R.id.order_paymoney_txt));

		order.findViewById(R.id.order_Card_layout).performClick();
		ChooseCard coupons = next(order, ChooseCard.class);
		// Item 1 is the first coupon row after the list's header. The choice is confirmed through
		// the menu rather than a button.
		shadowOf(((PullToRefreshListView) coupons.findViewById(R.id.listview)).getRefreshableView()).performItemClick(1);
		shadowOf(coupons).clickMenuItem(R.id.choose_confirm_menu);
		back(order, coupons);
		// The ￥10 coupon brings ￥63.2 down to ￥53.2, matching the couponMoney the server stores.
		assertEquals("￥53.2", text(order, R.id.order_paymoney_txt));

		// This pay option is pay on delivery. Submitting skips the pay screen and goes straight to
		// the result screen, and the server names the payment accordingly.
		order.findViewById(R.id.order_paymethod_rb1_layout).performClick();
		click(order, R.id.order_pay_but);
		PayResult result = next(order, PayResult.class);
		assertTrue(texts(result).contains("确认订单成功"));
		JSONObject placed = order(result.getIntent().getStringExtra("orderid"));
		assertEquals("10", placed.getString("couponMoney"));
		assertEquals("货到付款", placed.getString("paymentName"));
	}


	@Test
	public void wechatPayEndsUnpaidUntilThePaymentIsNotified() throws Exception {
		login("13999160001");
		String id = unpaidOrder("102", "1012");
		Intent pi = new Intent(RuntimeEnvironment.getApplication(), OrderPay.class);
		pi.putExtra("orderid", id);
		pi.putExtra("money", "11");
		// The controller is kept so the pay screen can be paused and resumed later; on resume the
		// pay screen checks whether the order has been paid.
		ActivityController<OrderPay> payScreen = Robolectric.buildActivity(OrderPay.class, pi).setup();
		OrderPay pay = payScreen.get();
		assertTrue(texts(pay).contains("支付金额：￥11"));

		// The first attempt opens the payment entry screen, which shows a failure message.
		byText(pay, "确认支付").performClick();
		settle();
		WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
		assertTrue(texts(wx), texts(wx).contains("支付失败"));
		// Leaving and returning to the pay screen makes it check the order. It is still unpaid, so
		// the screen toasts and stays open.
		payScreen.pause().resume();
		settle();
		assertEquals("订单尚未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		byText(pay, "确认支付").performClick();
		settle();
		// The server marks the order paid directly, as a payment notification would. The next
		// resume then finds it paid, finishes and hands back order state "2".
		assertTrue(server.markPaid(id));
		payScreen.pause().resume();
		settle();
		assertTrue(pay.isFinishing());
		assertEquals("2", shadowOf(pay).getResultIntent().getStringExtra("orderState"));

		Intent ri = new Intent(RuntimeEnvironment.getApplication(), PayResult.class);
		ri.putExtra("orderid", id);
		ri.putExtra("paytype", "1");
		PayResult result = open(PayResult.class, ri);
		assertEquals(View.VISIBLE, result.findViewById(R.id.payr_success_layout).getVisibility());
		// The result screen shows the payment time exactly as the server stores it.
		assertEquals(order(id).getString("paytime"), text(result, R.id.payr_success_txt3));
	}


	private PullToRefreshListView orderList(MyOrder my, String field) throws Exception {
		// The lists sit in private fragment fields of MyOrder, read by reflection. MyOrder must
		// already be open with that tab's fragment created, or the field or its view is null.
		java.lang.reflect.Field f = MyOrder.class.getDeclaredField(field);
		f.setAccessible(true);
		return (PullToRefreshListView) ((Fragment) f.get(my)).getView().findViewById(R.id.listview);
	}

	/** A finger pulling the list down from its top and letting go. */
	private void pullDown(View view) {
		// One base time with offsets of y milliseconds keeps the events in order and makes the
		// gesture last one second.
		long t = android.os.SystemClock.uptimeMillis();
		// The finger goes down at y=10, moves from 30 to 990 in steps of 20 (49 events), and lifts
		// at 1000. Releasing after this long drag starts the refresh checked by the caller.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 1000; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void myOrdersListEachStateAndPageAndRefresh() throws Exception {
		login("13999170001");
		// The first order is the oldest; the lists show newest first, so it ends up alone on page
		// two.
		String first = unpaidOrder("102", "1012");
		// Twenty more unpaid orders make 21 in all, one more than the 20 rows the first page
		// shows.
		for (int i = 0; i < 20; i++) {
			unpaidOrder("102", "1012");
		}
		// The one order paid on delivery lands on the second tab, not among the unpaid ones.
		deliveryOrder(address("赵六", "30.2770", "120.1690"));
		Intent mi = new Intent(RuntimeEnvironment.getApplication(), MyOrder.class);
		mi.putExtra("type", "one");
		MyOrder my = open(MyOrder.class, mi);
		PullToRefreshListView unpaid = orderList(my, "f1");
		ListView rows = unpaid.getRefreshableView();
		// Rows are counted without the header and footer views the list adds: 21 unpaid orders
		// fill a 20-row first page.
		assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		ListView underWay = orderList(my, "f2").getRefreshableView();
		assertEquals(1, underWay.getAdapter().getCount() - underWay.getHeaderViewsCount() - underWay.getFooterViewsCount());

		// a tap on the load-more footer opens no order
		rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);

		// scrolled to the end: the next page comes and the footer goes
		int shown = rows.getAdapter().getCount(), footers = rows.getFooterViewsCount();
		// Reporting first row 0 with visible and total counts both equal to the row count makes
		// the last row visible. Together with the idle state that follows, this acts as a scroll
		// to the end, and the next page loads.
		unpaid.onScroll(rows, 0, shown, shown);
		unpaid.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(21, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// With nothing left to load, one footer view is removed.
		assertEquals(footers - 1, rows.getFooterViewsCount());
		// Index 21 is the 21st row after the header: the oldest order, alone on page two.
		assertEquals(first, ((OrderBean) rows.getAdapter().getItem(21)).getOrderId());

		// pulled down: page 1 again, with the order placed since on top
		String newest = unpaidOrder("102", "1012");
		// The gesture goes to the pull-to-refresh wrapper, not to the inner list.
		pullDown(unpaid);
		settle();
		// After the refresh the newest order is the first row after the header, and only page one,
		// 20 rows, shows, though 22 unpaid orders now exist.
		assertEquals(newest, ((OrderBean) rows.getAdapter().getItem(1)).getOrderId());
		assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	/** 全部订单 on the me tab opens MyOrder on its last tab, which asks for its list once and shows it. */
	@Test
	public void myOrdersOpenOnTheTabTheMeTabPicks() throws Exception {
		login("13999170002");
		String id = unpaidOrder("102", "1012");
		Intent mi = new Intent(RuntimeEnvironment.getApplication(), MyOrder.class);
		mi.putExtra("type", "four");
		MyOrder my = open(MyOrder.class, mi);
		ListView all = orderList(my, "f4").getRefreshableView();
		assertEquals(id, ((OrderBean) all.getAdapter().getItem(1)).getOrderId());
		assertEquals(1, all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());
	}


	@Test
	public void orderDetailCancelsWithAReason() throws Exception {
		login("13999180001");
		String id = deliveryOrder(address("钱七", "30.2770", "120.1690"));
		Intent di = new Intent(RuntimeEnvironment.getApplication(), OrderDetailNew.class);
		di.putExtra("orderid", id);
		di.putExtra("storename", "安康药房(武林店)");
		// The trade status is read before the screen opens, to compare with the result the detail
		// screen sends back when it hands over to the cancel screen.
		String state = order(id).getString("tradeStatus");
		OrderDetailNew detail = open(OrderDetailNew.class, di);
		String shown = texts(detail);
		assertTrue(shown, shown.contains("待接单(货到付款)") && shown.contains("等待配送员接单中") && shown.contains("感冒灵颗粒"));
		// the store's map link
		byText(detail, "查看地图").performClick();
		assertEquals(BaiDuMap.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		byText(detail, "取消订单").performClick();
		settle();
		OrderCancle cancel = next(detail, OrderCancle.class);
		// Choosing cancel opens the cancel screen and finishes the detail screen.
		assertTrue(detail.isFinishing());
		// the caller gets the trade status the screen showed
		assertEquals(state, shadowOf(detail).getResultIntent().getStringExtra("orderState"));
		click(cancel, R.id.cancleorder_confirm_but);
		// Confirming with no reason ticked is refused with a toast.
		assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
		// The third reason becomes the order's closeReason text checked below.
		cancel.findViewById(R.id.cancleorder_cb3).performClick();
		click(cancel, R.id.cancleorder_confirm_but);
		assertTrue(cancel.isFinishing());
		JSONObject o = order(id);
		assertEquals("已取消", o.getString("tradeStatusName"));
		assertEquals("我不想买了", o.getString("closeReason"));
		// Reopened, the detail screen for the cancelled order offers to order again.
		assertTrue(texts(open(OrderDetailNew.class, di)).contains("再下一单"));
	}

	@Test
	public void deliveredOrderIsTrackedAcceptedAndReturned() throws Exception {
		login("13999180002");
		String id = deliveryOrder(address("孙八", "30.2770", "120.1690"));
		Intent ri = new Intent(RuntimeEnvironment.getApplication(), OrderReturnOfGoods.class);
		ri.putExtra("orderid", id);
		OrderReturnOfGoods early = open(OrderReturnOfGoods.class, ri);
		early.findViewById(R.id.cancleorder_cb1).performClick();
		click(early, R.id.cancleorder_confirm_but);
		// A return asked for before the order ships is refused: the screen stays open and the
		// status is unchanged.
		assertFalse(early.isFinishing());
		assertEquals("待接单(货到付款)", order(id).getString("tradeStatusName"));

		// The server moves the order into delivery with a courier, which the detail screen then
		// names.
		assertTrue(server.shipOrder(id));
		Intent di = new Intent(RuntimeEnvironment.getApplication(), OrderDetailNew.class);
		di.putExtra("orderid", id);
		di.putExtra("storename", "安康药房(武林店)");
		OrderDetailNew detail = open(OrderDetailNew.class, di);
		assertTrue(texts(detail).contains("配送员：配送员小王"));
		byText(detail, "订单轨迹").performClick();
		DadaLogisticsActivity track = next(detail, DadaLogisticsActivity.class);
		assertTrue(texts(track), texts(track).contains("配送员正在给您配送"));

		byText(detail, "确认收货").performClick();
		settle();
		// Confirming receipt moves the order to awaiting review, and the first button turns into
		// the rate action.
		assertEquals("待评价", text(detail, R.id.orderd_state_txt));
		assertEquals("评价", text(detail, R.id.orderd_but1));

		OrderReturnOfGoods ret = open(OrderReturnOfGoods.class, ri);
		ret.findViewById(R.id.cancleorder_cb1).performClick();
		click(ret, R.id.cancleorder_confirm_but);
		// After receipt the same return request is accepted, and the order moves to returning.
		assertTrue(ret.isFinishing());
		assertEquals("退货中", order(id).getString("tradeStatusName"));
	}


	@Test
	public void rateTheGoodsThenTheOrder() throws Exception {
		login("13999190001");
		String id = deliveryOrder(address("周九", "30.2770", "120.1690"));
		server.shipOrder(id);
		// Shipping and accepting go straight to the server, so the order is ready to be rated.
		call("order/accept", "orderId", id);
		Intent ci = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		ci.putExtra("orderid", id);
		ci.putExtra("storeid", "101");
		CommentActivity comment = open(CommentActivity.class, ci);
		// The goods rows are children of a plain LinearLayout, so each row view is reached
		// directly.
		View goods = ((LinearLayout) comment.findViewById(R.id.comment_noscrolllist)).getChildAt(0);
		assertEquals("感冒灵颗粒", ((TextView) goods.findViewById(R.id.order_item_name)).getText().toString());

		goods.findViewById(R.id.order_item_but).performClick();
		DrugComment rateGoods = next(comment, DrugComment.class);
		((RatingBar) rateGoods.findViewById(R.id.drugcomment_ratingBar)).setRating(4);
		((EditText) rateGoods.findViewById(R.id.drugcomment_edit)).setText("效果很好");
		click(rateGoods, R.id.drugcomment_confirm_but);
		back(comment, rateGoods);
		// Feeding the goods rating screen's result back marks that row's button as rated.
		assertEquals("已评价", ((TextView) goods.findViewById(R.id.order_item_but)).getText().toString());

		((EditText) comment.findViewById(R.id.comment_edit)).setText("送货很快");
		click(comment, R.id.comment_confirm_but);
		// The service rating is required; text alone is refused.
		assertEquals("请给服务打分", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.comment_ratingBar1)).setRating(5);
		click(comment, R.id.comment_confirm_but);
		assertEquals(View.VISIBLE, comment.findViewById(R.id.comment_server_complete).getVisibility());
		// Rating the service completes the order on the server and flags both the order and its
		// goods line as evaluated.
		assertEquals("已完成", order(id).getString("tradeStatusName"));
		JSONObject again = call("goods/order", "orderid", id).getJSONObject("obj");
		assertTrue(again.getBoolean("hasEvaluation"));
		assertTrue(again.getJSONArray("detailMapList").getJSONObject(0).getBoolean("hasEvaluation"));
	}


	@Test
	public void addressIsAddedByAMapPickAndDeleted() throws Exception {
		login("13999200001");
		AddressList list = open(AddressList.class);
		// An account with no addresses shows the empty layout.
		assertEquals(View.VISIBLE, list.findViewById(R.id.listview_no_layout).getVisibility());
		list.findViewById(R.id.address_add_layout).performClick();
		AddressInfo info = nextLocal(list, AddressInfo.class);
		info.findViewById(R.id.address_edit5).performClick();
		// The address field is filled by a pick on the map screen; tapping the first listed place
		// finishes that screen with the pick.
		ChooseReceiveActivity map = next(info, ChooseReceiveActivity.class);
		ListView pois = (ListView) map.findViewById(R.id.address_listv);
		assertTrue(pois.getAdapter().getCount() > 0);
		shadowOf(pois).performItemClick(0);
		assertTrue(map.isFinishing());
		backLocal(info, map);
		String picked = text(info, R.id.address_edit5);
		// The picked text must not be empty; it is later saved as the address, together with a
		// latitude.
		assertFalse(picked.isEmpty());

		((EditText) info.findViewById(R.id.address_edit1)).setText("吴十");
		((EditText) info.findViewById(R.id.address_edit2)).setText("12");
		click(info, R.id.address_confimr_but);
		// A two-digit phone number is rejected and the form stays open.
		assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.address_edit2)).setText("13912345678");
		click(info, R.id.address_confimr_but);
		assertTrue(info.isFinishing());
		back(list, info);
		assertTrue(texts(list).contains("吴十"));
		JSONObject saved = call("address/view").getJSONArray("obj").getJSONObject(0);
		assertEquals(picked, saved.getString("address"));
		assertFalse(saved.getString("latitude").isEmpty());

		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		// A long press is simulated by calling the listener directly, with a null row view and
		// position and id 1. Confirming the dialog that follows deletes the address on the server,
		// and the empty layout returns.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, call("address/view").getJSONArray("obj").length());
		assertEquals(View.VISIBLE, list.findViewById(R.id.listview_no_layout).getVisibility());
	}
}
