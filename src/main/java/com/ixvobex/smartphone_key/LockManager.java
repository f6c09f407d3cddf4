package com.ixvobex.smartphone_key;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;
import com.ixvobex.smartphone_key.receiver.LockResultReceiver;
import com.ixvobex.smartphone_key.service.OpenLockService;

/**
 * Entry point of the library. openLock binds OpenLockService with the key, which starts the
 * attempt (OpenLockService.onBind), and the service's local broadcasts come back through a
 * LockResultReceiver to the caller's listener.
 */
public class LockManager {
    private final Context context;

    public LockManager(Context context) {
        // The application context, so the binding does not hold on to the calling activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The receiver is registered before the bind, so no broadcast of the attempt is missed; it is
     * unregistered and the service unbound once the lock opened or failed.
     */
    public void openLock(IxvobexKey key, LockListener listener) {
        Attempt attempt = new Attempt(listener);
        attempt.receiver = new LockResultReceiver(key, attempt);
        LocalBroadcastManager.getInstance(context).registerReceiver(attempt.receiver, LockResultReceiver.createIntentFilter());
        Intent intent = new Intent(context, OpenLockService.class);
        intent.putExtra("ixvobex_key", key);
        context.bindService(intent, attempt, Context.BIND_AUTO_CREATE);
    }

    /**
     * One open attempt: holds the binding and passes the receiver's events on to the caller,
     * releasing both before the final result.
     */
    private final class Attempt implements LockListener, ServiceConnection {
        private final LockListener listener;
        private LockResultReceiver receiver;

        Attempt(LockListener listener) {
            this.listener = listener;
        }

        private void release() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            context.unbindService(this);
        }

        @Override
        public void onDeviceFound() {
            listener.onDeviceFound();
        }

        @Override
        public void onLockOpened(OpenResult result) {
            release();
            listener.onLockOpened(result);
        }

        @Override
        public void onFailure(OpenResult result) {
            release();
            listener.onFailure(result);
        }

        // The binding itself runs the attempt; the binder is not used.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
