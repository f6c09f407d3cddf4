/*
 * Runs one smartphone-key unlock over Bluetooth LE: it scans for a lock that matches the key,
 * connects over GATT, authenticates, sends the key in packets and reports the outcome to the
 * LockListener. start() turns the adapter on if needed, remembering whether it was off so teardown
 * can turn it back off, and then scans. A matching advertisement starts the GATT connect.
 * GattClient callbacks then drive a state machine in state (NOT_CONNECTED, then AUTHENTICATE, then
 * OPEN), and the current state decides how each incoming packet is read. Most stages arm a
 * one-shot failure timeout on timeoutScheduler, which the next received packet cancels; the
 * selected ScannedDevice holds the per-session protocol values.
 */
package com.ixvobex.smartphone_key.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixvobex.smartphone_key.OpenResult;
import com.ixvobex.smartphone_key.ProtocolVersion;
import com.ixvobex.smartphone_key.util.DelayedRunner;
import com.ixvobex.smartphone_key.util.HexUtils;
import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;
import com.ixvobex.smartphone_key.receiver.LockResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class BleLockConnector implements GattCallback {

    private static final String TAG = "BleLockConnector";
    /**
     * All these timeouts are milliseconds; each is scheduled with TimeUnit.MILLISECONDS.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int PACKET_WRITE_TIMEOUT = 10;
    private static final int KEY_RESPONSE_TIMEOUT = 6000;
    private static final int RECEIVE_NOTIFICATION_TIMEOUT = 600;
    private static final int FORCE_DISCONNECT_TIMEOUT = 200;
    private static final int WAIT_FOR_NOTIFICATION_TIMEOUT = 500;
    private static final int SEND_FIRST_PACKET_TIMEOUT = 20;
    private static final int SEND_CURRENT_PACKET_TIMEOUT = 100;
    private static final int DISCOVER_SERVICES_ERROR_TIMEOUT = 4000;

    private static final int SCAN_TIMEOUT = 10000;
    /**
     * Chooses how dispatchResponse parses the next packet; forceDisconnect resets it to
     * NOT_CONNECTED.
     */
    private ConnectionState state;

    private HashMap<String, ScannedDevice> devices;
    private BluetoothAdapter adapter;
    private Context context;
    private IxvobexKey key;
    private LockListener listener;
    private boolean receiverRegistered;
    /**
     * Set in start(); when false, disableBluetoothIfNeeded switches the adapter back off on the
     * teardown paths that call it.
     */
    private boolean adapterWasEnabled;
    private ScannedDevice device;
    private ScannerBase scanner;
    /**
     * The exact array written as our auth challenge; onWriteSucceeded compares against it by
     * reference to tell a challenge write from a key-packet write.
     */
    private byte[] challenge;
    private final GattClient gattClient;
    private final DelayedRunner workScheduler;
    private final DelayedRunner timeoutScheduler;
    /**
     * Position in the device's packet list of the packet being sent; startKeyTransfer resets it to
     * 0.
     */
    private int packetIndex;
    private Runnable scanTask;
    /**
     * Once true, a later error response or disconnect no longer reports OTHER_ERROR, so a success
     * is not followed by a failure.
     */
    private boolean lockOpened;
    private long scanStartTime;

    /**
     * Active only while start() has it registered. When the adapter that start() enabled reaches
     * STATE_ON, scanning begins; if it turns off, BLUETOOTH_DISABLED is reported.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                return;
            }
            Log.d(TAG, "Bluetooth action state changed");

            // -1 is the fallback when the extra is missing, and it matches neither branch.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            if (state == BluetoothAdapter.STATE_ON) {
                startScan();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                listener.onFailure(new OpenResult(LockResult.BLUETOOTH_DISABLED));
            }
        }
    };

    public BleLockConnector(Context context, IxvobexKey key, LockListener listener) {
        state = ConnectionState.NOT_CONNECTED;
        receiverRegistered = false;
        scanTask = ScanCompleteTask.create(this);
        scanStartTime = 0;
        gattClient = new GattClient(this);
        timeoutScheduler = new DelayedRunner();
        workScheduler = new DelayedRunner();
        devices = new HashMap<>();
        challenge = null;
        lockOpened = false;
        // Must run before initAdapter, which needs context for the system service and listener to
        // report a missing adapter.
        init(context, key, listener);
        initAdapter();
        // Without an adapter no scanner exists, so start() reports OTHER_ERROR instead of
        // scanning.
        if (adapter != null) {
            createScanner();
        }
    }

    /**
     * Stops scanning and connects to the collected device with the strongest signal.
     * RssiComparator sorts in descending order, so from -48, -60 and -72 dBm the -48 device is
     * chosen. With no devices collected, only the scan is stopped.
     */
    final void connectBestDevice() {
        Log.d(TAG, "Devices collected: " + devices.size());
        scanner.stopLeScan();
        final Collection<ScannedDevice> values = devices.values();
        if (values.size() > 0) {
            List<ScannedDevice> list = new ArrayList<>(values);
            Collections.sort(list, RssiComparator.getInstance());
            onDeviceSelected(list.get(0));
        }
    }

    /*
     * Get CRC value from response.
     */
    private int readCrc(byte[] response) {
        final int length = response.length;
        return (HexUtils.toUnsignedInt(response[length - 1]) << 8) + HexUtils.toUnsignedInt(response[length - 2]);
    }

    /**
     * Write exceptions are logged and swallowed; packetIndex is not advanced and nothing is
     * reported here.
     */
    private void sendPacket(int packetIndex) {
        try {
            gattClient.write(device.getPacket(packetIndex));
        } catch (Exception e) {
            Log.d(TAG, "send error");
            e.printStackTrace();
        }
    }

    private void init(Context context, IxvobexKey key, LockListener listener) {
        this.context = context;
        this.key = key;
        this.listener = listener;
    }

    /**
     * The lock's reply to our challenge. state moves to OPEN before validation, so the next packet
     * is read as the open result. The CRC checked here is derived from the session counter taken
     * from our challenge; on success it becomes the nonce, and the lock's bytes fill the second
     * half of random. Both values go into the key command CRC.
     */
    private void handleAuthResponse(AuthResponse response) {
        state = ConnectionState.OPEN;
        if (response.isChallenge()) {
            timeoutScheduler.cancel();
            final int crc = response.computeCrc(device.getSessionCounter());

            if (response.checkCrc(crc)) {
                Log.d(TAG, "CRC3: <" + crc + ">");
                device.setNonce(crc);
                device.applyChallenge(response.getData());

                startKeyTransfer();
            } else {
                reportError(LockResult.INVALID_AUTHENTICATED_2_CRC);
            }
        } else {
            onDeviceResponseError();
        }
    }

    /**
     * Connects to the first advertisement that passes matchesLock, without waiting for the scan to
     * end; non-matching devices are only logged.
     */
    private void onDeviceDetected(DeviceAdvertisement advertisement) {
        BluetoothDevice device = advertisement.getDevice();
        long scanElapsed = System.currentTimeMillis() - scanStartTime;
        // Shows the elapsed milliseconds as minutes:seconds:millis; UTC keeps any zone offset out,
        // so 2345 ms shows as 00:02:345.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss:SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String message = "Found device: " + device.getName() + " in time: " + dateFormat.format(new Date(scanElapsed)) +
                ", rssi: " + advertisement.getRssi();
        Log.d(TAG, message);
        String serviceName = advertisement.getName();
        ScannedDevice scannedDevice = new ScannedDevice(device, serviceName, advertisement.getRssi());
        if (scannedDevice.matchesLock(key.getLockName(), key.getSpecialAreas())) {
            onDeviceSelected(scannedDevice);
            scanner.stopLeScan();
        }
    }

    /**
     * Only a device ack is acted on. A full-length ack carries the door level and battery status,
     * which are reported with either outcome; a short ack counts as an invalid key. In both cases
     * the session is then torn down.
     */
    private void handleOpenResponse(OpenResponse response) {
        if (response.isDeviceAck()) {
            if (response.hasFullLength()) {
                final int doorInfo = response.getLevel();
                final BatteryStatus batteryStatus = response.getBatteryStatus();
                final String lockName = device.getDisplayName();
                if (response.isSuccess()) {
                    Log.d(TAG, "LOCK IS OPEN!!!");
                    lockOpened = true;
                    listener.onLockOpened(new OpenResult(LockResult.DOORS_OPEN_SUCCESS, doorInfo, batteryStatus, lockName));
                } else {
                    Log.d(TAG, "Open door failed");
                    final LockResult resultCode = response.getLockResult();
                    listener.onFailure(new OpenResult(resultCode, doorInfo, batteryStatus, lockName));
                }
            } else {
                Log.d(TAG, "Key is invalid");
                listener.onFailure(new OpenResult(LockResult.INVALID_KEY_RESPONSE_LENGTH));
            }
            timeoutScheduler.cancel();
            forceDisconnect();
        }
    }

    /**
     * First reply after connecting. state moves to AUTHENTICATE even when the packet is not a
     * version packet, and in that case nothing else happens.
     */
    private void handleAuthVersionResponse(AuthVersionResponse response) {
        state = ConnectionState.AUTHENTICATE;
        if (response.isVersionPacket()) {
            ProtocolVersion version = response.getProtocolVersion();
            if (version == ProtocolVersion.INVALID) {
                Log.v(TAG, "Auth failed for authVersion");
                handleAuthFailed();
                return;
            } else {
                Log.d(TAG, "Auth version: " + version.name());
                device.setAuthVersion(version);
            }
            // Reached only for a valid version, so the challenge step never starts on a
            // connection that is being torn down.
            handleChallengeResponse(response);
        }
    }

    private void onDeviceSelected(ScannedDevice bestDevice) {
        connectToDevice(bestDevice);
        listener.onDeviceFound();
    }

    private void reportError(LockResult error) {
        Log.d(TAG, "Error device response");
        listener.onFailure(new OpenResult(error));
        forceDisconnect();
    }

    /**
     * Sorts in descending RSSI order. With first at -50 and second at -70, second minus first is
     * -20, so first sorts ahead.
     */
    static int compareByRssi(ScannedDevice first, ScannedDevice second) {
        return second.getRssi() - first.getRssi();
    }

    /**
     * Each handler advances state, so one packet moves the session exactly one step.
     */
    private void dispatchResponse(BleResponse response) {
        switch (state) {
            case NOT_CONNECTED:
                handleAuthVersionResponse(new AuthVersionResponse(response));
                break;
            case AUTHENTICATE:
                handleAuthResponse(new AuthResponse(response));
                break;
            case OPEN:
                handleOpenResponse(new OpenResponse(response));
        }
    }

    /**
     * Stores the device that every later protocol step uses, then arms a 10 s timer that reports
     * BLE_CONNECTION_TIMEOUT unless it is cancelled.
     */
    private void connectToDevice(ScannedDevice device) {
        this.device = device;
        scanner.stopLeScan();
        gattClient.connect(context, this.device);
        timeoutScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                onConnectTimeout();
            }
        }, CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /**
     * Checks the version packet's CRC, derived from the key id as the sequence. On success it
     * stores the CRC as authCrc, which seeds every CRC ScannedDevice computes afterwards, and
     * sends our challenge 20 ms later.
     */
    private void handleChallengeResponse(BleResponse response) {
        timeoutScheduler.cancel();
        device.setSequence(device.getKeyId());
        // Clearing the challenge makes onWriteSucceeded treat writes as key packets until
        // sendFirstPacket sets a new one.
        this.challenge = null;
        final int crc = response.computeCrc(device.getSequence());

        if (response.checkCrc(crc)) {
            Log.d(TAG, "CRC: <" + crc + ">");
            device.setAuthCrc(crc);

            timeoutScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    sendFirstPacket();
                }
            }, SEND_FIRST_PACKET_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            reportError(LockResult.INVALID_AUTHENTICATED_1_CRC);
        }
    }

    private void initAdapter() {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            listener.onFailure(new OpenResult(LockResult.BLUETOOTH_NOT_AVAILABLE));
        }
    }

    private void createScanner() {
        scanner = ScannerFactory.create(adapter, new ScanListener() {
            @Override
            public void onScanResult(DeviceAdvertisement advertisement) {
                onDeviceDetected(advertisement);
            }
        });
    }

    /**
     * The scan timeout is armed first; scanStartTime is only used to log how long discovery took.
     */
    private void startScan() {
        timeoutScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                onScanTimeout();
            }
        }, SCAN_TIMEOUT, TimeUnit.MILLISECONDS);
        scanStartTime = System.currentTimeMillis();
        scanner.startLeScan();
    }

    final void disconnectGatt() {
        Log.d(TAG, "call disconnect Gatt");
        gattClient.disconnect();
    }

    /**
     * Used when service discovery times out. Unlike forceDisconnect, it disconnects at once, does
     * not close the client or reset state, and drops the device.
     */
    private void abortConnection() {
        gattClient.disconnect();
        disableBluetoothIfNeeded();
        device = null;
    }

    /**
     * Turns the adapter off only when it was off before start() enabled it.
     */
    private void disableBluetoothIfNeeded() {
        if (!adapterWasEnabled) {
            adapter.disable();
        }
    }

    /**
     * buildCommand uses nonce, sessionCounter, random and authCrc, so the auth steps must have set
     * them all. The first packet goes out 100 ms later; onWriteSucceeded chains the rest.
     */
    private void startKeyTransfer() {
        final byte[] keyData = key.getDecodedKey();

        device.buildCommand(keyData);
        packetIndex = 0;
        timeoutScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                sendCurrentPacket();
            }
        }, SEND_CURRENT_PACKET_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /**
     * The session counter is this challenge's own CRC, read back from bytes 15-16; it is later
     * used to check the lock's auth reply and inside the key command.
     */
    final void sendFirstPacket() {
        challenge = device.generateChallenge();
        device.setSessionCounter(readCrc(challenge));
        gattClient.write(challenge);
    }

    private void handleAuthFailed() {
        timeoutScheduler.cancel();
        Log.d(TAG, "Error auth failed");
        listener.onFailure(new OpenResult(LockResult.AUTHORIZATION_FAILED));
        forceDisconnect();
    }

    /**
     * The client is closed and state reset at once, but the GATT disconnect call runs 200 ms later
     * on timeoutScheduler. Exceptions are printed and swallowed, so teardown never throws to the
     * caller.
     */
    private void forceDisconnect() {
        Log.d(TAG, "Force disconnectFromBleDevice");
        try {
            timeoutScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    disconnectGatt();
                }
            }, FORCE_DISCONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            state = ConnectionState.NOT_CONNECTED;
            gattClient.close();
            disableBluetoothIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the current data packet */
    final void sendCurrentPacket() {
        sendPacket(packetIndex);
    }

    final void onEnableNotificationError() {
        Log.d(TAG, "Error enable notification");
        listener.onFailure(new OpenResult(LockResult.ENABLE_NOTIFICATION_TIMEOUT));
        disconnectGatt();
    }

    final void onDiscoverServicesError() {
        Log.d(TAG, "Error discover services");
        listener.onFailure(new OpenResult(LockResult.DISCOVER_SERVICES_ERROR));
        abortConnection();
    }

    final void onKeyResultError() {
        Log.d(TAG, "Error key result");
        listener.onFailure(new OpenResult(LockResult.KEY_RESULT_ERROR));
        forceDisconnect();
    }

    /**
     * Sends the data packet at the current index,
     * scheduled after the previous packet was written
     */
    final void sendNextPacket() {
        sendPacket(packetIndex);
    }

    final void onDeviceResponseError() {
        reportError(LockResult.DEVICE_RESPONSE_ERROR);
    }

    final void onConnectTimeout() {
        Log.d(TAG, "Error connect");
        listener.onFailure(new OpenResult(LockResult.BLE_CONNECTION_TIMEOUT));
        disconnectGatt();
    }

    /**
     * Fires 10 s after startScan unless it is cancelled; it turns Bluetooth back off if start()
     * had enabled it.
     */
    final void onScanTimeout() {
        Log.d(TAG, "Scan timeout");
        scanner.stopLeScan();
        listener.onFailure(new OpenResult(LockResult.SCAN_TIMEOUT));
        disableBluetoothIfNeeded();
    }

    @Override
    public void onWriteFailed() {
        Log.d(TAG, "Write Characteristic error");
    }

    @Override
    public void onPacketReceived(BleResponse response) {
        timeoutScheduler.cancel();
        if (response.hasData()) {
            if (response.isErrorResponse()) {
                Log.v(TAG, "disconnect requested");
                if (!lockOpened) {
                    listener.onFailure(new OpenResult(LockResult.OTHER_ERROR));
                }
                forceDisconnect();
            } else if (response.isStatusResponse()) {
                Log.v(TAG, "invalid card data");
                handleAuthFailed();
            } else {
                dispatchResponse(response);
            }
        }
    }

    @Override
    public void onWriteSucceeded(PacketNotification notification) {
        final byte[] receivedData = notification.getData();
        if (receivedData == challenge) {
            // timeout for waiting for the answer to the auth challenge
            timeoutScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    onDeviceResponseError();
                }
            }, RECEIVE_NOTIFICATION_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            if (device.packetCount() <= 0 || receivedData != device.getPacket(packetIndex)) {
                Log.d(TAG, "Something is wrong");
                return;
            }
            if (packetIndex < device.packetCount() - 1) {
                packetIndex++;
                timeoutScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        sendNextPacket();
                    }
                }, PACKET_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            } else {
                timeoutScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        onKeyResultError();
                    }
                }, KEY_RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS); // timeout for the key result
            }
        }
    }

    @Override
    public void onReadyForNotify() {
        timeoutScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                onEnableNotificationError();
            }
        }, WAIT_FOR_NOTIFICATION_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDisconnected() {
        timeoutScheduler.cancel();
        disconnectGatt();
        if (!lockOpened) {
            listener.onFailure(new OpenResult(LockResult.OTHER_ERROR));
        }
    }

    @Override
    public void onConnected() {
        timeoutScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                onDiscoverServicesError();
            }
        }, DISCOVER_SERVICES_ERROR_TIMEOUT, TimeUnit.MILLISECONDS);
        scanner.stopLeScan();
    }

    public boolean isAdapterPresent() {
        return adapter != null;
    }

    /**
     * Records the adapter's state before enabling it so teardown can restore it. If Bluetooth is
     * off, enable() returns before the adapter is on, and scanning starts from stateReceiver on
     * STATE_ON.
     */
    public void start() {
        if (adapter != null) {
            adapterWasEnabled = adapter.isEnabled();
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            receiverRegistered = true;
            if (adapterWasEnabled) {
                startScan();
            } else {
                adapter.enable();
            }
        } else {
            listener.onFailure(new OpenResult(LockResult.OTHER_ERROR));
        }
    }

    /**
     * Only unregisters the state receiver and does not disconnect. The flag prevents a second
     * unregister, which Android rejects with IllegalArgumentException.
     */
    public void stop() {
        if (receiverRegistered) {
            context.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }
}
