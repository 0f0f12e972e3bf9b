/*
 * Records the gesture's start on ACTION_DOWN: the raw touch point, translation, scale, rotation
 * and the sticker's centre on screen. Each ACTION_MOVE is then computed from that start, not from
 * the previous move. Intercepting every touch means the sticker, not its content view, handles
 * gestures. Padding equal to the handle radius leaves room for the frame and handles drawn over
 * the content.
 */
package com.minebex.overlay.emotions.sticker_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A framed sticker, centred in the FrameLayout it is added to. A drag moves it; while the control
 * items are shown, the blue handle at the bottom right scales and rotates it about its centre and
 * the red handle at the top left removes it. A tap reaches the sticker click listener with the
 * sticker as the view. Hidden control items (frame and handles) are not drawn at all.
 */
public abstract class StickerView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle radius in pixels (14 dp). It is also the padding on each side, and half the side of
     * each corner's square touch area.
     */
    private final int handle;
    /**
     * When true, the corner touch areas are ignored too, so a touch anywhere drags.
     */
    private boolean controlItemsHidden;
    /**
     * Decided once on ACTION_DOWN and kept for the whole gesture.
     */
    private boolean scaling;
    /**
     * Becomes true once the finger has gone beyond the touch slop; an ACTION_UP without it counts
     * as a tap.
     */
    private boolean moved;
    private float downX, downY, startX, startY, startScale, startRotation, centreX, centreY;

    public StickerView(Context context) {
        super(context);
        // Example: at density 2 the handle is 28 px and the sticker is 320 by 320 px.
        float density = getResources().getDisplayMetrics().density;
        handle = (int) (14 * density);
        int size = (int) (160 * density);
        setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
        setPadding(handle, handle, handle, handle);
    }

    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        invalidate();
    }

    public boolean isControlItemsVisible() {
        return !controlItemsHidden;
    }

    public void setOnStickerClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the frame and handles on top of the content.
        super.dispatchDraw(canvas);
        if (controlItemsHidden) {
            return;
        }
        // The handle circles are centred on the frame's corners, inset by one radius, so they stay
        // inside the view's bounds.
        int right = getWidth() - handle;
        int bottom = getHeight() - handle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handle / 6f);
        paint.setColor(Color.GRAY);
        canvas.drawRect(handle, handle, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(handle, handle, handle, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(right, bottom, handle, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children never get touches, so the handling below sees the whole gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the sticker itself moves, scales and rotates, so
        // local coordinates would shift under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        int corner = 2 * handle;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!controlItemsHidden && event.getX() < corner && event.getY() < corner) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                scaling = !controlItemsHidden && event.getX() > getWidth() - corner
                        && event.getY() > getHeight() - corner;
                moved = false;
                downX = x;
                downY = y;
                startX = getTranslationX();
                startY = getTranslationY();
                startScale = getScaleX();
                startRotation = getRotation();
                int[] parentAt = new int[2];
                ((View) getParent()).getLocationOnScreen(parentAt);
                // The default pivot is the view's centre, so this screen point stays fixed while
                // scaling and rotating. Example: parent at x 0, left 80, translation 20, width 320
                // gives centreX 260.
                centreX = parentAt[0] + getLeft() + startX + getWidth() / 2f;
                centreY = parentAt[1] + getTop() + startY + getHeight() / 2f;
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (scaling) {
                    // The new scale is the start scale times the ratio of the finger's distances
                    // from the centre. Example: 100 px away at down and 150 px now gives 1.5 times
                    // the start scale.
                    float scale = startScale * (float) (Math.hypot(x - centreX, y - centreY)
                            / Math.hypot(downX - centreX, downY - centreY));
                    setScaleX(scale);
                    setScaleY(scale);
                    // Adds the angle swept by the line from the centre to the finger since
                    // ACTION_DOWN.
                    setRotation(startRotation + (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX)
                            - Math.atan2(downY - centreY, downX - centreX)));
                } else {
                    setTranslationX(startX + x - downX);
                    setTranslationY(startY + y - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // performClick runs the listener set through setOnStickerClickListener.
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
