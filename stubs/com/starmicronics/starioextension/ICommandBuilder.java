// Stand-in for the Star Micronics SDK (StarIOExtension, not served): the receipt command builder the
// app fills; StarIoExt.createCommandBuilder makes a working one.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

public interface ICommandBuilder {

    enum CodePageType {
        CP998, UTF8
    }

    enum InternationalType {
        USA
    }

    enum AlignmentPosition {
        Left, Center, Right
    }

    enum CutPaperAction {
        PartialCutWithFeed
    }

    void beginDocument();

    void endDocument();

    void append(byte[] data);

    void appendMultiple(byte[] data, int width, int height);

    void appendCharacterSpace(int space);

    void appendCodePage(CodePageType codePage);

    void appendInternational(InternationalType international);

    void appendAlignment(AlignmentPosition position);

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale);

    void appendCutPaper(CutPaperAction action);

    byte[] getCommands();
}
