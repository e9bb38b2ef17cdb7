/*
 * Stand-in for the massage chair, a Bluetooth device, inside Robolectric (a plain stand-in that lets the
 * app's code run). It answers the app's scan (classic discovery and the LE scan callback) under a name in
 * the backend's GetBluetoothName list, accepts the insecure RFCOMM socket the app opens with
 * ConstantValues.PRIVATE_UUID, and then streams 17-byte status frames 03 02 d0..d14 ten a second of the
 * phone's time, d0 being its model (sku "03" in the backend's data). Command frames 06 02 k 00 sum change
 * its state, shown in later frames: never echoed. Its key codes are those of the model's program table
 * in backend.json. close() takes it out of range: the link drops and new connections fail. Once a later
 * test has its own chair, this one goes silent, so that the earlier app's link sends no frames into it.
 */
package com.th.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;

import com.th.th_kgc_utils.ConstantValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class Chair {
	public static final String NAME = "KGC-M3", ADDRESS = "20:15:86:52:71:9A";
	public static final byte MODEL = 0x03;
	/** Status bytes d1..d14 the app reads: pause bit, program, speed, air pressure, position, extras, time. */
	static final int STATE = 1, PROGRAM = 3, SPEED = 5, AIR = 6, POSITION = 7, EXTRAS = 11, MINUTES = 13, SECONDS = 14;
	static Chair chair;

	final byte[] d = new byte[15];
	/** The key k of every command frame 06 02 k 00 sum received, in order (0, a long press's end, left out). */
	public final List<Integer> keys = new ArrayList<>();
	volatile boolean inRange = true;
	volatile BluetoothSocket socket;
	long found;
	final Set<BluetoothAdapter.LeScanCallback> told = new HashSet<>();

	static Chair inRange() {
		chair = new Chair();
		chair.d[0] = MODEL;
		return chair;
	}

	/** The chair leaves: its end of the link closes, and it no longer answers scans or connections. */
	public void close() {
		inRange = false;
		socket = null;
	}

	/** A copy of the status bytes d0..d14 the chair sends now. */
	public synchronized byte[] status() {
		return d.clone();
	}

	public synchronized List<Integer> keys() {
		return new ArrayList<>(keys);
	}

	BluetoothDevice device() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		return device;
	}

	/** Answers the scans running now (called by the host on the main thread). */
	void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!inRange) {
			return;
		}
		// answers an inquiry about once a second while it lasts
		if (adapter.isDiscovering() && SystemClock.uptimeMillis() >= found) {
			found = SystemClock.uptimeMillis() + 1000;
			// Only EXTRA_DEVICE is put here, while the system's ACTION_FOUND broadcast always also
			// carries EXTRA_CLASS.
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device()));
		}
		Set<BluetoothAdapter.LeScanCallback> scans = shadowOf(adapter).getLeScanCallbacks();
		told.retainAll(scans);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(scans)) {
			if (told.add(scan)) {
				// A fixed RSSI of -60 and an empty scan record, whereas a real advertisement
				// reports its measured RSSI and its advertising data.
				scan.onLeScan(device(), -60, new byte[0]);
			}
		}
	}

	/** A socket the app opened to a device: the chair answers it if it is the chair's and it is in range. */
	static void accept(String address, UUID uuid, BluetoothSocket socket) throws IOException {
		Chair c = chair;
		if (c == null || !c.inRange || !ADDRESS.equalsIgnoreCase(address) || !ConstantValues.PRIVATE_UUID.equals(uuid)) {
			shadowOf(socket).setConnectException(new IOException("no such device in range"));
			socket.close(); // refused: connect() throws the exception above
			return;
		}
		c.socket = socket;
		c.talk(socket);
	}

	void talk(final BluetoothSocket s) {
		final OutputStream toApp = shadowOf(s).getInputStreamFeeder();
		final InputStream fromApp = shadowOf(s).getOutputStreamSink();
		Thread status = new Thread("chair-status") {
			@Override
			public void run() {
				long next = -1;
				try {
					while (socket == s) {
						if (chair != Chair.this) {
							// a later test's phone: this chair's app is gone, its end stays open and says nothing
							Thread.sleep(1000);
							continue;
						}
						long now = SystemClock.uptimeMillis();
						if (!s.isConnected()) {
							next = -1;
						} else if (next < 0) {
							next = now;
						}
						while (next >= 0 && next <= now && socket == s) {
							toApp.write(frame());
							toApp.flush();
							next += 100;
						}
						Thread.sleep(2);
					}
				} catch (IOException | InterruptedException e) {
					// the app's end is gone
				}
			}
		};
		Thread commands = new Thread("chair-commands") {
			@Override
			public void run() {
				byte[] f = new byte[4];
				while (socket == s) {
					try {
						int head = fromApp.read();
						if ((head == 0x06 || head == 0x03) && fromApp.read(f, 0, 4) == 4 && f[0] == 0x02) {
							command(head, f[1] & 0xFF);
						}
					} catch (IOException e) {
						// no writer just now
						try {
							Thread.sleep(20);
						} catch (InterruptedException x) {
							return;
						}
					}
				}
			}
		};
		status.setDaemon(true);
		commands.setDaemon(true);
		status.start();
		commands.start();
	}

	/** The next status frame; every tenth (a second) the running clock and the head's position move on. */
	synchronized byte[] frame() {
		if (++ticks % 10 == 0 && on() && (d[STATE] & 2) == 0) {
			int left = d[MINUTES] * 60 + d[SECONDS] - 1;
			if (left <= 0) {
				off();
			} else {
				d[MINUTES] = (byte) (left / 60);
				d[SECONDS] = (byte) (left % 60);
				d[POSITION] = (byte) (d[POSITION] % 19 + 1);
			}
		}
		byte[] frame = new byte[17];
		frame[0] = 0x03;
		frame[1] = 0x02;
		System.arraycopy(d, 0, frame, 2, 15);
		return frame;
	}

	int ticks;

	boolean on() {
		return d[MINUTES] != 0 || d[SECONDS] != 0;
	}

	void off() {
		for (int i = 1; i < d.length; i++) {
			d[i] = 0;
		}
	}

	void power() {
		if (on()) {
			off();
		} else {
			d[MINUTES] = 15;
			d[SPEED] = 1 << 2;
			d[AIR] = 1 << 2;
			d[POSITION] = 1;
		}
	}

	synchronized void command(int head, int key) {
		if (head == 0x06 && key != 0) {
			keys.add(key);
		}
		if (head == 0x03) {
			if (key == 0x01) {
				power();
			}
			return;
		}
		if (key == 1) {
			power();
		} else if (key >= 3 && key <= 6 && on() && d[PROGRAM] == 1 << (key - 3)) {
			off(); // the running program's key again ends the massage
		} else if (key >= 3 && key <= 6) {
			if (!on()) {
				power();
			}
			d[PROGRAM] = (byte) (1 << (key - 3));
			d[STATE] |= 1;
		} else if (!on()) {
			return;
		} else if (key == 2) {
			d[STATE] ^= 2;
		} else if (key == 20 || key == 21) {
			d[SPEED] = level(d[SPEED], key == 20);
		} else if (key == 22 || key == 23) {
			d[AIR] = level(d[AIR], key == 22);
		} else if (key == 39 || (key >= 25 && key <= 27)) {
			d[EXTRAS] ^= 1 << (key == 39 ? 0 : key - 24);
		} else if (key == 47) {
			d[EXTRAS] ^= 0x80;
		} else if (key >= 49 && key <= 51) {
			d[MINUTES] = (byte) (10 + (key - 49) * 5);
			d[SECONDS] = 0;
		}
	}

	/** A one-hot level 1..5 moved up or down. */
	static byte level(byte now, boolean up) {
		int level = Integer.numberOfTrailingZeros(now & 0x1F) + 1;
		level = Math.max(1, Math.min(5, level + (up ? 1 : -1)));
		return (byte) (1 << (level - 1));
	}
}
