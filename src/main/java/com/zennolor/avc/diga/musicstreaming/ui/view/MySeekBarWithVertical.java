/*
 * Vertical seek bar made by drawing a stock SeekBar rotated 270 degrees, with width and height
 * swapped when measuring and sizing so the rotated bar fits its own bounds. Touch is handled here:
 * the finger's Y position sets the progress, with the top as maximum, and the listener kept in
 * this class hears start, change and stop. A flag raised during onDraw blocks re-entrant drawing.
 * Moves that arrive mid-draw only record their value, which is applied on touch up, by delayed
 * polling if a draw is still running.
 */
package com.zennolor.avc.diga.musicstreaming.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBarWithVertical extends SeekBar {
    private static final int ROTATE_ANGLE = 270;
    private SeekBar.OnSeekBarChangeListener mOnChangeListener;
    /**
     * Last value chosen or reported. New values are compared with it so the listener hears only
     * real changes, and it holds the position to apply on touch up after a move arrived mid-draw.
     */
    private int mLastProgress = 0;
    private static final int TOUCH_UP_DRAW_WAIT = 200;
    /**
     * True while onDraw runs; onTouchEvent reads it to defer progress changes.
     */
    private boolean mIsDraw = false;

    public MySeekBarWithVertical(Context context) {
        super(context);
    }

    public MySeekBarWithVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBarWithVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // プログレスの設定を行う。
    @Override
    public synchronized void setProgress(int progress) {
        // 一旦プログレスを0に設定し、プログレス再設定し再描画する。
        setProgressInnerNoneDraw(progress);
        // Calls the overridden onSizeChanged, which swaps the sizes back, so the stock bar lays
        // itself out again for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    private synchronized void setProgressInnerNoneDraw(int progress) {
        // Passing through 0 first makes the value change even when it equals the current one,
        // since ProgressBar ignores an unchanged value. The listener kept here is never registered
        // with SeekBar, so this step notifies no one.
        super.setProgress(0);
        super.setProgress(progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 幅、高さを入れ替えて渡すことで、SeekBarを回転させた時に
        // 自分の領域内に描画されるようにする。
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped and the result is swapped back, so a tall,
        // narrow slot is measured as the wide, short bar that is drawn rotated.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // 描画中の場合は描画しない
        if (mIsDraw) {
            return;
        }
        // 270度回転する。
        mIsDraw = true;
        // Rotating by 270 degrees turns the horizontal track vertical with its start at the
        // bottom. The translation by the view height moves it back into the visible area.
        c.rotate(ROTATE_ANGLE);

        // 回転でずれた位置を補正する。
        c.translate(-getHeight(), 0);
        super.onDraw(c);
        mIsDraw = false;
    }

    // イベントリスナを設定する。
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    // タッチイベント（ドラッグ処理）を行う。
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch is not consumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {// ここはパネル側でのタッチ処理のイベントを取得しているだけ
                if (mOnChangeListener != null) {
                    // トラッキング開始を通知
                    mOnChangeListener.onStartTrackingTouch(this);
                }
                // The value at touch-down is the baseline that later moves are compared against.
                mLastProgress = getProgress();
                setPressed(true);
                setSelected(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 90度回転してある分、XとYを入れ替えてProgressを計算する。
                int progress = (int) (getMax() * event.getY()) / getHeight();

                progress = getMax() - progress; // 再計算
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > getMax()) {
                    progress = getMax();
                }
                // During a draw the value is only remembered and the event is not consumed; touch
                // up applies it later.
                if (mIsDraw) {
                    // 描画中プログレスは更新しないが、最後に描画された場所を覚えておく。
                    if (progress != mLastProgress) {
                        mLastProgress = progress;
                    }
                    return false;
                } else {
                    // The stock handler still sees the move, and its own result is then replaced
                    // by the Y-based value.
                    super.onTouchEvent(event);
                    setNewProgress(progress);// seekbarを更新
                    setPressed(true);// 操作されているので選択状態にする
                    setSelected(true);// 操作されているので選択状態にする
                }
                break;
            }
            //メインスレッドと描画スレッドとの関係で、Handlerを使って処理を遅らせる。
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only ACTION_UP reports the end of tracking; a cancel goes to the stock handler
                // instead.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mOnChangeListener != null) {
                        // トラッキング終了を通知
                        mOnChangeListener.onStopTrackingTouch(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    super.onTouchEvent(event);
                }

                // 子スレッドとのタイミングのため、Progressが描画中の場合、
                // TOUCH_UP_DRAW_WAIT　ミリセカンド待ってから、Progressを設定する。
                int nowProgress = getProgress();

                // A difference here means a move was skipped during a draw, so the remembered
                // value still has to be applied.
                if (nowProgress != mLastProgress) {
                    if (mIsDraw) {
                        // 現スレッドのHandlerを使う。
                        final Handler handler = new Handler();
                        //TOUCH_UP_DRAW_WAIT　ミリセカンドごとに描画中でなくなるまで描画チェックを繰り返す。
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (!mIsDraw) {
                                    // 選択されたポジションを設定する。
                                    setNewProgress(mLastProgress);
                                    return;
                                } else {
                                    mIsDraw = true;
                                    postDelayed(this, TOUCH_UP_DRAW_WAIT);
                                }
                            }
                        }, TOUCH_UP_DRAW_WAIT);
                    } else {
                        setNewProgress(mLastProgress);
                    }
                }
                setPressed(false);
                setSelected(false);
                break;
            }
        }
        // 親側にタッチイベントを送らないようにする
        return true;
    }

    // Seekbarの選択されたポジションが、動いた時に呼び出す
    private void setNewProgress(int progress) {
        // Sets the value without notifying. It reports onProgressChanged with fromUser true only
        // when the value differs from mLastProgress, so applying the remembered value on touch up
        // does not notify again. It then refreshes the layout through the swapped onSizeChanged.
        setProgressInnerNoneDraw(progress);
        // 直前のプログレスとは違うときにリスナーに通知
        if (progress != mLastProgress) {
            mLastProgress = progress;
            if (mOnChangeListener != null) {
                mOnChangeListener.onProgressChanged(this, progress, true);
            }
        }
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
