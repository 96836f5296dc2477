/*
 * Shows the image fitted into the view, with a crop rectangle drawn by dragging; unlike the
 * library's view, it has no handles to move or resize that rectangle, and no zoom or rotation.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the Android Image Cropper library's view, which no registry here serves: it
 * shows the image fitted into the view, and a drag on it draws the rectangle to crop.
 */
public class CropImageView extends View {

    /**
     * Only ON is defined here; the library's Guidelines also has OFF and ON_TOUCH.
     */
    public enum Guidelines { ON }

    public Guidelines guidelines;
    public Bitmap bitmap;
    // Where the image is drawn and the chosen rectangle, both in view coordinates.
    public final RectF imageRect = new RectF();
    public final RectF cropRect = new RectF();
    public float startX, startY;
    public final Paint paint = new Paint();
    public final Paint shade = new Paint();

    public CropImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFF1565C0);
        shade.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float dw = bitmap.getWidth() * scale, dh = bitmap.getHeight() * scale;
        imageRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
        cropRect.set(imageRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shade);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shade);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shade);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shade);
        canvas.drawRect(cropRect, paint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3, y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(imageRect.left, Math.min(imageRect.right, event.getX()));
        float y = Math.max(imageRect.top, Math.min(imageRect.bottom, event.getY()));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = x;
            startY = y;
        } else {
            cropRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
            invalidate();
        }
        return true;
    }

    // The chosen rectangle cut out of the image, in the image's own pixels (at least 1x1).
    public Bitmap getCroppedImage() {
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.min(bitmap.getWidth() - 1, (int) ((cropRect.left - imageRect.left) * scale));
        int top = Math.min(bitmap.getHeight() - 1, (int) ((cropRect.top - imageRect.top) * scale));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale)));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
