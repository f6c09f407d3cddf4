/*
 * Sends a block of command bytes to a Star printer on its own thread and reports the outcome
 * through a callback on the main thread. It either uses a port the caller has already opened, or
 * opens one by name and releases it afterwards. The whole exchange runs inside a lock supplied by
 * the caller, so threads given the same lock send one at a time. Before each step, result is set
 * to that step's error code, so when a StarIOPortException is thrown the callback receives the
 * step that failed.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

class SendCommandThread extends Thread {
    private byte[] mCommands;
    private String mPortName = null;
    private String mPortSettings;
    private int mTimeout;
    private Context mContext;
    private StarIOPort mPort;
    private final Object mLock;

    private Communication.SendCallback mCallback;

    /**
     * Port supplied by the caller; because mPortName stays null, run does not release it.
     */
    SendCommandThread(Object lock, byte[] commands, StarIOPort port, Communication.SendCallback callback) {
        mCommands = commands;
        mPort = port;
        mCallback = callback;
        mLock = lock;
    }

    /**
     * The port is opened by name in run and released there once the send ends.
     */
    SendCommandThread(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, Communication.SendCallback callback) {
        mCommands = commands;
        mPortName = portName;
        mPortSettings = portSettings;
        mTimeout = timeout;
        mContext = context;
        mCallback = callback;
        mLock = lock;
    }

    public void run() {
        // If getPort throws, result still holds ErrorOpenPort when the catch runs.
        Communication.Result result = Communication.Result.ErrorOpenPort;

        synchronized (mLock) {
            boolean success = false;

            try {
                if (mPort == null) {
                    if (mPortName == null) {
                        // With neither a port nor a name, ErrorOpenPort is reported; returning
                        // from inside the synchronized block releases the lock.
                        resultSendCallback(false, result, mCallback);
                        return;
                    }

                    mPort = StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext);
                }

                if (mPort == null) {
                    result = Communication.Result.ErrorOpenPort;
                    resultSendCallback(false, result, mCallback);
                    return;
                }

                result = Communication.Result.ErrorBeginCheckedBlock;

                StarPrinterStatus status = mPort.beginCheckedBlock();

                // An offline status here is reported as ErrorBeginCheckedBlock, the value result
                // was given just before.
                if (status.offline) {
                    throw new StarIOPortException("A printer is offline.");
                }

                result = Communication.Result.ErrorWritePort;

                mPort.writePort(mCommands, 0, mCommands.length);

                result = Communication.Result.ErrorEndCheckedBlock;

                // Gives endCheckedBlock up to 30000 ms to wait for the printer to finish.
                mPort.setEndCheckedBlockTimeoutMillis(30000);// Change the timeout time of endCheckedBlock method.

                status = mPort.endCheckedBlock();

                // Any of these three conditions ends as ErrorEndCheckedBlock; the exception
                // message is not passed to the callback.
                if (status.coverOpen) {
                    throw new StarIOPortException("Printer cover is open");
                } else if (status.receiptPaperEmpty) {
                    throw new StarIOPortException("Receipt paper is empty");
                } else if (status.offline) {
                    throw new StarIOPortException("Printer is offline");
                }

                success = true;
                result = Communication.Result.Success;
            } catch (StarIOPortException e) {
                /* Port or printer status error; result keeps the failing step */
            }

            // Only a port this thread opened by name is released. Release errors are ignored, and
            // mPort is cleared so the thread no longer refers to the released port.
            if (mPort != null && mPortName != null) {
                try {
                    StarIOPort.releasePort(mPort);
                } catch (StarIOPortException e) {

                }

                mPort = null;
            }

            resultSendCallback(success, result, mCallback);
        }
    }

    private static void resultSendCallback(final boolean result, final Communication.Result communicateResult, final Communication.SendCallback callback) {
        if (callback != null) {
            // Posting to the main looper makes onStatus run on the UI thread after run returns.
            // With a null callback the result is dropped.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                public void run() {
                    callback.onStatus(result, communicateResult);
                }
            });
        }
    }
}
