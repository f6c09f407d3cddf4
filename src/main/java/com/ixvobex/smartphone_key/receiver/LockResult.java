package com.ixvobex.smartphone_key.receiver;

/**
 * Result codes of an open attempt. The value is the code passed to the event reporter; the lock
 * reports its own result in byte 7 of the open response, where 0 means the door opened.
 */
public enum LockResult {
    DOORS_OPEN_SUCCESS(0),
    AUTHORIZATION_FAILED(1),
    KEY_RESULT_ERROR(2),
    INVALID_KEY_RESPONSE_LENGTH(3),
    INVALID_AUTHENTICATED_1_CRC(4),
    INVALID_AUTHENTICATED_2_CRC(5),
    DEVICE_RESPONSE_ERROR(6),
    ENABLE_NOTIFICATION_TIMEOUT(7),
    DISCOVER_SERVICES_ERROR(8),
    BLE_CONNECTION_TIMEOUT(9),
    SCAN_TIMEOUT(10),
    BLUETOOTH_DISABLED(11),
    BLUETOOTH_NOT_AVAILABLE(12),
    DEVICE_FOUND(13),
    OTHER_ERROR(255);

    private final int value;

    LockResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The lock's own code table is not part of the library, so a code maps to the constant with
     * that value, and any other code to OTHER_ERROR.
     */
    public static LockResult getLockResult(byte code) {
        int value = code & 0xff;
        for (LockResult result : values()) {
            if (result.value == value) {
                return result;
            }
        }
        return OTHER_ERROR;
    }
}
