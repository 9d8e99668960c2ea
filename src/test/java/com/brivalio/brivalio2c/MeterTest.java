package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import com.brivalio.brivalio2c.activity.BloodOxygenDetail;
import com.brivalio.brivalio2c.activity.BloodPressDetail;
import com.brivalio.brivalio2c.activity.CopyOfHealthDateActivity;
import com.brivalio.brivalio2c.activity.DeviceList;
import com.brivalio.brivalio2c.activity.SearchDeviceList;
import com.brivalio.brivalio2c.dialog.ChooseDeviceDialog;
import com.contec.jar.PackFrame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

/**
 * A blood pressure meter (NIBP03) found, paired, read and uploaded. The test plays the meter: Robolectric's
 * Bluetooth shadows carry the radio, and the meter's side of the serial link speaks the stand-in frames of
 * com.contec.jar.PackFrame (72 inquiry, 69 one reading, 70 end).
 */
public class MeterTest extends AppTest {

	private BluetoothAdapter adapter;
	private BluetoothDevice meter;

	@Before
	public void radioOn() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		meter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(meter).setName("NIBP03");
	}

	@Test
	public void meterIsFoundPairedReadAndItsReadingsUploaded() throws Exception {
		login(PHONE);
		Intent next = chooseBloodPressureMeter();
		SearchDeviceList search = open(SearchDeviceList.class, next);
		assertTrue(adapter.isDiscovering());
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
		settle();
		assertTrue(texts(search), texts(search).contains("电子血压计(NIBP03)"));
		((ListView) search.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.add_but).performClick();
		// The meter accepts the pairing
		shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
		settle();

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		DeviceList devices = readMeter(shadowOf(search).getNextStartedActivity(),
				PackFrame.pack(69, (byte) 0, (byte) 132, (byte) 86, (byte) 70, (byte) 1,
						(byte) (yesterday.get(Calendar.YEAR) - 2000), (byte) (yesterday.get(Calendar.MONTH) + 1),
						(byte) yesterday.get(Calendar.DAY_OF_MONTH), (byte) 8, (byte) 30, (byte) 0));
		assertTrue(texts(devices), texts(devices).contains("已连接"));

		devices.findViewById(R.id.device_check_but).performClick();
		BloodPressDetail detail = open(BloodPressDetail.class, shadowOf(devices).getNextStartedActivity());
		assertTrue(texts(detail), texts(detail).contains("132/86\n正常\n"));
		assertTrue(texts(detail), texts(detail).contains("智能设备数据"));
	}

	/** A paired meter opens its screen directly; an empty meter uploads nothing; the link closes with the screen. */
	@Test
	public void pairedMeterOpensDirectlyAndAnEmptyMeterUploadsNothing() throws Exception {
		login(PHONE);
		shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
		Intent next = chooseBloodPressureMeter();
		assertEquals(DeviceList.class.getName(), next.getComponent().getClassName());
		readMeter(next);
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertTrue(socket.isConnected());
		screen.destroy();
		assertFalse(socket.isConnected());
	}

	/** From the overview: 连接设备, then the blood pressure meter in the dialog; the screen it starts. */
	private Intent chooseBloodPressureMeter() throws Exception {
		CopyOfHealthDateActivity overview = open(CopyOfHealthDateActivity.class);
		overview.findViewById(R.id.connect_layout).performClick();
		ChooseDeviceDialog dialog = (ChooseDeviceDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.blood_pressure_ima.performClick();
		Intent next = shadowOf(overview).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("type", 0));
		return next;
	}

	/** An oximeter (CMS50EW) paired before: 连接设备 on the blood oxygen page reads it, and its readings are kept there. */
	@Test
	public void oximeterFromTheOxygenPageIsReadAndItsReadingsKept() throws Exception {
		login("13999310001");
		shadowOf(meter).setName("SpO201");
		shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
		BloodOxygenDetail oxygen = open(BloodOxygenDetail.class);
		oxygen.findViewById(R.id.connect_device_but).performClick();
		DeviceList devices = connect(shadowOf(oxygen).getNextStartedActivity());
		assertEquals(0x21, nextFrame(fromApp, reader)); // the meter's date is set
		toApp.write(PackFrame.pack(0xB1)); // ready to send
		toApp.flush();
		assertEquals(0x23, nextFrame(fromApp, reader)); // readings asked for
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		toApp.write(PackFrame.pack(0x17, (byte) (yesterday.get(Calendar.YEAR) - 2000), (byte) (yesterday.get(Calendar.MONTH) + 1),
				(byte) yesterday.get(Calendar.DAY_OF_MONTH), (byte) 8, (byte) 30, (byte) 0, (byte) 97, (byte) 72));
		toApp.write(PackFrame.pack(0x18));
		toApp.flush();
		settle();

		devices.findViewById(R.id.device_check_but).performClick();
		BloodOxygenDetail detail = open(BloodOxygenDetail.class, shadowOf(devices).getNextStartedActivity());
		assertTrue(texts(detail), texts(detail).contains("97.0%\n正常\n"));
	}

	private OutputStream toApp;
	private InputStream fromApp;
	private PackFrame.Reader reader;
	private BluetoothSocket socket;
	private ActivityController<DeviceList> screen;

	/** Opens the DeviceList an Intent names, which connects to the meter; the test speaks as the meter. */
	private DeviceList connect(Intent intent) throws Exception {
		assertEquals(DeviceList.class.getName(), intent.getComponent().getClassName());
		socket = meter.createRfcommSocketToServiceRecord(UUID.randomUUID());
		toApp = shadowOf(socket).getInputStreamFeeder();
		fromApp = shadowOf(socket).getOutputStreamSink();
		reader = new PackFrame.Reader();
		screen = Robolectric.buildActivity(DeviceList.class, intent).setup();
		settle();
		return screen.get();
	}

	/** Opens DeviceList, which connects to the meter, and answers it as the meter: stored readings, then the end. */
	private DeviceList readMeter(Intent intent, byte[]... readings) throws Exception {
		DeviceList devices = connect(intent);
		assertEquals(1, nextFrame(fromApp, reader)); // handshake
		toApp.write(PackFrame.pack(72, (byte) 1));
		toApp.flush();
		assertEquals(3, nextFrame(fromApp, reader)); // the meter's clock will be checked
		toApp.write(PackFrame.pack(72, (byte) 1));
		toApp.flush();
		assertEquals(4, nextFrame(fromApp, reader)); // readings asked for
		for (byte[] reading : readings) {
			toApp.write(reading);
		}
		toApp.write(PackFrame.pack(70));
		toApp.flush();
		assertEquals(1, nextFrame(fromApp, reader)); // handshake again after the transfer
		settle();
		return devices;
	}

	/** The code of the next frame the app sends to the meter. */
	private static int nextFrame(InputStream in, PackFrame.Reader reader) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		PackFrame.Frame f;
		while ((f = reader.next()) == null && System.currentTimeMillis() < end) {
			int n = in.available();
			if (n > 0) {
				byte[] b = new byte[n];
				reader.add(b, in.read(b));
			} else {
				Thread.sleep(20);
			}
		}
		return f == null ? -1 : f.code;
	}
}
