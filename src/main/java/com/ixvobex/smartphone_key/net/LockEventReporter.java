package com.ixvobex.smartphone_key.net;

import android.content.Context;
import android.util.Log;

import java.util.Date;

public final class LockEventReporter {
    private static final String TAG = "LockEventReporter";
    private static LockEventReporter instance;

    private LockEventReporter() {
    }

    public static LockEventReporter getInstance() {
        if (instance == null) {
            init(null);
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new LockEventReporter();
    }

    /**
     * Records the outcome of an open attempt; LockResultReceiver calls it for every result except
     * DEVICE_FOUND, with opened true when the door opened, lockResult the LockResult value,
     * batteryStatus the BatteryStatus value and batteryLevel the battery level. No endpoint for
     * these events is named in the app, so the event is logged.
     */
    public void reportLockEvent(int reservationId, Date keyCreated, boolean opened, String roomNumber, int lockResult, int batteryStatus, int batteryLevel) {
        Log.d(TAG, "Lock event: reservation " + reservationId + ", key created " + keyCreated + ", opened " + opened
                + ", room " + roomNumber + ", result " + lockResult + ", battery status " + batteryStatus + ", battery level " + batteryLevel);
    }
}
