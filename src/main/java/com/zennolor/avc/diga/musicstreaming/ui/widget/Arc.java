package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;

/**
 * アークView. Draws a ring from 12 o'clock clockwise over the angle set by setAngle; AnimationArc
 * drives the angle from 0 to 360 while the check tone plays.
 */
public class Arc extends View {

	/** 線の太さ(dp) */
	private static final float STROKE_WIDTH_DP = 3f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mRect = new RectF();

	/** 描画角度 */
	private float mAngle = 0f;

	public Arc(final Context context) {
		this(context, null);
	}

	public Arc(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(ContextCompat.getColor(context, R.color.blue_1));
	}

	/**
	 * 描画角度の設定
	 * @param angle 角度(0-360)
	 */
	public void setAngle(final float angle) {
		mAngle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final float half = mPaint.getStrokeWidth() / 2;
		mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(mRect, -90f, mAngle, false, mPaint);
	}
}
