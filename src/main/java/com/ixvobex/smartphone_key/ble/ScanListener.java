/*
 * Callback through which a scanner hands each sighted device to its consumer.
 */
package com.ixvobex.smartphone_key.ble;

interface ScanListener {
    void onScanResult(DeviceAdvertisement deviceAdvertisement);
}
