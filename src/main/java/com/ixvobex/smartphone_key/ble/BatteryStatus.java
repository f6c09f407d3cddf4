/*
 * Names the battery codes read from a response byte (OpenResponse reads byte 3). getFromValue
 * turns a code into a constant, and getValue gives the code back.
 */
package com.ixvobex.smartphone_key.ble;

public enum BatteryStatus {
    BATTERY_OK(0),
    BATTERY_LOW(1),
    BATTERY_VERY_LOW(2),
    BATTERY_REMOVED(3),
    BATTERY_NEW(4),
    BATTERY_UNKNOWN(255);

    private int value;

    private BatteryStatus(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0–4, such as 7 or -1, maps to BATTERY_UNKNOWN, so 255 and unlisted codes
     * give the same constant.
     */
    public static BatteryStatus getFromValue(int value) {
        switch (value) {
            case 0:
                return BATTERY_OK;
            case 1:
                return BATTERY_LOW;
            case 2:
                return BATTERY_VERY_LOW;
            case 3:
                return BATTERY_REMOVED;
            case 4:
                return BATTERY_NEW;
            default:
                return BATTERY_UNKNOWN;
        }
    }

    public int getValue() {
        return this.value;
    }
}
