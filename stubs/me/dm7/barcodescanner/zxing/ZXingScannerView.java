// Stand-in for me.dm7.barcodescanner's ZXingScannerView (a camera preview that decodes barcodes; not
// served, and Robolectric has no camera): an empty view whose camera is played by tests through
// scan(text), which hands the result handler a zxing Result as a decoded QR code would.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private boolean mCameraStarted;
    private boolean mPreviewing;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        mCameraStarted = true;
        mPreviewing = true;
    }

    public void stopCamera() {
        mCameraStarted = false;
        mPreviewing = false;
    }

    /**
     * As in the library, a result stops the preview and forgets the handler; this restarts both.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        mPreviewing = mCameraStarted;
    }

    public boolean isCameraStarted() {
        return mCameraStarted;
    }

    /**
     * For tests: the camera sees a QR code holding text. While the camera is started and
     * previewing and a handler is set, the preview stops, the handler is forgotten and then given
     * the result; returns whether it was given one.
     */
    public boolean scan(String text) {
        ResultHandler handler = mResultHandler;
        if (!mCameraStarted || !mPreviewing || handler == null) {
            return false;
        }
        mResultHandler = null;
        mPreviewing = false;
        handler.handleResult(new Result(text, text.getBytes(), null, BarcodeFormat.QR_CODE));
        return true;
    }
}
