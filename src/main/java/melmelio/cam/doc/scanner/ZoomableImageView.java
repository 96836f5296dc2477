/*
 * Displays one picture through an image matrix. fit() maps the drawable's size into the view,
 * centred with its aspect kept, and resets scale to 1. The scale detector multiplies that matrix
 * around the fingers' focus point, and onTouchEvent pans it by how far the fingers' centroid
 * moves. scale counts zoom relative to the fitted view, so every setImageBitmap and size change
 * refits the picture and clears the zoom.
 */
package melmelio.cam.doc.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its picture fitted and centred; two fingers pinch it to between 1x and 5x, and once
 * zoomed a drag pans it. Each new picture starts fitted again.
 */
@SuppressLint("AppCompatCustomView")
public class ZoomableImageView extends ImageView {
    public Matrix matrix = new Matrix();
    public float scale = 1f;
    public float lastX, lastY;
    public int lastCount;
    public ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total is clamped to the range 1 to 5 and then divided by the old total,
                // so only the allowed step is applied. At scale 4, a gesture factor of 2 gives
                // min(5, 8)/4 = 1.25, which ends at exactly 5.
                float factor = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    public void fit() {
        Drawable d = getDrawable();
        // With no picture yet, or before layout gives the view a width, there is nothing to map;
        // onSizeChanged calls fit again once the size is known.
        if (d == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The pan follows the centre of the fingers; it restarts whenever a finger is added or
        // lifted, so the picture does not jump.
        int n = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            x += event.getX(i) / n;
            y += event.getY(i) / n;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && n == lastCount) {
            if (scale > 1f) {
                matrix.postTranslate(x - lastX, y - lastY);
                setImageMatrix(matrix);
            } else {
                // At 1x there is nothing to pan, so the picture is held fitted instead of
                // drifting.
                fit();
            }
        }
        lastX = x;
        lastY = y;
        lastCount = n;
        return true;
    }
}
