package com.brivalio.brivalio2c;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import com.brivalio.brivalio2c.activity.*;
import com.brivalio.brivalio2c.dialog.ChooseDeviceDialog;
import com.contec.jar.PackFrame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

public class MeterTest extends AppTest {

	@Test
	public void explore() throws Exception {
		System.out.println(System.currentTimeMillis()%100000+" start");
		login(PHONE);
		System.out.println(System.currentTimeMillis()%100000+" login");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		CopyOfHealthDateActivity h = open(CopyOfHealthDateActivity.class);
		System.out.println(System.currentTimeMillis()%100000+" opened");
		click(h, R.id.connect_layout);
		ChooseDeviceDialog cad = (ChooseDeviceDialog) ShadowDialog.getLatestDialog();
		System.out.println(System.currentTimeMillis()%100000+" dialog " + cad + " showing " + cad.isShowing());
		cad.blood_pressure_ima.performClick();
		settle();
		Intent next = shadowOf(h).getNextStartedActivity();
		System.out.println(System.currentTimeMillis()%100000+" NEXT " + next + " " + next.getExtras());
		SearchDeviceList s = open(SearchDeviceList.class, next);
		System.out.println(System.currentTimeMillis()%100000+" SEARCH\n" + texts(s) + " discovering " + adapter.isDiscovering());
		BluetoothDevice meter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(meter).setName("NIBP03");
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter);
		RuntimeEnvironment.getApplication().sendBroadcast(found);
		settle();
		System.out.println(System.currentTimeMillis()%100000+" FOUND\n" + texts(s));
		ListView lv = (ListView) s.findViewById(R.id.listView);
		lv.getChildAt(0).findViewById(R.id.add_but).performClick();
		settle();
		System.out.println(System.currentTimeMillis()%100000+" PAIRING\n" + texts(s) + " dialog " + ShadowDialog.getLatestDialog());
		shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
		settle();
		next = shadowOf(s).getNextStartedActivity();
		System.out.println(System.currentTimeMillis()%100000+" NEXT " + next + " " + next.getExtras() + " finishing " + s.isFinishing());
		BluetoothSocket socket = meter.createRfcommSocketToServiceRecord(UUID.randomUUID());
		OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
		InputStream fromApp = shadowOf(socket).getOutputStreamSink();
		DeviceList d = open(DeviceList.class, next);
		System.out.println(System.currentTimeMillis()%100000+" DEVICES\n" + texts(d));
		PackFrame.Reader r = new PackFrame.Reader();
		System.out.println(System.currentTimeMillis()%100000+" got " + frame(fromApp, r));
		toApp.write(PackFrame.pack(72, (byte) 1));
		System.out.println(System.currentTimeMillis()%100000+" got " + frame(fromApp, r));
		toApp.write(PackFrame.pack(72, (byte) 1));
		System.out.println(System.currentTimeMillis()%100000+" got " + frame(fromApp, r));
		toApp.write(PackFrame.pack(69, (byte) 0, (byte) 132, (byte) 86, (byte) 70, (byte) 1, (byte) 26, (byte) 12, (byte) 1, (byte) 8, (byte) 30, (byte) 0));
		toApp.write(PackFrame.pack(70));
		System.out.println(System.currentTimeMillis()%100000+" got " + frame(fromApp, r));
		settle();
		System.out.println(System.currentTimeMillis()%100000+" DEVICES\n" + texts(d) + " toast " + ShadowToast.getTextOfLatestToast());
		click(d, R.id.device_check_but);
		BloodPressDetail bp = open(BloodPressDetail.class, shadowOf(d).getNextStartedActivity());
		System.out.println(System.currentTimeMillis()%100000+" BP\n" + texts(bp));
	}

	static int frame(InputStream in, PackFrame.Reader r) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			PackFrame.Frame f = r.next();
			if (f != null) {
				return f.code;
			}
			int n = in.available();
			if (n > 0) {
				byte[] b = new byte[n];
				in.read(b);
				r.add(b, n);
			} else {
				Thread.sleep(20);
			}
		}
		return -1;
	}
}
