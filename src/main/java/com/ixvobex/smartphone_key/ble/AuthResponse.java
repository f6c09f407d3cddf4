/*
 * Views a received packet as an authentication reply and tests whether it is a challenge.
 */
package com.ixvobex.smartphone_key.ble;

import com.ixvobex.smartphone_key.util.HexUtils;

final class AuthResponse extends BleResponse {

    AuthResponse(PacketNotification from) {
        super(from);
    }

    /**
     * A challenge has bytes 0x00, 0x01, 0x02 at the start and at least eight bytes in all.
     */
    boolean isChallenge() {
        return this.data.length >= 8 && this.data[0] == 0 && HexUtils.toUnsignedInt(this.data[1]) == 1 && HexUtils.toUnsignedInt(this.data[2]) == 2;
    }
}
