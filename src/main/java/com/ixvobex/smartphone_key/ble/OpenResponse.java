/*
 * Reads an open-command reply: an ack header, and in a full 8-byte packet a level (byte 2), a
 * battery code (byte 3) and a result code (byte 7).
 */
package com.ixvobex.smartphone_key.ble;

import com.ixvobex.smartphone_key.receiver.LockResult;
import com.ixvobex.smartphone_key.util.HexUtils;

final class OpenResponse extends BleResponse {

    OpenResponse(PacketNotification from) {
        super(from);
    }

    boolean isDeviceAck() {
        return this.data[0] == 0 && HexUtils.toUnsignedInt(this.data[1]) == 2;
    }

    boolean hasFullLength() {
        return this.data.length == 8;
    }

    /**
     * A zero in byte 7 means success; shorter packets count as failure instead of throwing.
     */
    boolean isSuccess() {
        if (this.data.length < 8) {
            return false;
        }
        return this.data[7] == 0;
    }

    /**
     * Returns 0 when byte 2 is absent, which looks the same as a real level of 0.
     */
    public int getLevel() {
        if (this.data.length < 3) {
            return 0;
        }
        return HexUtils.toUnsignedInt(this.data[2]);
    }

    public BatteryStatus getBatteryStatus() {
        if (this.data.length < 4) {
            return BatteryStatus.BATTERY_UNKNOWN;
        }
        return BatteryStatus.getFromValue(HexUtils.toUnsignedInt(this.data[3]));
    }

    /**
     * Unlike isSuccess, this does not check the length, so call it only after hasFullLength.
     */
    LockResult getLockResult() {
        return LockResult.getLockResult(this.data[7]);
    }
}
