// Stand-in for the Zjiang Bluetooth receipt printer SDK's BluetoothService (a vendor jar, not served;
// the printer is a device): a connection that reaches any device, going from connecting to
// connected on the main thread as the real one does from its connect thread, and keeps the bytes
// written to it so tests can read what was printed.
package nl.daldeto.dinerapp.library.Zjiang.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

public class BluetoothService {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** Message to the handler on every state change, with the new state in arg1. */
    public static final int MESSAGE_STATE_CHANGE = 1;

    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private final ByteArrayOutputStream mWritten = new ByteArrayOutputStream();
    private int mState = STATE_NONE;
    private BluetoothDevice mDevice;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The device with this MAC address, e.g. "00:11:22:33:44:55"; null without Bluetooth.
     */
    public BluetoothDevice getDevByMac(String mac) {
        return mAdapter == null ? null : mAdapter.getRemoteDevice(mac);
    }

    /**
     * Connecting at once; connected once the main thread runs what is posted now.
     */
    public synchronized void connect(final BluetoothDevice device) {
        mDevice = device;
        setState(STATE_CONNECTING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (BluetoothService.this) {
                    if (mState == STATE_CONNECTING && mDevice == device) {
                        setState(STATE_CONNECTED);
                    }
                }
            }
        });
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Sent only while connected; otherwise dropped, as in the real SDK.
     */
    public synchronized void write(byte[] out) {
        if (mState != STATE_CONNECTED) {
            return;
        }
        mWritten.write(out, 0, out.length);
    }

    public synchronized void stop() {
        mDevice = null;
        setState(STATE_NONE);
    }

    /** For tests: every byte sent to the printer so far. */
    public synchronized byte[] getWritten() {
        return mWritten.toByteArray();
    }

    /** For tests: the device connected or being connected to, or null. */
    public synchronized BluetoothDevice getDevice() {
        return mDevice;
    }

    private void setState(int state) {
        mState = state;
        if (mHandler != null) {
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }
}
