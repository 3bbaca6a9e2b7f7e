/*
 * Wipe-in overlay: the view is filled with white_1 except for a circle at its centre that grows
 * until it reaches the corners. The view then hides itself and calls the finish callback. onDraw
 * stores each frame's animated radius, and continueWipe uses it to resume from there or to finish
 * at once.
 */
package com.zennolor.avc.diga.musicstreaming.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import com.zennolor.avc.diga.musicstreaming.R;

public class WipeInAnimationView extends CircleAnimationView {
    private static final int ANIMATION_DURATION = 600;

    public WipeInAnimationView(Context context) {
        super(context);
    }

    public WipeInAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WipeInAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void startWipe() {
        int width = getWidth();
        int height = getHeight();
        // Half the diagonal reaches every corner from the centre: a 600 by 800 view has a diagonal
        // of 1000, so the radius ends at 500. Here the centre is the middle of the view, replacing
        // any setCircleCenter values.
        mRadiusMax = (float) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2))/2;
        mX = width/2;
        mY = height/2;
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.white_1));
        mCurrentRadius = 0.0001f;
        mAnimator = ValueAnimator.ofFloat(mCurrentRadius, mRadiusMax);
        // The first run waits 300 ms, then grows for 600 ms, accelerating.
        mAnimator.setStartDelay(300);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mIsAction) {
                    invalidate();
                }
            }
        });
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.start();
    }

    @Override
    public void continueWipe() {
        if (mCurrentRadius < mRadiusMax) {
            int width = getWidth();
            int height = getHeight();

            // Geometry is taken again from the view's current size.
            mRadiusMax = (float) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2))/2;
            mX = width/2;
            mY = height/2;

            mAnimator = ValueAnimator.ofFloat(mCurrentRadius, mRadiusMax);

            if (mCurrentRadius > 0) {
                // The duration scales with the share of radius left to cover: max 500 and current
                // 200 give 0.6, so 360 ms. This run has no start delay and no interpolator of its
                // own.
                float diff = (mRadiusMax - mCurrentRadius) / mRadiusMax;
                int diffDuration = (int) (diff * ANIMATION_DURATION + 0.5f);
                mAnimator.setDuration(diffDuration);
            } else {
                mAnimator.setDuration(ANIMATION_DURATION);
            }

            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mIsAction) {
                        invalidate();
                    }
                }
            });
            mAnimator.start();
        } else {
            // The callback is called without a null check, so setFinishWipeInCallback must be
            // called before the wipe can finish.
            if (mIsAction) {
                mAnimator.end();
                mIsAction = false;
                setVisibility(INVISIBLE);
                mCallback.onFinishWipe();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPaint == null) { return; }
        mPath.reset();
        // The rectangle runs clockwise and the circle counter-clockwise, so with the path's
        // default winding fill the circle stays unpainted as a hole.
        mPath.addRect(0, 0, getRight(), getBottom(), Path.Direction.CW);
        mCurrentRadius = (Float) mAnimator.getAnimatedValue();
        mPath.addCircle(mX, mY, mCurrentRadius, Path.Direction.CCW);
        canvas.drawPath(mPath, mPaint);
        // When the animated radius reaches its maximum, the animator is ended, the view hidden and
        // the callback called, as in continueWipe's full-circle case.
        if (mCurrentRadius > 0 && mCurrentRadius >= mRadiusMax) {
            mAnimator.end();
            mIsAction = false;
            setVisibility(INVISIBLE);
            mCallback.onFinishWipe();
        }
    }
}
