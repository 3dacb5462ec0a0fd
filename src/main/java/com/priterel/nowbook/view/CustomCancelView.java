/*
 * Draws a filled circle, red unless the bg_color attribute says otherwise, that grows out of the
 * view's bottom-right corner, with a white label drawn over it. startAnim animates mCurrentRadius,
 * and onDraw uses that value to slide the circle's center from outside the corner onto the corner
 * itself. The drawn radius stays mRadius throughout. A hide ends by setting the view GONE, and
 * destroy cancels any running animator.
 */
package com.priterel.nowbook.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.priterel.nowbook.R;
import com.priterel.nowbook.utils.DensityUtils;

public class CustomCancelView extends View {


    private float mRadius;
    private int mColor;
    private Paint mPaint;

    /**
     * This is the animated offset, from 0 (circle fully outside the view) to mRadius (center on
     * the bottom-right corner).
     */
    private float mCurrentRadius = 0;

    private ValueAnimator mAnimator;

    public CustomCancelView(Context context) {
        this(context, null);
    }

    public CustomCancelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCancelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomCancelView, defStyleAttr, 0);
        mColor = ta.getColor(R.styleable.CustomCancelView_bg_color, Color.RED);//圆的颜色默认值
        mRadius = ta.getDimension(R.styleable.CustomCancelView_round_radius, DensityUtils.dip2px(context, 150));//默认半径值
        ta.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mColor);

    }


    public void startAnim(boolean isShow) {
        // Showing grows from 0 to mRadius. Hiding shrinks from the current radius, so a hide
        // started mid-show continues from where the circle is, and the earlier animator stops.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(isShow ? 0 : mCurrentRadius, isShow ? mRadius : 0)
                .setDuration(400);
        // Each frame stores the value and redraws. At 0, a hide makes the view GONE, and a show's
        // first frame makes it VISIBLE so the growing circle can be seen.
        mAnimator.addUpdateListener(animation -> {
            mCurrentRadius = (float) animation.getAnimatedValue();
            if (!isShow && mCurrentRadius == 0) {
                Log.e("TAG", "GONE");
                setVisibility(View.GONE);
            } else if (mCurrentRadius == 0) {
                Log.e("TAG", "VISIBLE");
                setVisibility(View.VISIBLE);
            }
            postInvalidate();
        });
        if (isShow) {
            mAnimator.setStartDelay(100);
        }
        mAnimator.start();
    }

    public void destroy() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mColor);

        // Example with mRadius 300: at mCurrentRadius 0 the center is 300px right of and below the
        // corner, about 424px away, so nothing shows. At 300 the center sits on the corner and a
        // quarter circle fills it.
        canvas.drawCircle(getWidth() + mRadius - mCurrentRadius, getHeight() + mRadius - mCurrentRadius, mRadius, mPaint);

        // 设置文字画笔的颜色
        mPaint.setColor(Color.WHITE);
        // 设置字体的大小
        mPaint.setTextSize(50);
        mPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // 第一个参数是要绘制的字符串；第二个参数是x坐标；第三个参数是y坐标；第四个参数是画笔对象
        canvas.drawText("收起弹窗", getWidth() / 2 + 30, getHeight() / 2 + 100, mPaint);


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量view宽高的逻辑
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);  //得到模式
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);  //得到尺寸

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);//得到模式
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);//得到尺寸

        int mWidth;
        int mHeight;
        //非EXACTLY模式时使用圆的直径作为宽高，否则呈现出来的效果就是一个全屏
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            mWidth = widthSpecSize;
        } else {
            // Example: mRadius 150.7f gives 2 * 150.7 = 301.4, which the int cast truncates to
            // 301.
            mWidth = (int) (2 * mRadius);
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            mHeight = heightSpecSize;
        } else {
            mHeight = (int) (2 * mRadius);
        }
        //设置View最终的宽高值。
        setMeasuredDimension(mWidth, mHeight);

    }

}
