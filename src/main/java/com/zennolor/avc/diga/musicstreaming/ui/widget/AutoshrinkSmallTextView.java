/*
 * TextView that, after each measure pass, lowers its pixel text size one step at a time until the
 * text fits the measured width, then applies one pixel less than the size that fits. The last
 * applied size is remembered, so a later pass that finds it still fitting stops instead of
 * shrinking again.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 自動縮小するTextView
 */
public class AutoshrinkSmallTextView extends TextView {

    /** 最少TextSize */
    private static final float MIN_TEXT_SIZE = 6;

    /** Paint */
    private final Paint mPaint = new Paint();

    /** 最後に設定したTextSize */
    private float mAppliedSize = -1;

    public AutoshrinkSmallTextView(Context context) {
        super(context);
    }

    public AutoshrinkSmallTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoshrinkSmallTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // At zero width any non-empty text looks too wide and would drive the size straight to the
        // floor, so those passes are skipped.
        if (getMeasuredWidth() > 0) {
            shrinkTextSize();
        }
    }

    /**
     * テキストサイズを自然に縮小させ、1サイズ小さくする
     */
    private void shrinkTextSize() {
        float size = getTextSize();
        // setTextSize triggers another layout, so without this check every measure pass would take
        // off one more pixel.
        if (size == mAppliedSize && getMeasuredWidth() >= getTextWidth(size)) {
            return;
        }

        while (getMeasuredWidth() < getTextWidth(size)) {
            size--;
            if (size <= MIN_TEXT_SIZE) {
                size = MIN_TEXT_SIZE;
                break;
            }
        }
        // Example: width 100, with text 120 px wide at size 20 and 96 px at 16, ends the loop at
        // 16 and applies 15. Because of the floor of 6, the smallest size applied is 5.
        mAppliedSize = size - 1;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mAppliedSize);     // AutoshrinkTextView より1小さい値を設定
    }

    /**
     * 指定したテキストサイズのときのTextViewに表示されるテキストの幅を取得する
     * @param size テキストサイズ
     * @return TextViewに表示されるテキストの幅（ピクセル単位）
     */
    private float getTextWidth(float size) {
        mPaint.setTextSize(size);
        return mPaint.measureText(this.getText().toString());
    }

}
