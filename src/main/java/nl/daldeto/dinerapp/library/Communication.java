package nl.daldeto.dinerapp.library;

import android.content.Context;

/**
 * Sends command buffers to a Star printer in the background (SendCommandThread) and reports how
 * far it got.
 */
public class Communication {

    /**
     * Success, or the step at which sending stopped.
     */
    public enum Result {
        Success,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorWritePort,
        ErrorEndCheckedBlock
    }

    /**
     * Called on the main thread when sending is done; result is true only on success.
     */
    public interface SendCallback {
        void onStatus(boolean result, Communication.Result communicateResult);
    }

    /**
     * Opens the port by name, sends the commands, checks the printer's status and releases the
     * port, on a new thread. Sends sharing the same lock run one after the other. The callback may
     * be null.
     */
    public static void sendCommands(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, SendCallback callback) {
        SendCommandThread thread = new SendCommandThread(lock, commands, portName, portSettings, timeout, context, callback);
        thread.start();
    }
}
