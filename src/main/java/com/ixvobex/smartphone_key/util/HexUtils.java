package com.ixvobex.smartphone_key.util;

/**
 * Byte helpers for the BLE packets: unsigned reads, the low and high byte of a 16-bit value
 * (CRCs and counters are sent little-endian) and hex output for the logs.
 */
public final class HexUtils {

    private HexUtils() {
    }

    public static int toUnsignedInt(byte value) {
        return value & 0xff;
    }

    public static byte lowByte(int value) {
        return (byte) (value & 0xff);
    }

    public static byte highByte(int value) {
        return (byte) ((value >> 8) & 0xff);
    }

    public static byte toByte(int value) {
        return (byte) value;
    }

    /**
     * Two upper-case hex digits per byte, no separators; null gives an empty string.
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format("%02X", toUnsignedInt(b)));
        }
        return builder.toString();
    }
}
