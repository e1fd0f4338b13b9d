/*
 * Draws a fading vertical scrollbar over a RecyclerView and lets the user drag its thumb to scroll
 * the list. Each scroll event reaches updateScrollPosition, which sizes and places the thumb and
 * moves the state machine to visible. onDrawOver paints the track and thumb at the current alpha.
 * The touch hooks start a drag when a press lands on the thumb and turn finger movement into
 * scrollBy calls. One ValueAnimator fades alpha in and out, and hideRunnable, posted with a delay
 * on the RecyclerView, starts the fade-out after the last activity.
 */
package com.velvibex.micasdk.custom.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 的快速滚动条(可拖动的竖向滑块), 构造时即绑定到 RecyclerView.
 * 改写自 AndroidX 包内私有的 androidx.recyclerview.widget.FastScroller (Apache License 2.0),
 * 只用于竖向列表: 构造方法保留横向滑块的参数, 但不使用.
 */
public class RvFastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    /**
     * Scroller state: hidden, visible or dragging. setState is the only writer, and it drives the
     * fade and the hide timer.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_DRAGGING = 2;
    /**
     * Marks whether a thumb drag is live; only the Y axis exists here.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_Y = 2;
    /**
     * Fade progress. show and hide read it to decide whether to start a fade, reverse one, or do
     * nothing.
     */
    private static final int ANIMATION_STATE_OUT = 0;
    private static final int ANIMATION_STATE_FADING_IN = 1;
    private static final int ANIMATION_STATE_IN = 2;
    private static final int ANIMATION_STATE_FADING_OUT = 3;
    private static final int SHOW_DURATION_MS = 500;
    /**
     * Example: after a scroll the bar fades in over 500 ms, and a 500 ms fade-out starts 1500 ms
     * after the last visible update, or 1200 ms after a drag ends.
     */
    private static final int HIDE_DELAY_AFTER_VISIBLE_MS = 1500;
    private static final int HIDE_DELAY_AFTER_DRAGGING_MS = 1200;
    private static final int HIDE_DURATION_MS = 500;
    /**
     * Swapped onto the thumb so a StateListDrawable can show a pressed look while dragging.
     */
    private static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE_SET = new int[]{};

    private final RecyclerView recyclerView;
    /**
     * Smallest RecyclerView height, in pixels, at which a bar is shown.
     */
    private final int scrollbarMinimumRange;
    /**
     * Pixel inset at the top and bottom of the drag range used by verticalScrollTo.
     */
    private final int margin;
    private final StateListDrawable verticalThumbDrawable;
    private final Drawable verticalTrackDrawable;
    /**
     * Never smaller than the drawables' intrinsic widths. The track also uses the thumb width
     * argument as its floor.
     */
    private final int verticalThumbWidth;
    private final int verticalTrackWidth;

    /**
     * Thumb size and centre in RecyclerView pixels. updateScrollPosition sets them, and drawing
     * and hit testing read them.
     */
    private int verticalThumbHeight;
    private int verticalThumbCenterY;
    /**
     * Finger Y of the previous drag step; each move scrolls by the distance from it.
     */
    private float verticalDragY;
    /**
     * Cached view size, zero until the first draw records it. updateScrollPosition uses this
     * cached height, so thumb sizing is only right once a draw has happened.
     */
    private int recyclerViewWidth = 0;
    private int recyclerViewHeight = 0;
    /**
     * True only when the content is taller than the view and the view meets the minimum height. It
     * gates both drawing and hit tests.
     */
    private boolean needVerticalScrollbar = false;
    private int state = STATE_HIDDEN;
    private int dragState = DRAG_NONE;

    /**
     * The animated value, 0 to 1, is the alpha fraction. Each fade starts from the current value,
     * so a reversed fade continues without a jump.
     */
    private final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0, 1);
    private int animationState = ANIMATION_STATE_OUT;
    /**
     * Animator calls onAnimationEnd after a cancel too. This flag makes that one end call skip its
     * state change.
     */
    private boolean animationCanceled = false;
    /**
     * Posted with a delay by resetHideDelay and removed by cancelHide, both on the RecyclerView's
     * message queue.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(HIDE_DURATION_MS);
        }
    };

    public RvFastScroller(RecyclerView recyclerView, StateListDrawable verticalThumbDrawable, Drawable verticalTrackDrawable,
                          StateListDrawable horizontalThumbDrawable, Drawable horizontalTrackDrawable,
                          int verticalThumbWidth, int horizontalThumbHeight, int scrollbarMinimumRange, int margin) {
        this.recyclerView = recyclerView;
        this.verticalThumbDrawable = verticalThumbDrawable;
        this.verticalTrackDrawable = verticalTrackDrawable;
        this.verticalThumbWidth = Math.max(verticalThumbWidth, verticalThumbDrawable.getIntrinsicWidth());
        this.verticalTrackWidth = Math.max(verticalThumbWidth, verticalTrackDrawable.getIntrinsicWidth());
        this.scrollbarMinimumRange = scrollbarMinimumRange;
        this.margin = margin;

        // The end of a fade settles animationState. A final value of 0 means fully out and moves
        // the scroller to hidden; any other value means fully in.
        showHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 被取消时不改状态
                if (animationCanceled) {
                    animationCanceled = false;
                    return;
                }
                if ((float) showHideAnimator.getAnimatedValue() == 0) {
                    animationState = ANIMATION_STATE_OUT;
                    setState(STATE_HIDDEN);
                } else {
                    animationState = ANIMATION_STATE_IN;
                    requestRedraw();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationCanceled = true;
            }
        });
        showHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: an animated value of 0.5 gives alpha 127 on both drawables.
                setAlpha((int) (255 * (float) animation.getAnimatedValue()));
                requestRedraw();
            }
        });

        // Construction alone attaches the scroller; this class has no method to detach it.
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only the vertical offset is used; dx is ignored.
                updateScrollPosition(recyclerView.computeVerticalScrollOffset());
            }
        });
    }

    private void setAlpha(int alpha) {
        verticalThumbDrawable.setAlpha(alpha);
        verticalTrackDrawable.setAlpha(alpha);
    }

    private void requestRedraw() {
        recyclerView.invalidate();
    }

    private void setState(int newState) {
        // Order matters. Entering a drag first sets the pressed look and cancels any pending hide,
        // so the bar cannot fade mid-drag. Any non-hidden state then triggers show. Leaving a drag
        // restores the normal look and schedules a hide after 1200 ms, while plain visible
        // reschedules it after 1500 ms, so steady scrolling keeps pushing the hide back. Hidden
        // only requests a redraw, after which onDrawOver skips painting whatever the alpha is.
        if (newState == STATE_DRAGGING && state != STATE_DRAGGING) {
            verticalThumbDrawable.setState(PRESSED_STATE_SET);
            cancelHide();
        }
        if (newState == STATE_HIDDEN) {
            requestRedraw();
        } else {
            show();
        }
        if (state == STATE_DRAGGING && newState != STATE_DRAGGING) {
            verticalThumbDrawable.setState(EMPTY_STATE_SET);
            resetHideDelay(HIDE_DELAY_AFTER_DRAGGING_MS);
        } else if (newState == STATE_VISIBLE) {
            resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS);
        }
        state = newState;
    }

    private void show() {
        // Starts a fade-in unless one is already running or done. A running fade-out is cancelled
        // and reversed from its current alpha. Example: cancelled at value 0.4, the fade-in runs
        // from 0.4 to 1 over the full 500 ms.
        switch (animationState) {
            case ANIMATION_STATE_FADING_OUT:
                showHideAnimator.cancel();
                // fall through
            case ANIMATION_STATE_OUT:
                animationState = ANIMATION_STATE_FADING_IN;
                showHideAnimator.setFloatValues((float) showHideAnimator.getAnimatedValue(), 1);
                showHideAnimator.setDuration(SHOW_DURATION_MS);
                showHideAnimator.setStartDelay(0);
                showHideAnimator.start();
                break;
            default:
                break;
        }
    }

    private void hide(int duration) {
        // Mirror of show: only a bar that is fully in or fading in can fade out, and a fade-in is
        // reversed from its current value. Bars that are out or already fading out are left alone.
        switch (animationState) {
            case ANIMATION_STATE_FADING_IN:
                showHideAnimator.cancel();
                // fall through
            case ANIMATION_STATE_IN:
                animationState = ANIMATION_STATE_FADING_OUT;
                showHideAnimator.setFloatValues((float) showHideAnimator.getAnimatedValue(), 0);
                showHideAnimator.setDuration(duration);
                showHideAnimator.start();
                break;
            default:
                break;
        }
    }

    private void cancelHide() {
        recyclerView.removeCallbacks(hideRunnable);
    }

    private void resetHideDelay(int delay) {
        cancelHide();
        recyclerView.postDelayed(hideRunnable, delay);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State rvState) {
        // Runs after the items are drawn, so the bar sits on top of them.
        if (recyclerViewWidth != recyclerView.getWidth() || recyclerViewHeight != recyclerView.getHeight()) {
            recyclerViewWidth = recyclerView.getWidth();
            recyclerViewHeight = recyclerView.getHeight();
            // 尺寸变化后先隐藏, 等下次滚动再计算
            setState(STATE_HIDDEN);
            return;
        }
        // The track spans the full height at the right edge, and the thumb is drawn half its
        // height above its centre. The final translate undoes both shifts for any later
        // decorations. Example: width 1080, thumb width 12, centre 600, thumb height 200 puts the
        // track at x 1068 and the thumb top at y 500.
        if (state != STATE_HIDDEN && needVerticalScrollbar) {
            int left = recyclerViewWidth - verticalThumbWidth;
            int top = verticalThumbCenterY - verticalThumbHeight / 2;
            verticalThumbDrawable.setBounds(0, 0, verticalThumbWidth, verticalThumbHeight);
            verticalTrackDrawable.setBounds(0, 0, verticalTrackWidth, recyclerViewHeight);
            canvas.translate(left, 0);
            verticalTrackDrawable.draw(canvas);
            canvas.translate(0, top);
            verticalThumbDrawable.draw(canvas);
            canvas.translate(-left, -top);
        }
    }

    /**
     * 按滚动偏移计算滑块位置和长度, 内容不超出时不显示
     */
    private void updateScrollPosition(int offsetY) {
        int verticalContentLength = recyclerView.computeVerticalScrollRange();
        int verticalVisibleLength = recyclerViewHeight;
        // Content no taller than the view, or a view below the minimum height, hides the bar and
        // leaves the thumb values unchanged.
        needVerticalScrollbar = verticalContentLength - verticalVisibleLength > 0
                && recyclerViewHeight >= scrollbarMinimumRange;
        if (!needVerticalScrollbar) {
            if (state != STATE_HIDDEN) {
                setState(STATE_HIDDEN);
            }
            return;
        }
        // The thumb centre maps the middle of the visible window onto the view height, and the
        // thumb height is the visible share of the content. Example: view 1000 px, content 4000
        // px, offset 1000: the middle is at 1500, the centre is 1000*1500/4000 = 375, and the
        // height is 1000*1000/4000 = 250, so the thumb spans 250 to 500.
        float middleScreenPos = offsetY + verticalVisibleLength / 2.0f;
        verticalThumbCenterY = (int) ((verticalVisibleLength * middleScreenPos) / verticalContentLength);
        verticalThumbHeight = Math.min(verticalVisibleLength,
                (verticalVisibleLength * verticalVisibleLength) / verticalContentLength);
        // A drag in progress keeps its state. Otherwise each scroll re-enters visible, which
        // restarts the hide delay.
        if (state == STATE_HIDDEN || state == STATE_VISIBLE) {
            setState(STATE_VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent ev) {
        // While the bar is visible, a press on the thumb starts a drag and claims the gesture.
        // Once dragging, every event is claimed, so the list does not also scroll under the
        // finger. A hidden bar never intercepts.
        if (state == STATE_VISIBLE) {
            return ev.getAction() == MotionEvent.ACTION_DOWN && startDragIfOnThumb(ev);
        }
        return state == STATE_DRAGGING;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent me) {
        // Release ends the drag and returns to visible, which schedules the 1200 ms hide. Each
        // move keeps the bar shown and scrolls by the finger's travel.
        if (state == STATE_HIDDEN) {
            return;
        }
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            startDragIfOnThumb(me);
        } else if (me.getAction() == MotionEvent.ACTION_UP && state == STATE_DRAGGING) {
            verticalDragY = 0;
            setState(STATE_VISIBLE);
            dragState = DRAG_NONE;
        } else if (me.getAction() == MotionEvent.ACTION_MOVE && state == STATE_DRAGGING) {
            show();
            if (dragState == DRAG_Y) {
                verticalScrollTo(me.getY());
            }
        }
    }

    /**
     * Left empty, so a child asking the RecyclerView not to intercept does not end a drag.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean startDragIfOnThumb(MotionEvent ev) {
        // The hit area is a strip at the right edge as wide as the thumb, between the thumb's top
        // and bottom edges.
        boolean insideVertical = needVerticalScrollbar
                && ev.getX() >= recyclerViewWidth - verticalThumbWidth
                && ev.getY() >= verticalThumbCenterY - verticalThumbHeight / 2.0f
                && ev.getY() <= verticalThumbCenterY + verticalThumbHeight / 2.0f;
        if (!insideVertical) {
            return false;
        }
        dragState = DRAG_Y;
        // The drag starts from the press point, so the first move scrolls only by how far the
        // finger has travelled since then.
        verticalDragY = (int) ev.getY();
        setState(STATE_DRAGGING);
        return true;
    }

    /**
     * 把滑块的拖动距离按比例换算成内容的滚动距离, 越界时不滚动
     */
    private void verticalScrollTo(float y) {
        // Finger Y is clamped to the margin band. When the clamped Y is within 2 px of the thumb
        // centre, nothing scrolls and verticalDragY stays put.
        y = Math.max(margin, Math.min(recyclerViewHeight - margin, y));
        if (Math.abs(verticalThumbCenterY - y) < 2) {
            return;
        }
        // A view no taller than twice the margin has no track length, so the division is skipped.
        int scrollbarLength = recyclerViewHeight - 2 * margin;
        if (scrollbarLength > 0) {
            // Example: height 1000, margin 0, content 4000. Dragging from 300 to 350 is 5% of the
            // track, and 5% of the 3000 px scrollable range gives scrollBy 150.
            float percentage = (y - verticalDragY) / (float) scrollbarLength;
            int totalPossibleOffset = recyclerView.computeVerticalScrollRange() - recyclerViewHeight;
            int scrollingBy = (int) (percentage * totalPossibleOffset);
            int absoluteOffset = recyclerView.computeVerticalScrollOffset() + scrollingBy;
            // A step that would land at or past the end, or above the top, is skipped.
            // verticalDragY still advances, so that finger travel is dropped.
            if (scrollingBy != 0 && absoluteOffset < totalPossibleOffset && absoluteOffset >= 0) {
                recyclerView.scrollBy(0, scrollingBy);
            }
        }
        verticalDragY = y;
    }
}
