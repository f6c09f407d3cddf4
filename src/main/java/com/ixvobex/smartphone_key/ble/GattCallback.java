/*
 * Events GattClient reports upward: link up or down, write outcomes, notification setup and each
 * received packet.
 */
package com.ixvobex.smartphone_key.ble;

interface GattCallback {
    void onConnected();

    void onDisconnected();

    void onWriteFailed();

    void onReadyForNotify();

    void onPacketReceived(BleResponse response);

    void onWriteSucceeded(PacketNotification packetNotification);
}
