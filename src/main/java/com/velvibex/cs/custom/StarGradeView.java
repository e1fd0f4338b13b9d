/*
 * Draws a row of starCount empty-star drawables and paints the first starMark of them, fractions
 * included, with a filled-star image. init reads size, spacing, count and both images from XML
 * attributes. It rasterises the filled image to a starSize square and installs it as a
 * BitmapShader, so a rectangle of any width drawn from the origin shows that much of one filled
 * star. setStarMark rounds the mark, notifies the listener and redraws. Touches feed it from the x
 * position unless isOnlyShow is set.
 */
package com.velvibex.cs.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvibex.cs.R;

public class StarGradeView extends View {
    /**
     * 星星之间的距离
     */
    private int starDistance = 0;
    /**
     * 星星的数量
     */
    private int starCount = 5;
    /**
     * 评分（星星的个数）
     */
    private float starMark = 0;
    /**
     * 是否只显示整数
     */
    private boolean integerMark = false;
    /**
     * star的宽和高
     */
    private int starSize;
    /**
     * 空星的drawable
     */
    private Drawable starEmptyDrawable;
    /**
     * 实星的Bitmap
     */
    private Bitmap starFillBitmap;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 是否是只显示或动态
     */
    private boolean isOnlyShow = false;

    public StarGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StarGradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Being clickable makes View.onTouchEvent consume the gesture, so ACTION_MOVE events keep
        // arriving after ACTION_DOWN.
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarGradeView);
        starDistance = (int) typedArray.getDimension(R.styleable.StarGradeView_space, 0);
        // The default 20 is taken as raw pixels, not dp.
        starSize = (int) typedArray.getDimension(R.styleable.StarGradeView_widthAndHeight, 20);
        starCount = typedArray.getInteger(R.styleable.StarGradeView_count, 5);
        starEmptyDrawable = typedArray.getDrawable(R.styleable.StarGradeView_emptyImage);
        // This must run after starSize is read, because drawableToBitmap sizes the bitmap from
        // starSize.
        starFillBitmap = drawableToBitmap(typedArray.getDrawable(R.styleable.StarGradeView_fullImage));

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        if (starFillBitmap != null) {
            // The shader maps the bitmap from the canvas origin, so each rectangle drawn at (0,0)
            // after a translate shows exactly one star. Widths never exceed starSize, so the
            // clamped edge is not reached.
            BitmapShader bitmapShader = new BitmapShader(starFillBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
        }
    }

    public boolean isOnlyShow() {
        return isOnlyShow;
    }

    public void setOnlyShow(boolean onlyShow) {
        isOnlyShow = onlyShow;
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setStarMark(float starMark) {
        if (integerMark) {
            // With integerMark, any fraction rounds up; for example, 2.1 becomes 3.
            this.starMark = (int) Math.ceil(starMark);
        } else {
            // Otherwise the mark is kept to one decimal; for example, 2.46 gives round(24.6) = 25
            // and so 2.5. The listener is called on every set, even when the value is unchanged.
            this.starMark = 1.0f * Math.round(starMark * 10) / 10;
        }
        if (onStarChangeListener != null) {
            onStarChangeListener.onStarChange(this.starMark);
        }
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }


    private OnStarChangeListener onStarChangeListener;

    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's size spec is ignored. For example, starSize 20, count 5 and spacing 4 give
        // 5*20 + 4*4 = 116 wide and 20 tall.
        setMeasuredDimension((starSize * starCount) + (starDistance * (starCount - 1)), starSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (starFillBitmap == null || starEmptyDrawable == null) {
            return;
        }
        // All empty stars are drawn first, and the filled parts are painted over them from the
        // left.
        for (int i = 0; i < starCount; i++) {
            starEmptyDrawable.setBounds(((starDistance + starSize) * i), 0, ((starDistance + starSize) * i) + starSize, starSize);
            starEmptyDrawable.draw(canvas);
        }
        // For a mark of 3, the first rectangle plus two translated ones give three stars. For 3.5,
        // the loop runs while i < 2.5 (i = 1, 2), adding two full stars after the first, and a
        // rectangle half a star wide completes it. A mark of exactly 1 or less takes the else
        // branch; for example, 0.7 paints 0.7*starSize of the first star.
        if (starMark > 1) {
            // 画一个star
            canvas.drawRect(0, 0, starSize, starSize, paint);

            //画第n个star
            if (starMark - (int) starMark == 0) { // 浮点部分为0,只画整数差1个的星星
                for (int i = 1; i < starMark; i++) {
                    canvas.translate(starDistance + starSize, 0);
                    canvas.drawRect(0, 0, starSize, starSize, paint);
                }
            } else { // 浮点部分不为0,画整数及小数部分的星星
                for (int i = 1; i < starMark - 1; i++) {
                    canvas.translate(starDistance + starSize, 0);
                    canvas.drawRect(0, 0, starSize, starSize, paint);
                }
                canvas.translate(starDistance + starSize, 0);
                canvas.drawRect(0, 0, (starSize * ((float) Math.round(10 * (starMark - (int)starMark)) / 10)), starSize, paint);
            }

        } else {
            canvas.drawRect(0, 0, (starSize * starMark), starSize, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOnlyShow) {
            // x is clamped to the view's width. The divisor is the width per star, spacing
            // included; for example, width 116 and count 5 give 23.2, so x = 58 becomes a mark of
            // 2.5. ACTION_UP sets no mark.
            int x = (int) event.getX();
            if (x < 0) {
                x = 0;
            }
            if (x > getMeasuredWidth()) {
                x = getMeasuredWidth();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setStarMark(1.0f * x / (1.0f * getMeasuredWidth() / starCount));
                    break;
                case MotionEvent.ACTION_MOVE:
                    setStarMark(1.0f * x / (1.0f * getMeasuredWidth() / starCount));
                break;
            }
            invalidate();
        }
        return super.onTouchEvent(event);
    }


    /**
     * Drawable转换成Bitmap
     *
     * @param drawable 图片
     * @return Bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The bitmap matches one star slot; starSize must be above zero, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, starSize, starSize);
        drawable.draw(canvas);
        return bitmap;
    }
}
