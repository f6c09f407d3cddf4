// Stand-in for the Star Micronics SDK (StarIO, not served): the printer states the app reads.
package com.starmicronics.stario;

public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;

    StarPrinterStatus copy() {
        StarPrinterStatus copy = new StarPrinterStatus();
        copy.offline = offline;
        copy.coverOpen = coverOpen;
        copy.receiptPaperEmpty = receiptPaperEmpty;
        return copy;
    }
}
