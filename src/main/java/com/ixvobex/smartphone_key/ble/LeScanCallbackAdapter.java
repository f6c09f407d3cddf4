/*
 * Relays every legacy LE scan callback, with its RSSI and raw scan record, to the owning
 * LeScanner.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LeScanCallbackAdapter implements BluetoothAdapter.LeScanCallback {
	private final LeScanner owner;

	private LeScanCallbackAdapter(LeScanner owner) {
		this.owner = owner;
	}

	public static BluetoothAdapter.LeScanCallback create(LeScanner owner) {
		return new LeScanCallbackAdapter(owner);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		owner.onAdvertisement(device, rssi, scanRecord);
	}
}
