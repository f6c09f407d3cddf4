/*
 * Wraps the raw bytes of a characteristic value and offers a CRC check and hex output. Both
 * constructors share the given array rather than copying it, so later changes to it show through
 * every wrapper.
 */
package com.ixvobex.smartphone_key.ble;

import com.ixvobex.smartphone_key.util.HexUtils;

class PacketNotification {
    private static final String TAG = "PacketNotification";
    final byte[] data;

    PacketNotification(PacketNotification from) {
        this.data = from.getData();
    }

    PacketNotification(byte[] characteristicData) {
        this.data = characteristicData;
    }

    // CRC-16 (reflected polynomial 0x8408) over all bytes except the first and the trailing two CRC bytes.
    int computeCrc(int crc) {
        // The argument seeds the register. Byte 0 and the two CRC bytes are skipped: a 6-byte
        // packet covers bytes 1–3, and packets under 4 bytes loop zero times.
        int maxIndex = this.data.length - 2;
        for (int i = 1; i < maxIndex; i++) {
            crc ^= HexUtils.toUnsignedInt(this.data[i]);
            for (int j = 0; j < 8; j++) {
                int checkbit = crc & 1;
                crc >>= 1;
                if (checkbit == 1) {
                    crc ^= 33800;
                }
            }
        }
        // Final inversion, masked to 16 bits so checkCrc can compare it with the stored value.
        crc ^= 0xffff;
        return crc & 65535;
    }

    // The CRC is stored little-endian in the last two bytes.
    boolean checkCrc(int crc) {
        // Trailing bytes 0x34 0x12 give 0x1234.
        return crc == (HexUtils.toUnsignedInt(this.data[this.data.length - 1]) << 8) + HexUtils.toUnsignedInt(this.data[this.data.length - 2]);
    }

    byte[] getData() {
        return this.data;
    }

    /**
     * The only null or empty guard; every other method indexes data directly.
     */
    boolean hasData() {
        return this.data != null && this.data.length > 0;
    }

    String toHexString() {
        return HexUtils.toHexString(this.data);
    }
}
