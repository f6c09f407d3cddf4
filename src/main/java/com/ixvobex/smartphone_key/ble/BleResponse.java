/*
 * Base view of a received packet with header tests shared by the typed responses: 255 in byte 0
 * marks an error, and bytes 0x00 0x03 mark a status packet.
 */
package com.ixvobex.smartphone_key.ble;

import com.ixvobex.smartphone_key.util.HexUtils;

class BleResponse extends PacketNotification {
    BleResponse(byte[] data) {
        super(data);
    }

    BleResponse(PacketNotification from) {
        super(from);
    }

    boolean isErrorResponse() {
        return HexUtils.toUnsignedInt(this.data[0]) == 255;
    }

    boolean isStatusResponse() {
        return this.data.length > 1 && HexUtils.toUnsignedInt(this.data[0]) == 0 && HexUtils.toUnsignedInt(this.data[1]) == 3;
    }
}
