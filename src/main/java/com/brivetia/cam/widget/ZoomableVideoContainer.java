/*
 * Keeps a square frame whose children show a video picture, and turns touches and zoom calls into
 * a scale and an offset that it reports to a listener instead of applying them itself. Pinch
 * gestures, one-finger drags and the step methods all update the shared scale, translateX and
 * translateY fields. Each path then clamps them with getMinScale and constrainTranslation and
 * calls notifyTransform. Scale stays between a cover minimum derived from the video aspect ratio
 * and MAX_SCALE. The offset stays small enough that the scaled picture still fills the frame,
 * measured in pixels from the centre with positive Y meaning upward.
 */
package com.brivetia.cam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可缩放视频容器
 * 支持捏合缩放和拖动功能
 */
public class ZoomableVideoContainer extends FrameLayout {

    /**
     * Called with the full state after each change; translateY grows when the finger moves up, the
     * opposite of screen Y.
     */
    public interface OnTransformListener {
        void onTransformChanged(float scale, float translateX, float translateY, boolean isCircleMode);
    }

    private OnTransformListener mTransformListener;

    // 缩放相关
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private float scale = 1.0f;
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final float ZOOM_STEP = 0.25f;
    /** 覆盖缩放的裕量系数 */
    private static final float COVER_SCALE_MARGIN = 1.02f;
    private float lastTouchX;
    private float lastTouchY;

    // 拖动相关
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    private float touchSlop;

    // 视频输出比例（宽/高），未设置时为 0
    private float videoAspectRatio = 0f;

    // 画面显示模式：默认圆形
    private boolean isCircleMode = true;

    public ZoomableVideoContainer(Context context) {
        super(context);
        init();
    }

    public ZoomableVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public void setOnTransformListener(OnTransformListener listener) {
        this.mTransformListener = listener;
        // Sends the current state straight away so a newly attached listener starts in sync.
        notifyTransform();
    }

    private void notifyTransform() {
        if (mTransformListener != null) {
            mTransformListener.onTransformChanged(scale, translateX, translateY, isCircleMode);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square from the smaller side, so an offer of 1080×1920 becomes 1080×1080, and
        // each child is measured at exactly that square.
        int size = Math.min(widthSize, heightSize);

        setMeasuredDimension(size, size);

        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.measure(childSpec, childSpec);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 容器拦截所有触摸事件，由自身处理缩放与拖动
        scaleGestureDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Returning true keeps touches from reaching the children, so gestures end up in
        // onTouchEvent below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 缩放检测
        if (ev.getPointerCount() >= 2) {
            scaleGestureDetector.onTouchEvent(ev);
        }

        // 手势检测
        gestureDetector.onTouchEvent(ev);

        // 拖动处理（单指移动）
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Continue from the finger that stays down, so the picture does not jump.
                int keep = ev.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = ev.getX(keep);
                lastTouchY = ev.getY(keep);
                break;

            case MotionEvent.ACTION_MOVE:
                // One-finger drags move the picture only while zoomed above the cover minimum.
                if (ev.getPointerCount() == 1 && scale > getMinScale()) {
                    float deltaX = ev.getX() - lastTouchX;
                    float deltaY = ev.getY() - lastTouchY;

                    // 只要有移动就处理，不需要判断 touchSlop
                    if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
                        translateX += deltaX;
                        // Subtracting screen Y makes upward finger motion increase translateY.
                        translateY -= deltaY;

                        // 限制拖动范围，防止黑边
                        constrainTranslation();
                        notifyTransform();
                    }

                    // Moves the anchor on every move event, so each delta is measured from the
                    // previous event.
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                }
                break;
        }

        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    /**
     * 限制平移范围，使放大后的画面始终覆盖容器区域，不露出黑边。
     * 最大平移 = (scale * 0.5 / 比例系数 - 0.5) * 容器长边，且不小于 0。
     */
    private void constrainTranslation() {
        int w = getWidth();
        int h = getHeight();
        float contentSize = Math.max(w, h);
        // Before layout the size is 0; using 1 keeps both limits close to zero until a real size
        // exists.
        if (contentSize <= 0) contentSize = 1f;

        // 比例未知时按 1:1 对待
        float aspect = videoAspectRatio > 0f ? videoAspectRatio : 1f;
        // For a 16:9 ratio (1.778) in a 1000-pixel frame at scale 2, ratioW is 1 and ratioH is
        // 1.778, so maxTranslateX = (1 − 0.5) × 1000 = 500 and maxTranslateY = (0.5625 − 0.5) ×
        // 1000 = 62.5. A portrait ratio swaps the two roles.
        float ratioW = aspect > 1f ? 1f : (1f / aspect);
        float ratioH = aspect > 1f ? aspect : 1f;

        float maxTranslateX = Math.max(0f, (scale * 0.5f / ratioW - 0.5f) * contentSize);
        float maxTranslateY = Math.max(0f, (scale * 0.5f / ratioH - 0.5f) * contentSize);
        translateX = Math.max(-maxTranslateX, Math.min(maxTranslateX, translateX));
        translateY = Math.max(-maxTranslateY, Math.min(maxTranslateY, translateY));
    }

    /**
     * 设置视频输出比例，用于计算最小缩放和拖动范围
     */
    public void setVideoAspectRatio(float ratio) {
        // Non-positive ratios are ignored, keeping the previous one.
        if (ratio <= 0) return;
        this.videoAspectRatio = ratio;
        float minScale = getMinScale();
        // Only raises the scale to cover the frame; a larger current zoom is kept.
        if (scale < minScale) scale = minScale;
        constrainTranslation();
        notifyTransform();
    }

    /** 覆盖缩放下限：max(比例, 1/比例) 乘以裕量，并限制在 [MIN_SCALE, MAX_SCALE] */
    private float getMinScale() {
        if (videoAspectRatio <= 0f) {
            return MIN_SCALE;
        }
        float extra = Math.max(videoAspectRatio, 1f / videoAspectRatio);
        // A ratio of 4 gives 4 × 1.02 = 4.08, which is capped to 3.
        return Math.min(MAX_SCALE, Math.max(MIN_SCALE, extra * COVER_SCALE_MARGIN));
    }

    /** 重置为最小覆盖缩放并居中 */
    public void resetZoom() {
        scale = getMinScale();
        translateX = 0f;
        translateY = 0f;
        notifyTransform();
    }

    public void zoomIn() {
        if (scale >= MAX_SCALE) return;
        float newScale = Math.min(MAX_SCALE, scale + ZOOM_STEP);
        // Going from 1.5 to 1.75 gives a factor of about 1.167, so an offset of 60 becomes 70
        // before clamping.
        float scaleFactor = newScale / scale;
        // 缩放时平移值也要等比缩放，使画面缩放中心保持在视窗中央
        translateX *= scaleFactor;
        translateY *= scaleFactor;
        scale = newScale;
        constrainTranslation();
        notifyTransform();
    }

    public void zoomOut() {
        if (scale <= getMinScale()) return;
        // The step can stop on the minimum: from 1.9 with a 1.813 minimum, the next scale is
        // 1.813, not 1.65.
        float newScale = Math.max(getMinScale(), scale - ZOOM_STEP);
        float scaleFactor = newScale / scale;
        // 缩放时平移值也要等比缩放，使画面缩放中心保持在视窗中央
        translateX *= scaleFactor;
        translateY *= scaleFactor;
        scale = newScale;
        constrainTranslation();
        notifyTransform();
    }

    public void setCircleMode(boolean circleMode) {
        this.isCircleMode = circleMode;
        notifyTransform();
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public boolean isCircleMode() {
        return isCircleMode;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float newScale = scale * scaleFactor;

            // Clamping first makes scaleChange match the scale that is really applied, so at
            // either limit the translation stops changing as well.
            newScale = Math.max(getMinScale(), Math.min(MAX_SCALE, newScale));

            // 缩放时保持焦点位置不变
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            float scaleChange = newScale / scale;
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;

            // Keeps the picture point under the pinch focus in place by scaling that point's
            // offset from the translation by scaleChange. With the focus at the centre this
            // reduces to translateX *= scaleChange, and Y uses centre minus focus to match the
            // upward-positive convention.
            translateX = (focusX - centerX) - ((focusX - centerX) - translateX) * scaleChange;
            translateY = (centerY - focusY) - ((centerY - focusY) - translateY) * scaleChange;

            scale = newScale;
            constrainTranslation();
            notifyTransform();
            return true;
        }
    }
}
