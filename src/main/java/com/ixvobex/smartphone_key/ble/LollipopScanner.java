/*
 * Runs BLE scans through the Android 5.0+ BluetoothLeScanner API, matching only devices that
 * advertise the Device Information service, in low-latency mode. The constructor builds the
 * settings and filters once, and every start reuses them. The stop call passes the same callback
 * object so the platform can match it to the running scan. Each result becomes a
 * DeviceAdvertisement, named through ScannerBase.resolveName, and goes to the listener only while
 * the scanning flag set by startLeScan is true.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

class LollipopScanner extends ScannerBase {
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results can still arrive after stopLeScan has cleared the flag; they are dropped
            // here.
            if (LollipopScanner.this.scanning) {
                byte[] adv;
                // With no scan record, a zeroed 3-byte array is passed so resolveName never
                // receives null.
                if (result.getScanRecord() == null) {
                    adv = new byte[3];
                } else {
                    adv = result.getScanRecord().getBytes();
                }
                LollipopScanner.this.listener.onScanResult(new DeviceAdvertisement(result.getDevice(), LollipopScanner.this.resolveName(result.getDevice(), adv), result.getRssi()));
            }
        }
    };
    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;

    LollipopScanner(BluetoothAdapter adapter, ScanListener listener) {
        super(adapter, listener);
        this.createSettings();
        this.createFilters();
    }

    private void createFilters() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setServiceUuid(new ParcelUuid(DEVICE_INFO_SERVICE_UUID));
        this.scanFilters = new ArrayList<>();
        this.scanFilters.add(builder.build());
    }

    private void createSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        this.scanSettings = builder.build();
    }

    @Override
    protected void startScanning() {
        // getBluetoothLeScanner() returns null while Bluetooth is off, so the start is skipped
        // without any error.
        if (this.adapter != null && this.adapter.getBluetoothLeScanner() != null) {
            this.adapter.getBluetoothLeScanner().startScan(this.scanFilters, this.scanSettings, this.scanCallback);
        }
    }

    @Override
    protected void stopScanning() {
        if (this.adapter != null && this.adapter.getBluetoothLeScanner() != null) {
            this.adapter.getBluetoothLeScanner().stopScan(this.scanCallback);
        }
    }
}
