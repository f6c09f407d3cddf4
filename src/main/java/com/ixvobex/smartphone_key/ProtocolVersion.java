package com.ixvobex.smartphone_key;

/**
 * Protocol version the lock announces in its version packet; its value goes into byte 6 of the
 * challenge.
 */
public enum ProtocolVersion {
    INVALID(0),
    VERSION_1(1),
    VERSION_2(2);

    private final int value;

    ProtocolVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
