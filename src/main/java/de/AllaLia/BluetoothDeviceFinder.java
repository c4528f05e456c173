/*
 * Finds the bonded Bluetooth device named in the "GPS" preference, opens an RFCOMM socket to it
 * and feeds its bytes as text lines to Messung.processNmeaLine. connect drives this whole path and
 * blocks while Messung.running is true. The socket field is set there and cleared in its finally
 * block.
 */
package de.AllaLia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothDeviceFinder {
	/**
	 * Null when the device has no Bluetooth adapter; the methods then return null or do nothing.
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static final UUID SERIAL_PORT_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public Set<BluetoothDevice> getBondedDevices() {
		if (adapter != null) {
			Set<BluetoothDevice> bonded = adapter.getBondedDevices();
			for (BluetoothDevice d : bonded) {
				Log.d("BT", d.getName());
			}
			return bonded;
		} else
			return null;
	}

	BluetoothSocket socket;

	BluetoothDevice findGpsDevice() {
		if (adapter != null) {
			// get GPS device name from settings...
			String gpsDevice = PreferenceManager.getDefaultSharedPreferences(
					GlobalApp.appContext).getString("GPS", "");

			// ...and filter devices with same name
			Set<BluetoothDevice> bonded = adapter.getBondedDevices();
			for (BluetoothDevice d : bonded) {
				// Case-insensitive, and the first match wins; a device whose name is null never
				// matches.
				if (gpsDevice.equalsIgnoreCase(d.getName())) {
					return d;
				}
			}
		}
		return null;
	}

	public void connect() {
		if (adapter != null) {
			BluetoothDevice gpsDevice = findGpsDevice();
			if (gpsDevice == null)
				return;
			try {
				Log.d("GPS", "RFCOMM Connect");
				socket = gpsDevice
						.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				// Blocks until connected; a failure throws IOException into the disconnect branch
				// below.
				socket.connect();

				InputStream inputStream = socket.getInputStream();
				byte[] buffer = new byte[1024]; // buffer store for the stream
				int bytes; // bytes returned from read()
				StringBuffer line = new StringBuffer();
				while (Messung.running) {
					bytes = inputStream.read(buffer);
					for (int i = 0; i < bytes; i++) {
						byte b = buffer[i];
						line.append((char) b);
						// A CR or LF byte ends the line, and that byte stays at the end of the
						// string passed on.
						if (b == 10 || b == 13) {
							Log.d("BT", "Received: " + line.toString());
							Messung.processNmeaLine(line.toString());
							line = new StringBuffer();
						}
					}
					Thread.sleep(10);
				}
			} catch (IOException e) {
				Log.d("GPS", "RFCOMM DISCONNECT");
				Messung.processNmeaLine("DISCONNECT");
				// After reporting the loss, waits up to 50 × 100 ms = 5 s, stopping early once
				// Messung.running turns false.
				for (int i = 0; i < 50; i++)
					try {
						Thread.sleep(100);
						if (!Messung.running)
							break;
					} catch (InterruptedException e1) {
						break;
					}
			} catch (InterruptedException e) {
				// interrupted: stop reading
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				socket = null;
			}
		}
	}

}
