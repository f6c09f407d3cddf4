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
     * DEVICE_FOUND, with event true when the door opened, value1 the LockResult value, value2 the
     * BatteryStatus value and value3 the battery level. No endpoint for these events is named in
     * the app, so the event is logged.
     */
    public void reportLockEvent(int reservationId, Date keyCreated, boolean event, String roomNumber, int value1, int value2, int value3) {
        Log.d(TAG, "Lock event: reservation " + reservationId + ", key created " + keyCreated + ", opened " + event
                + ", room " + roomNumber + ", result " + value1 + ", battery status " + value2 + ", battery level " + value3);
    }
}
