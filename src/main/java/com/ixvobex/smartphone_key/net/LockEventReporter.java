package com.ixvobex.smartphone_key.net;

import android.content.Context;

import java.util.Date;

public final class LockEventReporter {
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

    public void reportLockEvent(int reservationId, Date keyCreated, boolean event, String roomNumber, int value1, int value2, int value3) {
    }
}
