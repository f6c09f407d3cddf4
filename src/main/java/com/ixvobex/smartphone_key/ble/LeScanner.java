/*
 * Runs legacy BluetoothAdapter LE scanning filtered by the base class's service UUIDs, and turns
 * each raw result into a DeviceAdvertisement for the listener.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanner extends ScannerBase {

	private BluetoothAdapter.LeScanCallback scanCallback;

	LeScanner(BluetoothAdapter adapter, ScanListener listener) {
		super(adapter, listener);
		this.scanCallback = LeScanCallbackAdapter.create(this);
	}

	final void onAdvertisement(BluetoothDevice device, int rssi, byte[] data) {
		// Results that arrive while scanning is false, such as after a stop, are dropped.
		if (scanning) {
			final String name = resolveName(device, data);
			listener.onScanResult(new DeviceAdvertisement(device, name, rssi));
		}
	}

	@Override
	protected void startScanning() {
		if (adapter != null) {
			adapter.startLeScan(serviceUuids, scanCallback);
		}
	}

	@Override
	protected void stopScanning() {
		if (adapter != null) {
			adapter.stopLeScan(scanCallback);
		}
	}
}
