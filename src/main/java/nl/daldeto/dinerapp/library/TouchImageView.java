/*
 * Keeps all image placement in one Matrix that setImageMatrix applies. fitImage resets it to fit
 * and centre whenever the picture or the view size changes. A pinch post-scales it about the
 * gesture focus, and a one-finger move post-translates it. After every scale or move,
 * fixTranslation pulls it back inside the view. saveScale tracks only the zoom on top of the fit,
 * so the clamping works the same whatever the fit scale was.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose picture can be zoomed with two fingers (1x to 4x) and moved with one. At 1x
 * the picture fits the view, centred; it never moves further than its edges allow.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    /**
     * Scratch array for reading the matrix, reused so fixTranslation allocates nothing per touch
     * event.
     */
    private float[] values = new float[9];
    /**
     * Zoom relative to the fitted picture.
     */
    private float saveScale = 1f;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last touch point of the drag; each move translates by the difference from it.
     */
    private PointF last = new PointF();
    private boolean dragging = false;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        // Without MATRIX scale type, ImageView ignores the matrix set by setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fed every event first, so isInProgress is up to date when ACTION_MOVE checks it.
                scaleDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(curr);
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // No panning while a pinch is in progress; the focus-based scaling moves
                        // the picture then.
                        if (dragging && !scaleDetector.isInProgress()) {
                            matrix.postTranslate(curr.x - last.x, curr.y - last.y);
                            fixTranslation();
                            // Updated after every move, so the next delta counts from this point
                            // and does not add up.
                            last.set(curr);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The remaining finger continues the drag from where it is.
                        int up = event.getActionIndex();
                        // Example: lifting finger 0 continues the drag from finger 1, and lifting
                        // any other finger continues from finger 0.
                        int other = up == 0 ? 1 : 0;
                        last.set(event.getX(other), event.getY(other));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        break;
                }
                setImageMatrix(matrix);
                // While zoomed in the pager must not take the swipe as a page change.
                if (saveScale > MIN_SCALE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Consuming ACTION_DOWN is what makes the view receive the following MOVE and UP
                // events of the gesture.
                return true;
            }
        });
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // Clamps the factor instead of skipping the step: with saveScale 3.5 and factor 1.2,
            // 4.2 exceeds 4, so factor becomes 4 / 3.5 ≈ 1.143 and saveScale ends at exactly 4.
            float newScale = saveScale * factor;
            if (newScale > MAX_SCALE) {
                factor = MAX_SCALE / saveScale;
            } else if (newScale < MIN_SCALE) {
                factor = MIN_SCALE / saveScale;
            }
            saveScale *= factor;
            // Scaling about the focus point keeps the spot between the fingers in place on screen.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            return true;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new picture always starts fitted, with any zoom reset.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize refits and resets zoom.
        fitImage();
    }

    /**
     * Scales the picture to fit the view and centres it, resetting any zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // matrix can be null here because ImageView's constructor may set the drawable before this
        // class's field initializers have run; a zero view size or an intrinsic size of zero or
        // less also leaves the matrix untouched.
        if (matrix == null || drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole picture fit: a 1080x1920 view and a 2000x1000 image
        // give min(0.54, 1.92) = 0.54, so the image is 1080x540 and is shifted down by (1920 -
        // 540) / 2 = 690.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - imageWidth * scale) / 2f, (viewHeight - imageHeight * scale) / 2f);
        saveScale = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Keeps the picture inside the view: a side smaller than the view stays centred, a larger one
     * may not leave a gap at either edge.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        // Only scale and translation are ever applied, so MSCALE_X is the current total scale for
        // both axes.
        float scale = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float contentWidth = drawable.getIntrinsicWidth() * scale;
        float contentHeight = drawable.getIntrinsicHeight() * scale;
        float fixX = getFixTrans(transX, getWidth(), contentWidth);
        float fixY = getFixTrans(transY, getHeight(), contentHeight);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /**
     * Returns the shift to add. For a 1080-wide view and 2160-wide content, minTrans is -1080: a
     * trans of -1200 gives +120, a trans of 50 gives -50, and a trans of -500 gives 0. For
     * 540-wide content in 1920 with a trans of 700, it gives 690 - 700 = -10, which re-centres it.
     */
    private static float getFixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        float minTrans = viewSize - contentSize;
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }
}
