/*
 * Holds one scan sighting: the device, the name chosen by ScannerBase.resolveName (an empty string
 * rather than null) and the signal strength.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothDevice;

class DeviceAdvertisement {
    private BluetoothDevice device;
    private String name;
    private int rssi;

    DeviceAdvertisement(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    int getRssi() {
        return this.rssi;
    }

    BluetoothDevice getDevice() {
        return this.device;
    }

    String getName() {
        return this.name;
    }
}
