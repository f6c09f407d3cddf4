/*
 * Turns lock-result broadcasts into calls on a LockListener for one key. Static builders put the
 * result name and optional battery and room details into intents under one action string, which
 * createIntentFilter matches. onReceive rebuilds the enums from their names and reports every
 * outcome but DEVICE_FOUND through LockEventReporter with the key's reservation and creation date.
 * It then forwards success to onLockOpened, DEVICE_FOUND to onDeviceFound and everything else to
 * onFailure.
 */
package com.ixvobex.smartphone_key.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.ixvobex.smartphone_key.OpenResult;
import com.ixvobex.smartphone_key.ble.BatteryStatus;
import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.LockEventReporter;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;

/**
 * Receiver to handle events from open door service
 */
final public class LockResultReceiver extends BroadcastReceiver {

    private static final String TAG = "LockResultReceiver";

    private IxvobexKey key;
    private LockListener listener;

    public LockResultReceiver(IxvobexKey key, LockListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public static Intent buildResultIntent(LockResult lockResult) {
        // The action must equal the filter's action string below, or the receiver never sees the
        // intent.
        Intent intent = new Intent("com.mitrako.hafelekeysdk.receiver.OpenLockReceiver");
        intent.putExtra("lock_action", lockResult.name());
        return intent;
    }

    public static Intent buildResultIntentWithDetails(LockResult lockResult, int batteryLevel, BatteryStatus batteryStatus, String roomNumber) {
        Intent intent = new Intent("com.mitrako.hafelekeysdk.receiver.OpenLockReceiver");
        intent.putExtra("lock_action", lockResult.name());
        intent.putExtra("battery_level_key", batteryLevel);
        // Enums travel by name() and are read back with valueOf, so sender and receiver must use
        // the same enum constants.
        intent.putExtra("battery_status_key", batteryStatus.name());
        intent.putExtra("room_number_key", roomNumber);
        return intent;
    }

    public static IntentFilter createIntentFilter() {
        return new IntentFilter("com.mitrako.hafelekeysdk.receiver.OpenLockReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received broadcast");

        String action = intent.getStringExtra("lock_action");
        String roomNumber = intent.getStringExtra("room_number_key");
        // A missing level reads as 0, as with intents from buildResultIntent.
        int batteryLevel = intent.getIntExtra("battery_level_key", 0);
        String batteryStatusString = intent.getStringExtra("battery_status_key");
        BatteryStatus batteryStatus = BatteryStatus.BATTERY_UNKNOWN;
        // Intents from buildResultIntent carry no status, which leaves BATTERY_UNKNOWN.
        if (!TextUtils.isEmpty(batteryStatusString)) {
            batteryStatus = BatteryStatus.valueOf(batteryStatusString);
        }
        // The action extra must name a LockResult constant; valueOf throws for anything else, null
        // included.
        LockResult lockResult = LockResult.valueOf(action);
        Log.d(TAG, "Received action: " + lockResult);

        switch (lockResult) {
            case DOORS_OPEN_SUCCESS:
                // Reported as opened; only this branch passes true.
                LockEventReporter.getInstance().reportLockEvent(key.getReservationId(), key.getCreationDate(),
                        true, roomNumber, lockResult.getValue(), batteryStatus.getValue(), batteryLevel);
                listener.onLockOpened(new OpenResult(lockResult, batteryLevel, batteryStatus, roomNumber));
                break;
            case DEVICE_FOUND:
                listener.onDeviceFound();
                break;
            default:
                LockEventReporter.getInstance().reportLockEvent(key.getReservationId(), key.getCreationDate(),
                        false, roomNumber, lockResult.getValue(), batteryStatus.getValue(), batteryLevel);
                listener.onFailure(new OpenResult(lockResult, batteryLevel, batteryStatus, roomNumber));
                break;
        }
    }
}
