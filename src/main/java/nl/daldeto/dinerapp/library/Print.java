package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.HashMap;

/**
 * Receipts on the Star printer set in SETTINGS: "printport" is the port name (e.g.
 * "TCP:<address>" or "BT:<name>"), "printname" is passed as the port settings.
 */
public class Print {

    private static final String TAG = "Print";
    private static final int TIMEOUT = 10000;

    /**
     * One lock for all receipts, so two orders never print interleaved.
     */
    private static final Object lock = new Object();

    public Print() {
    }

    /**
     * Opens the printer and reads its status. The codes are those of UserFunctions.getStarCode:
     * 0 ready, 1 no communication, 2 cover open, 3 paper empty, 4 not connected, 5 offline, 100
     * the port cannot be opened. Blocks for up to the port timeout, so call it off the main thread.
     */
    public int printCheck(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        StarIOPort port;
        try {
            port = StarIOPort.getPort(prefs.getString("printport", ""), prefs.getString("printname", ""), TIMEOUT, context);
        } catch (StarIOPortException e) {
            return 100;
        }
        if (port == null) {
            return 4;
        }
        int code;
        try {
            StarPrinterStatus status = port.beginCheckedBlock();
            // An open cover or empty paper also makes a Star printer offline, so they are
            // checked first to give the more precise message.
            if (status.coverOpen) {
                code = 2;
            } else if (status.receiptPaperEmpty) {
                code = 3;
            } else if (status.offline) {
                code = 5;
            } else {
                code = 0;
            }
        } catch (StarIOPortException e) {
            code = 1;
        }
        try {
            StarIOPort.releasePort(port);
        } catch (StarIOPortException e) {
            Log.e(TAG, "releasePort: " + e.getMessage());
        }
        return code;
    }

    /**
     * Builds the receipt of one order (header with the company details, orderid, the order lines
     * of printString, totalString, footer; see UserFunctions.basicReceiptData), cuts the paper and
     * sends it to the printer in the background. A failure is only logged.
     */
    public void print(Context context, String orderid, String printString, String totalString, HashMap<String, Object> m) {
        SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);
        builder.beginDocument();
        // StarPRNT printers take UTF-8 text, so accented names print as they are.
        UserFunctions.basicReceiptData(builder, true, orderid, printString, totalString, m);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        Communication.sendCommands(lock, builder.getCommands(), prefs.getString("printport", ""), prefs.getString("printname", ""), TIMEOUT, context, new Communication.SendCallback() {
            @Override
            public void onStatus(boolean result, Communication.Result communicateResult) {
                if (!result) {
                    Log.e(TAG, "Printing failed: " + communicateResult);
                }
            }
        });
    }
}
