package com.ixvobex.smartphone_key;

import com.ixvobex.smartphone_key.ble.BatteryStatus;
import com.ixvobex.smartphone_key.receiver.LockResult;

/**
 * Outcome of an open attempt. A lock that answered also gives its battery level and status and its
 * name (room number); otherwise the level is 0, the status BATTERY_UNKNOWN and the name null.
 */
public class OpenResult {
    private final LockResult result;
    private final int batteryLevel;
    private final BatteryStatus batteryStatus;
    private final String roomNumber;

    public OpenResult(LockResult result) {
        this(result, 0, BatteryStatus.BATTERY_UNKNOWN, null);
    }

    public OpenResult(LockResult result, int batteryLevel, BatteryStatus batteryStatus, String roomNumber) {
        this.result = result;
        this.batteryLevel = batteryLevel;
        this.batteryStatus = batteryStatus;
        this.roomNumber = roomNumber;
    }

    public LockResult getResult() {
        return result;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public BatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    public String getRoomNumber() {
        return roomNumber;
    }
}
