/*
 * Base for full-view overlays animated with a circle. Subclasses supply startWipe and continueWipe
 * and draw from the shared centre, radius, path, paint and animator fields. animationCtrl runs
 * startWipe on its first call and continueWipe on every later one, until cancelAnimation resets
 * the start flag.
 */
package com.zennolor.avc.diga.musicstreaming.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public abstract class CircleAnimationView extends View {
    /**
     * Set by the first animationCtrl call and cleared only by cancelAnimation.
     */
    boolean mIsStart = false;
    /**
     * Starts true and is cleared when a wipe finishes or is cancelled. Subclasses only invalidate
     * while it is set.
     */
    protected boolean mIsAction = true;
    protected int mX = 0;
    protected int mY = 0;
    protected float mRadiusMax = 0.0f;
    protected float mRadiusMin;
    protected float mCurrentRadius;

    protected Path mPath;
    protected Paint mPaint;
    protected ValueAnimator mAnimator = null;
    protected FinishWipeInCallback mCallback;

    public interface FinishWipeInCallback {
        void onFinishWipe();
    }

    public CircleAnimationView(Context context) {
        super(context);
    }

    public CircleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFinishWipeInCallback(FinishWipeInCallback listener) {
        mCallback = listener;
    }

    public void animationCtrl() {
        if (!mIsStart) {
            mIsStart = true;
            startWipe();
        } else {
            continueWipe();
        }
    }

    public boolean isAnimating() {
        return mIsAction;
    }

    public void cancelAnimation() {
        // Does nothing before any animator exists. Otherwise it clears both flags and hides the
        // view, which stops the subclasses' update listeners from requesting redraws.
        if (mAnimator != null) {
            mIsAction = false;
            mIsStart = false;
            setVisibility(INVISIBLE);
        }
    }

    public void setCircleCenter(int x, int y) {
        mX = x;
        mY = y;
    }

    protected abstract void startWipe();

    public abstract void continueWipe();
}
