/*
 * Shows an empty placeholder layout in the queue area, whose height is set through changeHeight
 * and changeHeightAnimation. onCreateView inflates the layout, keeps its inner LinearLayout and
 * asks the hosting MainActivity to set the height to 0. Both resize methods use mQueueDummyLayout,
 * so onCreateView must have built the view before they are called.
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
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

/**
 * 再生リストDummy画面の表示を行うFragment.
 */
public class QueueDummyFragment extends Fragment {

    private LinearLayout mQueueDummyLayout;

    public static QueueDummyFragment newInstance() {
        return new QueueDummyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is being restored, no view is built and mQueueDummyLayout stays null.
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_queue_dummy, container, false);
        // Kept for the resize methods, which replace or edit its layout params; the call below
        // requires the host to be a MainActivity.
        mQueueDummyLayout = (LinearLayout) view.findViewById(R.id.queue_dummy_layout);
        //高さ更新
        ((MainActivity) getActivity()).changeQueueDummyHeight(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // Tablets get their own queue background colour, while other devices keep the colour from
        // the layout.
        if (UiUtils.isTablet(getActivity())) {
            view.setBackgroundColor(getResources().getColor(R.color.background_tablet_queue));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * 高さ変更
     *
     * @param height 高さ
     */
    public void changeHeight(int height) {
        // One pixel is added to the requested height, so changeHeight(200) gives a layout 200 + 1
        // = 201 pixels tall that fills the parent's width.
        LinearLayout.LayoutParams layoutParams
            = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + 1);
        mQueueDummyLayout.setLayoutParams(layoutParams);
    }

    /**
     * 高さ変更(アニメーション付き)
     * @param start 開始
     * @param end 終了
     */
    public void changeHeightAnimation(int start, int end) {
        // The end value also gets one extra pixel, so animating from 0 to 150 ends at 151, the
        // same height that changeHeight(150) sets.
        ValueAnimator anim = ValueAnimator.ofInt(start, end + 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // The existing params are edited rather than replaced, so only the height changes
                // and other layout settings are kept.
                ViewGroup.LayoutParams layoutParams = mQueueDummyLayout.getLayoutParams();
                layoutParams.height = val;
                mQueueDummyLayout.setLayoutParams(layoutParams);

            }
        });
        // The animation runs for 300 ms, and each frame writes the current value into the layout's
        // height.
        anim.setDuration(300);
        anim.start();
    }
}
