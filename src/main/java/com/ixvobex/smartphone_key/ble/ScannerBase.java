/*
 * Shared base for the scanners: holds the adapter, the listener and a scanning flag, and wraps the
 * subclass start and stop hooks. startLeScan and stopLeScan set the flag before calling the hook,
 * so callbacks arriving after a stop see false. resolveName gives subclasses a device name that is
 * never null.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ixvobex.smartphone_key.util.AdvertisementParser;

import java.util.UUID;

abstract class ScannerBase {
    static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    final ScanListener listener;
    final BluetoothAdapter adapter;
    UUID[] serviceUuids = new UUID[]{DEVICE_INFO_SERVICE_UUID};
    /**
     * Read by subclass scan callbacks to drop results delivered after stopLeScan.
     */
    protected boolean scanning;

    ScannerBase(BluetoothAdapter adapter, ScanListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    // Falls back to the name in the advertisement data when the device reports none.
    String resolveName(BluetoothDevice device, byte[] advertisement) {
        String deviceName = device.getName();
        if (deviceName != null) {
            return deviceName;
        }
        deviceName = AdvertisementParser.parseLocalName(advertisement);
        // With no name from either source, the result is an empty string.
        return deviceName == null ? "" : deviceName;
    }

    final void startLeScan() {
        Log.d("DeviceScanner", "StartLEScan");
        this.scanning = true;
        this.startScanning();
    }

    final void stopLeScan() {
        Log.d("DeviceScanner", "StopLEScan");
        this.scanning = false;
        this.stopScanning();
    }

    protected abstract void startScanning();

    protected abstract void stopScanning();
}
