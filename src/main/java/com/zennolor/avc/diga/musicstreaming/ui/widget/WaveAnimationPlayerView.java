/*
 * Renders three translucent filled wave shapes hanging from the top edge, animated with noise. A
 * background DrawingThread, held in one static field shared by every instance, allocates an
 * offscreen bitmap sized to the view and then repeatedly posts invalidate() to the main thread.
 * Each onDraw grows the amplitude, advances the noise phases, recomputes six control points per
 * wave, builds quadratic Bézier paths, paints them into the bitmap under mLock and copies the
 * bitmap to the screen. A short-lived starter thread creates the DrawingThread, waiting first if
 * an older one still exists. Attaching or showing the view starts drawing, and detaching or hiding
 * it stops drawing.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class WaveAnimationPlayerView extends View {

    private static final String THREAD_NAME = "WavePlayerDrawingThread";

    /**
     * Pause before retrying when no bitmap exists yet, for example while the view size is still
     * zero.
     */
    private static final long RETRY_WAIT_TIME = 30l;

    /**
     * Polling step used while waiting for onDraw to finish, so frames come at most about every 20
     * ms.
     */
    private static final long INTERVAL_TIME = 20l;

    /**
     * Longest time the starter thread waits for an older DrawingThread to clear itself.
     */
    private static final long WAIT_TIME = 720l;

    /**
     * Non-null while a starter thread runs; the DrawingThread interrupts it once its bitmap is
     * ready or when it exits, cutting the wait short.
     */
    private Thread mStartThread = null;

    private Bitmap mBitmap = null;

    private Canvas mCanvas = null;

    private Paint mPaint1, mPaint2, mPaint3;

    private Path mPath1, mPath2, mPath3;

    private ArrayList<DrawPoint> mPs1, mPs2, mPs3;

    private float mNoiseSeed1, mNoiseSeed2, mNoiseSeed3;

    /**
     * Grows by 4 each frame from 100 until it reaches the view height.
     */
    private float mAmplitude = 100;

    private class DrawingThread extends Thread {
        /**
         * When true, the run loop rebuilds the points and the bitmap, and refresh() holds back
         * invalidation until that is done.
         */
        private boolean mmIsSizeChanged = false;

        /**
         * The bitmap this thread created, so that on exit it only recycles its own and not one
         * made by a newer thread.
         */
        private Bitmap mmBitmap = null;

        public DrawingThread(String name) {
            super(name);
        }

        /**
         * Dropping the pending rebuild and interrupting wakes any sleep, so run() falls through to
         * its cleanup block.
         */
        public void finish() {
            mmIsSizeChanged = false;
            interrupt();
        }

        /**
         * invalidate() must run on the UI thread, so it is posted through a handler on the main
         * looper.
         */
        private void refresh() {
            if (!mmIsSizeChanged) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Rebuilding waits for a positive size; pointInit reads mViewWidth, so the
                    // point spacing follows the new width.
                    if (mmIsSizeChanged && mViewWidth > 0 && mViewHeight > 0) {
                        synchronized (mLock) {
                            pointInit(mPs1);
                            pointInit(mPs2);
                            pointInit(mPs3);

                            if (null != mBitmap) {
                                mBitmap.recycle();
                            }
                            mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
                            mCanvas = new Canvas(mBitmap);
                            mmBitmap = mBitmap;
                            mmIsSizeChanged = false;
                        }
                    }
                    if ((null != mBitmap) && (null != mCanvas)) {
                        refresh();
                        if (mStartThread != null) {
                            mStartThread.interrupt();
                            // interrupted() also clears this thread's own flag; a pending finish()
                            // ends the loop here.
                            if (interrupted()) {
                                throw new InterruptedException();
                            }
                        }
                        // Keeps sleeping while onDraw is still running, so no new invalidate is
                        // posted over an unfinished frame.
                        while (true) {
                            sleep(INTERVAL_TIME);
                            if (mIsDraw) {
                                continue;
                            } else {
                                break;
                            }
                        }
                    } else {
                        // Sets the flag so the next pass tries the allocation again.
                        sleep(RETRY_WAIT_TIME);
                        mmIsSizeChanged = true;
                    }
                }
            } catch (InterruptedException e) {
            }

            // Reached only through an interrupt; releases the bitmap this thread created and
            // clears the static reference if it still points here, so a new thread can be started.
            synchronized (mLock) {
                if (mBitmap == mmBitmap) {
                    mCanvas = null;
                    if (null != mBitmap) {
                        mBitmap.recycle();
                    }
                    mBitmap = null;
                }
                if (mDrawingThread == this) {
                    mDrawingThread = null;
                }
                // Wakes a waiting starter so it can create the replacement thread without sleeping
                // the full WAIT_TIME.
                if (mStartThread != null) {
                    mStartThread.interrupt();
                }
            }
        }
    }

    /**
     * Static, so starting or stopping any instance of the view acts on the same single thread.
     */
    private static volatile DrawingThread mDrawingThread = null;

    private int mViewWidth = 0;

    private int mViewHeight = 0;

    private boolean mIsDraw = false;

    /**
     * Set by detach or hide so that a starter already sleeping does not create a thread after it
     * wakes.
     */
    private volatile boolean mStartCancelled = false;

    /**
     * Random phases make each instance's waves differ; alpha 32 out of 255 lets the three
     * overlapping fills blend.
     */
    private void init() {

        // ノイズの位相、ランダムに
        mNoiseSeed1 = (float) (Math.random() * 1.234f);
        mNoiseSeed2 = (float) (Math.random() * 98.76f);
        mNoiseSeed3 = (float) (Math.random() * 209.73f);

        // ポイント
        mPs1 = new ArrayList<DrawPoint>();
        mPs2 = new ArrayList<DrawPoint>();
        mPs3 = new ArrayList<DrawPoint>();
        pointInit(mPs1);
        pointInit(mPs2);
        pointInit(mPs3);

        // ペイントとパス
        mPaint1 = new Paint();
        mPaint2 = new Paint();
        mPaint3 = new Paint();
        mPath1 = new Path();
        mPath2 = new Path();
        mPath3 = new Path();

        mPaint1.setStyle(Paint.Style.FILL);
        mPaint2.setStyle(Paint.Style.FILL);
        mPaint3.setStyle(Paint.Style.FILL);
        mPaint1.setColor(Color.HSVToColor(32, new float[] {
                20, 0.5f, 1.0f, // H=20,S=50%,V=100%
        }));
        mPaint2.setColor(Color.HSVToColor(32, new float[] {
                120, 0.5f, 1.0f, // H=120,S=50%,V=100%
        }));
        mPaint3.setColor(Color.HSVToColor(32, new float[] {
                200, 0.5f, 1.0f, // H=200,S=50%,V=100%
        }));
        mPaint1.setAntiAlias(true);
        mPaint2.setAntiAlias(true);
        mPaint3.setAntiAlias(true);

        // A thread left over from an earlier instance is stopped so this view starts its own.
        if (mDrawingThread != null) {
            mDrawingThread.finish();
            mDrawingThread = null;
        }
    }

    public WaveAnimationPlayerView(Context context) {
        super(context);
        init();
    }

    public WaveAnimationPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveAnimationPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Lays six points evenly across the width with y reset to zero; width 500 gives x = 0, 100,
     * 200, 300, 400, 500.
     */
    private void pointInit(ArrayList<DrawPoint> mPoints) {

        mPoints.clear();
        float step = mViewWidth / 5f;
        for (int i = 0; i < 6; i++) {
            DrawPoint p = new DrawPoint(i * step, 0);
            mPoints.add(p);
        }
    }

    @Override
    protected void onAttachedToWindow() {

        if (getVisibility() == View.VISIBLE) {

            // Thread生成
            if (mDrawingThread == null) {
                startDrawingThread();
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        // The cancel flag is set before the interrupt so the starter sees it as soon as it wakes.
        if (mStartThread != null) {
            mStartCancelled = true;
            mStartThread.interrupt();
        }
        if (mDrawingThread != null) {
            mDrawingThread.finish();
            mDrawingThread = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mViewWidth = w;
        mViewHeight = h;

        // The new size is stored first, so the thread's rebuild uses it.
        if (mDrawingThread != null) {
            mDrawingThread.mmIsSizeChanged = true;
        }
    }

    private final Object mLock = new Object();

    @Override
    protected void onDraw(Canvas canvas) {

        // With no thread there is no bitmap to show, so nothing is drawn.
        if (mDrawingThread == null) {
            return;
        }

        mIsDraw = true;

        synchronized (mLock) {
            // Example: with a height of 300 the amplitude reaches its cap after 50 frames.
            mAmplitude += 4;
            if (mAmplitude > mViewHeight) {
                mAmplitude = mViewHeight;
            }

            // A different period for each wave spaces its samples differently along the noise, so
            // the three shapes do not match.
            calcPoint(mPs1, mNoiseSeed1, 13.621f);
            calcPoint(mPs2, mNoiseSeed2, 75.923f);
            calcPoint(mPs3, mNoiseSeed3, 107.815f);

            mNoiseSeed1 += 0.004;
            mNoiseSeed2 += 0.004;
            mNoiseSeed3 += 0.004;

            mPath1.reset();
            mPath2.reset();
            mPath3.reset();
            drawBezier(mPath1, mPs1);
            drawBezier(mPath2, mPs2);
            drawBezier(mPath3, mPs3);

            if (null != mCanvas) {
                // Clears the whole buffer to transparent so the last frame's paths do not pile up.
                mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                mCanvas.drawPath(mPath1, mPaint1);
                mCanvas.drawPath(mPath2, mPaint2);
                mCanvas.drawPath(mPath3, mPaint3);
            }
            if (null != mBitmap) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }

        mIsDraw = false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if ((visibility == View.VISIBLE) && (mDrawingThread == null)) {
            startDrawingThread();
        } else if (visibility != View.VISIBLE) {

            if (mStartThread != null) {
                mStartCancelled = true;
                mStartThread.interrupt();
            }
            if (mDrawingThread != null) {
                mDrawingThread.finish();
                mDrawingThread = null;
            }
        }
    }

    /**
     * Sets y = (noise(seed + i * period) − 0.4) × amplitude; a noise value of 0.5 with amplitude
     * 200 gives y = 20.
     */
    private void calcPoint(ArrayList<DrawPoint> mPoints, float noiseSeed, float period) {

        for (int i = 0; i < mPoints.size(); i++) {
            DrawPoint p = mPoints.get(i);
            p.y = (WaveAnimationUtility.noise(noiseSeed + (i * period)) - 0.4f) * mAmplitude;
        }
    }

    /**
     * Starts at the top-left corner, drops to the first point, curves through the points and
     * returns to the top-right corner; the fill then closes the shape along the top edge.
     */
    private void drawBezier(Path path, ArrayList<DrawPoint> mPoints) {

        // ベジエを引く
        int size = mPoints.size();
        path.moveTo(0, 0);
        path.lineTo(mPoints.get(0).x, mPoints.get(0).y);
        for (int i = 0; i < size - 1; i++) {
            quadTo(path, mPoints.get(i), mPoints.get(i + 1));
        }
        path.lineTo(mViewWidth, 0);
    }

    /**
     * Uses p1 as the control point and the midpoint as the end, so (0,10) and (100,30) end the
     * segment at (50,20); the last curve stops halfway between the final two points.
     */
    private void quadTo(Path path, DrawPoint p1, DrawPoint p2) {
        path.quadTo(p1.x, p1.y, (p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    private void startDrawingThread() {
        // The flag is reset even when a starter already runs, so an earlier cancel no longer
        // blocks that starter.
        mStartCancelled = false;
        if (mStartThread != null) {
            return;
        }

        mStartThread = new Thread() {
            @Override
            public void run() {
                // Waits for the older thread's cleanup, which interrupts this sleep, or for
                // WAIT_TIME.
                if (mDrawingThread != null) {
                    try {
                        sleep(WAIT_TIME);
                    } catch (InterruptedException e) {
                        // wait time break
                    }
                }
                if (mDrawingThread == null && !mStartCancelled) {
                    mDrawingThread = new DrawingThread(THREAD_NAME);
                    mDrawingThread.start();
                    // The run loop would also set this flag itself after its first 30 ms retry;
                    // setting it here starts the rebuild straight away.
                    mDrawingThread.mmIsSizeChanged = true;
                }
                // Cleared so that a later startDrawingThread call can launch a new starter.
                mStartThread = null;
            }
        };

        mStartThread.start();
    }
}
