// Replacement for the Star Micronics SDK's StarIoExt (StarIOExtension, not served): makes a command
// builder that appends the StarPRNT commands for what it is given (text as given, settings as ESC
// sequences, bitmaps as 1-bit raster graphics).
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class StarIoExt {

    public enum Emulation {
        StarPRNT
    }

    private StarIoExt() {
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new StarPrntCommandBuilder();
    }

    private static class StarPrntCommandBuilder implements ICommandBuilder {
        private static final byte ESC = 0x1b;
        private static final byte GS = 0x1d;

        private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

        /** ESC GS ETX 3 0 0: start of document. */
        @Override
        public void beginDocument() {
            write(ESC, GS, 0x03, 0x03, 0x00, 0x00);
        }

        /** ESC GS ETX 4 0 0: end of document. */
        @Override
        public void endDocument() {
            write(ESC, GS, 0x03, 0x04, 0x00, 0x00);
        }

        @Override
        public void append(byte[] data) {
            commands.write(data, 0, data.length);
        }

        /** ESC i n1 n2 (height and width multiples less one) around the data, then back to 1 x 1. */
        @Override
        public void appendMultiple(byte[] data, int width, int height) {
            write(ESC, 'i', height - 1, width - 1);
            append(data);
            write(ESC, 'i', 0x00, 0x00);
        }

        /** ESC SP n: dots between characters. */
        @Override
        public void appendCharacterSpace(int space) {
            write(ESC, ' ', space);
        }

        /** UTF-8: ESC GS ) U 2 0 48 1; CP998 (Star's "normal" table): ESC GS t 0. */
        @Override
        public void appendCodePage(CodePageType codePage) {
            if (codePage == CodePageType.UTF8) {
                write(ESC, GS, ')', 'U', 0x02, 0x00, 0x30, 0x01);
            } else {
                write(ESC, GS, 't', 0x00);
            }
        }

        /** ESC R n: international character set, USA 0. */
        @Override
        public void appendInternational(InternationalType international) {
            write(ESC, 'R', 0x00);
        }

        /** ESC GS a n: left 0, centre 1, right 2. */
        @Override
        public void appendAlignment(AlignmentPosition position) {
            write(ESC, GS, 'a', position.ordinal());
        }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion) {
            appendRaster(bitmap);
        }

        /**
         * Scaled to width dots; with bothScale the height keeps the aspect ratio, otherwise it stays.
         */
        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale) {
            int height = bothScale ? Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()) : bitmap.getHeight();
            appendRaster(Bitmap.createScaledBitmap(bitmap, width, height, true));
        }

        /** ESC d 3: feed to the cutter, then a partial cut. */
        @Override
        public void appendCutPaper(CutPaperAction action) {
            write(ESC, 'd', 0x03);
        }

        @Override
        public byte[] getCommands() {
            return commands.toByteArray();
        }

        /**
         * ESC GS S 1 xL xH yL yH 0, then the rows, x bytes each, most significant bit leftmost; a
         * pixel prints black when it is opaque and darker than mid grey.
         */
        private void appendRaster(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int bytesPerRow = (width + 7) / 8;
            write(ESC, GS, 'S', 0x01, bytesPerRow & 0xff, bytesPerRow >> 8, height & 0xff, height >> 8, 0x00);
            for (int y = 0; y < height; y++) {
                for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xByte * 8 + bit;
                        if (x < width && isBlack(bitmap.getPixel(x, y))) {
                            b |= 0x80 >> bit;
                        }
                    }
                    commands.write(b);
                }
            }
        }

        private static boolean isBlack(int pixel) {
            int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
            return Color.alpha(pixel) >= 128 && luminance < 128;
        }

        private void write(int... bytes) {
            for (int b : bytes) {
                commands.write(b);
            }
        }
    }
}
