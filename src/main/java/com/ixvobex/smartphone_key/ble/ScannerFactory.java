/*
 * Chooses the scanner implementation from the running platform level. Both share ScannerBase, so
 * callers start and stop scans the same way.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

class ScannerFactory {
    // Uses the legacy LE scan API below Android 5.0 (API 21).
    static ScannerBase create(BluetoothAdapter adapter, ScanListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new LeScanner(adapter, listener);
        }
        return new LollipopScanner(adapter, listener);
    }
}
