/*
 * An image view that draws its drawable through an image matrix: a fit-center scale times a user
 * zoom between 1 and 3, plus an offset from the centre. The ScaleGestureDetector handles pinches
 * and rescales around the focus point, and a single finger pans once the image is zoomed in. Every
 * change goes through updateMatrix, which clamps the offset and sets the matrix; a new bitmap or a
 * size change recomputes it.
 */
package com.brivetia.cam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放图片视图
 * 图片先按 fit-center 显示，双指捏合缩放，放大后单指拖动
 */
public class ZoomableImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private ScaleGestureDetector scaleGestureDetector;
    private final Matrix drawMatrix = new Matrix();
    /** Zoom on top of the fit-center size. */
    private float scale = 1.0f;
    /** Offset of the image centre from the view centre, in pixels (Y down). */
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    private float lastTouchX;
    private float lastTouchY;

    public ZoomableImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // MATRIX scale type is required for the matrix set in updateMatrix to be used when
        // drawing.
        setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    /** 新图片回到未缩放、居中状态 */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        scale = MIN_SCALE;
        translateX = 0f;
        translateY = 0f;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is known only after layout; before that updateMatrix returns early, so
        // this call places the image once a size exists.
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first; returning true below keeps the rest of the gesture
        // coming to this view.
        scaleGestureDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Continue from the finger that stays down, so the image does not jump.
                int keep = ev.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = ev.getX(keep);
                lastTouchY = ev.getY(keep);
                break;

            case MotionEvent.ACTION_MOVE:
                // 单指且已放大时拖动
                if (ev.getPointerCount() == 1 && scale > MIN_SCALE
                        && !scaleGestureDetector.isInProgress()) {
                    // Movement is the difference to the previous event; updateMatrix then clamps
                    // it to the allowed range.
                    translateX += ev.getX() - lastTouchX;
                    translateY += ev.getY() - lastTouchY;
                    updateMatrix();
                }
                // Updated on every move, panning or not, so a drag after a pinch starts from the
                // current finger position.
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
        }
        return true;
    }

    /**
     * Fit-center base times the zoom, with the offset clamped so a zoomed image keeps covering
     * the view along any side where it is larger than the view.
     */
    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // No drawable, no size yet, or a drawable without intrinsic size, such as a colour: the
        // current matrix is left unchanged.
        if (d == null || vw <= 0 || vh <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: a 2000 x 2000 image in a 1000 x 500 view gives min(0.5, 0.25) = 0.25, and zoom
        // 2 makes total 0.5, drawn at 1000 x 1000.
        float total = Math.min(vw / dw, vh / dh) * scale;
        float shownW = dw * total;
        float shownH = dh * total;

        // Continuing the example, maxX is max(0, 0) = 0, so the image cannot move sideways, and
        // maxY is 250, so it moves up or down by at most 250 px.
        float maxX = Math.max(0f, (shownW - vw) / 2f);
        float maxY = Math.max(0f, (shownH - vh) / 2f);
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));

        drawMatrix.setScale(total, total);
        // Centres the image and then adds the offset; in the example y = (500 − 1000) / 2 +
        // translateY = −250 + translateY.
        drawMatrix.postTranslate((vw - shownW) / 2f + translateX, (vh - shownH) / 2f + translateY);
        setImageMatrix(drawMatrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom is clamped; for example 2.8 with factor 1.2 would give 3.36 and becomes 3,
            // so change is about 1.07.
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            float change = newScale / scale;
            // 保持焦点下的画面不动
            float fx = detector.getFocusX() - getWidth() / 2f;
            float fy = detector.getFocusY() - getHeight() / 2f;
            // The image point under the focus sits at distance fx − translateX from the image
            // centre; scaling that distance by change keeps the point under the finger, unless
            // updateMatrix then clamps the offset.
            translateX = fx - (fx - translateX) * change;
            translateY = fy - (fy - translateY) * change;
            scale = newScale;
            updateMatrix();
            return true;
        }
    }
}
