package com.brivalio.brivalio2c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivalio.brivalio2c.activity.*;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.start.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J11-J13: scan, goods detail, drugstore pages. */
public class GoodsTest extends AppTest {

	Activity next(Activity a) throws Exception {
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT " + next + " " + (next == null ? "" : next.getExtras()));
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	<T extends Activity> T shown(Class<T> screen, Intent intent) throws Exception {
		T a;
		synchronized (server.store()) {
			a = Robolectric.buildActivity(screen, intent).setup().get();
		}
		settle();
		return a;
	}

	@Test
	public void scratch() throws Exception {
		Start.launch(server);
		DrugStoreBean d = new DrugStoreBean();
		d.setId("101");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreContentActivity.class);
		i.putExtra("DrugStoreBean", d);
		Activity sc = shown(StoreContentActivity.class, i);
		ListView lv = sc.findViewById(R.id.nearby_listview);
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Activity dd = next(sc);
		System.out.println("DETAIL\n" + texts(dd));
		click(dd, R.id.drugdetail_addshopcar);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println("DETAIL2\n" + texts(dd));
		click(dd, R.id.drugdetail_shuomingshu_linearLayout);
		Activity ins = next(dd);
		System.out.println("INS\n" + texts(ins));
		click(dd, R.id.drugdetail_shoucang_linearLayout);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		click(dd, R.id.shoppingcar_gotobuy);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		Activity ord = next(dd);
		System.out.println("ORDER\n" + texts(ord));
	}
}
