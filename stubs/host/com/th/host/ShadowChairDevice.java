/*
 * Host side (Robolectric): a Bluetooth device's RFCOMM sockets. The app opens an insecure RFCOMM socket
 * to the chair; Robolectric's shadow of BluetoothDevice doesn't make those, so this one makes a fresh
 * shadowed socket for each call and hands it to the chair's stand-in, which answers on its far end.
 */
package com.th.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowChairDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		// The chair answers or refuses here, at creation, whereas a real socket reaches the device
		// only on connect().
		Chair.accept(device.getAddress(), uuid, socket);
		return socket;
	}
}
