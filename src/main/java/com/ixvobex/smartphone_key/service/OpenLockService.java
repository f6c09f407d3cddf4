/*
 * Runs one Bluetooth open attempt per binding and publishes its result as a local broadcast.
 * Binding reads the key from the intent, builds a BleLockConnector with the inner listener and
 * starts it; the connector reports back through that listener. The first success or failure stops
 * the scan, broadcasts the detailed result for LockResultReceiver and stops the service, while
 * DEVICE_FOUND is relayed without ending the attempt.
 */
package com.ixvobex.smartphone_key.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvobex.smartphone_key.OpenResult;
import com.ixvobex.smartphone_key.ble.BleLockConnector;
import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;
import com.ixvobex.smartphone_key.receiver.LockResult;
import com.ixvobex.smartphone_key.receiver.LockResultReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Bluetooth Service for LE connection to the door
 */
public final class OpenLockService extends Service {

    private BleLockConnector deviceScanner;
    private LocalBinder binder;
    /**
     * Latches on the first final result so later callbacks from the connector cannot broadcast a
     * second outcome.
     */
    private boolean resultSent = false;
    private boolean scanning = false;
    /**
     * Holds the start timestamp until logOpeningTime overwrites it with the elapsed milliseconds.
     */
    private long startTime = 0;
    private LockListener lockListener = new LockListener() {
        @Override
        public void onLockOpened(OpenResult result) {
            if (!resultSent) {
                resultSent = true;
                scanning = false;
                finishWithResult(result);
                logOpeningTime();
            }
        }

        @Override
        public void onDeviceFound() {
            Intent intent = LockResultReceiver.buildResultIntent(LockResult.DEVICE_FOUND);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onFailure(OpenResult result) {
            if (!resultSent) {
                resultSent = true;
                scanning = false;
                finishWithResult(result);
            }
        }
    };

    private void startScan(Intent intent) {
        Log.d("OpenLockService", "Bind service");
        scanning = true;
        binder = new LocalBinder();
        // The binding intent must carry the key under "ixvobex_key".
        IxvobexKey key = intent.getParcelableExtra("ixvobex_key");
        deviceScanner = new BleLockConnector(this, key, lockListener);
        if (deviceScanner.isAdapterPresent()) {
            Log.d("OpenLockService", "Start device scanner");
            // Making the service started as well as bound keeps it alive after unbinding until
            // stopSelf runs.
            startService(intent);
            startTime = System.currentTimeMillis();
            deviceScanner.start();
        } else {
            Log.e("OpenLockService", "Device scanner not initialized - bluetooth is not available");
        }
    }

    private void finishWithResult(OpenResult result) {
        stopScan();
        Intent intent = LockResultReceiver.buildResultIntentWithDetails(result.getResult(), result.getBatteryLevel(), result.getBatteryStatus(), result.getRoomNumber());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        stopSelf();
    }

    private void logOpeningTime() {
        startTime = System.currentTimeMillis() - startTime;
        // Elapsed time is formatted as a date in UTC, so 83250 ms prints "01:23:250"; hours are
        // not shown, so times past an hour wrap.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss:SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(new Date(startTime));
        Log.d("OpenLockService", "Opening time: " + time);
    }

    private void stopScan() {
        scanning = false;
        if (deviceScanner != null) {
            deviceScanner.stop();
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // binder is null only before the first bind, so repeated binds reuse the running attempt.
        if (binder == null) {
            startScan(intent);
        } else {
            Log.d("OpenLockService", "Service already bound");
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopScan();
        // Returning true makes the system call onRebind for later binds, which starts a new scan.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        startScan(intent);
    }

    public class LocalBinder extends Binder {
        public OpenLockService getService() {
            return OpenLockService.this;
        }
    }
}
