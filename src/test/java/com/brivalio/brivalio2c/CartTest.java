package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.brivalio2c.activity.OrderActivityNew;
import com.brivalio.brivalio2c.activity.ShoppingCar;
import com.brivalio.brivalio2c.activity.StoreContentActivity;
import com.brivalio.brivalio2c.activity.StoreSingePageActivity;
import com.brivalio.brivalio2c.bean.DrugStoreBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The cart of a store (ShoppingCar) and the cart counts other screens show. */
public class CartTest extends AppTest {


	/** A cart holding just these goods (id, amount, ...) in the store. */
	private void fillCart(String storeId, String... goods) throws Exception {
		call("shopcar/del", "storeid", storeId);
		for (int i = 0; i < goods.length; i += 2) {
			call("shopcar/add", "storeid", storeId, "goodsid", goods[i], "amount", goods[i + 1]);
		}
	}

	private ShoppingCar openCart(String storeId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCar.class);
		intent.putExtra("drugstoreid", storeId);
		intent.putExtra("drugstorename", "store");
		return open(ShoppingCar.class, intent);
	}

	/** A row of the cart list, built by the screen's own adapter. */
	private View row(ShoppingCar car, int position) {
		ListView list = (ListView) car.findViewById(R.id.shopcar_list);
		return list.getAdapter().getView(position, null, list);
	}

	private void confirmDelete(ShoppingCar car, int position) throws Exception {
		row(car, position).findViewById(R.id.shop_listview_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
	}

	@Test
	public void cartChangesAmountsDeletesAndRefreshesTheStoreBadge() throws Exception {
		place("13999140001");
		fillCart("102", "1011", "2", "1012", "1");
		DrugStoreBean store = new DrugStoreBean();
		store.setId("102");
		store.setStoreName("安康药房(湖滨店)");
		Intent si = new Intent(RuntimeEnvironment.getApplication(), StoreContentActivity.class);
		si.putExtra("DrugStoreBean", store);
		ActivityController<StoreContentActivity> storeScreen;
		// the server waits until the screen is up, so that its menu (with the badge) exists when the answers come, as on a device
		synchronized (server.store()) {
			storeScreen = Robolectric.buildActivity(StoreContentActivity.class, si).setup();
		}
		settle();

		TextView badge = (TextView) storeScreen.get().findViewById(R.id.qipao_txt);
		assertEquals(View.VISIBLE, badge.getVisibility());

		ShoppingCar car = openCart("102");
		String shown = texts(car);
		assertTrue(shown, shown.contains("感冒灵颗粒") && shown.contains("健胃消食片"));
		assertEquals("￥44", text(car, R.id.shopcar_money_txt));
		assertEquals("去结算(3)", text(car, R.id.shopcar_buy_but));

		// one more of the first goods: the row, the totals and the server's cart follow
		View first = row(car, 0);
		first.findViewById(R.id.shop_listview_item_add).performClick();
		settle();
		assertEquals("3", ((TextView) first.findViewById(R.id.shop_listview_item_num)).getText().toString());
		assertEquals("￥60.5", text(car, R.id.shopcar_money_txt));
		assertEquals("总额：￥61.5", text(car, R.id.total_money));
		assertEquals(4, call("shopcar/view", "storeid", "102").getJSONObject("obj").getInt("totalAmount"));

		// the store page heard the change and asks for its badge again when it comes back
		storeScreen.pause().resume();
		settle();
		assertEquals("4", badge.getText().toString());

		confirmDelete(car, 1);
		assertEquals(1, ((ListView) car.findViewById(R.id.shopcar_list)).getAdapter().getCount());
		assertEquals("去结算(3)", text(car, R.id.shopcar_buy_but));
	}

	/** The store page's cart bar counts the store's cart, the bar and 去结算 open that cart, and coming back counts again. */
	@Test
	public void storePageCartBarOpensTheStoresCart() throws Exception {
		place("13999140003");
		fillCart("101", "1001", "2", "1002", "1");
		ActivityController<StoreSingePageActivity> page = Robolectric.buildActivity(StoreSingePageActivity.class,
				store(StoreSingePageActivity.class, "101")).setup();
		settle();
		StoreSingePageActivity store = page.get();
		assertEquals("3", text(store, R.id.drugdetail_shoppingcarcount_txt));
		click(store, R.id.drugdetail_shoppingcar_txt);
		assertEquals("101", shadowOf(store).getNextStartedActivity().getStringExtra("drugstoreid"));
		click(store, R.id.shoppingcar_gotobuy);
		ShoppingCar car = next(store, ShoppingCar.class);
		assertEquals("去结算(3)", text(car, R.id.shopcar_buy_but));

		// emptied in the cart: back on the store page the bar says so
		fillCart("101");
		page.pause().stop().restart().start().resume();
		settle();
		assertEquals(View.VISIBLE, store.findViewById(R.id.shoppingcar_no).getVisibility());
		assertEquals(View.GONE, store.findViewById(R.id.shoppingcar_yes).getVisibility());
	}

	@Test
	public void stockLimitsTheCartAndCheckoutAndAnEmptyCartCannotCheckOut() throws Exception {
		place("13999140002");
		// as many as the store has: the server caps the amount at the stock
		call("shopcar/add", "storeid", "102", "goodsid", "1014", "amount", "1");
		call("shopcar/modify", "storeid", "102", "goodsid", "1014", "amount", "9999");
		int stock = call("shopcar/view", "storeid", "102").getJSONObject("obj").getJSONArray("items").getJSONObject(0).getInt("amount");
		ShoppingCar car = openCart("102");

		row(car, 0).findViewById(R.id.shop_listview_item_add).performClick();
		settle();
		assertEquals("已达到最大库存！", ShadowToast.getTextOfLatestToast());
		assertEquals("去结算(" + stock + ")", text(car, R.id.shopcar_buy_but));

		// one is sold meanwhile (bought at once, not through the cart): checkout is refused and the cart shown again
		JSONObject other = call("order/add", "storeid", "102", "goodsid", "1014", "goodsamount", "1", "freighttype", "2",
				"paytype", "1");
		click(car, R.id.shopcar_buy_but);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("库存不足"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已帮您刷新购物车"));
		Intent next = shadowOf(car).getNextStartedActivity();
		assertTrue(next == null || !OrderActivityNew.class.getName().equals(next.getComponent().getClassName()));
		call("order/cancel", "orderId", other.getString("entityId"));

		confirmDelete(car, 0);
		assertEquals(View.VISIBLE, car.findViewById(R.id.shoppingcar_no_layout).getVisibility());
		assertFalse(car.findViewById(R.id.shopcar_buy_but).isEnabled());
	}
}
