/*
 * Turns a rightward swipe on the attached view into a back step of the browse screen. A touch-down
 * records its X position. On up or cancel the listener compares the new X with it, and past the
 * threshold it asks the fragment tagged "BrowseFragment" in the given fragment's manager to go
 * back one level.
 */
package com.zennolor.avc.diga.musicstreaming.ui.listener;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.zennolor.avc.diga.musicstreaming.ui.fragment.BrowseFragment;

/**
 * タッチイベントリスナ(Backキー表現)のクラス
 */
public class OnTouchBrowseBackListener implements View.OnTouchListener {

    private final Fragment mFragment;

    /** スワイプ開始地点のX座標 */
    private float mSwipeDownX;

    /** スワイプを検出する距離 */
    private static final float SWIPE_POINT = 450.0f;

    public OnTouchBrowseBackListener(Fragment fragment) {
        super();

        mFragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events whose pointer index is above 1 are consumed without touching the recorded start
        // point.
        if((event.getActionIndex()) > 1) {
            return true;
        }
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                actionDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(actionUpOrCancel(event)) {
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    private void actionDown(MotionEvent event) {
        mSwipeDownX = event.getX();
    }

    private boolean actionUpOrCancel(MotionEvent event) {
        if (isExceedSwipePoint(mSwipeDownX, event.getX())) {
            // ダウン地点からアップ地点の間に SWIPE_POINT 以上の距離を移動していたら Back イベント判断
            backOneBrowse();
            return true;
        }
        return false;
    }

    private boolean isExceedSwipePoint(float downX, float upX) {
        // Only rightward travel counts: down at 100 and up at 600 gives 500, above 450, so it
        // triggers. A leftward swipe is negative and never does.
        return (upX - downX) > SWIPE_POINT;
    }

    private void backOneBrowse() {
        // The lookup goes through the given fragment's manager, so that fragment must still be
        // attached. A missing browse fragment simply skips the back step.
        BrowseFragment fragment = (BrowseFragment) mFragment.getFragmentManager()
                .findFragmentByTag("BrowseFragment");
        if (fragment == null) {
            return;
        }
        fragment.backOne();
    }
}
