// Stand-in for the Star Micronics SDK (StarIO, not served; a Star printer is a device): every port name
// is a printer that keeps the bytes sent to it, so tests can read what was printed, and whose status
// (offline, cover open, paper empty) tests can set. An empty port name opens nothing.
package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class StarIOPort {

    /** One printer per port name, kept for the life of the process. */
    private static final Map<String, Printer> printers = new HashMap<String, Printer>();

    private static class Printer {
        final StarPrinterStatus status = new StarPrinterStatus();
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    }

    private final String portName;
    private boolean released;

    private StarIOPort(String portName) {
        this.portName = portName;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        if (portName == null || portName.isEmpty()) {
            throw new StarIOPortException("Failed to open port");
        }
        printer(portName);
        return new StarIOPort(portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) {
            port.released = true;
        }
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    /** The printer's status at this moment (the SDK's spelling). */
    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        checkOpen();
        synchronized (printers) {
            return printer(portName).status.copy();
        }
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        checkOpen();
        synchronized (printers) {
            printer(portName).printed.write(data, offset, size);
        }
    }

    private void checkOpen() throws StarIOPortException {
        if (released) {
            throw new StarIOPortException("Port is released");
        }
    }

    private static Printer printer(String portName) {
        synchronized (printers) {
            Printer printer = printers.get(portName);
            if (printer == null) {
                printer = new Printer();
                printers.put(portName, printer);
            }
            return printer;
        }
    }

    /** For tests: every byte written to the printer at portName so far. */
    public static byte[] printed(String portName) {
        synchronized (printers) {
            return printer(portName).printed.toByteArray();
        }
    }

    /**
     * For tests: the live status of the printer at portName; set its fields to make the printer
     * offline, open its cover or run out of paper.
     */
    public static StarPrinterStatus status(String portName) {
        synchronized (printers) {
            return printer(portName).status;
        }
    }

    /** For tests: forgets every printer, with what was printed and its status. */
    public static void reset() {
        synchronized (printers) {
            printers.clear();
        }
    }
}
