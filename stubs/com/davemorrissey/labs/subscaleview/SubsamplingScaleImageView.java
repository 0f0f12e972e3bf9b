/*
 * Stand-in for the SubsamplingScaleImageView library's view (not served by Maven Central), written
 * small, with only the members its callers use. It decodes the whole file once, sampled to the
 * view, and draws it fitted (centre-inside) at its orientation; drag pans and pinch zooms.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;

public class SubsamplingScaleImageView extends View {

    /** Image events: ready, loaded, and the preview, image and tile load errors. */
    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);
    }

    private final Matrix userMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector dragDetector;
    private final ScaleGestureDetector pinchDetector;
    private OnImageEventListener listener;
    private Bitmap bitmap;
    private int orientation;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                userMatrix.postTranslate(-dx, -dy);
                invalidate();
                return true;
            }
        });
        pinchDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        invalidate();
                        return true;
                    }
                });
    }

    /**
     * Loads the file behind the uri in a later turn of the main looper, so a listener set just
     * after this call still hears onImageLoaded() (or onImageLoadError when the file cannot be
     * decoded).
     */
    public void setImage(final Uri uri) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String path = uri.getPath();
                int max = Math.max(getWidth(), getHeight());
                if (max == 0) {
                    max = 2048;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int size = Math.max(options.outWidth, options.outHeight);
                options.inSampleSize = 1;
                while (size / (options.inSampleSize * 2) >= max) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(path, options);
                if (decoded == null) {
                    if (listener != null) {
                        listener.onImageLoadError(new IOException("Cannot decode " + path));
                    }
                    return;
                }
                bitmap = decoded;
                userMatrix.reset();
                invalidate();
                if (listener != null) {
                    listener.onReady();
                    listener.onImageLoaded();
                }
            }
        });
    }

    /** Drops the image and the pan and zoom; the listener stays. */
    public void recycle() {
        bitmap = null;
        userMatrix.reset();
        invalidate();
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    /** Turns the image by 0, 90, 180 or 270 degrees clockwise. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinchDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        boolean turned = orientation % 180 != 0;
        float scale = Math.min(getWidth() / (float) (turned ? h : w),
                getHeight() / (float) (turned ? w : h));
        Matrix matrix = new Matrix();
        matrix.setTranslate(-w / 2f, -h / 2f);
        matrix.postRotate(orientation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        matrix.postConcat(userMatrix);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
