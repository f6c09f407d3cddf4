/*
 * Drives one GATT connection and turns platform callbacks into GattCallback events. The link
 * coming up schedules service discovery 100 ms later. If the service has both the write and notify
 * characteristics, notifications are enabled 110 ms after that by writing the configuration
 * descriptor. Outgoing packets go through write; their echoes arrive through onWriteSucceeded
 * and notified values through onPacketReceived. The gatt handle and both characteristics are
 * shared state: writes and notification calls assume discovery has filled them, and close clears
 * the handle so connect can open a new one.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.ixvobex.smartphone_key.util.DelayedRunner;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

class GattClient extends BluetoothGattCallback {
    private static final String TAG = "GattClient";
    private final GattCallback listener;
    private final DelayedRunner enableTimer = new DelayedRunner();
    private final DelayedRunner discoverTimer = new DelayedRunner();
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    GattClient(GattCallback listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until discovery has found the notify characteristic.
     */
    private void setNotification(boolean notification) {
        byte[] descriptorValue;
        if (notification) {
            descriptorValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        } else {
            descriptorValue = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        }
        if (this.notifyCharacteristic != null) {
            // Client Characteristic Configuration descriptor
            BluetoothGattDescriptor descriptor = this.notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(descriptorValue);
            boolean ok = this.bluetoothGatt.writeDescriptor(descriptor);
            Log.v(TAG, "Wrote Notification state: " + notification + " to bluetoothGatt == " + ok);
        }
    }

    /**
     * onReadyForNotify fires before notifications are on. setCharacteristicNotification enables
     * local delivery of changes, and the descriptor write asks the device to send them.
     */
    final void enableNotifications() {
        if (this.bluetoothGatt == null) {
            return;
        }
        this.listener.onReadyForNotify();
        this.bluetoothGatt.setCharacteristicNotification(this.notifyCharacteristic, true);
        setNotification(true);
    }

    final void startServiceDiscovery() {
        BluetoothGatt gatt = this.bluetoothGatt;
        if (gatt == null) {
            return;
        }
        boolean discoveryStarted = gatt.discoverServices();
        Log.d(TAG, "Service discovered started: " + discoveryStarted);
    }

    /**
     * Disconnects and releases the handle. Clearing the field lets a later connect build a new
     * connection; a second call only logs.
     */
    void close() {
        Log.d(TAG, "Closing GATT");
        disconnect();
    }

    /**
     * Drops the link and releases the handle, like close. The field is cleared before the platform
     * calls, so a disconnect event reported during them (onDisconnected calls back here) finds no
     * handle instead of disconnecting again.
     */
    void disconnect() {
        BluetoothGatt gatt = this.bluetoothGatt;
        this.bluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    void connect(Context context, ScannedDevice device) {
        Log.d(TAG, "Connect to device");
        // Does nothing while a handle exists, so call close before reconnecting.
        if (this.bluetoothGatt == null) {
            // autoConnect false asks for a direct connection attempt right away.
            this.bluetoothGatt = device.getDevice().connectGatt(context, false, this);
        }
    }

    /**
     * Assumes discovery found the write characteristic. The outcome arrives later in
     * onCharacteristicWrite, not as a return value.
     */
    void write(byte[] data) {
        this.writeCharacteristic.setValue(data);
        this.bluetoothGatt.writeCharacteristic(this.writeCharacteristic);
    }

    void disableNotifications() {
        setNotification(false);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // The notified bytes are wrapped without copying, and receivers classify them by their
        // header bytes.
        BleResponse notification = new BleResponse(characteristic.getValue());
        Log.d(TAG, "onCharacteristicChanged - received hex: " + notification.toHexString());
        this.listener.onPacketReceived(notification);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // The characteristic still holds the value just written, so onWriteSucceeded receives the
        // packet that was sent.
        PacketNotification notification = new PacketNotification(characteristic.getValue());
        Log.d(TAG, "onCharacteristicWrite: " + status + ", value: " + notification.toHexString());
        // Any status other than BluetoothGatt.GATT_SUCCESS is reported as a failure without the data.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.listener.onWriteFailed();
        } else {
            this.listener.onWriteSucceeded(notification);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.d(TAG, "onConnectionStateChange: " + status + ", new: " + newState);
        // Intermediate states are ignored. status is only logged, so a failed connect shows up only
        // as a disconnect.
        switch (newState) {
            case BluetoothProfile.STATE_DISCONNECTED:
                Log.d(TAG, "Disconnected from GATT server.");
                this.listener.onDisconnected();
                return;
            case BluetoothProfile.STATE_CONNECTED:
                Log.d(TAG, "Connect to GATT server");
                // Discovery is delayed 100 ms instead of starting inside this callback.
                // onConnected is reported at once, before any services are known.
                this.discoverTimer.schedule(DiscoverServicesTask.create(this), (long) 100, TimeUnit.MILLISECONDS);
                this.listener.onConnected();
                return;
            default:
                return;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.d(TAG, "onServicesDiscovered: " + status);
        // Both characteristics are cleared first so a failed or partial discovery keeps none from
        // an earlier link. The status is not checked, only which services exist.
        this.writeCharacteristic = null;
        this.notifyCharacteristic = null;
        if (gatt != null) {
            BluetoothGattService bleService = gatt.getService(UUID.fromString("713D0000-503E-4C75-BA94-3148F18D941E"));
            if (bleService == null) {
                return;
            }
            writeCharacteristic = bleService.getCharacteristic(UUID.fromString("713D0003-503E-4C75-BA94-3148F18D941E"));
            notifyCharacteristic = bleService.getCharacteristic(UUID.fromString("713D0002-503E-4C75-BA94-3148F18D941E"));

            // Without both characteristics, no GattCallback event follows discovery.
            if (notifyCharacteristic != null && this.writeCharacteristic != null) {
                this.enableTimer.schedule(EnableNotificationsTask.create(this), (long) 110, TimeUnit.MILLISECONDS);
            }
        }
    }
}
