/*
 * Recognises a version packet (header 0x00 0x01 0x01, more than 12 bytes) and derives the protocol
 * version from its flag bits.
 */
package com.ixvobex.smartphone_key.ble;

import com.ixvobex.smartphone_key.ProtocolVersion;
import com.ixvobex.smartphone_key.util.HexUtils;

final class AuthVersionResponse extends BleResponse {
    AuthVersionResponse(PacketNotification from) {
        super(from);
    }

    boolean isVersionPacket() {
        return this.data.length > 12 && this.data[0] == 0 && HexUtils.toUnsignedInt(this.data[1]) == 1 && HexUtils.toUnsignedInt(this.data[2]) == 1;
    }

    /**
     * Bit 1 of byte 9 decides first: byte 9 = 0x02 gives VERSION_2 whatever byte 2 holds.
     * Otherwise bit 0 of byte 2 gives VERSION_1. A packet passing isVersionPacket has byte 2 = 1,
     * so INVALID only comes from packets failing that test.
     */
    ProtocolVersion getProtocolVersion() {
        if ((HexUtils.toUnsignedInt(this.data[9]) & 2) != 0) {
            return ProtocolVersion.VERSION_2;
        }
        if ((HexUtils.toUnsignedInt(this.data[2]) & 1) != 0) {
            return ProtocolVersion.VERSION_1;
        }
        return ProtocolVersion.INVALID;
    }
}
