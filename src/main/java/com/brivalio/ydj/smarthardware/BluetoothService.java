package com.brivalio.ydj.smarthardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Talks to one meter over a Bluetooth serial (RFCOMM) link. Everything that happens on the link
 * goes to the meter's DataHandler through write(messageType, buf, count, out): messageType 1 is
 * a state change with the new state in count (3 connected, 0 failed or lost), messageType 2 is
 * data read, count bytes of buf. The handler answers the meter on out.
 */
public class BluetoothService {
	private static final String TAG = "BluetoothService";

	/** Serial port profile */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Message types handed to DataHandler.write
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;

	// Link states, sent as count with MESSAGE_STATE_CHANGE
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private DataHandler mDataHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothService(Context context) {
		BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Connects to device and hands everything on the link to dataHandler. A link this service
	 * already had is closed first.
	 */
	public synchronized void connect(BluetoothDevice device, DataHandler dataHandler) {
		stop();
		mDataHandler = dataHandler;
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING, null);
	}

	/**
	 * Closes the link, if any.
	 */
	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void setState(int state, OutputStream out) {
		dispatch(MESSAGE_STATE_CHANGE, null, state, out);
	}

	private void dispatch(int messageType, byte[] buf, int count, OutputStream out) {
		DataHandler handler = mDataHandler;
		if (handler == null) {
			return;
		}
		try {
			handler.write(messageType, buf, count, out);
		} catch (Exception e) {
			// A reply that cannot be written or a packet the handler cannot take: the link
			// stays up for the next packet
			Log.e(TAG, "data handler failed", e);
		}
	}

	private synchronized void connected(BluetoothSocket socket) {
		mConnectThread = null;
		try {
			mConnectedThread = new ConnectedThread(socket);
		} catch (IOException e) {
			Log.e(TAG, "no streams on the socket", e);
			closeQuietly(socket);
			setState(STATE_NONE, null);
			return;
		}
		mConnectedThread.start();
		setState(STATE_CONNECTED, mConnectedThread.mmOutStream);
	}

	private synchronized void connectionFailed(ConnectThread thread) {
		// A connect cancelled by stop() or a newer connect reports nothing
		if (mConnectThread != thread) {
			return;
		}
		mConnectThread = null;
		setState(STATE_NONE, null);
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread != thread) {
			return;
		}
		mConnectedThread = null;
		setState(STATE_NONE, thread.mmOutStream);
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	/**
	 * Opens the RFCOMM link to the meter.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			super("BluetoothConnect");
			mmDevice = device;
		}

		@Override
		public void run() {
			// Discovery slows a connection down
			if (mAdapter != null) {
				mAdapter.cancelDiscovery();
			}
			BluetoothSocket socket;
			try {
				socket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				synchronized (this) {
					mmSocket = socket;
				}
				socket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect to " + mmDevice.getAddress() + " failed", e);
				cancel();
				connectionFailed(this);
				return;
			}
			synchronized (BluetoothService.this) {
				if (mConnectThread != this) {
					closeQuietly(socket);
					return;
				}
				connected(socket);
			}
		}

		synchronized void cancel() {
			if (mmSocket != null) {
				closeQuietly(mmSocket);
			}
		}
	}

	/**
	 * Reads the meter's packets while the link is up.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private volatile boolean cancelled;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			super("BluetoothConnected");
			mmSocket = socket;
			mmInStream = socket.getInputStream();
			mmOutStream = socket.getOutputStream();
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (!cancelled) {
				int bytes;
				try {
					bytes = mmInStream.read(buffer);
				} catch (IOException e) {
					if (!cancelled) {
						Log.e(TAG, "link lost", e);
					}
					break;
				}
				if (bytes < 0) {
					break;
				}
				if (bytes > 0) {
					// The handler gets its own copy: the buffer is reused for the next read
					byte[] packet = new byte[bytes];
					System.arraycopy(buffer, 0, packet, 0, bytes);
					synchronized (BluetoothService.this) {
						if (mConnectedThread == this) {
							dispatch(MESSAGE_READ, packet, bytes, mmOutStream);
						}
					}
				}
			}
			closeQuietly(mmSocket);
			connectionLost(this);
		}

		void cancel() {
			cancelled = true;
			closeQuietly(mmSocket);
		}
	}
}
