package com.brivalio.brivalio2c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivalio.brivalio2c.activity.*;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.storesinglepage.*;
import com.brivalio.brivalio2c.start.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J8-J10: nearby stores, the store page and search. */
public class StoreTest extends AppTest {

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
		System.out.println("CONTENT\n" + texts(sc));
		ListView lv = sc.findViewById(R.id.nearby_listview);
		System.out.println("children " + lv.getChildCount() + " first " + lv.getFirstVisiblePosition());
		View row = lv.getChildAt(1 - lv.getFirstVisiblePosition());
		row.findViewById(R.id.ditem_add_but).performClick();
		settle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println("CONTENT2\n" + texts(sc));
		i = new Intent(RuntimeEnvironment.getApplication(), StoreSinglepage.class);
		i.putExtra("storeId", "101");
		Activity sp = shown(StoreSinglepage.class, i);
		System.out.println("SINGLE\n" + texts(sp));
		shadowOf(sp).clickMenuItem(R.id.store_shoucang);
		settle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		i = new Intent(RuntimeEnvironment.getApplication(), StoreSPpharmacistlist.class);
		i.putExtra("storeId", "101");
		i.putExtra("StoreName", "安康药房(武林店)");
		Activity ph = open(StoreSPpharmacistlist.class, i);
		System.out.println("PHARM\n" + texts(ph));
	}
}
