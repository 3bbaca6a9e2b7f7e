/*
 * Moves an arc's angle from a start value to an end value in proportion to the animation's
 * interpolated time on each frame, then asks the arc to lay itself out again.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * アークアニメーションの実態クラス
 */
public class AnimationArc extends Animation {
	/** 中心X座標 */
	private float centerX;
	
	/** 中心Y座標 */
	private float centerY;

	/** 開始角度 */
	private float oldAngle;
	
	/** 終了角度 */
	private float newAngle;

	/** アークView */
	private Arc arc;

	public AnimationArc(final Arc arc, final int oldAngle, final int newAngle ) {
		this.oldAngle = oldAngle;
		this.newAngle = newAngle;
		this.arc = arc;

	}
	
	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation trans) {
		// 現在の経過時間に応じたアニメーション中の角度を算出
		final float angleDiff = newAngle - oldAngle; 
		// Example: oldAngle 30 and newAngle 90 at interpolatedTime 0.5 give 30 + 60 × 0.5 = 60.
		final float angle = oldAngle + angleDiff * interpolatedTime;
		
		arc.setAngle(angle);

        // 再レイアウト要求を行う。
        arc.requestLayout();
	}
}
