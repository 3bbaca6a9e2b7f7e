/*
 * Animates three overlapping filled wave shapes whose heights come from
 * WaveAnimationUtility.noise, using a background thread to pace frames. DrawingThread builds the
 * sample points and an offscreen bitmap once the view has a size, then posts invalidate() to the
 * main thread about every 20 ms. onDraw recomputes point heights, rebuilds the paths, paints them
 * into the bitmap and copies it to the screen. mLock guards the points, bitmap and canvas shared
 * by both threads. A short-lived start thread creates the drawing thread, while setVisibility and
 * window detach stop it.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Wave animation with line added fill.
 */
public class WaveAnimationLineView extends View {
    /**
     * Loop that rebuilds points and bitmap when flagged, requests a frame, then sleeps; an
     * interrupt ends it and releases the bitmap.
     */
    private class DrawingThread extends Thread {
        private boolean mmIsSizeChanged = false;

        public DrawingThread(String str) {
            super(str);
        }

        public void finish() {
            // Clearing the flag first stops a pending rebuild and makes refresh() skip before the
            // interrupt lands.
            mmIsSizeChanged = false;
            interrupt();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // createBitmap rejects a zero width or height, so a rebuild waits for a
                    // positive size from onSizeChanged.
                    if (mmIsSizeChanged && mViewWidth > 0 && mViewHeight > 0) {

                        // Point and bitmap swap are locked against onDraw, which draws under the same lock.
                        synchronized (mLock) {
                            pointInit(mPs1);
                            pointInit(mPs2);
                            pointInit(mPs3);

                            if (mBitmap != null) {
                                mBitmap.recycle();
                            }
                            mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
                            mCanvas = new Canvas(mBitmap);
                            // Shifts the origin so path y = 0 is the vertical middle, e.g. height
                            // 400 gives a shift of 200.
                            mCanvas.translate(0, mCanvasCenterY);

                            mmIsSizeChanged = false;
                        }
                    }

                    if (mBitmap != null && mCanvas != null) {

                        refresh();

                        if (mStartThread != null) {
                            // Cuts short a start thread's 720 ms wait. Thread.interrupted() then
                            // reads and clears this thread's own flag.
                            mStartThread.interrupt();

                            // A stop request from finish() ends the loop.
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                        }

                        // Sleeps at least 20 ms and keeps sleeping while onDraw runs, so a new
                        // invalidate is not posted over an unfinished frame.
                        do {
                            Thread.sleep(INTERVAL_TIME);
                        } while (mIsDraw);

                    } else {
                        // No bitmap yet: wait 30 ms and request a rebuild, which still needs a
                        // positive size.
                        Thread.sleep(RETRY_WAIT_TIME);
                        mmIsSizeChanged = true;
                    }

                } catch (InterruptedException e) {
                    break;
                }
            }

            // Cleanup runs under the lock so onDraw never draws a recycled bitmap. Clearing
            // mDrawingThread stops onDraw and lets a new thread be created.
            synchronized (mLock) {
                mCanvas = null;
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = null;
                mDrawingThread = null;

                if (mStartThread != null) {
                    // Wake the start thread if it is waiting.
                    mStartThread.interrupt();
                }
            }
        }

        private void refresh() {
            // Frames are skipped while a rebuild is pending. invalidate() must run on the UI
            // thread, hence the post to the main looper.
            if (mmIsSizeChanged) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    private static final String THREAD_NAME = "WaveLineDrawingThread";
    private static final long INTERVAL_TIME = 20;
    /**
     * 720 ms that a start thread waits for a previous drawing thread to end.
     */
    private static final long WAIT_TIME = 60 * 12;
    private static final long RETRY_WAIT_TIME = 30;

    private static final float AMPLITUDE_COEFFICIENT = 1.0f;

    // Noise step between neighbouring points of each wave.
    private static final float R1 = 13.621f;
    private static final float R2 = 75.923f;
    private static final float R3 = 107.815f;

    /**
     * Integer math gives 153.
     */
    private static final int mAlpha = 255 * 3 / 5;

    /**
     * Noise offsets, one per wave, each advanced by 0.004 per frame so the waves drift.
     */
    private float mCircleSeed1;
    private float mCircleSeed2;
    private float mCircleSeed3;
    /**
     * Six points per wave; x is fixed by pointInit, y is rewritten every frame.
     */
    private ArrayList<DrawPoint> mPs1;
    private ArrayList<DrawPoint> mPs2;
    private ArrayList<DrawPoint> mPs3;

    private Paint mPaint1;
    private Paint mPaint2;
    private Paint mPaint3;
    private Path mPath1;
    private Path mPath2;
    private Path mPath3;
    private Thread mStartThread = null;
    private DrawingThread mDrawingThread;
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;

    /**
     * Set to the view height and half of it on each size change.
     */
    private float mAmplitude = 150;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    private float mCanvasCenterY = 300 * AMPLITUDE_COEFFICIENT;
    /**
     * Set while onDraw runs, read by the drawing thread to pace frames.
     */
    private boolean mIsDraw = false;
    /**
     * Tells a pending start thread not to create a drawing thread.
     */
    private volatile boolean mStartCancelled = false;
    private final Object mLock = new Object();

    /**
     * Hue, saturation and value per wave, combined with alpha 39 in onDraw.
     */
    private final float[] mPaint1Hsv = {20f, 0.5f, 1f};
    private final float[] mPaint2Hsv = {120f, 0.5f, 1f};
    private final float[] mPaint3Hsv = {200f, 0.5f, 1f};

    public WaveAnimationLineView(Context context) {
        super(context);
        init();
    }

    public WaveAnimationLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveAnimationLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint1 = new Paint();
        mPaint2 = new Paint();
        mPaint3 = new Paint();

        mPath1 = new Path();
        mPath2 = new Path();
        mPath3 = new Path();

        mPaint1.setAlpha(mAlpha);
        mPaint2.setAlpha(mAlpha);
        mPaint3.setAlpha(mAlpha);

        mPaint1.setStyle(Paint.Style.FILL);
        mPaint2.setStyle(Paint.Style.FILL);
        mPaint3.setStyle(Paint.Style.FILL);
        // ADD sums colour channels, so overlapping waves brighten.
        mPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mPaint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mPaint1.setAntiAlias(true);
        mPaint2.setAntiAlias(true);
        mPaint3.setAntiAlias(true);

        // random init
        mCircleSeed1 = (float) (Math.random() * 1.234f);
        // Different ranges start each wave at a different noise position.
        mCircleSeed2 = (float) (Math.random() * 98.76f);
        mCircleSeed3 = (float) (Math.random() * 209.73f);

        mPs1 = new ArrayList<>();
        mPs2 = new ArrayList<>();
        mPs3 = new ArrayList<>();
    }

    private void pointInit(ArrayList<DrawPoint> ps) {
        // Points are spaced width/5 apart so the last lands on the right edge, e.g. width 500
        // gives x = 0, 100, ..., 500, all with y = 0.
        ps.clear();
        float size = mViewWidth / 5.0f;
        for (int i = 0; i < 6; i++) {
            ps.add(new DrawPoint(i * size, 0));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Starts only when visible and no drawing thread exists.
        if (getVisibility() == VISIBLE && mDrawingThread == null) {
            startDrawingThread();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mStartThread != null) {
            // Set before the interrupt so the start thread sees the cancel when its sleep ends.
            mStartCancelled = true;
            mStartThread.interrupt();
        }
        if (mDrawingThread != null) {
            mDrawingThread.finish();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mViewWidth = w;
        mViewHeight = h;

        // E.g. height 400 gives centre 200 and amplitude 400.
        mCanvasCenterY = (mViewHeight  / 2f) * AMPLITUDE_COEFFICIENT;
        mAmplitude = mViewHeight * AMPLITUDE_COEFFICIENT;

        if (mDrawingThread != null) {
            // The drawing thread rebuilds points and bitmap for the new size on its next loop.
            mDrawingThread.mmIsSizeChanged = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a drawing thread exists.
        if (mDrawingThread == null) {
            return;
        }
        mIsDraw = true;

        synchronized (mLock) {
            calcRingPoint(mPs1, mCircleSeed1, R1);
            calcRingPoint(mPs2, mCircleSeed2, R2);
            calcRingPoint(mPs3, mCircleSeed3, R3);

            mPath1.reset();
            mPath2.reset();
            mPath3.reset();

            mPaint1.setColor(Color.HSVToColor(39, mPaint1Hsv));
            mPaint2.setColor(Color.HSVToColor(39, mPaint2Hsv));
            mPaint3.setColor(Color.HSVToColor(39, mPaint3Hsv));

            drawRing(mPath1, mPs1);
            drawRing(mPath2, mPs2);
            drawRing(mPath3, mPs3);

            mCircleSeed1 += 0.004;
            mCircleSeed2 += 0.004;
            mCircleSeed3 += 0.004;

            if (mCanvas != null) {
                // Clears the last frame, since ADD blending would otherwise build up across
                // frames.
                mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                mCanvas.drawPath(mPath1, mPaint1);
                mCanvas.drawPath(mPath2, mPaint2);
                mCanvas.drawPath(mPath3, mPaint3);
            }

            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }

        mIsDraw = false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startDrawingThread();
        } else if (visibility != VISIBLE) {
            if (mStartThread != null) {
                mStartCancelled = true;
                mStartThread.interrupt();
            }
            if (mDrawingThread != null) {
                mDrawingThread.finish();
            }
        }
    }

    /**
     * Calculate a ring.
     */
    private void calcRingPoint(ArrayList<DrawPoint> ps, float circleSeed, float factor) {
        for (int i = 0; i < ps.size(); i++) {
            // Samples noise at seed + factor * i. For example noise 0.5 with amplitude 400 gives y
            // = 40, below the centre line because y grows downward.
            ps.get(i).y = (WaveAnimationUtility.noise(circleSeed + factor * i) - 0.4f) * mAmplitude;
        }
    }

    /**
     * Draw the ring.
     */
    private void drawRing(Path path, ArrayList<DrawPoint> ps) {
        int size = ps.size();
        if (size <= 0) {
            return;
        }
        path.moveTo(0, 0);
        path.lineTo(ps.get(0).x, ps.get(0).y);
        for (int i = 0; i < size - 1; i++) {
            quadTo(path, ps.get(i), ps.get(i + 1));
        }
        path.lineTo(mViewWidth, 0);
    }

    /**
     * Draw quadTo.
     */
    private void quadTo(Path p, DrawPoint p1, DrawPoint p2) {
        // Each curve uses the point as control and the midpoint to the next as end, so
        // neighbouring curves join smoothly.
        p.quadTo(p1.x, p1.y, (p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    /**
     * Resets the cancel flag and returns if a start is already pending. Otherwise a helper thread
     * waits for an old drawing thread, whose cleanup interrupts the wait, then starts a new one
     * unless cancelled.
     */
    private void startDrawingThread() {
        mStartCancelled = false;
        if (mStartThread != null) {
            return;
        }
        mStartThread = new Thread() {
            public void run() {
                if (mDrawingThread != null) {
                    // Wait for the running drawing thread to finish.
                    try {
                        Thread.sleep(WAIT_TIME);
                    } catch (InterruptedException e) {
                        // no process
                    }
                }

                if (mDrawingThread == null && !mStartCancelled) {
                    mDrawingThread = new DrawingThread(THREAD_NAME);
                    mDrawingThread.start();
                    // Set after start so the new thread's first loop builds points and bitmap.
                    mDrawingThread.mmIsSizeChanged = true;
                }
                // Allows a later startDrawingThread call to launch another helper.
                mStartThread = null;
            }
        };
        mStartThread.start();
    }
}
