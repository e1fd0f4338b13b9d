/*
 * Draws horizontal divider lines between the rows of a vertically stacked RecyclerView. Every
 * constructor first runs the base one, which sets a 1dp height and loads the theme's listDivider
 * drawable. The other constructors then replace the height or the drawable, add a side margin, or
 * add a solid-color Paint. getItemOffsets reserves mDividerHeight pixels below each item before
 * the last adapter position. onDraw fills the area below each attached child with the drawable,
 * the Paint, or both when both are set.
 */
package com.velvibex.baselib.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RVDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single-entry attribute array, so obtainStyledAttributes returns the theme's listDivider at
     * index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Paint mPaint;
    private Drawable mDividerDrawable;
    private int mDividerHeight;
    private int mDividerMargin = 0;        //分割线Margin值


    //是否显示最后一个item的分割线
    private boolean isShowLastDivider = false;

    public RVDecoration(Context context) {
        // Starts as 1dp in pixels; each constructor that chains here may overwrite it.
        mDividerHeight = dip2px(context,1);
        // The TypedArray is recycled right after reading, and getDrawable returns null when the
        // theme defines no listDivider, a case drawVertical handles by skipping the drawable.
        TypedArray array = context.obtainStyledAttributes(ATTRS);
        mDividerDrawable = array.getDrawable(0);
        array.recycle();
    }

    /**
     * 自定义分割线
     *
     * @param dividerId Drawable 资源
     */
    public RVDecoration(Context context, int dividerId) throws Exception {
        // Runs the base constructor first so the 1dp default exists, then replaces the theme
        // drawable with the resource one.
        this(context);
        mDividerDrawable = ContextCompat.getDrawable(context, dividerId);
        if (mDividerDrawable == null) {
            throw new Exception("the drawableId can not get a drawable obj! the obj is null! ");
        } else {
            // The height follows the drawable's own intrinsic height in pixels instead of the 1dp
            // default.
            mDividerHeight = mDividerDrawable.getIntrinsicHeight();
        }
    }


    /**
     * 自定义分割线（功能同上）
     *
     * @param dividerHeight 分割线高度
     * @param dividerColor  分割线颜色
     */
    public RVDecoration(Context context, float dividerHeight, @ColorInt int
            dividerColor) {
        this(context);
        // Converted from dp, e.g. 0.5dp at density 3.0 gives (int)(1.5 + 0.5) = 2px.
        mDividerHeight = dip2px(context,dividerHeight);

        // With a Paint set, drawVertical also fills each divider area with a solid rectangle,
        // while the theme drawable loaded by this(context) is still drawn underneath it.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 自定义分割线（功能同上）
     *
     * @param dividerHeight 分割线高度
     * @param dividerColor  分割线颜色
     * @param isShowLastDivider 是否显示最后的分割线, 默认是不显示
     */
    public RVDecoration(Context context, float dividerHeight, @ColorInt int
            dividerColor, boolean isShowLastDivider) {
        this(context);
        mDividerHeight = dip2px(context,dividerHeight);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
        this.isShowLastDivider = isShowLastDivider;
    }

    /**
     * 自定义分割线（功能同上）
     *
     * @param dividerHeight 分割线高度dp
     * @param dividerColor  分割线颜色
     */
    public RVDecoration(Context context, float dividerHeight,float dividerMargin, @ColorInt int
            dividerColor) {
        this(context);
        mDividerHeight = dip2px(context,dividerHeight);
        // The margin is inset on both the left and the right end of every divider.
        mDividerMargin = dip2px(context,dividerMargin);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The adapter must already be attached here; with 5 items, positions 0 to 3 get a bottom
        // gap and position 4 gets none.
        int itemCount = parent.getAdapter().getItemCount();
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition < itemCount - 1) {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Drawn below the item views, so the divider shows in the space the offsets leave free.
        drawVertical(c, parent);
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {

        // The horizontal span is the inner width minus the margin at each end, e.g. width 1080, no
        // padding and margin 30 give 30 to 1050.
        final int left = parent.getPaddingLeft() + mDividerMargin;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - mDividerMargin;
        // By default the last attached child is skipped, so 6 children on screen get 5 dividers;
        // with isShowLastDivider all 6 get one.
        final int childSize = isShowLastDivider?parent.getChildCount():parent.getChildCount() - 1;
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider's top edge sits below the child's bottom margin, and it is
            // mDividerHeight tall.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDividerDrawable != null) {
                mDividerDrawable.setBounds(left, top, right, bottom);
                mDividerDrawable.draw(canvas);
            }
            // The Paint rectangle is drawn after the drawable, so it covers the drawable when both
            // exist.
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 1dp at
        // density 2.625 gives 2.625 + 0.5 = 3.125, which becomes 3px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
