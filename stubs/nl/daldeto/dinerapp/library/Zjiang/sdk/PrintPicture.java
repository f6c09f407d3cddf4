// Stand-in for the Zjiang Bluetooth receipt printer SDK's PrintPicture (a vendor jar, not served): turns a
// picture into an ESC/POS raster image command.
package nl.daldeto.dinerapp.library.Zjiang.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PrintPicture {

    /**
     * The bitmap scaled to nWidth dots (rounded up to whole bytes; height keeping the aspect
     * ratio) as GS v 0 m xL xH yL yH followed by the rows, most significant bit leftmost. A pixel
     * prints black when it is opaque and darker than mid grey. nMode is m: 0 normal, 1 double
     * width, 2 double height, 3 both.
     */
    public static byte[] POS_PrintBMP(Bitmap mBitmap, int nWidth, int nMode) {
        int width = (nWidth + 7) / 8 * 8;
        int height = Math.max(1, mBitmap.getHeight() * width / mBitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(mBitmap, width, height, true);
        int bytesPerRow = width / 8;

        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 'v';
        data[2] = '0';
        data[3] = (byte) nMode;
        data[4] = (byte) (bytesPerRow & 0xff);
        data[5] = (byte) (bytesPerRow >> 8);
        data[6] = (byte) (height & 0xff);
        data[7] = (byte) (height >> 8);
        int k = 8;
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int pixel = scaled.getPixel(xByte * 8 + bit, y);
                    int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                    if (Color.alpha(pixel) >= 128 && luminance < 128) {
                        b |= 0x80 >> bit;
                    }
                }
                data[k++] = (byte) b;
            }
        }
        return data;
    }
}
