/*
 * Holds a placeholder layout whose height is set from outside, either at once through changeHeight
 * or over 300 ms through changeHeightAnimation. On creation it asks MainActivity to size it
 * through changeBrowseDummyHeight(0). Both setters write the given height plus one pixel. Both
 * also need mBrowseDummyLayout, which only a fresh onCreateView assigns.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

/**
 * 楽曲選択Dummy画面の表示を行うFragment. The tutorial's stand-in for the browse panel, sized
 * like QueueDummyFragment.
 */
public class BrowseDummyFragment extends Fragment {

    /**
     * The view whose height the setters change; it is null until onCreateView inflates the layout.
     */
    private LinearLayout mBrowseDummyLayout;

    public static BrowseDummyFragment newInstance() {
        return new BrowseDummyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored instance gets no view, and mBrowseDummyLayout stays unset.
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_browse_dummy, container, false);
        mBrowseDummyLayout = (LinearLayout) view.findViewById(R.id.browse_dummy_layout);
        //高さ更新
        ((MainActivity) getActivity()).changeBrowseDummyHeight(0);
        return view;
    }

    /**
     * 高さ変更
     *
     * @param height 高さ
     */
    public void changeHeight(int height) {
        // New params replace any earlier ones, so weight, margins and gravity from the layout are
        // dropped. Example: height 200 gives a layout 201 px high, as wide as its parent.
        LinearLayout.LayoutParams layoutParams
            = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + 1);
        mBrowseDummyLayout.setLayoutParams(layoutParams);
    }

    /**
     * 高さ変更(アニメーション付き)
     * @param start 開始
     * @param end 終了
     */
    public void changeHeightAnimation(int start, int end) {
        // The end value is end + 1 to match changeHeight. For example, an animation from 0 to 200
        // finishes at 201.
        ValueAnimator anim = ValueAnimator.ofInt(start, end + 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The current params are edited in place, so their type and other fields survive
                // each frame.
                ViewGroup.LayoutParams layoutParams = mBrowseDummyLayout.getLayoutParams();
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                mBrowseDummyLayout.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(300);
        anim.start();
    }
}
