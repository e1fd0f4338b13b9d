/*
 * A handle view that turns vertical drags into per-move pixel deltas for a callback and draws a
 * state-aware drawable centred in itself. A press records the raw screen Y and stops the parent
 * from intercepting. Each move reports the change since the last position and advances that
 * position. Release or cancel clears the pressed look, and the pressed state reaches the handle
 * drawable through drawableStateChanged, which redraws it.
 */
package com.velvibex.micasdk.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvibex.micasdk.R;

/**
 * 快速滚动手柄: 拖动时按每次移动报告偏移(上一次位置 - 当前位置), 向下拖为负值(工具类取反后内容向下滚动)
 */
public class FastScrollControllerView extends View {
    private final Drawable handleDrawable;
    private OnMoveCallback onMoveCallback;
    /**
     * Raw screen Y of the last reported position. Raw coordinates stay steady even if the handle
     * itself moves during the drag.
     */
    private float lastY;

    public FastScrollControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleDrawable = getResources().getDrawable(R.drawable.mts_fast_scroll_controller_sel);
        // The callback lets the drawable ask this view to redraw; verifyDrawable accepts it as
        // this view's own.
        handleDrawable.setCallback(this);
    }

    public void setOnMoveCallback(OnMoveCallback onMoveCallback) {
        this.onMoveCallback = onMoveCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                setPressed(true);
                // 拖动期间不让父视图(滚动视图)拦截
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The int cast truncates, and lastY moves only by the reported whole pixels, so
                // fractions carry over to the next move. Example: lastY 100 and a move to 103.6
                // report -3 and leave lastY at 103.
                int offsetY = (int) (lastY - event.getRawY());
                if (offsetY != 0) {
                    lastY -= offsetY;
                    if (onMoveCallback != null) {
                        onMoveCallback.offsetY(offsetY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    //手柄画在视图中间, 按下时变色
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The handle keeps its intrinsic size and only shrinks when the view is smaller.
        int w = Math.min(getWidth(), handleDrawable.getIntrinsicWidth());
        int h = Math.min(getHeight(), handleDrawable.getIntrinsicHeight());
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        handleDrawable.setBounds(left, top, left + w, top + h);
        handleDrawable.draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 父类构造时也会调用, 那时手柄还未创建
        if (handleDrawable != null && handleDrawable.isStateful() && handleDrawable.setState(getDrawableState())) {
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == handleDrawable || super.verifyDrawable(who);
    }

    public interface OnMoveCallback {
        void offsetY(int offsetY);

        void offsetX(int offsetX);
    }
}
