/*
 * Animates a view's layout height linearly from mStartHeight by mDeltaHeight. On every frame it
 * writes a new height into the layout params and requests a layout.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 高さ変更アニメーション. The height runs from startHeight to startHeight + deltaHeight.
 */
public class ResizeAnimation extends Animation {

	private final View mView;

	private final int mDeltaHeight;

	private final int mStartHeight;

	public ResizeAnimation(final View view, final int deltaHeight, final int startHeight) {
		mView = view;
		mDeltaHeight = deltaHeight;
		mStartHeight = startHeight;
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation t) {
		final ViewGroup.LayoutParams params = mView.getLayoutParams();
		// Example: start 100 and delta −60 at time 0.5 give 100 − 30 = 70. The cast truncates
		// toward zero.
		params.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
		// Without a new layout pass, the changed height would not be applied to the view.
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
