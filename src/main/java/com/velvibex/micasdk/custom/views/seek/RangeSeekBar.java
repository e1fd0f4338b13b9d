/*
 * A vertical one-thumb slider whose progress runs from 0 at the top to 100 at the bottom. Touches
 * are turned into progress from their Y position. changeProgress then clamps the value, redraws
 * and notifies the listener. onDraw places the thumb centre on the same span, startPos to startPos
 * plus length, so touch and drawing agree. The isTracking flag is shared by touch handling and
 * setProgress, so outside updates are dropped while the user drags.
 */
package com.velvibex.micasdk.custom.views.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvibex.micasdk.R;

/**
 * 纵向单滑块进度条, 范围 [0, maxProgress], 上为 0 (布局里只用子类 VerticalRangeSeekBar)
 */
public class RangeSeekBar extends View {
    private final float maxProgress = 100f;
    private final Drawable thumbDrawable;
    private final Drawable trackDrawable;
    private final int trackSize;
    private float progress;
    private boolean isTracking;
    private OnRangeChangedListener onRangeChangedListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbDrawable = getResources().getDrawable(R.drawable.mts_seek_bar_thumb_sel);
        thumbDrawable.setCallback(this);
        trackDrawable = getResources().getDrawable(R.drawable.mts_seek_bar_track);
        // The track is 3 dp thick, for example 6 px at a density of 2.0, truncated to whole
        // pixels.
        trackSize = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * 外部设置进度(限制在范围内, NaN 当作 0); 用户拖动时忽略外部设置
     */
    public void setProgress(float value) {
        if (isTracking) {
            return;
        }
        changeProgress(value, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener onRangeChangedListener) {
        this.onRangeChangedListener = onRangeChangedListener;
    }

    private void changeProgress(float value, boolean isFromUser) {
        // Out-of-range input is clamped: 130 gives 100, and -5 gives 0. The listener fires on
        // every call, even if the value did not change, and gets the single progress as both ends
        // of the range.
        progress = Float.isNaN(value) ? 0 : Math.max(0, Math.min(maxProgress, value));
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, progress, progress, isFromUser);
        }
    }

    //滑块中心可移动的起点和长度(沿进度方向)
    private int thumbSize() {
        // Height is used because the thumb travels vertically.
        return thumbDrawable.getIntrinsicHeight();
    }

    private int startPos() {
        return getPaddingTop() + thumbSize() / 2;
    }

    private int length() {
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        // The thumb is taken off so it stays inside the padding. For example, height 200, padding
        // 10 on each side and a 20 px thumb give a length of 160 and a start of 20, so the centre
        // moves from 20 to 180.
        return Math.max(0, size - thumbSize());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the wider of the track and the thumb, and the height comes from the
        // parent's spec.
        int cross = Math.max(trackSize, thumbDrawable.getIntrinsicWidth());
        setMeasuredDimension(resolveSize(cross + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int thumbW = thumbDrawable.getIntrinsicWidth();
        int thumbH = thumbDrawable.getIntrinsicHeight();
        // With progress 50, a start of 20 and a length of 160, the centre is 20 + 80 = 100.
        int thumbCenter = startPos() + (int) (length() * progress / maxProgress);
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        trackDrawable.setBounds(centerX - trackSize / 2, startPos(), centerX - trackSize / 2 + trackSize, startPos() + length());
        thumbDrawable.setBounds(centerX - thumbW / 2, thumbCenter - thumbH / 2, centerX - thumbW / 2 + thumbW, thumbCenter - thumbH / 2 + thumbH);
        trackDrawable.draw(canvas);
        thumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTracking = true;
                setPressed(true);
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStartTrackingTouch(this, true);
                }
                // On touch down the thumb jumps straight to the touch point.
                changeProgress(touchToProgress(event), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves only count after a down event on this view has started tracking.
                if (isTracking) {
                    changeProgress(touchToProgress(event), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTracking) {
                    isTracking = false;
                    setPressed(false);
                    if (onRangeChangedListener != null) {
                        onRangeChangedListener.onStopTrackingTouch(this, true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float touchToProgress(MotionEvent event) {
        int length = length();
        // A zero length would make the division below meaningless, so progress falls back to 0.
        if (length == 0) {
            return 0;
        }
        float pos = event.getY() - startPos();
        // The result is not clamped here, because changeProgress clamps it. A Y of 100 gives (100
        // - 20) * 100 / 160 = 50.
        return pos * maxProgress / length;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 父类构造时也会调用, 那时滑块还未创建
        if (thumbDrawable != null && thumbDrawable.isStateful() && thumbDrawable.setState(getDrawableState())) {
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Because the view is the thumb's callback, this lets the thumb's invalidate requests
        // redraw the view.
        return who == thumbDrawable || super.verifyDrawable(who);
    }
}
