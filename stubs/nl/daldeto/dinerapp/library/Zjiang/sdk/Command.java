// Stand-in for the Zjiang Bluetooth receipt printer SDK's Command (a vendor jar, not served): the ESC/POS
// commands the app sends. The arrays are shared and the app patches their last byte in place.
package nl.daldeto.dinerapp.library.Zjiang.sdk;

public class Command {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /** ESC @: initialise the printer. */
    public static byte[] ESC_Init = new byte[] {ESC, '@'};

    /** LF: print and feed one line. */
    public static byte[] LF = new byte[] {0x0A};

    /** ESC a n: alignment, n = 0 left, 1 centre, 2 right. */
    public static byte[] ESC_Align = new byte[] {ESC, 'a', 0x00};

    /** GS ! n: character size, width multiple less one in the high nibble, height in the low. */
    public static byte[] GS_ExclamationMark = new byte[] {GS, '!', 0x00};
}
