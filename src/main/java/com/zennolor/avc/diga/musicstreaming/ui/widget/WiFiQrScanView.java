package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * QRコードスキャン画面のカメラプレビュー領域. Holds the SurfaceView that the camera draws into,
 * keeps it at the camera's aspect ratio inside the view, and draws the scan frame over it. A tap
 * on the view is handled by the fragment's click listener (manual focus).
 */
public class WiFiQrScanView extends FrameLayout {

    private final SurfaceView mPreviewArea;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** カメラの幅・高さ(0は未設定) */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public WiFiQrScanView(Context context) {
        this(context, null);
    }

    public WiFiQrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreviewArea = new SurfaceView(context);
        addView(mPreviewArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        setClickable(true);
    }

    /**
     * カメラプレビュー領域の取得
     */
    public SurfaceView getCameraPreviewArea() {
        return mPreviewArea;
    }

    /**
     * カメラの縦横比の設定. The camera reports its size in sensor (landscape) order; the preview
     * is turned to the orientation of this view.
     */
    public void setAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mRatioWidth == 0 || width == 0 || height == 0) {
            return;
        }
        // 長辺どうしを合わせる
        int longSide = Math.max(mRatioWidth, mRatioHeight);
        int shortSide = Math.min(mRatioWidth, mRatioHeight);
        int rw = width < height ? shortSide : longSide;
        int rh = width < height ? longSide : shortSide;
        int childW = width;
        int childH = width * rh / rw;
        if (childH > height) {
            childH = height;
            childW = height * rw / rh;
        }
        mPreviewArea.measure(MeasureSpec.makeMeasureSpec(childW, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childH, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // スキャン枠(読み取り範囲の目安)
        float mx = mPreviewArea.getWidth() / 10f;
        float my = mPreviewArea.getHeight() / 10f;
        canvas.drawRect(mPreviewArea.getLeft() + mx, mPreviewArea.getTop() + my,
                mPreviewArea.getRight() - mx, mPreviewArea.getBottom() - my, mFramePaint);
    }
}
