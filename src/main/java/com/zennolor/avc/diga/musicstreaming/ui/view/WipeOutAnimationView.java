/*
 * Wipe-out overlay: the view is covered in the tutorial_background_transparent colour with a
 * circular hole around the point from setCircleCenter, and the hole shrinks to a final radius.
 * continueWipe does nothing, so after the first animationCtrl call nothing restarts until
 * cancelAnimation. Completion is reported once through the callback, and the view stays visible
 * with the final hole shown.
 */
package com.zennolor.avc.diga.musicstreaming.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zennolor.avc.diga.musicstreaming.R;

public class WipeOutAnimationView extends CircleAnimationView {
    private static final int ANIMATION_DURATION = 1000;

    public WipeOutAnimationView(Context context) {
        super(context);
    }

    public WipeOutAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WipeOutAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void startWipe() {
        int width = getWidth();
        int height = getHeight();
        double widthPow = Math.pow(width, 2);
        double heightPow = Math.pow(height, 2);
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.tutorial_background_transparent));
        // Any earlier animator is cancelled first so only one drives the redraws.
        if(mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // The final radius equals the centre's x coordinate, so the hole stops at a circle just
        // touching the left edge.
        mRadiusMin = mX;
        // Starts at three quarters of the diagonal: for a 600 by 800 view, that is 750.
        mRadiusMax = mCurrentRadius = (float) Math.sqrt(widthPow + heightPow) * 0.75f;
        mAnimator = ValueAnimator.ofFloat(mCurrentRadius, mRadiusMin);
        mAnimator.setStartDelay(80);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mIsAction) {
                    invalidate();
                }
            }
        });
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();
    }

    @Override
    public void continueWipe() {
        // do nothing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPaint == null) { return; }
        mPath.reset();
        mPath.addRect(0, 0, getRight(), getBottom(), Path.Direction.CW);
        mCurrentRadius = (Float) mAnimator.getAnimatedValue();
        mPath.addCircle(mX, mY, mCurrentRadius, Path.Direction.CCW);
        canvas.drawPath(mPath, mPaint);
        // mIsAction makes the callback fire only once, and mCallback must be set by then. Unlike
        // the wipe-in, the view is not hidden.
        if (mCurrentRadius > 0 && mCurrentRadius <= mRadiusMin) {
            mAnimator.end();
            if (mIsAction) {
                mIsAction = false;
                mCallback.onFinishWipe();
            }
        }
    }
}
