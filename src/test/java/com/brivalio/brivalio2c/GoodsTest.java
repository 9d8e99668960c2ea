package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brivalio.brivalio2c.activity.CaptureActivity;
import com.brivalio.brivalio2c.activity.DrugDetail;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.NearbyStoreActivity;
import com.brivalio.brivalio2c.activity.DrugstoreFunction;
import com.brivalio.brivalio2c.activity.ImageBrowserActivity;
import com.brivalio.brivalio2c.activity.ImagePagerActivity;
import com.brivalio.brivalio2c.activity.Instructions;
import com.brivalio.brivalio2c.activity.OrderActivityNew;
import com.brivalio.brivalio2c.activity.SearchActivity;
import com.brivalio.brivalio2c.activity.SendDrug;
import com.brivalio.brivalio2c.activity.StoreComment;
import com.brivalio.brivalio2c.activity.StoreContentActivity;
import com.brivalio.brivalio2c.activity.StoreSingePageActivity;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.fragment.MainFragment1;
import com.brivalio.brivalio2c.fragment.MainFragment4;
import com.brivalio.brivalio2c.fragment.MainFragment5;
import com.brivalio.brivalio2c.start.Start;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Server;

/** Scanning, a goods' detail and the drugstore pages. */
public class GoodsTest extends AppTest {

	/** Scanning a store's code on the home tab makes the user follow the store and opens its page. */
	@Test
	public void scanningAStoreCodeOnHomeOpensTheStore() throws Exception {
		place(PHONE);
		Activity main = open(MainActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.main_saoyisao).performClick();
		String scanned = scan(main, BarcodeFormat.QR_CODE, "http://shop.example/wx/mstore?id=102");
		assertEquals("http://shop.example/wx/mstore?id=102", scanned);

		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreSingePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("102", ((DrugStoreBean) page.getSerializableExtra("DrugStoreBean")).getId());
		assertTrue(ShadowToast.showedToast("关注门店成功"));
	}

	/** A bar code scanned in a store's goods page opens that goods, an unknown one says so; search and the chat's medicine picker search by it. */
	@Test
	public void scanningBarCodesFindsGoods() throws Exception {
		place(PHONE);
		StoreContentActivity goods = openShown(StoreContentActivity.class, store(StoreContentActivity.class, "101"));
		goods.findViewById(R.id.address_sys_but).performClick();
		scan(goods, BarcodeFormat.EAN_13, "6901234500011");
		Intent detail = shadowOf(goods).getNextStartedActivity();
		assertEquals(DrugDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", ((DrugBean) detail.getSerializableExtra("drug")).getGoodid());

		goods.findViewById(R.id.address_sys_but).performClick();
		scan(goods, BarcodeFormat.EAN_13, "690123450009");
		assertTrue(ShadowToast.showedToast("没有查询到此商品"));
		assertEquals(null, shadowOf(goods).getNextStartedActivity());

		// the store page's scan button: the goods of that store
		StoreSingePageActivity page = open(StoreSingePageActivity.class, store(StoreSingePageActivity.class, "101"));
		page.findViewById(R.id.address_sys_but).performClick();
		scan(page, BarcodeFormat.EAN_13, "6901234500011");
		assertEquals("1001", ((DrugBean) shadowOf(page).getNextStartedActivity().getSerializableExtra("drug")).getGoodid());

		SearchActivity search = open(SearchActivity.class);
		shadowOf(search).clickMenuItem(R.id.search_sys);
		scan(search, BarcodeFormat.EAN_13, "6901234500073");
		assertTrue(texts(search), texts(search).contains("维生素C泡腾片"));

		// a pharmacist's medicine picker in chat (the employee is the chat's other user)
		SendDrug drugs = open(SendDrug.class, new Intent(RuntimeEnvironment.getApplication(), SendDrug.class).putExtra("employeeId", "501"));
		drugs.findViewById(R.id.search_sys_drug).performClick();
		scan(drugs, BarcodeFormat.EAN_13, "6901234500073");
		assertTrue(texts(drugs), texts(drugs).contains("维生素C泡腾片") && !texts(drugs).contains("感冒灵颗粒"));
	}

	/** A goods picked in the nearest store's page is added to the cart from its detail, and the cart bought at once. */
	@Test
	public void goodsDetailAddsToCartAndBuysNow() throws Exception {
		place(PHONE);
		Activity main = open(MainActivity.class);
		click(main, R.id.mainActivity_fujinmendian);
		Activity near = next(main, NearbyStoreActivity.class);
		((ListView) near.findViewById(R.id.nearby_listview)).performItemClick(null, 0, 0);
		StoreSingePageActivity store = next(near, StoreSingePageActivity.class);
		((ListView) store.findViewById(R.id.nearby_listview)).performItemClick(null, 0, 0);
		DrugDetail detail = open(DrugDetail.class, shadowOf(store).getNextStartedActivity());
		assertTrue(texts(detail), texts(detail).contains("感冒灵颗粒") && texts(detail).contains("库存：120件"));

		int inCart = count(detail);
		click(detail, R.id.drugdetail_addshopcar);
		assertEquals(inCart + 1, count(detail));

		click(detail, R.id.shoppingcar_gotobuy);
		OrderActivityNew order = next(detail, OrderActivityNew.class);
		assertTrue(texts(order), texts(order).contains("感冒灵颗粒"));
	}

	/** The detail opens the instructions, the pictures and the reviews, and collects the goods both ways. */
	@Test
	public void goodsDetailOpensInstructionsPicturesAndReviews() throws Exception {
		place(PHONE);
		DrugBean drug = new DrugBean();
		drug.setGoodid("1001");
		drug.setStoreId("101");
		DrugDetail detail = open(DrugDetail.class, new Intent(RuntimeEnvironment.getApplication(), DrugDetail.class).putExtra("drug", drug));
		// asked for once: its two pictures, not twice two
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.drugdetail_viewpager)).getAdapter().getCount());

		click(detail, R.id.drugdetail_shuomingshu_linearLayout);
		assertTrue(texts(next(detail, Instructions.class)).contains("开水冲服，一次1袋，一日3次。"));

		((ViewPager) detail.findViewById(R.id.drugdetail_viewpager)).getChildAt(0).performClick();
		Intent browse = shadowOf(detail).getNextStartedActivity();
		ImageBrowserActivity pictures = open(ImageBrowserActivity.class, browse);
		assertEquals((Math.max(0, browse.getIntExtra("position", 0)) + 1) + "/2", ((TextView) pictures.findViewById(R.id.indicator)).getText().toString());

		click(detail, R.id.store_evluate_rel1);
		StoreComment reviews = next(detail, StoreComment.class);
		assertTrue(texts(reviews), texts(reviews).contains("效果不错"));

		click(detail, R.id.drugdetail_shoucang_linearLayout);
		click(detail, R.id.drugdetail_shoucang_linearLayout);
		assertTrue(ShadowToast.showedToast("收藏成功") && ShadowToast.showedToast("取消收藏成功"));

		// a chat picture opens the pager at the picture tapped
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
				.putStringArrayListExtra("urlPhotoPaths", new ArrayList<String>(Arrays.asList(Server.IMG + "img/a.png", Server.IMG + "img/b.png")))
				.putExtra("photoIndex", 1);
		ImagePagerActivity pager = open(ImagePagerActivity.class, chat);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
	}

	/** The older home tabs: nearby stores found by location lead to a store's function pages; me and home show the user and the city's stores. */
	@Test
	public void olderHomeTabsShowStoresUserAndHome() throws Exception {
		place(PHONE);
		Activity main = open(MainActivity.class);
		MainFragment1 stores = host(main, new MainFragment1());
		BDLocation here = new BDLocation();
		here.setLatitude(30.2773);
		here.setLongitude(120.1687);
		stores.loactionListenerCall(here);
		settle();
		ListView list = (ListView) stores.getView().findViewById(R.id.mainf1_listView);
		String shown = Start.texts(list, new StringBuilder()).toString();
		assertTrue(shown, shown.contains("收藏的药店") && shown.contains("安康药房(湖滨店)"));
		int row = 1;
		while (!"安康药房(湖滨店)".equals(((DrugStoreBean) list.getAdapter().getItem(row)).getStoreName())) {
			row++;
		}
		list.performItemClick(null, row, row);
		DrugstoreFunction functions = next(main, DrugstoreFunction.class);
		assertTrue(texts(functions), texts(functions).contains("安康药房(湖滨店)"));
		click(functions, R.id.zixun_rb3);
		assertEquals(2, ((ViewPager) functions.findViewById(R.id.zixun_viewpager)).getCurrentItem());

		MainFragment4 me = host(main, new MainFragment4());
		assertEquals("张三", ((TextView) me.getView().findViewById(R.id.Personalcenter_nickname_txt)).getText().toString());
		MainFragment5 home = host(main, new MainFragment5());
		assertTrue(Start.texts(home.getView(), new StringBuilder()).toString().contains("安康药房(武林店)"));
	}

	/** Adds a tab that nothing in the program shows any more to the home screen, as its pager did. */
	private <T extends Fragment> T host(Activity main, T fragment) throws InterruptedException {
		((FragmentActivity) main).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
		settle();
		return fragment;
	}

	/**
	 * Opens the scan screen the caller started, with the camera's frame showing the code, and hands its answer back to
	 * the caller. Returns the text read.
	 */
	private String scan(Activity caller, BarcodeFormat format, String text) throws Exception {
		Intent request = shadowOf(caller).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 200);
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap frame = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		CaptureActivity capture = open(CaptureActivity.class, new Intent(request).putExtra(CaptureActivity.EXTRA_FRAME, frame));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent answer = shadowOf(capture).getResultIntent();
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, answer);
		settle();
		return answer.getStringExtra("result");
	}

	/** The number of goods in the detail's cart bar. */
	private int count(DrugDetail detail) {
		return Integer.parseInt(((TextView) detail.findViewById(R.id.drugdetail_shoppingcarcount_txt)).getText().toString());
	}

}
